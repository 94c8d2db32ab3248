/*
 * Lets the user blur chosen parts of a photo. The photo comes from the intent extra "image",
 * scaled to the screen width into topImage, and the presenter builds a blurred copy of it. An
 * editable layer, bitmap, starts as a copy of topImage and is shown in blurImg1. blurImg shows
 * either the blurred copy or the original. Finger strokes go through pcanvas, which always targets
 * the layer, and make its pixels transparent. Toolbar buttons call drawMode, which first flattens
 * both views into a new layer and then picks the image under it. Save and share merge the two
 * views into one bitmap and hand it to the presenter.
 */
package com.privitra.blurphotobackgroundeffect.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.privitra.blurphotobackgroundeffect.R;
import com.privitra.blurphotobackgroundeffect.library.ImageViewTouch;
import com.privitra.blurphotobackgroundeffect.library.ImageViewTouchAndDraw;
import com.privitra.blurphotobackgroundeffect.presenter.BlurActivityPresenter;
import com.privitra.blurphotobackgroundeffect.utils.CommonClass;
import com.privitra.blurphotobackgroundeffect.utils.ResizeImage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Serves as the touch listener of blurImg1 and as the change listener of the blur seek bar. The
 * brush seek bar has its own anonymous listener.
 */
public class BlurActivity  extends AppCompatActivity implements OnTouchListener, SeekBar.OnSeekBarChangeListener
{
    /**
     * blurImg holds the blurred copy or the original and is always drawn first when layers are
     * merged. blurImg1 holds the editable layer and receives strokes. In zoom mode both get the
     * same touch events, so they scale together.
     */
    private ImageViewTouch blurImg,blurImg1;
    private LinearLayout blur_linearlayout,brushsize_linearlayout,blur_apply_btn,undoButton,brushSizeButton, shareButton,reset,blur_btnzoom;
    private SeekBar brushsizeseekbar;
    /**
     * Stroke width before the canvas matrix applies. touch_start reads it at each finger-down, so
     * a new value takes effect on the next stroke.
     */
    private int brushwidth=30;
    private SeekBar blrSeekBar;
    /**
     * Built at radius 70 in onCreate. It is rebuilt at the blur bar's radius each time a drag on
     * that bar ends.
     */
    private Bitmap blurredImage=null;
    /**
     * Sized imageViewWidth by imageViewHeight. It starts as a copy of topImage and strokes make
     * its pixels transparent. Each merging drawMode call replaces it with a flattened copy.
     */
    private Bitmap bitmap=null;
    private ImageView zoomimage,blurimage,undoimage,brushimage, shareimage,resetimage;
    /**
     * Eraser paint, built in initFunction. pcanvas is pointed at bitmap both in initFunction and
     * in combinedTopImage.
     */
    private Paint mPaint;
    private Path tmpPath;
    /**
     * Last touch point in view coordinates. It becomes the control point of the next curve
     * segment.
     */
    private float mX, mY;
    private String sendimagepath,imagePath;
    private Canvas pcanvas;
    /**
     * Last progress of the blur bar. It is used as the blur radius only when tracking stops.
     */
    private int blrValue=0;
    /**
     * Set by the brush button and cleared by the undo and zoom buttons. While it is set, moving
     * the blur bar also changes brushwidth.
     */
    private boolean brushsize=false;
    private DisplayMetrics displaymetrics;
    /**
     * Not reassigned in this class, so initFunction always opens in blur mode (id 1).
     */
    private int currentMode=1;
    /**
     * Pixel size of topImage, copied in onCreate. The layer and every merge buffer use this size.
     */
    private int imageViewHeight=0,imageViewWidth=0;
    /**
     * Set by initFunction so that the next drawMode takes its setImageBitmapReset path once. That
     * call then clears it.
     */
    private boolean isFirstTimeLaunch=false;
    /**
     * When true, touches on blurImg1 pan and zoom both views instead of drawing. Only the zoom
     * button sets it, and the brush, blur and undo buttons clear it.
     */
    boolean isZoomRequired=false;
    private Context context;
    private Canvas myCombineCanvas= null;
    private Bitmap myCombinedBitmap=null;
    /**
     * Returned by createFinalImage and recycled at the start of the next call and in onDestroy. A
     * caller must be done with it before asking for a new one.
     */
    private Bitmap saveShareBitamp=null;
    private Bitmap topImage = null;
    BlurActivityPresenter mBlurPresenter;
    /**
     * Outcome of the last saveimage call, which the save button reads right after calling it.
     */
    private Boolean savedok;


    private void shareimage_sharekit(String filename,Bitmap mBitmap)
    {
        // The presenter writes mBitmap at quality 100 under the given name. Its returned string is
        // used as the file's path.
        File file=new File(mBlurPresenter.saveImageFoShare(filename,100,mBitmap));

        if(file.exists())
        {
            // uri_shareImage changes only when that path names an existing file. Otherwise the
            // earlier value stays and is the one Photoshare receives.
            mBlurPresenter.uri_shareImage = Uri.fromFile(file);
        }
        // When a loaded interstitial is shown, this method does not start Photoshare. Otherwise
        // Photoshare opens with request code 2, and onActivityResult only restores the share icon.
        if (mBlurPresenter.mInterstitialAd_admob != null && mBlurPresenter.mInterstitialAd_admob.isLoaded())
        {
            mBlurPresenter.mInterstitialAd_admob.show();
        }
        else
        {
            Intent shareimage = new Intent(BlurActivity.this, Photoshare.class);
            shareimage.setData(mBlurPresenter.uri_shareImage);
            startActivityForResult(shareimage, 2);
        }
        System.gc();
    }

    //Start : Touch event for Draw/Erase

    /**
     *  when finger is drawing
     *
     */
    private void touch_move(float x, float y)
    {
        // Both distances are in view coordinates. When a move stays under one pixel on both axes,
        // no segment is added.
        final float dx = Math.abs(x - mX);
        final float dy = Math.abs(y - mY);

        if (dx >= 1 || dy >= 1)
        {
            //quadTo() adds a quadratic bezier from the last point
            /*
             *  Add a quadratic bezier from the last point, approaching control
             *  point (x1,y1), and ending at (x2,y2). If no moveTo() call has been
             *  made for this contour, the first point is automatically set to (0,0).
             */
            tmpPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            // Each segment is drawn onto the layer at once, and the path restarts at the midpoint.
            // A stroke is thus a chain of short curves running from midpoint to midpoint, each
            // with the previous touch as control point. Example: last point (10,10), new point
            // (20,14): the curve bends toward (10,10) and ends at (15,12), where the next segment
            // starts.
            pcanvas.drawPath(tmpPath, mPaint);
            tmpPath.reset();
            tmpPath.moveTo((x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    /**
     * when user finger is down on image
     *
     */
    private void touch_start(float x, float y)
    {

        // The path restarts at the finger-down point. The width is refreshed here because the seek
        // bars only change brushwidth. pcanvas carries the view-to-image matrix, so the width
        // scales with it: width 30 at zoom 2 covers 15 layer pixels.
        tmpPath.reset();
        tmpPath.moveTo(x, y);
        mX = x;
        mY = y;
        mPaint.setStrokeWidth(brushwidth);
    }

    /**
     * when user finger is up
     *
     */
    private void touch_up()
    {
        //user finger is up then clear path
        tmpPath.reset();
    }
    //End : Touch event for Draw/Erase

    //This function for reseting colour splash activity while going to other activity.
    public void ColorSplashDidalog(final String confirmtext, final String exittext , final String yestext, final String notext, int v)
    {
        // Texts come from the arguments. Yes closes the activity and No only closes the dialog.
        final Dialog picmaker_dialog = new Dialog(BlurActivity.this);
        picmaker_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        picmaker_dialog.setContentView(R.layout.pic_reset_dialog);

        TextView pic_reset_txt = (TextView) picmaker_dialog.findViewById(R.id.pic_reset_txt);
        TextView pic_reset_confirm = (TextView) picmaker_dialog.findViewById(R.id.pic_reset_confirm);
        pic_reset_txt.setText(exittext);
        pic_reset_confirm.setText(confirmtext);
        TextView yes = (TextView) picmaker_dialog.findViewById(R.id.pic_dialog_yes);
        TextView no = (TextView) picmaker_dialog.findViewById(R.id.pic_dialog_no);
        yes.setText(yestext);
        no.setText(notext);

        yes.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // finish is called before dismiss; the dialog closes either way.
                BlurActivity.this.finish();
                picmaker_dialog.dismiss();
            }
        });
        no.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                picmaker_dialog.cancel();

            }
        });

        picmaker_dialog.show();
    }

    //Asks for confirmation and reloads the original image on reset
    public void PicMakerDidalog(final String txt)
    {
        final Dialog picmaker_dialog = new Dialog(BlurActivity.this);
        picmaker_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        picmaker_dialog.setContentView(R.layout.pic_reset_dialog);

        TextView pic_reset_txt = (TextView) picmaker_dialog.findViewById(R.id.pic_reset_txt);
        pic_reset_txt.setText(txt);

        TextView yes = (TextView) picmaker_dialog.findViewById(R.id.pic_dialog_yes);
        TextView no = (TextView) picmaker_dialog.findViewById(R.id.pic_dialog_no);
        yes.setText("Yes");
        no.setText("No");

        yes.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                resetimage.setBackgroundResource(R.mipmap.reset);
                // The original is reloaded from the intent path with the same target width as in
                // onCreate. blurredImage is left as it is.
                imagePath=getIntent().getStringExtra("image");

                ResizeImage resizeimage=new ResizeImage(getApplicationContext());
                topImage = resizeimage.getBitmap(imagePath,displaymetrics.widthPixels);

                // initFunction builds a new layer from the reloaded original and sets
                // isFirstTimeLaunch. The views are set through the Reset path again and all
                // strokes are dropped.
                initFunction();
                picmaker_dialog.dismiss();

            }
        });
        no.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                resetimage.setBackgroundResource(R.mipmap.reset);
                // No keeps every edit and only restores the reset icon.
                picmaker_dialog.dismiss();
            }
        });
        picmaker_dialog.show();
    }


    /**
     *
     * combine two bitmaps and put into one bitmap
     * for some operation
     */
    protected void combinedTopImage(Bitmap topImage, Bitmap bottomImage)
    {
        // Flattens two images into the layer. The first argument is drawn and the second goes over
        // it, so pixels that are transparent in the second take the first image's colour. The
        // parameter topImage hides the field of the same name.
        if(myCombinedBitmap != null)
        {
            // The merge buffer is rebuilt on each call at the image size.
            myCombinedBitmap.recycle();
            myCombinedBitmap=null;
        }

        myCombinedBitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        myCombineCanvas = new Canvas();
        myCombineCanvas.setBitmap(myCombinedBitmap);

        myCombineCanvas.drawBitmap(topImage, 0, 0, null);
        myCombineCanvas.drawBitmap(bottomImage, 0, 0, null);

        // bitmap gets a fresh buffer only when it is not null. blurImg1 can still hold the old
        // layer until drawMode sets the new one right after this call.
        if(bitmap != null)
        {
            bitmap.recycle();
            bitmap=null;
            bitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight, Bitmap.Config.ARGB_8888);
        }

        // pcanvas moves to the new layer, so later strokes erase the flattened result. This is
        // what lets undo mode erase back to the original.
        pcanvas = new Canvas();
        pcanvas.setBitmap(bitmap);
        pcanvas.drawBitmap(myCombinedBitmap, 0, 0, null);
    }



    /** This function is used for saving the image
     * and also for sharing.
     *
     */
    public Bitmap createFinalImage()
    {
        // Merges in the same order as combinedTopImage: blurImg's current bitmap first, then the
        // layer. Both are drawn at 0,0 without a matrix, so zoom and pan do not affect the output.
        if(saveShareBitamp != null && !saveShareBitamp.isRecycled())
        {
            saveShareBitamp.recycle();
            saveShareBitamp=null;
            System.gc();
        }

        saveShareBitamp=Bitmap.createBitmap(topImage.getWidth(), topImage.getHeight(),Bitmap.Config.ARGB_8888);

        // The cast relies on blurImg holding a bitmap drawable, which drawMode gives it through
        // setImageBitmap.
        Bitmap topbitmap=((BitmapDrawable)blurImg.getDrawable()).getBitmap();
        Bitmap bottombitmap=bitmap;

        Canvas canvasselected=new Canvas();
        canvasselected.setBitmap(saveShareBitamp);
        canvasselected.drawBitmap(topbitmap, 0, 0,null);
        canvasselected.drawBitmap(bottombitmap, 0, 0, null);

        return saveShareBitamp;
    }

    /**
     * id 1 puts the blurred copy in blurImg (blur mode) and id 2 the original (undo mode). Other
     * ids change neither view. Example: after erasing in blur mode, drawMode(1,2) bakes the blur
     * into the erased spots of the layer and then shows the original in blurImg. Erasing now
     * brings back sharp pixels.
     */
    public void drawMode(int isCombine, int id)
    {
        if(isFirstTimeLaunch)
        {
            isFirstTimeLaunch=false;
            switch (id)
            {
                case 1:
                    // The first call after initFunction skips the merge, whatever isCombine is.
                    blurImg.setImageBitmapReset(blurredImage, true, null);
                    blurImg1.setImageBitmapReset(bitmap, true, null);
                    break;

                case 2:
                    blurImg.setImageBitmapReset(topImage,true,null);
                    blurImg1.setImageBitmapReset(bitmap, true, null);
                    break;
            }
        }
        else
        {
            if(isCombine!=0)
            {
                // The merge reads the bitmaps from the views, so it captures what is on screen,
                // not the fields.
                combinedTopImage(((BitmapDrawable) blurImg.getDrawable()).getBitmap(),
                        ((BitmapDrawable) blurImg1.getDrawable()).getBitmap());
            }
            switch (id)
            {
                case 1:
                    blurImg.setImageBitmap(blurredImage);
                    blurImg1.setImageBitmap(bitmap);
                    // The listener is attached again on every mode switch.
                    blurImg1.setOnTouchListener(this);
                    break;
                case 2:
                    blurImg.setImageBitmap(topImage);
                    blurImg1.setImageBitmap(bitmap);
                    blurImg1.setOnTouchListener(this);
                    break;
            }
        }
    }
    //This function is used to set the initial properties to Bitmap
    public void initFunction()
    {
        mPaint = new Paint();
        // Alpha 0 with DST_IN keeps the layer's pixels scaled by the source alpha. Under the
        // stroke the layer therefore turns transparent and nothing new is painted.
        mPaint.setAlpha(0);
        mPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(brushwidth);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // The blur mask gives the stroke edge partial coverage. The layer fades out over that edge
        // instead of being cut sharply, so merged images blend softly.
        mPaint.setMaskFilter(new BlurMaskFilter(15, Blur.NORMAL));
        mPaint.setFilterBitmap(false);

        tmpPath = new Path();
        // A new layer each call. topImage, imageViewWidth and imageViewHeight must already be set.
        bitmap = Bitmap.createBitmap(imageViewWidth, imageViewHeight,Bitmap.Config.ARGB_8888);

        pcanvas = new Canvas();
        pcanvas.setBitmap(bitmap);
        pcanvas.drawBitmap(topImage, 0, 0,null);

        // The flag is set before drawMode so that this call takes the first-launch path.
        isFirstTimeLaunch=true;
        drawMode(0,currentMode);
    }

    /*get result from  activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The icon is reset for any request or result code.
        shareimage.setBackgroundResource(R.mipmap.sharetransperent_glow);

    }

    /**
     * On Back button pressed
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed()
    {
        /*
         *
         * Activity.onBackPressed()
         * the back button pressed.  The default implementation simply
         * finishes the current activity, but you can override this to do
         * whatever you want.
         */
        super.onBackPressed();
    }
    /*called initially when activity is launched
     *here we initialize variables.
     */
    @SuppressLint({ "NewApi", "ClickableViewAccessibility" })
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        /**
         * Set the activity content from a layout resource.

         */
        setContentView(R.layout.activity_blur);
        // The presenter must exist before the blur and ad calls below.
        mBlurPresenter=new BlurActivityPresenter(BlurActivity.this);
        context=this;
        displaymetrics = new DisplayMetrics();
        // widthPixels is the target width handed to ResizeImage.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        savedok=false;

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        // Here we take the intent
        imagePath=getIntent().getStringExtra("image");
        ResizeImage resizeimage=new ResizeImage(getApplicationContext());
        // A null result means the image could not be loaded.
        topImage = resizeimage.getBitmap(imagePath,displaymetrics.widthPixels);

        if(topImage == null)
        {
            //error occurred while loading image
            Toast.makeText(context,"Image not supported",Toast.LENGTH_SHORT).show();
            // finish does not leave onCreate. The ad block after the else still runs.
            BlurActivity.this.finish();
        }
        else
        {
            // The layer size follows the loaded bitmap, not the size of the view.
            imageViewWidth=topImage.getWidth();
            imageViewHeight=topImage.getHeight();


            // XML bindings
            blur_linearlayout = (LinearLayout) findViewById(R.id.blur_linearlayout);
            brushsize_linearlayout=(LinearLayout) findViewById(R.id.brushsize_linearlayout);
            blur_linearlayout.setVisibility(View.INVISIBLE);
            brushsize_linearlayout.setVisibility(View.INVISIBLE);

            //Button binding

            blur_btnzoom=(LinearLayout)findViewById(R.id.Zoom);
            blur_apply_btn = (LinearLayout) findViewById(R.id.Blur);

            undoButton = (LinearLayout) findViewById(R.id.Undo);

            // The views are read as ImageViewTouchAndDraw because onTouch casts both to that type.
            blurImg = (ImageViewTouchAndDraw) findViewById(R.id.blur_image);
            blurImg1 = (ImageViewTouchAndDraw) findViewById(R.id.blur_image1);

            shareButton = (LinearLayout) findViewById(R.id.Share);
            reset=(LinearLayout)findViewById(R.id.reset);

            // Only the upper view has a listener. blurImg gets events only when onTouch forwards
            // them in zoom mode.
            blurImg1.setOnTouchListener(this);

            zoomimage=(ImageView)findViewById(R.id.zoomimage);
            blurimage=(ImageView)findViewById(R.id.blurimage);
            undoimage=(ImageView)findViewById(R.id.undoimage);
            brushimage=(ImageView)findViewById(R.id.brushimage);
            resetimage=(ImageView)findViewById(R.id.resetimage);
            shareimage=(ImageView)findViewById(R.id.shareimage);


            //for getting the current screen height
            Display display = getWindowManager().getDefaultDisplay();
            int height = display.getHeight();
            int width = display.getWidth();


            // here we set the image relative layout width and height
            RelativeLayout r=(RelativeLayout)findViewById(R.id.view);
            android.view.ViewGroup.LayoutParams params=r.getLayoutParams();
            // The image area is made square, screen width on both sides.
            params.width=width;
            params.height=width;


            //here we set the height of linear layout whene in all phone height will be adjust
            LinearLayout l=(LinearLayout)findViewById(R.id.bottomlayout);
            android.view.ViewGroup.LayoutParams params1=l.getLayoutParams();

            // The bottom bar takes a tenth of the screen height: 1920 gives 192.
            params1.height=height/10;
            brushSizeButton = (LinearLayout) findViewById(R.id.Brush);
            brushSizeButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Each toolbar handler lights its own icon and sets the five others to normal.
                    brushimage.setBackgroundResource(R.mipmap.brushtransperent);
                    blurimage.setBackgroundResource(R.mipmap.blur);
                    undoimage.setBackgroundResource(R.mipmap.undo);
                    shareimage.setBackgroundResource(R.mipmap.sharetransperent);
                    zoomimage.setBackgroundResource(R.mipmap.zoom);
                    resetimage.setBackgroundResource(R.mipmap.reset);
                    brushsize_linearlayout.setVisibility(View.VISIBLE);
                    blur_linearlayout.setVisibility(View.INVISIBLE);
                    brushsize = true;
                    isZoomRequired=false;
                    // Merges the current edits and stays in blur mode. The blur bar now also
                    // drives the brush width.
                    drawMode(1, 1);

                }
            });

            brushsizeseekbar = (SeekBar) findViewById(R.id.brushsize_seekbar);
            // Progress 30 is set while the default max still allows it, then the max becomes 70.
            // The listener is attached afterwards, so brushwidth keeps its initial 30 until the
            // user moves this bar.
            brushsizeseekbar.setProgress(30);
            brushsizeseekbar.setMax(70);
            brushsize_linearlayout.setVisibility(View.INVISIBLE);
            brushsizeseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    // Progress 0 to 70 gives widths 20 to 90.
                    brushwidth = progress + 20;
                }
            });
            blrSeekBar = (SeekBar) findViewById(R.id.blur_seekbar);
            // The listener is attached before setProgress(30), so onProgressChanged runs once and
            // blrValue becomes 30. brushsize is still false, so the width stays unchanged.
            blrSeekBar.setOnSeekBarChangeListener(this);
            blrSeekBar.setProgress(30);
            blrSeekBar.setMax(70);
            // The first blur uses radius 70 even though the bar shows 30. The first drag on the
            // bar rebuilds it at the bar's value.
            blurredImage = mBlurPresenter.fastblur(topImage,70);
            //Here we call InitFuntion());
            initFunction();
            blur_apply_btn.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    zoomimage.setBackgroundResource(R.mipmap.zoom);
                    blurimage.setBackgroundResource(R.mipmap.blurtransperent);
                    undoimage.setBackgroundResource(R.mipmap.undo);
                    brushimage. setBackgroundResource(R.mipmap.brush);
                    shareimage.setBackgroundResource(R.mipmap.sharetransperent);
                    resetimage.setBackgroundResource(R.mipmap.reset);

                    brushsize_linearlayout.setVisibility(View.GONE);
                    isZoomRequired=false;
                    blur_linearlayout.setVisibility(View.VISIBLE);
                    // Merges the edits and shows the blurred copy under the layer.
                    drawMode(1, 1);
                }
            });


            undoButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    Toast.makeText(getApplicationContext(), "Drag your finger on image to do undo.", Toast.LENGTH_SHORT).show();

                    zoomimage.setBackgroundResource(R.mipmap.zoom);
                    undoimage.setBackgroundResource(R.mipmap.undotransperent);
                    blurimage. setBackgroundResource(R.mipmap.blur);
                    shareimage.setBackgroundResource(R.mipmap.sharetransperent);
                    brushimage.setBackgroundResource(R.mipmap.brush);
                    resetimage.setBackgroundResource(R.mipmap.reset);

                    brushsize = false;
                    isZoomRequired=false;
                    // Merges the edits and shows the original under the layer, so strokes now
                    // restore sharp pixels.
                    drawMode(1, 2);
                    brushsize_linearlayout.setVisibility(View.INVISIBLE);
                    blur_linearlayout.setVisibility(View.GONE);

                }
            });

            shareButton.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {
                    zoomimage.setBackgroundResource(R.mipmap.zoom);
                    shareimage.setBackgroundResource(R.mipmap.sharetransperent_glow);
                    brushimage.setBackgroundResource(R.mipmap.brush);
                    undoimage.setBackgroundResource(R.mipmap.undo);
                    blurimage.setBackgroundResource(R.mipmap.blur);
                    resetimage.setBackgroundResource(R.mipmap.reset);

                    blur_linearlayout.setVisibility(View.GONE);
                    // The merged image is built before any panel or icon change matters to it.
                    Bitmap bmp = createFinalImage();
                    brushsize_linearlayout.setVisibility(View.GONE);
                    shareimage_sharekit("ImageblurEffect",bmp);

                }
            });

            reset.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {
                    resetimage.setBackgroundResource(R.mipmap.resettransperent);
                    brushimage.setBackgroundResource(R.mipmap.brush);
                    blurimage.setBackgroundResource(R.mipmap.blur);
                    undoimage.setBackgroundResource(R.mipmap.undo);
                    shareimage.setBackgroundResource(R.mipmap.sharetransperent);
                    zoomimage.setBackgroundResource(R.mipmap.zoom);
                    brushsize_linearlayout.setVisibility(View.INVISIBLE);
                    blur_linearlayout.setVisibility(View.INVISIBLE);
                    // show does not block, so drawMode(1,1) runs at once, before the user answers.
                    // If Yes is chosen, the layer is then rebuilt from the original.
                    PicMakerDidalog("You are loosing your edited image.Do you want to reset?");

                    drawMode(1, 1);


                }
            });
            blur_btnzoom.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    zoomimage.setBackgroundResource(R.mipmap.zoomtransperent);
                    undoimage.setBackgroundResource(R.mipmap.undo);
                    blurimage. setBackgroundResource(R.mipmap.blur);
                    shareimage.setBackgroundResource(R.mipmap.sharetransperent);
                    brushimage.setBackgroundResource(R.mipmap.brush);
                    resetimage.setBackgroundResource(R.mipmap.reset);

                    brushsize = false;
                    brushsize_linearlayout.setVisibility(View.INVISIBLE);
                    blur_linearlayout.setVisibility(View.GONE);
                    // The zoom button only sets the flag. It does no merge, and onTouch switches
                    // the views to image mode on the next touch.
                    if(!isZoomRequired)
                    {
                        isZoomRequired=true;
                    }

                }
            });


            // here we save image
            fab.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // This local hides the field bitmap.
                    Bitmap bitmap=createFinalImage();
                    saveimage("ImageblurEffect", bitmap);
                    // savedok is set by saveimage. Setting it to true here only lasts until the
                    // next saveimage call.
                    if(!savedok)
                    {
                        Toast.makeText(getApplicationContext(), "Image could not be saved.", Toast.LENGTH_SHORT).show();
                        savedok = true;
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Image saved successfully.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }


        //Create and load the AdMob interstitial
        if(CommonClass.isNetworkConnected(this))
        {
            // The interstitial is created only when a network is connected. Share falls back to
            // Photoshare when the field is null or the ad is not loaded.
            mBlurPresenter.mInterstitialAd_admob = new InterstitialAd(this);
            mBlurPresenter.mInterstitialAd_admob.setAdUnitId(getResources().getString(R.string.Admob_interstitial));
            mBlurPresenter.load_admobInterstitial();

        }

    }
    public void saveimage(String img_name, Bitmap bitmap)
    {
        // Success is judged only by whether a file exists at the path the presenter returns.
        File file=new File(mBlurPresenter.saveImageFoShare(img_name,100,bitmap));
        savedok=file.exists();
    }

    /**
     * Destroy
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Each bitmap is freed only when present and not yet recycled. All of this runs after
        // super.onDestroy.
        if(saveShareBitamp != null && !saveShareBitamp.isRecycled())
        {
            saveShareBitamp.recycle();
            saveShareBitamp=null;
            System.gc();
        }
        if(bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
            bitmap=null;
            System.gc();
        }
        if(myCombinedBitmap != null && !myCombinedBitmap.isRecycled())
        {
            myCombinedBitmap.recycle();
            myCombinedBitmap=null;
            System.gc();
        }
        if(blurredImage != null && !blurredImage.isRecycled())
        {
            blurredImage.recycle();
            blurredImage=null;
            System.gc();
        }
        if(topImage != null && !topImage.isRecycled())
        {
            topImage.recycle();
            topImage=null;
            System.gc();
        }
    }

    /**
     *
     * on seekBar progress change
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser)
    {
        if (brushsize)
        {
            // On the blur bar, progress 0 to 70 gives widths 10 to 80 while brushsize is set.
            brushwidth = progress+10;
        }

        // The value is only stored here; no blur runs while dragging.
        blrValue = progress;
    }

    /**
     * on start seek tracking
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    /**
     *
     * on stop tracking seek check it's value
     * and set image
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // A zero progress is raised to 1, so the radius passed is at least 1.
        if(blrValue ==0)
            blrValue =1;

        // The copy yields a mutable ARGB_8888 bitmap. drawMode then merges the current edits and
        // shows the new blur.
        blurredImage = mBlurPresenter.fastblur(topImage,blrValue).copy(Bitmap.Config.ARGB_8888,true);
        drawMode(1, 1);
    }

    /*
     * Touch event listener
     * if mode is draw/erase
     * then draw/erase on image
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Only blurImg1 registers this listener, so v is that view.
        ImageViewTouchAndDraw zv = (ImageViewTouchAndDraw) v;
        zv.setScaleType(ScaleType.MATRIX);
        blurImg.setScaleType(ScaleType.MATRIX);

        if (isZoomRequired)  // if mode is ZOOM
        {
            try {
                ((ImageViewTouchAndDraw) blurImg).setDrawMode(ImageViewTouchAndDraw.TouchMode.IMAGE);
                ((ImageViewTouchAndDraw) blurImg1).setDrawMode(ImageViewTouchAndDraw.TouchMode.IMAGE);
                // The same event goes to both views so that their zoom and pan stay aligned.
                blurImg.onTouchEvent(event);
                return zv.onTouchEvent(event);
            }
            catch (IllegalArgumentException e)
            {
                // An IllegalArgumentException during zoom handling leaves the event unconsumed.
                return false;
            }
        }
        else   // if mode is Draw/Erase
        {
            int action = event.getAction();
            Matrix mat = new Matrix();

            //return a new matrix with the same values as the current matrix
            Matrix inverse = new Matrix(zv.getImageMatrix());
            mat.reset();
            // These values are read from the copy before it is inverted.
            float[] matrixValues = mBlurPresenter.getMatrixValues(inverse);

            // Invert the matrix (to map screen coordinates to image coordinates)
            inverse.invert(inverse);

            float[] inverseMatrixValues = mBlurPresenter.getMatrixValues(inverse);

            // Maps view coordinates to layer pixels by removing the view translation and then
            // scaling by the inverse scale. Only translation and scale are carried over. Example:
            // scale 2, translation (100,50); a touch at (300,250) becomes (200,200), then
            // (100,100), the layer pixel that the view draws at (300,250).
            mat.postTranslate(-matrixValues[Matrix.MTRANS_X], -matrixValues[Matrix.MTRANS_Y]);
            mat.postScale(inverseMatrixValues[Matrix.MSCALE_X],inverseMatrixValues[Matrix.MSCALE_Y]);

            // With this matrix on pcanvas, raw event coordinates can go straight to the touch
            // helpers.
            pcanvas.setMatrix(mat);
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:

                    touch_start(event.getX(), event.getY());
                    break;

                case MotionEvent.ACTION_MOVE:

                    touch_move(event.getX(), event.getY());
                    break;

                case MotionEvent.ACTION_UP:

                    // The stroke is ended at the lift point before the path is cleared.
                    touch_move(event.getX(), event.getY());
                    touch_up();
                    // Setting the layer again makes the view show the finished stroke.
                    zv.setImageBitmap(bitmap);
                    break;

                default:

                    // Any other action, such as a cancel, also sets the layer again but does not
                    // end the path.
                    zv.setImageBitmap(bitmap);
            }

            // In draw mode every event is consumed.
            return true;
        }
    }
    public boolean saveBitmap(String img_name,int quality, Bitmap mPhotoBitmap)
    {
        // Writes a PNG named img_name at the root of external storage and records that path in
        // sendimagepath. The quality argument has no effect on PNG output, since PNG is lossless.
        File dir = new File(Environment.getExternalStorageDirectory()
                .toString() + "//");

        dir.mkdirs();

        sendimagepath=Environment.getExternalStorageDirectory()
                .toString() + "//"+img_name+".png";
        File f = new File (sendimagepath);
        boolean saved = false;
        // The PNG is written when no file is there yet, or when the older one could be deleted.
        if(!f.exists() || f.delete())
        {
            try
            {
                // Creates the empty file before the stream opens.
                f.createNewFile();

                //write the bytes in file
                FileOutputStream fos = new FileOutputStream(f);
                BufferedOutputStream bos = new BufferedOutputStream(fos);

                try
                {
                    // compress returns false on failure. A null bitmap throws
                    // NullPointerException, which is caught, and saved stays false.
                    saved = mPhotoBitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);

                    bos.flush();
                }
                catch (NullPointerException e)
                {
                    /**
                     * Sometimes Bitmap is null when device is Rotating.
                     */
                }
                // The stream is closed after compress, whether compress succeeded or not.
                bos.close();

                //to show this image in gallery..
                MediaScannerConnection.scanFile(this, new String[] {f.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener()
                        {
                            // The scan only makes the file visible to the gallery, and its result
                            // is not used.
                            public void onScanCompleted(String path, Uri uri)
                            {

                            }
                        });
            }
            catch (Exception e)
            {
                // Any exception while creating or writing the file counts as not saved.
                saved = false;
            }
            // A failed save leaves no file, so callers that look for the file see the failure.
            if (!saved)
            {
                f.delete();
            }
        }
        // Also false when an older file could not be deleted; nothing is written in that case.
        return saved;
    }

}
