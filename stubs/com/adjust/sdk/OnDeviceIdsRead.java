// Stand-in for the Adjust attribution SDK (com.adjust.sdk), written for this project; see Adjust.
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
