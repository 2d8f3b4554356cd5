// Stand-in for the MoPub ads SDK (com.mopub.*), written for this project; see MoPub.
package com.mopub.common;

public class SdkConfiguration {
    final String adUnitId;

    private SdkConfiguration(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static class Builder {
        private final String adUnitId;

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(adUnitId);
        }
    }
}
