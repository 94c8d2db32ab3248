/*
 * Stand-in for the Facebook Audience Network ad service, which is not rebuilt here: only the
 * members this app calls, with no network and no thread.
 */
package com.facebook.ads;

import android.content.Context;

/** Loads at once, and is shown and dismissed at once. */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the ad loaded and reports onAdLoaded at once on the calling thread. The real ad loads
     * asynchronously and can report onError instead.
     */
    public void loadAd() {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            // Both callbacks fire back to back with nothing drawn. The real ad opens a full-screen
            // activity and reports the dismissal only when the user closes it.
            listener.onInterstitialDisplayed(this);
            listener.onInterstitialDismissed(this);
        }
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
