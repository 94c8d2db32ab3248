/*
 * Tests the share screen (Photoshare) under Robolectric. Each test reaches it the way a user
 * would: it writes a checkerboard PNG, picks it through the home screen, opens the blur page,
 * presses its Share button, and then builds the activity from the intent that click queued.
 * Assertions read back the shadow's queue of started activities, the latest toast, the result code
 * left on back, and whether the shared file survives the page's destruction. open() rebuilds the
 * home and blur screens on every call, so each page a test opens is fresh and shares no state with
 * the others.
 */
package com.privitra.blurphotobackgroundeffect.activity;

import static com.privitra.blurphotobackgroundeffect.activity.Screens.blurPage;
import static com.privitra.blurphotobackgroundeffect.activity.Screens.checkerboard;
import static com.privitra.blurphotobackgroundeffect.activity.Screens.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.ImageView;

import com.privitra.blurphotobackgroundeffect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoshareTest {

    /** The share page as the blur page's Share opens it, with the saved PNG. */
    private ActivityController<Photoshare> open() throws Exception {
        // A 320 by 240 image is written into the app's files directory. These two sizes are
        // exactly what showsImageOrFinishesWithoutUri expects from the shown drawable.
        BlurActivity page = blurPage(write("photo.png", checkerboard(320, 240)));
        page.findViewById(R.id.Share).performClick();
        // Pops the intent that the Share click queued, asserts that it targets Photoshare, and
        // builds the page from it with the saved file's uri as data.
        return Screens.start(page, Photoshare.class);
    }

    private static File file(Photoshare share) {
        // The uri path is used as a plain file path. This holds for the file uri that open()
        // produces, so tests can delete the file or check that it exists.
        return new File(share.shareuri.getPath());
    }

    @Test
    public void showsImageOrFinishesWithoutUri() throws Exception {
        ImageView shown = open().get().findViewById(R.id.shareimageview);
        assertEquals(320, shown.getDrawable().getIntrinsicWidth());
        assertEquals(240, shown.getDrawable().getIntrinsicHeight());
        // An Intent with no data at all: the page must finish itself during setup rather than show
        // anything.
        Photoshare empty = Robolectric.buildActivity(Photoshare.class, new Intent()).setup().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void shareOffersPngStreamOnlyWhenFileExists() throws Exception {
        Photoshare share = open().get();
        share.findViewById(R.id.sharebtn).performClick();
        // getNextStartedActivity removes the intent it returns. A later null therefore means that
        // the later click started nothing, not that an earlier intent was left over.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertEquals(share.shareuri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // With the file gone, the same click must start no chooser.
        assertTrue(file(share).delete());
        share.findViewById(R.id.sharebtn).performClick();
        assertNull(shadowOf(share).getNextStartedActivity());
        // A content uri that the provider has no row for shares nothing either.
        Screens.MediaScan.install();
        Uri content = Uri.parse("content://media/external/images/media/1");
        Photoshare missing = Robolectric.buildActivity(Photoshare.class, new Intent().setData(content)).setup().get();
        missing.findViewById(R.id.sharebtn).performClick();
        assertNull(shadowOf(missing).getNextStartedActivity());
    }

    @Test
    public void facebookAndInstagramSendToTheirAppOnlyWhenInstalled() throws Exception {
        Photoshare share = open().get();
        // Each row holds the button id, the package the send intent must target, and the toast
        // expected while that package is absent.
        Object[][] apps = {{R.id.fb_btn, "com.facebook.katana", "There is no facebook application on your device"},
                {R.id.instagram_btn, "com.instagram.android", "Instagram is not installed in device."}};
        for (Object[] app : apps) {
            share.findViewById((Integer) app[0]).performClick();
            // The first click comes before the package is installed, so the page only toasts and
            // starts nothing.
            assertEquals(app[2], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(share).getNextStartedActivity());
            PackageInfo info = new PackageInfo();
            info.packageName = (String) app[1];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            // Installing the package in the shadow package manager makes the same button start a
            // targeted ACTION_SEND carrying the same stream uri.
            shadowOf(share.getPackageManager()).installPackage(info);
            share.findViewById((Integer) app[0]).performClick();
            Intent send = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(app[1], send.getPackage());
            assertEquals(share.shareuri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void saveMarkToastsOnceAndBackReturnsOkOnlyAfterIt() throws Exception {
        Photoshare unsaved = open().get();
        // Back pressed without ever pressing save leaves RESULT_CANCELED.
        unsaved.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unsaved).getResultCode());

        Photoshare share = open().get();
        share.findViewById(R.id.savebtn).performClick();
        assertEquals("Image Saved successfully.", ShadowToast.getTextOfLatestToast());
        // A second save click gives a different toast, which shows that the page remembers the
        // first save.
        share.findViewById(R.id.savebtn).performClick();
        assertEquals("Image already present in SD card.", ShadowToast.getTextOfLatestToast());
        share.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
    }

    @Test
    public void closingWithoutSaveMarkDeletesImage() throws Exception {
        ActivityController<Photoshare> saved = open();
        saved.get().findViewById(R.id.savebtn).performClick();
        // Driving the controller through pause, stop and destroy runs the page's teardown. The
        // saved file must survive it.
        saved.pause().stop().destroy();
        assertTrue(file(saved.get()).exists());

        ActivityController<Photoshare> unsaved = open();
        unsaved.pause().stop().destroy();
        assertFalse(file(unsaved.get()).exists());
        // With the file already gone, no MEDIA_MOUNTED is sent: the platform refuses it to apps.
        ActivityController<Photoshare> gone = open();
        assertTrue(file(gone.get()).delete());
        gone.pause().stop().destroy();
        // The application shadow records every broadcast sent through the app context, so none may
        // be a MEDIA_MOUNTED.
        for (Intent sent : shadowOf(gone.get().getApplication()).getBroadcastIntents()) {
            assertNotEquals(Intent.ACTION_MEDIA_MOUNTED, sent.getAction());
        }
    }
}
