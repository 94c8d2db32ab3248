/*
 * Stand-in for the Google Mobile Ads (AdMob) service, which is not rebuilt here: only the members
 * this app calls, with no network and no thread.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        /**
         * The id is ignored, whereas the real builder records it so that device receives test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            // An empty request that carries no targeting or test device.
            return new AdRequest();
        }
    }
}
