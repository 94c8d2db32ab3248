/*
 * Ties interstitial ads from two ad networks to opening the blur screen for a chosen image. Both
 * loaders must run first so each network has an ad requested and a listener attached.
 * showFbInterstitial prefers a loaded Facebook ad, falls back to a loaded AdMob ad, and otherwise
 * opens BlurActivity at once. When either ad closes, its listener requests the next ad and, if
 * FLAG_OPEN_BLUR_PAGE is set, clears it and opens BlurActivity with selectedImagePath, so callers
 * set that path and flag before showing.
 */
package com.privitra.blurphotobackgroundeffect.presenter;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.privitra.blurphotobackgroundeffect.R;
import com.privitra.blurphotobackgroundeffect.activity.BlurActivity;

public class MainPresenter {
    private AppCompatActivity mActivity;
    public boolean camerapic, imagechoose;
    public InterstitialAd fb_interstitial;
    public com.google.android.gms.ads.InterstitialAd mInterstitialAd_admob;
    private boolean fbAdIsLoaded = false;
    public String selectedImagePath;
    public boolean FLAG_OPEN_BLUR_PAGE = false;

    public MainPresenter(AppCompatActivity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * mInterstitialAd_admob must already be assigned, because the listener is set on it without a
     * null check.
     */
    public void load_admobInterstitial() {
        mInterstitialAd_admob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdClosed() {
                loadAdmobAd();
                if (FLAG_OPEN_BLUR_PAGE) {
                    // Clearing the flag before starting means one ad close opens the blur page at
                    // most once.
                    FLAG_OPEN_BLUR_PAGE = false;
                    start_blurActivity(selectedImagePath);
                }
            }
        });
        loadAdmobAd();
    }

    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        if (mInterstitialAd_admob != null) {
            mInterstitialAd_admob.loadAd(adRequest);
        }
    }

    public void loadFbInterstitial() {
        fb_interstitial = new InterstitialAd(mActivity,
                mActivity.getResources().getString(R.string.facebook_interstitial));
        fb_interstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // A new ad is requested at once, but fbAdIsLoaded stays false until onAdLoaded
                // fires again.
                fb_interstitial.loadAd();
                if (FLAG_OPEN_BLUR_PAGE) {
                    FLAG_OPEN_BLUR_PAGE = false;
                    start_blurActivity(selectedImagePath);
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                fbAdIsLoaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        fb_interstitial.loadAd();
    }

    public void showFbInterstitial() {
        if (fbAdIsLoaded) {
            // Resetting the flag before showing keeps the same Facebook ad from being shown twice.
            fbAdIsLoaded = false;
            if (fb_interstitial != null) {
                fb_interstitial.show();
            }
        } else {
            if (mInterstitialAd_admob != null && mInterstitialAd_admob.isLoaded()) {
                mInterstitialAd_admob.show();
            } else {
                // With no ad ready, the blur page opens immediately and FLAG_OPEN_BLUR_PAGE is not
                // read.
                start_blurActivity(selectedImagePath);
            }
        }
    }

    /**
     * Marks both camerapic and imagechoose true, then passes the path under the "image" extra with
     * request code 0.
     */
    private void start_blurActivity(String selectedImagePath) {
        imagechoose = true;
        camerapic = true;
        Intent intent = new Intent(mActivity, BlurActivity.class);
        intent.putExtra("image", selectedImagePath);
        mActivity.startActivityForResult(intent, 0);
    }
}
