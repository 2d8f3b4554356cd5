// Stand-in for the MoPub ads SDK (com.mopub.*), written for this project; see MoPub.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
