package com.privitra.blurphotobackgroundeffect.imagechooser.api;

/**
 * Several chosen images at once. The image chooser picks one image, so none is ever handed on.
 */
public class ChosenImages {
}
