/*
 * Stand-in for the Facebook Audience Network ad service, which is not rebuilt here: only the
 * members this app calls, with no network and no thread.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** The banner: an empty view that shows nothing. */
public class AdView extends View {
    /**
     * placementId and adSize are ignored, so the view has no banner size.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Does nothing, unlike the real banner, which requests an ad over the network and fills the
     * view.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
