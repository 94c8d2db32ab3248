/*
 * Displays a bitmap through an explicit image matrix and lets touches move it. setImageBitmapReset
 * stores a fit request, and fitIfReady, called then and again from every layout, carries it out
 * once the view has a size and a drawable. onTouchEvent then edits the matrix step by step: each
 * move compares the fingers' centroid and spread with those of the previous event and applies the
 * difference.
 */
package com.privitra.blurphotobackgroundeffect.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView placed through its image matrix: a bitmap can be fitted centred, then one finger
 * pans it and two fingers pinch-zoom it about their midpoint.
 */
public class ImageViewTouch extends ImageView {
    /**
     * Set by a reset and cleared once the fit is applied, so later layouts don't undo pans or
     * zooms.
     */
    private boolean fitPending;
    /**
     * Kept from the last reset and applied after the fit; may be null.
     */
    private Matrix extraMatrix;
    /**
     * Centroid and two-finger distance from the previous handled event; lastSpan is 0 for one
     * finger, which turns scaling off.
     */
    private float lastX, lastY, lastSpan;
    /**
     * False until an event has recorded a start point; an event without one only records it.
     */
    private boolean anchored;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw through the image matrix, which the fit and
        // the touches set.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Shows the bitmap. With reset, it is fitted centred in the view, now or as soon as the view
     * has its size, and the matrix, when not null, is applied after the fit.
     */
    public void setImageBitmapReset(Bitmap bitmap, boolean reset, Matrix matrix) {
        setImageBitmap(bitmap);
        if (reset) {
            extraMatrix = matrix;
            fitPending = true;
            fitIfReady();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitIfReady();
    }

    private void fitIfReady() {
        if (!fitPending || getWidth() == 0 || getHeight() == 0 || getDrawable() == null) {
            return;
        }
        fitPending = false;
        float bw = getDrawable().getIntrinsicWidth();
        float bh = getDrawable().getIntrinsicHeight();
        // Fits by the tighter dimension, then centres: a 320 by 240 bitmap in a 320 by 320 view
        // gets scale min(1, 1.33) = 1 and is shifted (0, 40) down, the TOP of BlurActivityTest.
        float scale = Math.min(getWidth() / bw, getHeight() / bh);
        Matrix fit = new Matrix();
        fit.setScale(scale, scale);
        fit.postTranslate((getWidth() - bw * scale) / 2, (getHeight() - bh * scale) / 2);
        if (extraMatrix != null) {
            // postConcat applies the extra matrix after the fit, so its translations are in view
            // pixels, not bitmap pixels.
            fit.postConcat(extraMatrix);
        }
        setImageMatrix(fit);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            // Falls through to record the new centroid as the start without moving the image.
            case MotionEvent.ACTION_POINTER_DOWN:
                // A finger comes: the fingers' place now is where the next move starts from.
                anchored = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // A finger goes, but is still in this event: the next move sets the start.
                anchored = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                // UP, CANCEL and other actions are consumed without change; returning true, DOWN
                // included, keeps the rest of the gesture coming to this view.
                return true;
        }
        int count = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            // The centroid of all fingers, so adding or lifting a finger makes it jump; clearing
            // anchored on those events keeps that jump from panning.
            x += event.getX(i) / count;
            y += event.getY(i) / count;
        }
        // Only the first two pointers set the span; with one finger it is 0.
        float span = count > 1 ? (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) : 0;
        if (anchored) {
            Matrix matrix = new Matrix(getImageMatrix());
            // Translates first, then scales about the current centroid, so the point under the
            // fingers stays under them: dragging one finger from (100, 100) to (130, 120) moves
            // the image by (30, 20).
            matrix.postTranslate(x - lastX, y - lastY);
            // Both spans must be positive, so switching between one and two fingers never scales
            // by 0 or divides by 0; a span going from 20 to 40 doubles the scale.
            if (span > 0 && lastSpan > 0) {
                matrix.postScale(span / lastSpan, span / lastSpan, x, y);
            }
            setImageMatrix(matrix);
        }
        anchored = true;
        lastX = x;
        lastY = y;
        lastSpan = span;
        return true;
    }
}
