/*
 * Composes a picture from a backdrop and the bitmap in SmoothActivity's static field. The backdrop
 * can be a bundled drawable, a gallery or camera photo, or a solid color from a color picker, and
 * the foreground can be moved over it by touch. Each image backdrop is resized into the width and
 * height bounds computed in onCreate, and the container layImageMain is then sized to match it.
 * Saving renders that container and the logo layout on the main thread, then merges them and
 * writes a PNG on a worker thread while a non-cancelable progress dialog waits. The worker reports
 * its result through the filename field, which the dialog's dismiss listener reads to open
 * SavePhotoActivity or report failure.
 */
package com.calrolor.backgroundremover.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.calrolor.backgroundremover.R;
import com.calrolor.backgroundremover.Utils.ImageUtils;
import com.calrolor.backgroundremover.Utils.MultiTouchListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import yuku.ambilwarna.AmbilWarnaDialog;

public class SetBackgroundActivity extends Activity
{
    /**
     * File Uri of the camera output file; cameraOpen sets it and onActivityResult reads it when
     * the camera returns. Being static, it is shared by every instance of this activity.
     */
    public static Uri selectedImageUri = null;
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    private static final int SELECT_PICTURE_FROM_CAMERA = 9062;
    private static final int SELECT_PICTURE_FROM_GALLERY = 9072;
    private ImageView btnCamera;
    /**
     * Flattened render of the composed container, made when the user saves; the worker merges it
     * with the logo, and onDestroy recycles it.
     */
    public static Bitmap resultBitmap;
    /**
     * With width, the bound passed to ImageUtils.resizeBitmap for every image backdrop; both are
     * set once in onCreate from the display size.
     */
    private int height;
    private ImageView btnGallery;
    /**
     * Copy of the logo layout's drawing cache taken on save; the worker recycles it once the merge
     * is done.
     */
    private Bitmap logo;
    /**
     * Current image backdrop after resizing; each new pick replaces it, and onDestroy recycles it.
     */
    private Bitmap bitmap;
    private LinearLayout layAppLogo;
    private String filename;
    private int width;
    private ImageView image;
    private RelativeLayout layImageMain;
    private RelativeLayout layMain;
    private Button backGround1;
    private Button backGround2;
    private Button backGround3;
    private Button backGround4;
    private Button backGround5;
    private Button backGround6;
    private Button backGround7;
    private Button backGround8;
    private Button backGround9;
    private Button backGround10;
    /**
     * Camera output file in the external storage root; onDestroy deletes it if it exists.
     */
    private File file = null;
    private ImageView imgErased;
    /**
     * Starting color of the picker dialog, updated to the last confirmed color.
     */
    private int backcolor = Color.WHITE;
    private ImageView btnColorBack;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);
        // The logo layout stays invisible and is only shown briefly while it is captured on save.
        layAppLogo = findViewById(R.id.logo_ll);
        layImageMain = findViewById(R.id.rel);
        layMain = findViewById(R.id.layMain);
        btnColorBack = findViewById(R.id.colorback);
        btnCamera = findViewById(R.id.cam1);
        btnGallery = findViewById(R.id.gal1);
        image = findViewById(R.id.image);
        imgErased = findViewById(R.id.erased_image);
        backGround1 = findViewById(R.id.b1);
        backGround2 = findViewById(R.id.b2);
        backGround3 = findViewById(R.id.b3);
        backGround4 = findViewById(R.id.b4);
        backGround5 = findViewById(R.id.b5);
        backGround6 = findViewById(R.id.b6);
        backGround7 = findViewById(R.id.b7);
        backGround8 = findViewById(R.id.b8);
        backGround9 = findViewById(R.id.b9);
        backGround10 = findViewById(R.id.b10);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int heightInPixels = displayMetrics.heightPixels;
        // Screen width less 2 dp and screen height less 107 dp give the bounds that image
        // backdrops are resized into.
        width = displayMetrics.widthPixels - ImageUtils.dpToPx(this, 2);
        height = heightInPixels - ImageUtils.dpToPx(this, 107);
        // Deferred until the views are attached, because layMainRunnable sets the first backdrop
        // and the foreground image.
        layImageMain.post(new layMainRunnable());
        btnColorBack.setOnClickListener(new colorBackgroundListener());
        btnCamera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cameraOpen();
            }
        });
        btnGallery.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                galleryOpen();
            }
        });
        // Each of the ten buttons loads the drawable with the matching number, b1 to b10.
        backGround1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setBackgroundImage(R.drawable.b1);
            }
        });
        backGround2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setBackgroundImage(R.drawable.b2);
            }
        });
        backGround3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setBackgroundImage(R.drawable.b3);
            }
        });
        backGround4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setBackgroundImage(R.drawable.b4);
            }
        });
        backGround5.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setBackgroundImage(R.drawable.b5);
            }
        });
        backGround6.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setBackgroundImage(R.drawable.b6);
            }
        });
        backGround7.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setBackgroundImage(R.drawable.b7);
            }
        });
        backGround8.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setBackgroundImage(R.drawable.b8);
            }
        });
        backGround9.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setBackgroundImage(R.drawable.b9);
            }
        });
        backGround10.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setBackgroundImage(R.drawable.b10);
            }
        });
        findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               // Rendered on the main thread before the worker starts, since views must be drawn
               // there; the result is trimmed by CropBitmapTransparency.
               resultBitmap =bitmapView(layImageMain);
                // The logo layout is shown only long enough to capture its drawing cache, then
                // hidden again. The cache is copied first because disabling it destroys the cache
                // bitmap.
                layAppLogo.setVisibility(View.VISIBLE);
                layAppLogo.setDrawingCacheEnabled(true);
                logo = Bitmap.createBitmap(layAppLogo.getDrawingCache());
                layAppLogo.setDrawingCacheEnabled(false);
                layAppLogo.setVisibility(View.INVISIBLE);
                final ProgressDialog mProgressDialog = ProgressDialog.show(SetBackgroundActivity.this, "", getString(R.string.save_image_), true);
                mProgressDialog.setCancelable(false);// block press key & click
                Thread mThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Merging runs off the main thread. The logo is recycled right after,
                            // since only finalBitmap is needed from here on.
                            Bitmap finalBitmap = ImageUtils.mergelogo(resultBitmap, logo);
                            logo.recycle();
                            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                            String app_name = getResources().getString(R.string.app_name);
                            // Images go into a folder named after the app under the external
                            // storage root. If the folder cannot be created, filename is cleared
                            // so the dismiss listener reports failure.
                            File file = new File(root + "/" + app_name + "/");
                            if (!file.exists())
                            {
                                if (!file.mkdirs())
                                {
                                    Log.d("", "Can't create directory to save image.");
                                    filename = null;
                                    mProgressDialog.dismiss();
                                    return;
                                }
                            }
                            // Stored in a field because the dismiss listener reads it later to
                            // show and pass the path, and null there means the save failed; the
                            // millisecond timestamp keeps names distinct between saves.
                            filename = file.getPath() + File.separator + "Photo_" + System.currentTimeMillis() + ".png";
                            File sdImageMainDirectory = new File(filename);
                            try
                            {
                                if (!sdImageMainDirectory.exists())
                                {
                                    sdImageMainDirectory.createNewFile();
                                }
                                // Try-with-resources closes the stream even when writing fails. A
                                // false return from compress becomes an IOException, so the catch
                                // below clears filename. PNG is lossless, so the quality value of
                                // 100 has no effect.
                                try (FileOutputStream out = new FileOutputStream(sdImageMainDirectory))
                                {
                                    if (!finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
                                    {
                                        throw new IOException("Can't write " + filename);
                                    }
                                    out.flush();
                                }
                                finalBitmap.recycle();
                                // Asks the media scanner to index the new file so it shows up in
                                // gallery apps.
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri contenturi = Uri.fromFile(sdImageMainDirectory);
                                intent.setData(contenturi);
                                sendBroadcast(intent);

                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                filename = null;
                            }
                            // Dismissing the dialog fires dialogPingProgress, which opens
                            // SavePhotoActivity with the saved path, or says the save failed.
                            Thread.sleep(1000);// thread sleep here
                            mProgressDialog.dismiss();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                });
                mThread.start();
                mProgressDialog.setOnDismissListener(new dialogPingProgress());// when dialog dismiss event
            }
            // Runs on dismiss and hands the saved path to SavePhotoActivity, with
            // fromAddBackground set so it knows the source; a failed save only says so.
            class dialogPingProgress implements DialogInterface.OnDismissListener
            {

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    if (filename == null)
                    {
                        Toast.makeText(getApplicationContext(), "Can't save image.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.saved) + " " + filename, Toast.LENGTH_SHORT).show();
                    final Intent intent = new Intent(SetBackgroundActivity.this, SavePhotoActivity.class);
                    intent.putExtra("path", filename);
                    intent.putExtra("fromAddBackground", true);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Posted from onCreate. The inner post queues the work once more behind layMain's pending
     * messages, then sets a random bundled backdrop and attaches the foreground bitmap.
     */
    class layMainRunnable implements Runnable
    {
        @Override
        public void run()
        {
            layMain.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Picks a drawable name from b1 to b25 at random. For example, Math.random()
                    // of 0.5 gives 0.5*25+1 = 13.5, which is cast to 13, giving b13. The id is
                    // looked up by name at runtime.
                    setBackgroundImage(getResources().getIdentifier("b" + (int) (Math.random() * 25 + 1) , "drawable", getPackageName()));
                    imgErased.setImageBitmap(SmoothActivity.bitmap);

                    // The foreground gets a touch listener configured to allow rotation, with a
                    // minimum scale of 0.1.
                    imgErased.setOnTouchListener(new MultiTouchListener().enableRotation(true).setMinScale(0.1f));

                }
            });
        }
    }
    /**
     * Decodes a bundled drawable, resizes it into the width and height bounds and shows it.
     * layImageMain is sized to the resized bitmap so the saved render covers exactly the backdrop.
     * The transparent background drops any color chosen earlier. A NullPointerException from
     * decoding or resizing makes it retry with b1.
     */
    private void setBackgroundImage(int id)
    {
        try
        {
            bitmap = BitmapFactory.decodeResource(getResources() ,id);
            bitmap = ImageUtils.resizeBitmap(bitmap, width, height);
            if (bitmap != null)
            {
                image.setImageBitmap(bitmap);
                layImageMain.setLayoutParams(new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
                layImageMain.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
            setBackgroundImage(R.drawable.b1);
        }

    }
    /**
     * Switches to a solid-color backdrop chosen in AmbilWarnaDialog, which opens at the last
     * confirmed color.
     */
    class colorBackgroundListener implements View.OnClickListener
    {
        public void onClick(View v)
        {
            AmbilWarnaDialog dialog = new AmbilWarnaDialog(SetBackgroundActivity.this,backcolor, new AmbilWarnaDialog.OnAmbilWarnaListener()
            {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color)
                {
                    layImageMain.setBackgroundColor(color);
                    backcolor = color;
                    // A color backdrop has no bitmap to take its size from, so the container fills
                    // its parent and the image is cleared so that only the color shows. Cancel
                    // leaves everything unchanged.
                    layImageMain.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT ,RelativeLayout.LayoutParams.MATCH_PARENT));
                    image.setImageBitmap(null);
                }
                @Override
                public void onCancel(AmbilWarnaDialog dialog)
                {
                }
            });
            dialog.show();
        }
    }
    /**
     * Starts the camera app writing to temp1.jpg in the external storage root. The file Uri is
     * kept in selectedImageUri for onActivityResult.
     */
    public void cameraOpen()
    {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        file = new File(Environment.getExternalStorageDirectory(), "temp1.jpg");
        try
        {
            file.createNewFile();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        if (file != null)
        {
            selectedImageUri = Uri.fromFile(file);
            // From Android N on, handing a file Uri to another app throws FileUriExposedException.
            // On those versions the camera gets a FileProvider content Uri under the package name
            // plus ".provider" authority.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            {
                i.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri);// without file provider
            }
            else
            {
                i.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file));// with file provider
            }
            startActivityForResult(i, SELECT_PICTURE_FROM_CAMERA);
        }
    }

    /**
     * Opens a chooser over apps that can pick an image; the result comes back under
     * SELECT_PICTURE_FROM_GALLERY.
     */
    public void galleryOpen()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), SELECT_PICTURE_FROM_GALLERY);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored and keep the current backdrop.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == SELECT_PICTURE_FROM_GALLERY)
            {
                try
                {
                    // Decoded at the width of layMain, then resized into the bounds. A null result
                    // is thrown so that, like any other failure here, it ends in the import error
                    // toast.
                    bitmap = ImageUtils.getResampleImageBitmap(data.getData(), this, layMain.getWidth());
                    if (bitmap == null)
                    {
                        throw new Exception();
                    }
                    bitmap = ImageUtils.resizeBitmap(bitmap, width, height);
                    image.setImageBitmap(bitmap);
                    layImageMain.setLayoutParams(new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
                    layImageMain.setBackgroundColor(Color.TRANSPARENT);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.import_error),Toast.LENGTH_SHORT).show();
                }
            }
            if (requestCode == SELECT_PICTURE_FROM_CAMERA)
            {
                try
                {
                    // The camera writes to the file set up in cameraOpen instead of returning
                    // data, so the stored Uri is decoded rather than the result intent.
                    if (selectedImageUri == null)
                    {
                        throw new Exception();
                    }
                    bitmap = ImageUtils.getResampleImageBitmap(selectedImageUri, this, layMain.getWidth());
                    if (bitmap == null)
                    {
                        throw new Exception();
                    }
                    bitmap = ImageUtils.resizeBitmap(bitmap, width, height);
                    image.setImageBitmap(bitmap);
                    layImageMain.setLayoutParams(new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
                    layImageMain.setBackgroundColor(Color.TRANSPARENT);
                    layImageMain.invalidate();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size and returns it with
     * transparent edges cropped by ImageUtils. A view with zero width or height makes
     * Bitmap.createBitmap throw IllegalArgumentException. The drawing cache is destroyed in either
     * case.
     */
    private Bitmap bitmapView(RelativeLayout rel)
    {
        try
        {
            Bitmap returnedBitmap = Bitmap.createBitmap(rel.getWidth(), rel.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            rel.draw(canvas);
            return ImageUtils.CropBitmapTransparency(returnedBitmap);
        }
        finally
        {
            rel.destroyDrawingCache();
        }
    }

    /**
     * Recycles the bitmaps this activity holds, including the static resultBitmap, and deletes the
     * camera temp file before the superclass teardown.
     */
    @Override
    public void onDestroy()
    {
        if (resultBitmap != null)
        {
           resultBitmap.recycle();
            resultBitmap = null;
        }
        if (bitmap != null)
        {
            bitmap.recycle();
            bitmap = null;
        }
        if (logo != null)
        {
            logo.recycle();
            logo = null;
        }
        if (file != null && file.exists())
        {
            file.delete();
        }
        super.onDestroy();
    }

}
