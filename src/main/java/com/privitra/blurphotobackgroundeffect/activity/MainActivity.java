/*
 * Runs the start screen, where a floating button slides out a camera button and a gallery button,
 * and hands a picked photo on to MainPresenter. The camera path starts an ACTION_IMAGE_CAPTURE
 * intent that writes to outputFileUri. The gallery path goes through ImageChooserManager, whose
 * result arrives in onImageChosen or onError. Both paths end in verifyImagePath, which rejects
 * GIFs and undecodable files and otherwise flags the presenter and calls showFbInterstitial. The
 * presenter's imagechoose and camerapic flags act as guards: each is cleared when its picker
 * starts and set again when its result returns, so repeat taps in between are ignored.
 */
package com.privitra.blurphotobackgroundeffect.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.privitra.blurphotobackgroundeffect.R;
import com.privitra.blurphotobackgroundeffect.imagechooser.api.ChosenImage;
import com.privitra.blurphotobackgroundeffect.imagechooser.api.ChosenImages;
import com.privitra.blurphotobackgroundeffect.imagechooser.api.ImageChooserListener;
import com.privitra.blurphotobackgroundeffect.imagechooser.api.ImageChooserManager;
import com.privitra.blurphotobackgroundeffect.presenter.MainPresenter;
import com.privitra.blurphotobackgroundeffect.utils.CommonClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Serves as the click listener for the three floating buttons and as the chooser listener for
 * gallery results.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, ImageChooserListener {
    FloatingActionButton cameraButton;
    Context context;
    int currentapiVersion;
    ProgressDialog dialog;
    FloatingActionButton galleryButton;
    int margin;
    MainPresenter mainPresenter;
    int screenheight;
    int screenwidth;
    ImageView setting;
    private AdView adView;
    /**
     * Request type of the current gallery chooser. It is saved in onSaveInstanceState so
     * reinitializeImageChooser can rebuild the manager after the activity is recreated.
     */
    private int chooserType;
    private FloatingActionButton fab;
    private Animation fab_close_left;
    private Animation fab_close_right;
    private Animation fab_open_left;
    private Animation fab_open_right;
    /**
     * Value returned by imageChooserManager.choose(). It is saved and restored together with
     * chooserType and passed to reinitialize.
     */
    private String filePath;
    private ImageChooserManager imageChooserManager;
    private Intent mIntent;
    private Animation rotate_backward;
    private Animation rotate_forward;
    protected final String TAG = "MainActivity";
    /**
     * Target file for the camera shot. onClick sets it before launch and onActivityResult reads it
     * back; the result intent's own data is not used for the photo.
     */
    protected Uri outputFileUri = null;
    /**
     * True while the two side buttons are slid out; animateFAB flips it on each call.
     */
    private Boolean isFabOpen = false;

    /**
     * Opens url in a browser only when some network reports CONNECTED. A launch that throws, for
     * example because nothing handles the URL, is silently ignored; when offline a toast is shown
     * instead.
     */
    private void actionView(String url) {
        if (isConnectedToInternet()) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(this, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the gallery chooser with type 291, the same request code that onActivityResult routes
     * back to the manager. imagechoose is cleared first, so onClick ignores further gallery taps
     * until a result arrives. It is set again here if choose() throws, because no result will come
     * back in that case.
     */
    private void chooseImage() {
        this.chooserType = 291;
        this.imageChooserManager = new ImageChooserManager(this, 291, true);
        this.imageChooserManager.setImageChooserListener(this);
        this.imageChooserManager.clearOldFiles();
        this.mainPresenter.imagechoose = false;
        try {
            this.filePath = this.imageChooserManager.choose();
        } catch (Exception e) {
            this.mainPresenter.imagechoose = true;
            e.printStackTrace();
        }
    }

    /**
     * Any exception is swallowed, so a call before showDialog ever ran (dialog still null) does
     * nothing.
     */
    private void dismissDialog() {
        try {
            this.dialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Returns true as soon as any listed network reports CONNECTED. A missing service, a null or
     * empty list, or any exception gives false.
     */
    private boolean isConnectedToInternet() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] info = cm.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Rebuilds the manager from the chooserType and filePath restored in onRestoreInstanceState.
     * This covers results that arrive after the activity was recreated and the manager field is
     * null.
     */
    private void reinitializeImageChooser() {
        this.imageChooserManager = new ImageChooserManager(this, this.chooserType, true);
        this.imageChooserManager.setImageChooserListener(this);
        this.imageChooserManager.reinitialize(this.filePath);
    }

    /**
     * onActivityResult shows this dialog before submit, and onImageChosen or onError closes it.
     * Touch and back cannot cancel it, so one of those callbacks must run to close it. It uses the
     * context field, which onCreate sets.
     */
    private void showDialog() {
        this.dialog = new ProgressDialog(this.context);
        this.dialog.setTitle("Downloading file");
        this.dialog.setMessage("please wait.");
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setIndeterminate(false);
        this.dialog.setCancelable(false);
        this.dialog.show();
    }

    /**
     * Decodes only the image header (inJustDecodeBounds), so no pixel memory is allocated. The
     * result is true when both reported dimensions are positive.
     */
    private boolean verifyImageHeightAndWidth(String selectedImagePath) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try {
            // An IOException from opening or closing is printed, and the check below still runs on
            // whatever bounds were filled in. If only close fails, the dimensions are already set
            // and can pass.
            FileInputStream in = new FileInputStream(selectedImagePath);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // When the file cannot be opened the bounds keep their default of 0, and when it does not
        // decode they are set to -1, so both count as unsupported.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Each outcome goes through runOnUiThread, which runs at once when already on the UI thread
     * and posts otherwise. The checks run in order: null path, then extension, then decoded size.
     * Only when all pass are FLAG_OPEN_BLUR_PAGE and showFbInterstitial on the presenter reached.
     */
    private void verifyImagePath(String selectedImagePath) {
        if (selectedImagePath != null) {
            if (dontaccept(selectedImagePath)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(MainActivity.this, "Image format not supported..", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            if (verifyImageHeightAndWidth(selectedImagePath)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        MainActivity.this.mainPresenter.FLAG_OPEN_BLUR_PAGE = true;
                        MainActivity.this.mainPresenter.showFbInterstitial();
                    }
                });
                return;
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(MainActivity.this, "Image format not supported..", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
        }
        // Reached only when the path is null.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(MainActivity.this, "Image format not supported..", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Matches only the two exact case forms. "a.gif" and "a.GIF" return true, while "a.Gif"
     * returns false and goes on to the size check.
     */
    public boolean dontaccept(String s) {
        if (s.endsWith(".GIF") || s.endsWith(".gif")) {
            return true;
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Chooser results go to the manager, which answers through onImageChosen or onError. The
        // dialog opened first is closed there.
        if (resultCode == RESULT_OK && (requestCode == 291 || requestCode == 294)) {
            // After the activity is recreated the manager field is null, so the manager is rebuilt
            // from the saved chooser state before submit.
            if (this.imageChooserManager == null) {
                reinitializeImageChooser();
            }
            showDialog();
            this.imageChooserManager.submit(requestCode, intent);
        }
        // Covers every case except a successful camera shot. The button guards are reopened, and a
        // cancelled result shows the AdMob interstitial if one is loaded.
        if (resultCode != RESULT_OK || requestCode != 2) {
            if (requestCode == 291 && !this.mainPresenter.imagechoose) {
                this.mainPresenter.imagechoose = true;
            }
            if (requestCode == 2 && !this.mainPresenter.camerapic) {
                this.mainPresenter.camerapic = true;
            }
            // Only RESULT_CANCELED shows the AdMob ad. A RESULT_OK from the chooser reaches this
            // branch but leaves the ad unshown.
            if (resultCode == RESULT_CANCELED && this.mainPresenter.mInterstitialAd_admob != null && this.mainPresenter.mInterstitialAd_admob.isLoaded()) {
                this.mainPresenter.mInterstitialAd_admob.show();
            }
        } else if (resultCode == RESULT_OK) {
            // Reached only for a successful camera shot with request code 2, because every other
            // case takes the branch above. The camera guard is reopened before the photo is
            // checked.
            this.mainPresenter.camerapic = true;
            if (this.outputFileUri != null) {
                this.mainPresenter.selectedImagePath = this.outputFileUri.getPath();
                verifyImagePath(this.mainPresenter.selectedImagePath);
                try {
                    File f = new File(this.outputFileUri.getPath());
                    if (f.exists()) {
                        // Adds the new photo to the media store so other apps can list it; the
                        // completion callback does nothing.
                        MediaScannerConnection.scanFile(this, new String[]{f.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        } else if (resultCode == 3) {
        } else if (requestCode == 291 && !this.mainPresenter.imagechoose) {
            this.mainPresenter.imagechoose = true;
        } else if (requestCode == 2 && !this.mainPresenter.camerapic) {
            this.mainPresenter.camerapic = true;
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.mainPresenter = new MainPresenter(this);
        // Both guards start true so the first camera tap and the first gallery tap are accepted.
        this.mainPresenter.imagechoose = true;
        this.mainPresenter.camerapic = true;
        this.currentapiVersion = Build.VERSION.SDK_INT;
        this.cameraButton = (FloatingActionButton) findViewById(R.id.collagelayout);
        this.galleryButton = (FloatingActionButton) findViewById(R.id.framelayout);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        this.screenheight = displaymetrics.heightPixels;
        this.screenwidth = displaymetrics.widthPixels;
        this.margin = (int) (this.screenwidth - this.screenwidth / 1.045f);
        this.margin = 0;
        this.context = this;
        this.fab = (FloatingActionButton) findViewById(R.id.fab);
        this.fab_open_right = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open_right);
        this.fab_close_right = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close_right);
        this.fab_open_left = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open_left);
        this.fab_close_left = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close_left);
        this.rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        this.rotate_backward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);
        this.fab.setOnClickListener(this);
        this.cameraButton.setOnClickListener(this);
        this.galleryButton.setOnClickListener(this);
        this.setting = (ImageView) findViewById(R.id.setting);
        this.setting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, SettingPage.class);
                MainActivity.this.startActivity(i);
            }
        });
        // Ads are only set up when CommonClass reports a connection. When offline, onCreate
        // creates no AdMob interstitial and no banner and loads no Facebook interstitial.
        if (CommonClass.isNetworkConnected(this)) {
            this.mainPresenter.mInterstitialAd_admob = new InterstitialAd(this);
            this.mainPresenter.mInterstitialAd_admob.setAdUnitId(getResources().getString(R.string.Admob_interstitial));
            this.mainPresenter.load_admobInterstitial();
            this.mainPresenter.loadFbInterstitial();
            showFbBanner();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                animateFAB();
                return;
            // collagelayout is the camera button and framelayout the gallery button, as bound in
            // onCreate.
            case R.id.collagelayout:
                if (this.mainPresenter.camerapic) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The file sits at the external storage root and is named by the current time
                    // in milliseconds. EXTRA_OUTPUT makes the camera write the full image to that
                    // file.
                    this.outputFileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg"));
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.outputFileUri);
                    // Cleared before launch so repeat camera taps are ignored until
                    // onActivityResult handles request 2.
                    this.mainPresenter.camerapic = false;
                    startActivityForResult(cameraIntent, 2);
                    return;
                }
                return;
            case R.id.framelayout:
                if (this.mainPresenter.imagechoose) {
                    chooseImage();
                    return;
                }
                return;
            default:
                return;
        }
    }

    // Slides the gallery and camera buttons out from (or back into) the main button.
    public void animateFAB() {
        FrameLayout.LayoutParams layoutParams;
        // Opening adds 1.5 times each side button's current size to its margins, and closing
        // subtracts the same amount. For example, a 56-pixel button shifts by 84 pixels and
        // returns to its start, as long as its size does not change between calls. The gallery
        // button moves through its left and bottom margins, the camera button through its right
        // and bottom margins.
        if (this.isFabOpen) {
            this.fab.startAnimation(this.rotate_backward);
            layoutParams = (FrameLayout.LayoutParams) this.galleryButton.getLayoutParams();
            layoutParams.leftMargin -= (int) (this.galleryButton.getWidth() * 1.5);
            layoutParams.bottomMargin -= (int) (this.galleryButton.getHeight() * 1.5);
            this.galleryButton.setLayoutParams(layoutParams);
            this.galleryButton.startAnimation(this.fab_close_right);
            // A closed button is made unclickable so it ignores taps until the next open.
            this.galleryButton.setClickable(false);
            layoutParams = (FrameLayout.LayoutParams) this.cameraButton.getLayoutParams();
            layoutParams.rightMargin -= (int) (this.cameraButton.getWidth() * 1.5);
            layoutParams.bottomMargin -= (int) (this.cameraButton.getHeight() * 1.5);
            this.cameraButton.setLayoutParams(layoutParams);
            this.cameraButton.startAnimation(this.fab_close_left);
            this.cameraButton.setClickable(false);
            this.isFabOpen = false;
            return;
        }
        this.fab.startAnimation(this.rotate_forward);
        layoutParams = (FrameLayout.LayoutParams) this.galleryButton.getLayoutParams();
        layoutParams.leftMargin += (int) (this.galleryButton.getWidth() * 1.5);
        layoutParams.bottomMargin += (int) (this.galleryButton.getHeight() * 1.5);
        this.galleryButton.setLayoutParams(layoutParams);
        this.galleryButton.startAnimation(this.fab_open_right);
        this.galleryButton.setClickable(true);
        layoutParams = (FrameLayout.LayoutParams) this.cameraButton.getLayoutParams();
        layoutParams.rightMargin += (int) (this.cameraButton.getWidth() * 1.5);
        layoutParams.bottomMargin += (int) (this.cameraButton.getHeight() * 1.5);
        this.cameraButton.setLayoutParams(layoutParams);
        this.cameraButton.startAnimation(this.fab_open_left);
        this.cameraButton.setClickable(true);
        this.isFabOpen = true;
    }

    /**
     * The dialog and toast work runs through runOnUiThread; the reason is only printed to standard
     * output.
     */
    public void onError(final String reason) {
        runOnUiThread(new Runnable() {
            public void run() {
                MainActivity.this.dismissDialog();
                Toast.makeText(MainActivity.this, "Image format not supported..", Toast.LENGTH_SHORT).show();
                System.out.println("" + reason);
            }
        });
    }

    /**
     * Multi-image results are ignored; only onImageChosen handles a pick.
     */
    public void onImagesChosen(ChosenImages images) {
    }

    /**
     * Stores the pick's original file path on the presenter and validates it. Here dismissDialog
     * is called directly, not through runOnUiThread as in onError.
     */
    public void onImageChosen(final ChosenImage image) {
        dismissDialog();
        this.mainPresenter.selectedImagePath = image.getFilePathOriginal();
        verifyImagePath(this.mainPresenter.selectedImagePath);
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Restores the values written by onSaveInstanceState, read under the same three keys.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        this.outputFileUri = (Uri) savedInstanceState.getParcelable("file_uri");
        this.chooserType = savedInstanceState.getInt("chooser_type");
        this.filePath = savedInstanceState.getString("media_path");
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Saves what a pending result needs after recreation: the camera target, plus the chooser type
     * and path for reinitializeImageChooser. The keys must match the ones onRestoreInstanceState
     * reads.
     */
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("file_uri", this.outputFileUri);
        outState.putInt("chooser_type", this.chooserType);
        outState.putString("media_path", this.filePath);
        super.onSaveInstanceState(outState);
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Opens a store search. The ActivityNotFoundException thrown when nothing handles market:
     * links is caught and printed.
     */
    public void favourite(View v) {
        Intent toMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Techno Craft"));
        try {
            startActivity(toMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends this app's own store link, built from its package name, as text through a chooser.
     */
    public void share1(View v) {
        this.mIntent = new Intent(Intent.ACTION_SEND);
        this.mIntent.putExtra(Intent.EXTRA_SUBJECT, getString(""));
        String packageName = getApplicationContext().getPackageName();
        this.mIntent.setType("text/html");
        this.mIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(Uri.parse("market://details?id=" + packageName).toString()));
        startActivity(Intent.createChooser(this.mIntent, "Email:"));
    }

    private boolean getString(String string) {
        return false;
    }

    /**
     * Requests content of any type, with the ImageblurEffect folder on external storage set as the
     * starting data.
     */
    public void open(View v) {
        File file = new File(Environment.getExternalStorageDirectory(), "ImageblurEffect");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setDataAndType(Uri.fromFile(file), "*/*");
        startActivity(intent);
    }

    /**
     * Opens the store page of the named package, the same pattern as the three handlers below.
     */
    public void bass(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.privitra.bassbooster")));
    }

    public void music(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.privitra.music.equalizerplay")));
    }

    public void monster(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.privitra.monstershooter")));
    }

    public void blood(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.privitra.bloodpressuredetactor")));
    }

    /**
     * The banner is created only on API 16 (JELLY_BEAN) and above. Below that adView stays null,
     * which onDestroy checks.
     */
    public void showFbBanner() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            RelativeLayout adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
            this.adView = new AdView(this, getResources().getString(R.string.facebook_banner), AdSize.BANNER_320_50);
            adViewContainer.addView(this.adView);
            this.adView.loadAd();
        }
    }

    /**
     * Releases the banner and the Facebook interstitial and drops the presenter's reference to the
     * AdMob interstitial. Each step is skipped when its object was never created.
     */
    protected void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        if (this.mainPresenter.mInterstitialAd_admob != null) {
            this.mainPresenter.mInterstitialAd_admob = null;
        }
        if (this.mainPresenter.fb_interstitial != null) {
            this.mainPresenter.fb_interstitial.destroy();
        }
        System.gc();
        super.onDestroy();
    }
}
