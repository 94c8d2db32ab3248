/*
 * Robolectric tests that open BlurActivity on a written checkerboard photo, act on its buttons,
 * overlay and seek bars, then check the shown layers or the PNG each save writes. The page stacks
 * two ImageViews: blur_image holds the blurred photo, and blur_image1 the sharp one, whose pixels
 * strokes make transparent. Screen positions become photo positions by subtracting TOP, because
 * the photo is screen-wide. Every save overwrites ImageblurEffect.png in external storage, so each
 * check decodes it right after the save it wants.
 */
package com.privitra.blurphotobackgroundeffect.activity;

import static com.privitra.blurphotobackgroundeffect.activity.Screens.RED;
import static com.privitra.blurphotobackgroundeffect.activity.Screens.blurPage;
import static com.privitra.blurphotobackgroundeffect.activity.Screens.checkerboard;
import static com.privitra.blurphotobackgroundeffect.activity.Screens.stroke;
import static com.privitra.blurphotobackgroundeffect.activity.Screens.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privitra.blurphotobackgroundeffect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BlurActivityTest {
    /** The photo is as wide as the screen (320), so it shows unscaled, 40 pixels down the square view. */
    private static final int TOP = 40;

    /**
     * Kept apart from the page, so its pixels are the expected values for anything a test leaves
     * unedited.
     */
    private final Bitmap original = checkerboard(320, 240);

    private BlurActivity open() throws Exception {
        return blurPage(write("photo.png", original));
    }

    /**
     * The bitmap currently set on a layer, which must be a BitmapDrawable.
     */
    private static Bitmap shown(BlurActivity page, int id) {
        return ((BitmapDrawable) ((ImageView) page.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * The fab saves; decodeFile returns null when no file could be read.
     */
    private static Bitmap save(BlurActivity page) {
        page.findViewById(R.id.fab).performClick();
        return BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "ImageblurEffect.png").getPath());
    }

    /**
     * Sum of the red and blue gaps, 0 to 510, with green ignored: (255, _, 0) against (128, _,
     * 128) gives 127 + 128 = 255, well past the 100 used for a clear change.
     */
    private static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.blue(a) - Color.blue(b));
    }

    @Test
    public void loadsPhotoToScreenWidthInTwoLayers() throws Exception {
        // A 1000 by 500 photo is scaled to the 320 screen width with its aspect kept, giving 320
        // by 160.
        BlurActivity page = blurPage(write("wide.png", checkerboard(1000, 500)));
        Bitmap over = shown(page, R.id.blur_image1);
        assertEquals(320, over.getWidth());
        assertEquals(160, over.getHeight());
        // The layer under the overlay is the blurred photo: a square's middle is no longer pure.
        assertTrue(distance(RED, shown(page, R.id.blur_image).getPixel(40, 40)) > 100);
        // The sharp layer may differ from RED by up to 20 from scaling, while the layer under it
        // differs by over 100.
        assertEquals(0, distance(RED, over.getPixel(40, 40)), 20);
    }

    @Test
    public void unreadablePathToastsAndFinishes() throws Exception {
        File broken = new File(Screens.app().getFilesDir(), "broken.png");
        // Three bytes decode to no image.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        Intent intent = new Intent(Screens.app(), BlurActivity.class).putExtra("image", broken.getPath());
        BlurActivity page = Robolectric.buildActivity(BlurActivity.class, intent).setup().get();
        // The page must toast and finish rather than show an empty editor.
        assertEquals("Image not supported", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void blurStrokeChangesSavedImageUnderTheStrokeOnly() throws Exception {
        BlurActivity page = open();
        // The Blur button shows the layout holding the blur seek bar.
        page.findViewById(R.id.Blur).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.blur_linearlayout).getVisibility());
        // The stroke runs along screen row TOP + 100, which is photo row 100.
        stroke(page.findViewById(R.id.blur_image1), TOP + 100, 100, 220);
        // This save comes before storage is broken below, so saved keeps the good result.
        Bitmap saved = save(page);
        assertEquals("Image saved successfully.", ShadowToast.getTextOfLatestToast());
        // Storage that is a file, not a folder, can't take the PNG, and the toast says so.
        ShadowEnvironment.setExternalStorageDirectory(page.getFilesDir().toPath().resolve("photo.png"));
        save(page);
        assertEquals("Image could not be saved.", ShadowToast.getTextOfLatestToast());
        // Checks x 140 and 180, inside the stroke, for a clear change.
        for (int x = 140; x <= 180; x += 40) {
            assertTrue(distance(original.getPixel(x, 100), saved.getPixel(x, 100)) > 100);
        }
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                // Pixels more than 60 rows from the stroke or outside x 40 to 280 must equal the
                // photo exactly, so the blur shows only where the stroke erased.
                if (Math.abs(y - 100) > 60 || x < 40 || x > 280) {
                    assertEquals(x + "," + y, original.getPixel(x, y), saved.getPixel(x, y));
                }
            }
        }
    }

    @Test
    public void releasingBlurBarBlursTheLayerAgainAtItsLevel() throws Exception {
        BlurActivity page = open();
        page.findViewById(R.id.Blur).performClick();
        // With the bar at its starting level, the under layer is visibly blurred.
        assertTrue(distance(RED, shown(page, R.id.blur_image).getPixel(20, 20)) > 100);
        View bar = page.findViewById(R.id.blur_seekbar);
        // Pressing and releasing at the bar's left end picks its lowest level; the blur is redone
        // on release, leaving the under layer within 10 of RED.
        Screens.touch(bar, MotionEvent.ACTION_DOWN, 0, bar.getHeight() / 2f);
        Screens.touch(bar, MotionEvent.ACTION_UP, 0, bar.getHeight() / 2f);
        assertTrue(distance(RED, shown(page, R.id.blur_image).getPixel(20, 20)) < 10);
    }

    @Test
    public void brushBarSetsStrokeWidth() throws Exception {
        BlurActivity page = open();
        page.findViewById(R.id.Brush).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.brushsize_linearlayout).getVisibility());
        SeekBar bar = page.findViewById(R.id.brushsize_seekbar);
        // Progress 0 draws the thin stroke at photo row 60, and progress 70 the thick one at row
        // 180.
        bar.setProgress(0);
        stroke(page.findViewById(R.id.blur_image1), TOP + 60, 60, 260);
        bar.setProgress(70);
        stroke(page.findViewById(R.id.blur_image1), TOP + 180, 60, 260);
        Bitmap over = shown(page, R.id.blur_image1);
        int thin = 0, thick = 0;
        // Counts mostly transparent pixels down column 160: rows above 120 belong to the thin
        // stroke, the rest to the thick one.
        for (int y = 0; y < 240; y++) {
            if (Color.alpha(over.getPixel(160, y)) < 128) {
                if (y < 120) {
                    thin++;
                } else {
                    thick++;
                }
            }
        }
        // Even progress 0 must clear over 10 rows, and progress 70 over 50 rows more than that.
        assertTrue(thin + " " + thick, thin > 10 && thick > thin + 50);
    }

    @Test
    public void undoStrokeBringsOriginalBack() throws Exception {
        BlurActivity page = open();
        View overlay = page.findViewById(R.id.blur_image1);
        stroke(overlay, TOP + 100, 100, 220);
        assertTrue(distance(original.getPixel(160, 100), save(page).getPixel(160, 100)) > 100);
        // After Undo, a stroke on the same row paints the photo back to within 30.
        page.findViewById(R.id.Undo).performClick();
        stroke(overlay, TOP + 100, 100, 220);
        assertTrue(distance(original.getPixel(160, 100), save(page).getPixel(160, 100)) < 30);
    }

    @Test
    public void zoomModePansAndPinchesBothLayersTogether() throws Exception {
        BlurActivity page = open();
        // Zoom switches the overlay to pan and zoom, so touches move the matrix instead of
        // erasing.
        page.findViewById(R.id.Zoom).performClick();
        ImageView under = page.findViewById(R.id.blur_image);
        ImageView over = page.findViewById(R.id.blur_image1);
        // Two moves of (30, 20) pan by (60, 40) in all; the fit had put the photo at (0, TOP),
        // giving (60, TOP + 40).
        Screens.touch(over, MotionEvent.ACTION_DOWN, 100, 100);
        Screens.touch(over, MotionEvent.ACTION_MOVE, 130, 120);
        Screens.touch(over, MotionEvent.ACTION_MOVE, 160, 140);
        Screens.touch(over, MotionEvent.ACTION_UP, 160, 140);
        float[] values = new float[9];
        over.getImageMatrix().getValues(values);
        assertEquals(60, values[Matrix.MTRANS_X], 0.01);
        assertEquals(TOP + 40, values[Matrix.MTRANS_Y], 0.01);
        // ImageViewTouch scales by the ratio of the finger spans, so the expected 2 means the
        // fingers ended twice as far apart as they began.
        Screens.pinch(over, 160, 160, 20, 40);
        over.getImageMatrix().getValues(values);
        assertEquals(2, values[Matrix.MSCALE_X], 0.01);
        // The under layer must follow the overlay's matrix, keeping blur and photo aligned.
        assertEquals(over.getImageMatrix(), under.getImageMatrix());
        // Nothing was erased while zooming.
        assertEquals(original.getPixel(100, 60), shown(page, R.id.blur_image1).getPixel(100, 60));
    }

    @Test
    public void resetAsksAndYesDropsAllEdits() throws Exception {
        BlurActivity page = open();
        stroke(page.findViewById(R.id.blur_image1), TOP + 100, 100, 220);
        page.findViewById(R.id.reset).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No leaves the stroke in place.
        dialog.findViewById(R.id.pic_dialog_no).performClick();
        assertTrue(distance(original.getPixel(160, 100), save(page).getPixel(160, 100)) > 100);
        page.findViewById(R.id.reset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pic_dialog_yes).performClick();
        // Yes must restore every pixel exactly, since sameAs compares all of them.
        assertTrue(save(page).sameAs(original));
    }

    @Test
    public void shareSavesAndOpensSharePageAfterAdOrDirectly() throws Exception {
        // Online runs first, because offline is only switched on before the second round.
        for (boolean online : new boolean[]{true, false}) {
            if (!online) {
                Screens.offline();
            }
            BlurActivity page = open();
            // The page makes its interstitial only when online.
            assertEquals(online, page.mBlurPresenter.mInterstitialAd_admob != null);
            // In both rounds Share reaches the share page through a request with code 2 and the
            // saved file's uri; the unedited save equals the photo.
            page.findViewById(R.id.Share).performClick();
            ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
            assertEquals(2, started.requestCode);
            assertEquals(Photoshare.class.getName(), started.intent.getComponent().getClassName());
            File saved = new File(Environment.getExternalStorageDirectory(), "ImageblurEffect.png");
            assertEquals(Uri.fromFile(saved), started.intent.getData());
            assertTrue(BitmapFactory.decodeFile(saved.getPath()).sameAs(original));
            // Returning RESULT_OK from the share page must give the share icon a background whose
            // pixel at (24, 24) has the expected colour.
            shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, null);
            ImageView icon = page.findViewById(R.id.shareimage);
            assertEquals(Color.rgb(0, 105, 92), ((BitmapDrawable) icon.getBackground()).getBitmap().getPixel(24, 24));
        }
    }

    @Test
    public void confirmDialogYesFinishesPage() throws Exception {
        BlurActivity page = open();
        // The dialog shows the given title, and its Yes button finishes the page.
        page.ColorSplashDidalog("Leave?", "Edits are lost", "Yes", "No", 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Leave?", ((TextView) dialog.findViewById(R.id.pic_reset_confirm)).getText().toString());
        dialog.findViewById(R.id.pic_dialog_yes).performClick();
        assertTrue(page.isFinishing());
    }
}
