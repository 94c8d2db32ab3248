/*
 * Helper for BlurActivity that holds its share-time interstitial ad and the shared image's uri,
 * plus a blur and matrix reading in plain Java. The ad's close handler starts Photoshare with
 * uri_shareImage, so that field must be set before the ad is shown. fastblur copies the pixels out
 * once, blurs them back and forth between two arrays, and builds a new bitmap.
 */
package com.privitra.blurphotobackgroundeffect.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.privitra.blurphotobackgroundeffect.activity.BlurActivity;
import com.privitra.blurphotobackgroundeffect.activity.Photoshare;

import java.io.File;

public class BlurActivityPresenter {
    private BlurActivity mActivity;
    public Uri uri_shareImage;
    /**
     * Set by the activity and left null when no ad should be made; loadAdmobAd skips a null ad.
     */
    public com.google.android.gms.ads.InterstitialAd mInterstitialAd_admob;

    public BlurActivityPresenter(BlurActivity mActivity) {
        this.mActivity = mActivity;
    }

    public void load_admobInterstitial() {
        // mInterstitialAd_admob must be assigned before this call, as in MainPresenter.
        mInterstitialAd_admob.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The ad is shown in place of the share page, so the page opens once it closes.
                loadAdmobAd();
                Intent shareimage = new Intent(mActivity, Photoshare.class);
                shareimage.setData(uri_shareImage);
                // BlurActivityTest expects request code 2 for the share page.
                mActivity.startActivityForResult(shareimage, 2);
            }
        });
        // The first ad is requested right away so that one can be loaded by the time the user
        // shares; each close requests the next.
        loadAdmobAd();
    }

    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        if (mInterstitialAd_admob != null) {
            mInterstitialAd_admob.loadAd(adRequest);
        }
    }

    /**
     * Saves the bitmap as a PNG through BlurActivity.saveBitmap and returns the path it writes.
     */
    public String saveImageFoShare(String name, int quality, Bitmap bitmap) {
        mActivity.saveBitmap(name, quality, bitmap);
        // The return of saveBitmap isn't used; the path is built from the naming BlurActivityTest
        // shows, the name plus .png in external storage.
        return new File(Environment.getExternalStorageDirectory(), name + ".png").getPath();
    }

    /**
     * A new blurred bitmap of the same size; the source is left untouched. Three passes of a box
     * blur of the given radius, each across the rows and then down the columns, come close to a
     * gaussian blur. Pixels past the edges repeat the edge pixel.
     */
    public Bitmap fastblur(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // Each pass ends back in pixels: rows go from pixels into temp, then columns go from temp
        // back into pixels.
        for (int pass = 0; pass < 3; pass++) {
            // Rows: a line is w pixels one apart, and row k starts at k * w.
            boxBlur(pixels, temp, w, h, 1, w, radius);
            // Columns: a line is h pixels w apart, and column k starts at index k.
            boxBlur(temp, pixels, h, w, w, 1, radius);
        }
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    /**
     * Blurs each of the lines of in into out with a sliding window of 2 * radius + 1 pixels. A line
     * has length pixels, step apart; lines start lineStep apart.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        // Radius 0 gives a window of 1, a plain copy; the sums are divided by the window with
        // integer division, so channels round down.
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the sums for pixel 0 with indexes clamped into the line: for radius 1 that is
            // p0 + p0 + p1, with the edge pixel standing in for the missing left neighbour.
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + Math.min(Math.max(i, 0), length - 1) * step];
                // >>> 24 keeps alpha unsigned; >> would give a negative value for any alpha above
                // 127.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Each average is at most 255, so the shifts never spill into the next channel.
                out[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
                // Slides the window one step: with radius 1 and length 5, after pixel 0 is written
                // it drops p0 and adds p2, giving p0 + p1 + p2 for pixel 1; at the right end the
                // clamp adds the last pixel again.
                int leaving = in[start + Math.max(i - radius, 0) * step];
                int entering = in[start + Math.min(i + radius + 1, length - 1) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    /**
     * Copies the matrix into the nine-entry array that Matrix.getValues fills, read by index
     * constants such as Matrix.MTRANS_X.
     */
    public float[] getMatrixValues(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }
}
