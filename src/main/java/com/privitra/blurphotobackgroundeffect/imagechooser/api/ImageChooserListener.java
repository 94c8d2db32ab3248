/*
 * Callbacks ImageChooserManager.submit uses: each submit makes exactly one onImageChosen or
 * onError call, and never calls onImagesChosen.
 */
package com.privitra.blurphotobackgroundeffect.imagechooser.api;

/**
 * Answers of ImageChooserManager.submit.
 */
public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onImagesChosen(ChosenImages images);

    void onError(String reason);
}
