/*
 * Gets one image from the system's content picker and hands a readable file path to an
 * ImageChooserListener. A caller sets the listener, calls choose, and passes the picker's result
 * Intent to submit, which answers exactly once with onImageChosen or onError. A file uri is passed
 * through as its path; any other uri is streamed into a private cache folder that clearOldFiles
 * empties. filePath only carries a value given to reinitialize back out of choose.
 */
package com.privitra.blurphotobackgroundeffect.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts the system chooser for an image and turns its result into a local file path. A content
 * uri's stream is copied into this manager's own folder, which clearOldFiles empties.
 */
public class ImageChooserManager {
    private Activity activity;
    /**
     * Used only as the request code; submit does not compare requestCode against it, so the caller
     * has to route the right result to submit.
     */
    private int type;
    private String filePath;
    private ImageChooserListener listener;

    /**
     * @param type the chooser type, also the request code of the chooser; 291 picks an image
     * @param shouldCreateThumbnails passed on by the callers; no thumbnails are made here
     */
    public ImageChooserManager(Activity activity, int type, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.type = type;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    private File folder() {
        return new File(activity.getCacheDir(), "imagechooser");
    }

    /**
     * Deletes the entries directly inside the folder; listFiles gives null when the folder doesn't
     * exist yet, so a first call does nothing.
     */
    public void clearOldFiles() {
        File[] files = folder().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * Starts ACTION_GET_CONTENT for images with the type as request code. Returns the file path
     * given to reinitialize, if any: a gallery pick has none until submit.
     */
    public String choose() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, type);
        // Starting the picker is asynchronous: the image arrives later through the activity's
        // result and submit.
        return filePath;
    }

    /** Restores the file path that choose returned, after the activity was recreated. */
    public void reinitialize(String path) {
        this.filePath = path;
    }

    /**
     * requestCode is not read; the listener must be set first, because every path calls it without
     * a null check.
     */
    public void submit(int requestCode, Intent data) {
        Uri uri = data == null ? null : data.getData();
        // A cancelled or empty result arrives with no data or no uri and is reported as an error
        // rather than thrown.
        if (uri == null) {
            listener.onError("No image was returned");
            return;
        }
        // A file uri already names a local file, so its path is returned as is, without copying or
        // checking that it exists or decodes.
        if ("file".equals(uri.getScheme())) {
            listener.onImageChosen(new ChosenImage(uri.getPath()));
            return;
        }
        File dir = folder();
        // The result of mkdirs is not checked; if the folder is still missing, opening the
        // FileOutputStream fails and lands in the catch below.
        dir.mkdirs();
        File copy = null;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // The copy keeps the type's extension, so that the caller can tell a GIF by its name.
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
            // The name is the current time in milliseconds plus the extension, so a PNG type gives
            // a name ending in .png; a type with no known extension falls back to jpg.
            copy = new File(dir, System.currentTimeMillis() + "." + (extension == null ? "jpg" : extension));
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int n;
                // read gives -1 at end of stream, which ends the loop; each chunk of up to 8192
                // bytes is written as read, so the copy matches byte for byte, as MainActivityTest
                // checks.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (Exception e) {
            // copy is non-null only once a name was chosen; any failure while opening, typing or
            // copying removes the partly written file, and the listener gets onError instead.
            if (copy != null) {
                copy.delete();
            }
            listener.onError("Could not read " + uri + ": " + e);
            return;
        }
        // Reached only after a full copy; the listener gets the cache path, not the uri.
        listener.onImageChosen(new ChosenImage(copy.getPath()));
    }
}
