/*
 * Stand-in for the Google Mobile Ads (AdMob) service, which is not rebuilt here: only the members
 * this app calls, with no network and no thread.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    /**
     * The stub InterstitialAd never calls this, so no load failure ever reaches app code.
     */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
