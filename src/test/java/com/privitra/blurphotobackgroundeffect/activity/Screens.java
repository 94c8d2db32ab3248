/*
 * Helpers that walk the app's screens in Robolectric the way the platform would, and that feed
 * them synthetic images and touches. Navigation runs through the shadow's queue of started
 * activities: launch() builds the launcher activity, a click queues an intent, start() and next()
 * pop that intent and build its target, and answer() pops a request and delivers a RESULT_OK
 * result for it. Every step idles the main looper, so posted work has run before a test looks.
 * Images come from checkerboard() and write(), touches from touch(), stroke() and pinch(), and
 * MediaScan stands in for the device's media provider.
 */
package com.privitra.blurphotobackgroundeffect.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.privitra.blurphotobackgroundeffect.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app's screens as Android does: the launcher activity named by the manifest, then the
 * activities that its own intents ask for.
 */
final class Screens {
    /**
     * These are the two colours of checkerboard(), exposed so that tests can compare pixels
     * against them.
     */
    static final int RED = Color.rgb(230, 20, 20);
    static final int BLUE = Color.rgb(20, 20, 230);

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Clearing the active network info makes the ConnectivityManager report no network to the app.
     */
    static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Runs every task already due on the main looper, including work that the screens post during
     * setup or after clicks.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<MainActivity> launch() {
        // The launch intent is resolved from the manifest, so the assertion fails if the
        // manifest's launcher is not MainActivity.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives the activity through create, start, resume and visible.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return home;
    }

    static MainActivity home() {
        return launch().get();
    }

    /**
     * The device's media provider, as far as the platform asks it when the camera is handed a file
     * uri: the scan answers with the file's own uri. A query finds no rows.
     */
    public static class MediaScan extends ContentProvider {
        /**
         * Must run before the code under test resolves any content uri with the media authority,
         * since until then nothing answers for it.
         */
        static void install() {
            Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Zero columns and zero rows, so any lookup through this provider finds nothing.
            return new MatrixCursor(new String[0]);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Builds the activity that from started first of those not yet built, after checking its class. */
    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        // Pops the oldest intent still queued on from. If nothing was started, the intent is null
        // and the next line throws a NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
        idle();
        return activity;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        return start(from, type).get();
    }

    /** Answers the request that from started last with RESULT_OK and the given data. */
    static void answer(Activity from, Intent data) {
        Intent request = shadowOf(from).getNextStartedActivity();
        // Robolectric routes this to from's onActivityResult as the reply to that queued request.
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, data);
        idle();
    }

    /** Picks the image from the home screen's gallery button and opens the blur page with it. */
    static BlurActivity blurPage(File image) {
        MainActivity home = home();
        // The framelayout click makes home start its gallery pick. answer() then returns the
        // file's uri as the picked image.
        home.findViewById(R.id.framelayout).performClick();
        answer(home, new Intent().setData(Uri.fromFile(image)));
        return next(home, BlurActivity.class);
    }

    /** Red and blue squares of 40 pixels, so that any blur changes their middles. */
    static Bitmap checkerboard(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // x/40 + y/40 gives the square's diagonal index, and its parity picks the colour.
                // For example, (45, 10) gives 1+0, odd, so BLUE, and (85, 90) gives 2+2, even, so
                // RED. A 320 by 240 board holds 8 by 6 squares.
                bitmap.setPixel(x, y, (x / 40 + y / 40) % 2 == 0 ? RED : BLUE);
            }
        }
        return bitmap;
    }

    static File write(String name, Bitmap bitmap) throws IOException {
        // An existing file of the same name is overwritten.
        File file = new File(app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, and Android ignores the quality argument for it, so the colours
            // read back unchanged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are equal and metaState is 0. The event is a single pointer
        // at (x, y).
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the pool. It must not be touched after this line.
        event.recycle();
    }

    /** A finger drawn along y from x0 to x1, lifted a little further on. */
    static void stroke(View view, float y, float x0, float x1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y);
        touch(view, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y);
        // With x0 = 100 and x1 = 300, the finger goes down at 100, moves to 200, then to 270, and
        // is lifted at 300.
        touch(view, MotionEvent.ACTION_MOVE, x1 - 30, y);
        touch(view, MotionEvent.ACTION_UP, x1, y);
    }

    /** Two fingers about (x, y), from span apart to spread apart, along the x axis. */
    static void pinch(View view, float x, float y, float span, float spread) {
        float[][] steps = {{span}, {span, span}, {span, spread}, {spread, spread}, {spread}};
        // Shifting 1 by ACTION_POINTER_INDEX_SHIFT marks pointer index 1, so the second finger
        // goes down and comes up on its own.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                MotionEvent.ACTION_UP};
        // Each finger's distance left and right of x, starting at span / 2.
        float[] now = {span / 2, span / 2};
        for (int i = 0; i < actions.length; i++) {
            // Only the first down and the final up carry one pointer. The three middle events
            // carry both fingers.
            int count = i == 0 || i == 4 ? 1 : 2;
            if (i == 2) {
                // At the move both fingers jump to spread / 2 and stay there. With x = 100, span
                // 40 and spread 120, the fingers sit at 80 and 120, then at 40 and 160, and the
                // final up is at 40.
                now[0] = now[1] = spread / 2;
            }
            MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
            for (int p = 0; p < count; p++) {
                properties[p] = new MotionEvent.PointerProperties();
                properties[p].id = p;
                coords[p] = new MotionEvent.PointerCoords();
                coords[p].x = p == 0 ? x - now[0] : x + now[1];
                coords[p].y = y;
            }
            long time = SystemClock.uptimeMillis();
            // The trailing arguments are metaState 0, buttonState 0, x and y precision 1, deviceId
            // 0, edgeFlags 0, source 0 and flags 0.
            MotionEvent event = MotionEvent.obtain(time, time, actions[i], count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
