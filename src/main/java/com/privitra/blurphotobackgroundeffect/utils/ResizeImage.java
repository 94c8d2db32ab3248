/*
 * Decodes an image file in two steps, size first and pixels second, to give a bitmap of exactly
 * the asked width.
 */
package com.privitra.blurphotobackgroundeffect.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads a photo scaled to a given width, its aspect kept.
 */
public class ResizeImage {
    public ResizeImage(Context context) {
    }

    /**
     * Returns null when the path is null or does not decode. Large photos are subsampled while
     * decoding, never below the asked width, before the exact scaling.
     */
    public Bitmap getBitmap(String path, int width) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the size without loading pixels; an unreadable file leaves
        // the size non-positive and ends at the check below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while the halved width still reaches the target: a 1000-wide photo at
        // 320 gets 2 and a 500-wide decode, since 250 would fall short.
        while (options.outWidth / (sample * 2) >= width) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        // The height keeps the aspect: a 500 by 250 decode at 320 gives round(250 * 320 / 500) =
        // 160. The floor of 1 keeps a very wide image from a zero height, which createScaledBitmap
        // rejects.
        int height = Math.max(1, Math.round((float) decoded.getHeight() * width / decoded.getWidth()));
        return Bitmap.createScaledBitmap(decoded, width, height, true);
    }
}
