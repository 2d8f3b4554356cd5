// Stand-in for the MoPub ads SDK (com.mopub.*), written for this project; see MoPub.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
