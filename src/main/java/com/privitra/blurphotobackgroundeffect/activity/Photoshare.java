/*
 * Shows the image passed as the intent's data URI and offers four actions on it: a general share
 * chooser, direct shares to the Facebook and Instagram apps, and a save button. When no URI is
 * given the screen finishes at once. savedok ties the parts together: the save button sets it,
 * onBackPressed turns it into RESULT_OK or RESULT_CANCELED, and onDestroy removes the image file,
 * or its media entry, only while it is still false.
 */
package com.privitra.blurphotobackgroundeffect.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.privitra.blurphotobackgroundeffect.R;

import java.io.File;

public class Photoshare extends Activity {
    ImageButton fbshare;
    ImageButton instashare;
    InterstitialAd mInterstitialAd;
    ImageButton save;
    ImageButton share;
    ImageView shareImage;
    public String appname = null;
    private int currentapiVersion;
    String packageName = null;
    /**
     * Set only by SaveImage. onBackPressed reads it for the result code, and onDestroy reads it to
     * decide whether to remove the image.
     */
    public Boolean savedok = false;
    /**
     * Image URI taken from the launching intent; every action works on it.
     */
    public Uri shareuri = null;

    /**
     * Checks that the Facebook app is installed, then sends the image straight to it by setting
     * that package on the ACTION_SEND intent. Otherwise a toast is shown.
     */
    private void FbShare() {
        if (verificaFacebook()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, this.shareuri);
            shareIntent.setPackage("com.facebook.katana");
            startActivity(shareIntent);
            return;
        }
        Toast.makeText(getApplicationContext(), "There is no facebook application on your device", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same flow as FbShare, aimed at the Instagram package.
     */
    private void InstaShare() {
        if (verificaInstagram()) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, this.shareuri);
            shareIntent.setPackage("com.instagram.android");
            startActivity(shareIntent);
            return;
        }
        Toast.makeText(getApplicationContext(), "Instagram is not installed in device.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes no file; it only sets savedok, so onDestroy keeps the image. A null URI or a second
     * tap shows the "already present" message instead.
     */
    private void SaveImage() {
        if (this.shareuri == null || this.savedok) {
            Toast.makeText(getApplicationContext(), "Image already present in SD card.", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(getApplicationContext(), "Image Saved successfully.", Toast.LENGTH_SHORT).show();
        this.savedok = true;
    }

    /**
     * Resolves the URI to a file path first and shares only when that file exists. The app name
     * goes in as both SMS body and subject, and the type is set to image/png.
     */
    private void ShareImage() {
        if (this.shareuri != null) {
            String path = getRealPathFromURI(this.shareuri);
            // Nothing happens, and no message is shown, when there is no resolved path or it does
            // not exist.
            if (path != null && new File(path).exists()) {
                Intent ishare = new Intent(Intent.ACTION_SEND);
                if (this.appname != null) {
                    ishare.putExtra("sms_body", this.appname);
                    ishare.putExtra(Intent.EXTRA_SUBJECT, this.appname);
                }
                ishare.setType("image/png");
                ishare.putExtra(Intent.EXTRA_STREAM, this.shareuri);
                startActivity(Intent.createChooser(ishare, "Share image by..."));
            }
        }
    }

    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        }
        // An empty result or a missing _data column gives null.
        String path = null;
        int column = cursor.getColumnIndex("_data");
        if (cursor.moveToFirst() && column >= 0) {
            path = cursor.getString(column);
        }
        cursor.close();
        return path;
    }

    // Scans the path; when isDelete is set, the scanned media entry is removed afterwards.
    private void scanFile(String path, final boolean isDelete) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    if (isDelete && uri != null) {
                        // Runs inside the scan callback, so the entry is removed only once the
                        // scan has reported a URI for the path.
                        Photoshare.this.getApplicationContext().getContentResolver().delete(uri, null, null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, and that becomes
     * false.
     */
    private boolean verificaFacebook() {
        boolean result;
        try {
            getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }

    private boolean verificaInstagram() {
        boolean result;
        try {
            getPackageManager().getApplicationInfo("com.instagram.android", 0);
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }

    public void onBackPressed() {
        Intent data = new Intent();
        // Returns RESULT_OK only after the save button was used, and RESULT_CANCELED otherwise.
        if (this.savedok) {
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED, data);
        }
        super.onBackPressed();
        finish();
        System.gc();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoshare);
        this.currentapiVersion = Build.VERSION.SDK_INT;
        this.packageName = getApplicationContext().getPackageName();
        this.share = (ImageButton) findViewById(R.id.sharebtn);
        this.save = (ImageButton) findViewById(R.id.savebtn);
        this.instashare = (ImageButton) findViewById(R.id.instagram_btn);
        this.fbshare = (ImageButton) findViewById(R.id.fb_btn);
        this.shareImage = (ImageView) findViewById(R.id.shareimageview);
        this.appname = getString(R.string.app_name);
        // The image must arrive as the intent's data. Without it the activity logs and calls
        // finish, but onCreate still continues and sets the listeners below before the screen
        // closes.
        this.shareuri = getIntent().getData();
        if (this.shareuri == null) {
            Log.e("wrong Uri:", "Please send the image uri.");
            finish();
        } else {
            this.shareImage.setImageURI(this.shareuri);
        }
        this.share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Photoshare.this.ShareImage();
            }
        });
        this.instashare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Photoshare.this.InstaShare();
            }
        });
        this.save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Photoshare.this.SaveImage();
            }
        });
        this.fbshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Photoshare.this.FbShare();
            }
        });
    }

    private void requestNewInterstitial() {
        this.mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build());
    }

    // An image that was never saved is removed when the screen closes.
    protected void onDestroy() {
        super.onDestroy();
        if (!this.savedok && this.shareuri != null) {
            // Deletes the file at the URI's path when it exists. Otherwise the media entry is
            // cleared by a scan and, on older API levels, by a mount broadcast.
            File f = new File(this.shareuri.getPath());
            if (f.exists()) {
                f.delete();
            } else {
                // On API 18 both this scan and the broadcast below run. API 17 and lower get only
                // the broadcast, and API 19 and up only the scan.
                if (this.currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    scanFile(this.shareuri.getPath(), true);
                }
                // From API 19 only the system may send MEDIA_MOUNTED; an app that does is refused.
                if (this.currentapiVersion < Build.VERSION_CODES.KITKAT) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }
            }
        }
    }
}
