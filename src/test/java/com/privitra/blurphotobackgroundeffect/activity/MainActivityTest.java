/*
 * Robolectric tests that open the home screen through Screens.home and drive it by clicks and by
 * answers to the activities it starts. They cover its ads online and offline, the sliding gallery
 * and camera buttons, the camera and gallery routes into BlurActivity, the refusal of unusable
 * images, and the link buttons. A chosen image reaches BlurActivity as a file path in the image
 * extra: a file uri keeps its path, while a content uri is copied into the cache folder first.
 */
package com.privitra.blurphotobackgroundeffect.activity;

import static com.privitra.blurphotobackgroundeffect.activity.Screens.answer;
import static com.privitra.blurphotobackgroundeffect.activity.Screens.checkerboard;
import static com.privitra.blurphotobackgroundeffect.activity.Screens.home;
import static com.privitra.blurphotobackgroundeffect.activity.Screens.next;
import static com.privitra.blurphotobackgroundeffect.activity.Screens.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.AdView;
import com.privitra.blurphotobackgroundeffect.R;
import com.privitra.blurphotobackgroundeffect.imagechooser.api.ChosenImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensHomeWithBannerWhenOnline() {
        // All four main controls exist; when online, the banner container holds an AdView as its
        // first child and the AdMob interstitial has loaded.
        MainActivity home = home();
        for (int id : new int[]{R.id.fab, R.id.framelayout, R.id.collagelayout, R.id.setting}) {
            assertNotNull(home.findViewById(id));
        }
        ViewGroup ads = home.findViewById(R.id.adViewContainer);
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertTrue(home.mainPresenter.mInterstitialAd_admob.isLoaded());
    }

    @Test
    public void offlineMakesNoAdAndOpensBlurPageDirectly() throws Exception {
        // Offline is switched on before the screen opens, so no ad objects are made.
        Screens.offline();
        MainActivity home = home();
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.adViewContainer)).getChildCount());
        assertNull(home.mainPresenter.mInterstitialAd_admob);
        assertNull(home.mainPresenter.fb_interstitial);
        File image = write("photo.png", checkerboard(80, 60));
        home.findViewById(R.id.framelayout).performClick();
        // With no ad to wait for, a file uri opens BlurActivity at once with its own path.
        answer(home, new Intent().setData(Uri.fromFile(image)));
        assertEquals(image.getPath(), next(home, BlurActivity.class).getIntent().getStringExtra("image"));
    }

    @Test
    public void mainButtonSlidesSideButtonsOutAndBack() {
        MainActivity home = home();
        FrameLayout.LayoutParams gallery = (FrameLayout.LayoutParams) home.galleryButton.getLayoutParams();
        FrameLayout.LayoutParams camera = (FrameLayout.LayoutParams) home.cameraButton.getLayoutParams();
        int left = gallery.leftMargin, right = camera.rightMargin;
        // The shift is 1.5 button widths, truncated: a 100-pixel button moves 150.
        int shift = (int) (home.galleryButton.getWidth() * 1.5);
        assertTrue(shift > 0);
        // The first click moves both side buttons outward by the shift and makes them clickable;
        // the second moves them back and turns clicking off.
        home.findViewById(R.id.fab).performClick();
        assertEquals(left + shift, gallery.leftMargin);
        assertEquals(right + shift, camera.rightMargin);
        assertTrue(home.galleryButton.isClickable());
        home.findViewById(R.id.fab).performClick();
        assertEquals(left, gallery.leftMargin);
        assertEquals(right, camera.rightMargin);
        assertFalse(home.cameraButton.isClickable());
    }

    @Test
    public void cameraShotOpensBlurPageAfterInterstitial() throws Exception {
        Screens.MediaScan.install();
        MainActivity home = home();
        // A shot the camera confirmed but wrote no photo for is refused, and the button still works.
        home.findViewById(R.id.collagelayout).performClick();
        answer(home, null);
        assertEquals("Image format not supported..", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.collagelayout).performClick();
        // Peeking leaves the started intent queued.
        Intent capture = shadowOf(home).peekNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        // The camera is told where to write through the output extra, and the test writes a JPEG
        // there itself.
        Uri output = capture.getParcelableExtra("output");
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            checkerboard(80, 60).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera's answer carries no data, so the home screen must read the file at the output
        // path.
        answer(home, null);
        // The Facebook interstitial was shown and closed before the page opened.
        assertTrue(home.mainPresenter.fb_interstitial != null && !home.mainPresenter.FLAG_OPEN_BLUR_PAGE);
        // The blur page gets the camera file's own path, not a copy.
        assertEquals(output.getPath(), next(home, BlurActivity.class).getIntent().getStringExtra("image"));
    }

    @Test
    public void galleryContentIsCopiedAndOpensBlurPage() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.framelayout).performClick();
        Intent pick = shadowOf(home).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // 291 is the chooser type, which is also used as the request code.
        assertEquals(291, shadowOf(home).peekNextStartedActivityForResult().requestCode);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        checkerboard(80, 60).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri content = Uri.parse("content://com.example.gallery/photo/7");
        // The content uri serves the PNG's bytes through the shadowed content resolver.
        shadowOf(home.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(png.toByteArray()));
        answer(home, new Intent().setData(content));
        // A progress dialog titled Downloading file was made for the copy and is dismissed by the
        // time the page opens.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Downloading file", shadowOf(dialog).getTitle());
        assertFalse(dialog.isShowing());
        String path = next(home, BlurActivity.class).getIntent().getStringExtra("image");
        // The copy lives under the cache folder and matches the source byte for byte.
        assertTrue(path.startsWith(home.getCacheDir().getPath()));
        assertTrue(Arrays.equals(png.toByteArray(), Files.readAllBytes(new File(path).toPath())));
    }

    @Test
    public void badInputIsRefused() throws Exception {
        // Four results must be refused: a file named .gif, a file that doesn't decode, a result
        // with no uri, and a content uri with no stream registered.
        File gif = write("anim.gif", checkerboard(80, 60));
        File broken = new File(Screens.app().getFilesDir(), "broken.jpg");
        Files.write(broken.toPath(), "not an image".getBytes());
        Uri unreadable = Uri.parse("content://com.example.gallery/photo/9");
        Intent[] results = {new Intent().setData(Uri.fromFile(gif)), new Intent().setData(Uri.fromFile(broken)),
                new Intent(), new Intent().setData(unreadable)};
        for (Intent result : results) {
            // A fresh screen and cleared toasts for each case keep one case's toast or started
            // activity from passing another.
            MainActivity home = home();
            ShadowToast.reset();
            home.findViewById(R.id.framelayout).performClick();
            answer(home, result);
            assertEquals(result.getDataString(), "Image format not supported..", ShadowToast.getTextOfLatestToast());
            // A refusal starts no activity.
            assertNull(shadowOf(home).getNextStartedActivity());
        }
        MainActivity home = home();
        ShadowToast.reset();
        // A chosen image with no path is refused too, checked once Screens.idle has run.
        home.onImageChosen(new ChosenImage(null));
        Screens.idle();
        assertEquals("Image format not supported..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingIconOpensSettingPage() {
        MainActivity home = home();
        home.findViewById(R.id.setting).performClick();
        next(home, SettingPage.class);
    }

    @Test
    public void linkButtonsReachTheirHandlers() {
        MainActivity home = home();
        // Each label is paired with the start of the uri its button must open; the null entry is
        // Share, which is checked by its send intent instead.
        String[][] links = {{"More", "market://search?q=pub:Techno Craft"}, {"Saved", "file:"},
                {"Bass", "market://details?id=com.privitra.bassbooster"},
                {"Music", "market://details?id=com.privitra.music.equalizerplay"},
                {"Monster", "market://details?id=com.privitra.monstershooter"},
                {"Blood", "market://details?id=com.privitra.bloodpressuredetactor"},
                {"Share", null}};
        for (String[] link : links) {
            ArrayList<View> views = new ArrayList<>();
            // The first view showing the label is the one clicked.
            home.getWindow().getDecorView().findViewsWithText(views, link[0], View.FIND_VIEWS_WITH_TEXT);
            views.get(0).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            if (link[1] != null) {
                assertTrue(link[0], started.getData().toString().startsWith(link[1]));
            } else {
                // Share starts a chooser wrapping ACTION_SEND, whose text must end with the
                // package name.
                Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, send.getAction());
                assertTrue(send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().endsWith(home.getPackageName()));
            }
        }
    }

    @Test
    public void cameraTargetSurvivesRecreation() {
        Screens.MediaScan.install();
        ActivityController<MainActivity> controller = Screens.launch();
        controller.get().findViewById(R.id.collagelayout).performClick();
        // The camera target uri is set when the camera button is clicked and must survive
        // recreate, so that a photo taken while the screen is rebuilt can still be found.
        Uri target = controller.get().outputFileUri;
        assertNotNull(target);
        controller.recreate();
        assertEquals(target, controller.get().outputFileUri);
    }
}
