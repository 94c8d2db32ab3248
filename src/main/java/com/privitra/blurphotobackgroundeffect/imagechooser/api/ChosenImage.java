/*
 * Holds one picked image's local file path, set only in the constructor; ImageChooserManager fills
 * it, listeners read it, and the path may be null.
 */
package com.privitra.blurphotobackgroundeffect.imagechooser.api;

/**
 * A chosen image, as a file on this device.
 */
public class ChosenImage {
    private String filePathOriginal;

    public ChosenImage(String filePathOriginal) {
        this.filePathOriginal = filePathOriginal;
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }
}
