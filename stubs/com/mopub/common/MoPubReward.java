// Stand-in for the MoPub ads SDK (com.mopub.*), written for this project; see MoPub.
package com.mopub.common;

public class MoPubReward {
    private final boolean successful;

    public MoPubReward(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
