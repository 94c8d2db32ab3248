/*
 * Adds a switch to ImageViewTouch so that the same view either pans and zooms or passes touches on
 * for drawing, starting in drawing mode.
 */
package com.privitra.blurphotobackgroundeffect.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An ImageViewTouch that pans and zooms only in TouchMode.IMAGE. In TouchMode.DRAW it leaves its
 * touches to the view's OnTouchListener, which draws.
 */
public class ImageViewTouchAndDraw extends ImageViewTouch {
    public enum TouchMode {
        IMAGE, DRAW
    }

    private TouchMode mode = TouchMode.DRAW;

    public ImageViewTouchAndDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawMode(TouchMode mode) {
        this.mode = mode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // && short-circuits: in DRAW the parent's handler never runs, so the matrix and its stored
        // finger state stay unchanged, and false is returned.
        return mode == TouchMode.IMAGE && super.onTouchEvent(event);
    }
}
