/*
 * Stand-in for the Google Mobile Ads (AdMob) service, which is not rebuilt here: only the members
 * this app calls, with no network and no thread.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** Loads at once; show() closes at once, after which it is no longer loaded. */
public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignored here. The real ad throws IllegalStateException from loadAd when no unit id has been
     * set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads at once and calls onAdLoaded on the calling thread. The real ad loads over the network
     * asynchronously and can report onAdFailedToLoad.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            // The real ad calls onAdOpened first and reports onAdClosed only when the user
            // dismisses it.
            listener.onAdClosed();
        }
    }
}
