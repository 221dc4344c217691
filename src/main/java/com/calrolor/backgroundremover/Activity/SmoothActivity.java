/*
 * Shows a cut-out image over a tiled backdrop, lets the user soften its edges with a seek bar, and
 * saves the result as a PNG or as a JPEG with a logo. The shown copy sits in the static bitmap
 * field, and releasing the seek bar rebuilds it from ChangeBackgroundActivty.bitmap through
 * blurBitmapProcessing. Saving runs through a chain: the save dialog, then showResolution, then
 * saveBitmapPath, which runs savePNGImage or saveImageJPG on a worker thread. Those methods set
 * showDialog on success, and the progress dialog's dismiss listener reads it to open
 * SavePhotoActivity or an error alert that leads back to showResolution.
 */
package com.calrolor.backgroundremover.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolor.backgroundremover.R;
import com.calrolor.backgroundremover.Utils.ImageUtils;
import com.calrolor.backgroundremover.Utils.MultiTouchListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SmoothActivity extends Activity implements View.OnClickListener {

    /**
     * Set to the activity class just before that activity is started, from either the save dialog
     * or the progress dialog's dismiss listener.
     */
    Class destinationActivity = null;
    /**
     * Holds the screen width after onCreate; saveBitmapPath later overwrites it with the pixel
     * size requested for the save.
     */
    public static int dimension;
    /**
     * Full path of the last file written; it is filled on the worker thread and read when
     * SavePhotoActivity is started.
     */
    private String filename;
    /**
     * True for PNG output and false for JPEG; it selects the file extension, the save method, and
     * the showTbg extra.
     */
    private boolean inPNG = true;
    private ImageView imgTempBackGround;
    private RelativeLayout layMain;
    private int width, height;
    private ImageView imgMainImage;
    /**
     * The cut-out currently on screen, either unblurred or blurred. The save methods replace it
     * with a masked full-size copy while writing, then rebuild it from
     * ChangeBackgroundActivty.bitmap afterwards.
     */
    public static Bitmap bitmap;
    /**
     * Each flag marks whether a resolution option can still be chosen in the current save session;
     * showSaveImage sets all three back to true.
     */
    private boolean maxResolAvailable, highResolAvailable, normalResolAvailable;
    /**
     * Snapshot of the logo layout, captured only when JPEG is chosen, and drawn into the corner of
     * the saved JPEG.
     */
    private Bitmap logo = null;
    /**
     * Source image resampled to the cut-out's width; blurBitmapProcessing rescales it and paints
     * its pixels back inside the blurred mask.
     */
    private Bitmap orgBit;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_smooth);
        imgTempBackGround = findViewById(R.id.imgTbg);
        imgMainImage = findViewById(R.id.main_img);
        layMain = findViewById(R.id.layMain);
        layOutLogo = findViewById(R.id.logo_ll);

        try {
            // Any failure here is only printed, so orgBit can stay null and bitmap can keep its
            // previous value.
            orgBit = ImageUtils.getResampleImageBitmap(ChangeBackgroundActivty.selectedImageUri, SmoothActivity.this, ChangeBackgroundActivty.bitmap.getWidth());
            bitmap = ChangeBackgroundActivty.bitmap;
        } catch (Exception e) {

            e.printStackTrace();
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int h = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
        // The tiled backdrop covers the full screen width and the screen height minus 105 dp.
        height = h - ImageUtils.dpToPx(this, 105);
        dimension = width;
        int bgResId;
        // Background types 1 to 6 map to the six tile drawables; any other value falls back to the
        // first one.
        if (ChangeBackgroundActivty.curBgType == 1) {
            bgResId = R.drawable.tbg;
        } else if (ChangeBackgroundActivty.curBgType == 2) {
            bgResId = R.drawable.tbg1;
        } else if (ChangeBackgroundActivty.curBgType == 3) {
            bgResId = R.drawable.tbg2;
        } else if (ChangeBackgroundActivty.curBgType == 4) {
            bgResId = R.drawable.tbg3;
        } else if (ChangeBackgroundActivty.curBgType == 5) {
            bgResId = R.drawable.tbg4;

        } else if (ChangeBackgroundActivty.curBgType == 6) {
            bgResId = R.drawable.tbg5;
        } else {
            bgResId = R.drawable.tbg;
        }
        final int finalBgResId = bgResId;
        // Posting defers drawing to the view's message queue, so the tiled bitmap is built after
        // setContentView rather than inside onCreate itself.
        layMain.post(new Runnable() {

            @Override
            public void run() {

                imgTempBackGround.setImageBitmap(ImageUtils.getTiledBitmap(SmoothActivity.this, finalBgResId, width, height));
                imgMainImage.setImageBitmap(bitmap);

            }
        });

        // The cut-out can be dragged and rotated; MultiTouchListener handles the gestures on the
        // image view.
        imgMainImage.setOnTouchListener(new MultiTouchListener().enableRotation(true));

        seekBar = findViewById(R.id.seekbar);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Work happens only when the finger is released, not on every progress step. A
                // value of 0 restores the unblurred cut-out, and any other value is used as the
                // blur radius in pixels.
                if (seekBar.getProgress() == 0) {
                    imgMainImage.setImageBitmap(bitmap = ChangeBackgroundActivty.bitmap);
                } else {
                    imgMainImage.setImageBitmap(bitmap = blurBitmapProcessing(ChangeBackgroundActivty.bitmap, seekBar.getProgress()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


            }
        });
    }

    private SeekBar seekBar;

    private boolean showDialog = false;

    /**
     * Opens SetBackgroundActivity without extras; any other class opens SavePhotoActivity with the
     * saved path and format.
     */
    public void gotoNext(Class activity) {

        if (activity == (SetBackgroundActivity.class)) {
            Intent nextScreen = new Intent(this, SetBackgroundActivity.class);
            startActivity(nextScreen);
        } else {
            Intent nextScreen = new Intent(this, SavePhotoActivity.class);
            nextScreen.putExtra("path", filename);
            nextScreen.putExtra("showTbg", inPNG);
            startActivity(nextScreen);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.imgBtnSave:
                showSaveImage();
                break;

            case R.id.imgBtnBack:
                finish();
                break;


        }

    }


    /**
     * The first dialog reuses the activity_save layout, and its three buttons mean adding a
     * background, saving as PNG, or saving as JPEG.
     */
    private void showSaveImage() {

        // Resetting all three flags starts a new save session, so every resolution becomes
        // selectable again.
        maxResolAvailable = true;
        highResolAvailable = true;
        normalResolAvailable = true;
        final Dialog dialog_save = new Dialog(this);
        dialog_save.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog_save.setContentView(R.layout.activity_save);

        TextView tvAddNewBackground = dialog_save.findViewById(R.id.btn_add_bg);


        tvAddNewBackground.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_save.dismiss();

                destinationActivity = SetBackgroundActivity.class;
                Intent nextScreen = new Intent(SmoothActivity.this, SetBackgroundActivity.class);
                startActivity(nextScreen);
            }
        });

        TextView tvPngSave = dialog_save.findViewById(R.id.btn_save_png);

        tvPngSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog_save.dismiss();
                showResolution();
                // inPNG is only read once a resolution is picked, so setting it after
                // showResolution still affects the save that follows.
                inPNG = true;

            }
        });

        TextView tvJpgSave = dialog_save.findViewById(R.id.btn_save_jpg);

        tvJpgSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The logo layout is briefly made visible so its drawing cache can be copied into
                // a standalone bitmap, then it is hidden again. Bitmap.createBitmap copies the
                // cache because the cache is released when caching is turned off.
                layOutLogo.setVisibility(View.VISIBLE);
                layOutLogo.setDrawingCacheEnabled(true);
                logo = Bitmap.createBitmap(layOutLogo.getDrawingCache());
                layOutLogo.setDrawingCacheEnabled(false);
                layOutLogo.setVisibility(View.INVISIBLE);
                dialog_save.dismiss();
                showResolution();
                inPNG = false;

            }
        });

        dialog_save.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog_save.show();

    }


    /**
     * The same layout is used again, and its three buttons are relabelled as maximum, high, and
     * normal resolution. For example, a 4000x3000 source offers 4000x3000, 2400x1800, and
     * 1600x1200.
     */
    private void showResolution() {

        BitmapFactory.Options options = ImageUtils.getBitmapDims(ChangeBackgroundActivty.selectedImageUri, this);

        // A one-element array lets the click handler update the width, because a captured local
        // must be effectively final.
        final int[] w = {options.outWidth};
        final int h = options.outHeight;

        final int highW = (int) (options.outWidth * 0.6F);
        final int highH = (int) (options.outHeight * 0.6F);

        final int normalW = (int) (options.outWidth * 0.4F);
        final int normalH = (int) (options.outHeight * 0.4F);

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_save);

        TextView tvAddNewBackground = dialog.findViewById(R.id.btn_add_bg);
        // A used option still shows its label but gets no click listener, and its different text
        // color marks it as taken.
        tvAddNewBackground.setText(getResources().getString(R.string.max_resol) + "\n" + w[0] + " x " + h);

        if (maxResolAvailable) {

            tvAddNewBackground.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Passes the longer side of the source, so 4000x3000 gives 4000, and 3000x4000
                    // also gives 4000.
                    w[0] = (w[0] <= h) ? h : w[0];
                    saveBitmapPath(w[0]);
                    maxResolAvailable = false;
                }
            });

            tvAddNewBackground.setBackgroundColor(Color.parseColor("#3bc3f5"));
            tvAddNewBackground.setTextColor(Color.BLACK);
        } else {
            tvAddNewBackground.setTextColor(Color.parseColor("#3c000000"));

        }
        TextView tvPngSave = dialog.findViewById(R.id.btn_save_png);
        tvPngSave.setText(getResources().getString(R.string.high_resol) + "\n" + highW + " x " + highH);


        if (highResolAvailable) {
            tvPngSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // Also passes the longer side, so 2400x1800 gives 2400.
                    int tempH = (highW <= highH) ? highH : highW;

                    saveBitmapPath(tempH);
                    highResolAvailable = false;

                }
            });
            tvPngSave.setBackgroundColor(Color.parseColor("#3bc3f5"));
            tvPngSave.setTextColor(Color.BLACK);
        } else {
            tvPngSave.setTextColor(Color.parseColor("#3c000000"));
        }

        TextView tvJpgSave = dialog.findViewById(R.id.btn_save_jpg);
        // Unlike the other two buttons, this one shows no pixel size.
        tvJpgSave.setText(getResources().getString(R.string.normal_resol));


        if (normalResolAvailable) {
            tvJpgSave.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    // Also passes the longer side, so 1600x1200 gives 1600. After a failed save,
                    // this option is the one that turns on the shrinking retries in the save
                    // methods.
                    int tempW = (normalW <= normalH) ? normalH : normalW;

                    saveBitmapPath(tempW);
                    normalResolAvailable = false;

                }
            });

            tvJpgSave.setBackgroundColor(Color.parseColor("#3bc3f5"));
            tvJpgSave.setTextColor(Color.BLACK);
        } else {
            tvJpgSave.setTextColor(Color.parseColor("#3c000000"));
        }

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }


    private void saveBitmapPath(final int dimension) {

        // Writes to the static field, since the parameter hides it and the field is static.
        this.dimension = dimension;
        // Cleared before each save so that only a successful write inside savePNGImage or
        // saveImageJPG can send the user on to SavePhotoActivity.
        showDialog = false;
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.save_image_), true);
        progressDialog.setCancelable(false);

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                    String appName = getResources().getString(R.string.app_name);
                    File myDir = new File(root + "/" + appName + "/");

                    if (!myDir.exists()) {
                        if (!myDir.mkdirs()) {
                            Log.d("", "Can't create directory to save image.");
                            // showDialog is still false, so the dismiss shows the error.
                            progressDialog.dismiss();
                            return;
                        }
                    }


                    // The current time in milliseconds keeps file names distinct across saves.
                    String name = "Photo_" + System.currentTimeMillis();

                    if (inPNG)
                        name = name + ".png";
                    else
                        name = name + ".jpg";

                    filename = myDir.getPath() + File.separator + name;

                    final File file = new File(filename);
                    if (inPNG) {
                        savePNGImage(file, dimension);
                        progressDialog.dismiss();
                    } else {
                        saveImageJPG(file, dimension);
                        progressDialog.dismiss();
                    }

                    // The dialog is dismissed right after the save method returns, so dismissing
                    // it again here after the pause has no further effect on the flow.
                    Thread.sleep(1000);
                    progressDialog.dismiss();


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();


        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {


            @Override
            public void onDismiss(DialogInterface dialog) {

                // showDialog tells a written file apart from a failed save or one where the
                // directory could not be created.
                if (showDialog) {

                    destinationActivity = SavePhotoActivity.class;
                    Intent nextScreen = new Intent(SmoothActivity.this, SavePhotoActivity.class);
                    nextScreen.putExtra("path", filename);
                    nextScreen.putExtra("showTbg", inPNG);
                    startActivity(nextScreen);
                } else {

                    int alertDialogTheme;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        alertDialogTheme = android.R.style.Theme_DeviceDefault_Dialog;
                    } else {
                        alertDialogTheme = android.R.style.Theme_Dialog;
                    }

                    AlertDialog alDialog = new AlertDialog.Builder(SmoothActivity.this, alertDialogTheme)
                            .setTitle(getResources().getString(R.string.resolution_error_title))
                            .setMessage(getResources().getString(R.string.rsolution_error_msg))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), new okDialog())
                            .create();

                    alDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;

                    alDialog.show();
                }
            }

           // Pressing OK reopens the resolution dialog. Options already tried stay unclickable
           // there, so the user can only step down in size.
           class okDialog implements DialogInterface.OnClickListener {

                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    showResolution();


                }
            }
        });

    }


    /**
     * Loads the source at the requested size and resizes the shown cut-out to match.
     * ImageUtils.bitmapmasking combines the two into the image that is written as a PNG.
     */
    private void savePNGImage(File file, int dimension) {

        Bitmap bmp = null;
        Log.i("texting", "In savePNGImage " + dimension);

        try {

            bmp = ImageUtils.getResampleImageBitmap(ChangeBackgroundActivty.selectedImageUri, this, dimension);
            SmoothActivity.bitmap = Bitmap.createScaledBitmap(SmoothActivity.bitmap, bmp.getWidth(), bmp.getHeight(), true);
            SmoothActivity.bitmap = ImageUtils.bitmapmasking(bmp, SmoothActivity.bitmap);
            // The loaded source is recycled once it has been combined; the result lives in
            // SmoothActivity.bitmap.
            bmp.recycle();
            if (!file.exists()) {
                file.createNewFile();
            }

            try (FileOutputStream ostream = new FileOutputStream(file)) {
                if (!SmoothActivity.bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream)) {
                    throw new IOException("Can't write " + file);
                }
                ostream.flush();
            }
            // This is set only after compress reports success and the stream has been closed.
            showDialog = true;

            // Asks the media scanner to index the new file so it shows up in gallery apps.
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            try {
                Log.i("texting", "In Finally");
                // The written full-size bitmap is dropped, and the on-screen cut-out is rebuilt at
                // the current seek bar blur.
                if (SmoothActivity.bitmap != null) {
                    SmoothActivity.bitmap.recycle();
                }
                if (seekBar.getProgress() == 0) {
                    SmoothActivity.bitmap = ChangeBackgroundActivty.bitmap;

                } else {

                    SmoothActivity.bitmap = blurBitmapProcessing(ChangeBackgroundActivty.bitmap, seekBar.getProgress());

                }

                // After a successful write showDialog is already true, so no retry happens from
                // this point.
                if (!normalResolAvailable && !showDialog) {

                    savePNGImage(file, (int) (dimension * 0.9F));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (OutOfMemoryError e) {

            e.printStackTrace();
            Log.e("texting", "In OutOfMemoryError " + e.getMessage());
            Log.e("texting", "In Finally");
            if (seekBar.getProgress() == 0) {
                SmoothActivity.bitmap = ChangeBackgroundActivty.bitmap;

            } else {

                SmoothActivity.bitmap = blurBitmapProcessing(ChangeBackgroundActivty.bitmap, seekBar.getProgress());

            }

            // retry with a smaller size when the image could not be saved
            if (!normalResolAvailable && !showDialog) {

                savePNGImage(file, (int) (dimension * 0.9F));

            }
        } catch (Throwable e) {

            Log.e("Throwable", "In Finally" + e);
            if (seekBar.getProgress() == 0) {
                SmoothActivity.bitmap = ChangeBackgroundActivty.bitmap;

            } else {

                SmoothActivity.bitmap = blurBitmapProcessing(ChangeBackgroundActivty.bitmap, seekBar.getProgress());

            }

            if (!normalResolAvailable && !showDialog) {

                savePNGImage(file, (int) (dimension * 0.9F));

            }
        }
    }


    /**
     * Builds a JPEG the same way as the PNG path, but draws onto a white canvas and adds the logo
     * in the bottom-right corner.
     */
    private void saveImageJPG(File file, int dimension) {
        Bitmap bmp = null;
        Log.i("texting", "In saveImageJPG " + dimension);
        try {

            bmp = ImageUtils.getResampleImageBitmap(ChangeBackgroundActivty.selectedImageUri, this, dimension);
            try {
                Canvas canvas;
                Bitmap newBitmap;
                float desiredWidth = bmp.getWidth();
                float desiredHeight = bmp.getHeight();

                float logoW = logo.getWidth();
                float logoH = logo.getHeight();
                // The aspect ratios let the logo shrink without distortion. For example, a 300x100
                // logo on a 200-pixel-wide image becomes 200x66.
                float ratioW = logoW / logoH;
                float ratioH = logoH / logoW;

                SmoothActivity.bitmap = Bitmap.createScaledBitmap(SmoothActivity.bitmap, bmp.getWidth(), bmp.getHeight(), true);
                SmoothActivity.bitmap = ImageUtils.bitmapmasking(bmp, SmoothActivity.bitmap);

                bmp.recycle();

                // shrink the logo so it fits inside the image
                if (logoW > desiredWidth) {
                    logo = Bitmap.createScaledBitmap(logo, (int) desiredWidth, (int) (desiredWidth * ratioH), false);
                } else if (logoH > desiredHeight) {
                    logo = Bitmap.createScaledBitmap(logo, (int) (desiredHeight * ratioW), (int) desiredHeight, false);
                }

                // The white fill replaces transparent pixels in the cut-out, because JPEG has no
                // alpha channel.
                newBitmap = Bitmap.createBitmap(SmoothActivity.bitmap.getWidth(), SmoothActivity.bitmap.getHeight(), SmoothActivity.bitmap.getConfig());

                canvas = new Canvas(newBitmap);

                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(SmoothActivity.bitmap, 0, 0, null);
                // The offsets are the image size minus the logo size, which places the logo flush
                // with the bottom-right corner.
                canvas.drawBitmap(logo, desiredWidth - logo.getWidth(), desiredHeight - logo.getHeight(), null);

                if (!file.exists()) {
                    file.createNewFile();
                }

                try (FileOutputStream ostream = new FileOutputStream(file)) {
                    if (!newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream)) {
                        throw new IOException("Can't write " + file);
                    }
                    ostream.flush();
                }
                newBitmap.recycle();
                // The logo is recycled after one use, so a later JPEG save needs a fresh capture
                // from the save dialog.
                logo.recycle();
                showDialog = true;

                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                try {
                    Log.i("texting", "In Finally");
                    if (bmp != null) {
                        bmp.recycle();
                    }

                    if (seekBar.getProgress() == 0) {
                        SmoothActivity.bitmap = ChangeBackgroundActivty.bitmap;

                    } else {

                        SmoothActivity.bitmap = blurBitmapProcessing(ChangeBackgroundActivty.bitmap, seekBar.getProgress());

                    }

                    if (!normalResolAvailable && !showDialog) {

                        saveImageJPG(file, (int) (dimension * 0.9F));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (OutOfMemoryError e) {
                // The outer handler restores the screen's cut-out and retries smaller.
                throw e;
            } catch (Throwable e) {

                Log.i("texting", "In Finally");
                if (bmp != null) {
                    bmp.recycle();
                }

                if (seekBar.getProgress() == 0) {
                    SmoothActivity.bitmap = ChangeBackgroundActivty.bitmap;

                } else {

                    SmoothActivity.bitmap = blurBitmapProcessing(ChangeBackgroundActivty.bitmap, seekBar.getProgress());

                }

                if (!normalResolAvailable && !showDialog) {

                    saveImageJPG(file, (int) (dimension * 0.9F));
                }

            }
        } catch (OutOfMemoryError e) {

            e.printStackTrace();
            Log.i("texting", "In OutOfMemoryError " + e.getMessage());
            Log.i("texting", "In Finally");

            if (seekBar.getProgress() == 0) {
                SmoothActivity.bitmap = ChangeBackgroundActivty.bitmap;

            } else {

                SmoothActivity.bitmap = blurBitmapProcessing(ChangeBackgroundActivty.bitmap, seekBar.getProgress());
            }

            // retry with a smaller size when the image could not be saved
            if (!normalResolAvailable && !showDialog) {
                saveImageJPG(file, (int) (dimension * 0.9F));

            }
        } catch (Throwable e) {

            Log.i("texting", "In Finally");

        }

    }

    /**
     * Holds the logo layout that is captured into logo when JPEG is chosen.
     */
    LinearLayout layOutLogo;

    /**
     * Softens the cut-out's edges. The blurred alpha of the cut-out is drawn first, then SRC_IN
     * paints orgBit only where that alpha exists, so edge pixels fade out smoothly. orgBit is
     * first rescaled to the cut-out's size, and the field keeps the rescaled copy.
     */
    public Bitmap blurBitmapProcessing(Bitmap originalBitmap, int blurRadius) {
        Bitmap bitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
        Paint maskPaint;
        orgBit = Bitmap.createScaledBitmap(orgBit, originalBitmap.getWidth(), originalBitmap.getHeight(), false);
        Bitmap blurAlphaBitmap = getImageBlurAlpha(originalBitmap, blurRadius);
        Canvas rsCanvas = new Canvas();
        rsCanvas.setBitmap(bitmap);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        rsCanvas.drawBitmap(blurAlphaBitmap, 0, 0, maskPaint);

        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        rsCanvas.drawBitmap(orgBit, 0, 0, maskPaint);


        blurAlphaBitmap.recycle();


        return bitmap;
    }

    /**
     * Pulls out the cut-out's alpha channel and draws it through a normal BlurMaskFilter with the
     * given radius. The blur spreads past the original edge, and getResizedAlpha then pulls it
     * back in.
     */
    public Bitmap getImageBlurAlpha(Bitmap bitmap, int blurValue) {

        Bitmap blurBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Bitmap alphablurBitmap = bitmap.extractAlpha();

        Canvas rsCanvas = new Canvas();
        rsCanvas.setBitmap(blurBitmap);

        Paint maskPaint = new Paint();
        maskPaint.setAntiAlias(true);

        maskPaint.setMaskFilter(new BlurMaskFilter(blurValue, BlurMaskFilter.Blur.NORMAL));
        rsCanvas.drawBitmap(alphablurBitmap, 0, 0, maskPaint);

        blurBitmap = getResizedAlpha(blurBitmap, blurValue);

        return blurBitmap;
    }

    /**
     * Shrinks the blurred mask by twice the radius and centres it, which leaves a border of
     * blurValue pixels on each side. For example, a radius of 10 on a 500x400 mask gives 480x380
     * drawn at (10,10). The image must be larger than twice the radius in both directions, since
     * createScaledBitmap rejects sizes of zero or less.
     */
    public Bitmap getResizedAlpha(Bitmap bitmap, int blurValue) {
        Bitmap blurBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        blurValue = blurValue * 2;
        Bitmap alphablurBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() - blurValue, bitmap.getHeight() - blurValue, true);
        Canvas rsCanvas = new Canvas();

        rsCanvas.setBitmap(blurBitmap);

        rsCanvas.drawBitmap(alphablurBitmap, blurValue / 2, blurValue / 2, null);


        return blurBitmap;

    }

    /**
     * Releases the activity's own bitmaps. The static bitmap and ChangeBackgroundActivty.bitmap
     * are left untouched.
     */
    @Override
    public void onDestroy() {


        if (orgBit != null) {
            orgBit.recycle();
            orgBit = null;

        }
        if (logo != null) {
            logo.recycle();
            logo = null;

        }
        if (logo != null) {
            logo.recycle();
        }
        super.onDestroy();

    }
}
