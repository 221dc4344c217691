package com.calrolor.backgroundremover.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.calrolor.backgroundremover.R;
import com.calrolor.backgroundremover.Utils.ImageUtils;

import java.io.IOException;

/* The editor: the finger erases the photo's background, then SmoothActivity gets the cut-out */
public class ChangeBackgroundActivty extends Activity {

    /**
     * The photo being edited, from the intent's data. SmoothActivity decodes it again at full size.
     */
    public static Uri selectedImageUri;
    /**
     * The erased cut-out handed to SmoothActivity.
     */
    public static Bitmap bitmap;
    /**
     * The transparency pattern behind the photo: 1 to 6 stand for tbg, tbg1 ... tbg5.
     */
    public static int curBgType = 1;
    private static final int[] PATTERNS = {R.drawable.tbg, R.drawable.tbg1, R.drawable.tbg2,
            R.drawable.tbg3, R.drawable.tbg4, R.drawable.tbg5};

    private Bitmap erased;
    private Canvas canvas;
    private Paint eraser;
    private ImageView imgMain, imgTbg;
    private SeekBar seekBar;
    private float lastX, lastY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_background);
        // The editor has been seen, so the start screen shows the tutorial no more.
        getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("needForTut", false).apply();

        selectedImageUri = getIntent().getData();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels - ImageUtils.dpToPx(this, 105);
        try {
            Bitmap source = ImageUtils.getResampleImageBitmap(selectedImageUri, this, Math.max(width, height));
            if (source == null) {
                throw new IOException("No image at " + selectedImageUri);
            }
            erased = ImageUtils.resizeBitmap(source, width, height).copy(Bitmap.Config.ARGB_8888, true);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.import_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        canvas = new Canvas(erased);
        eraser = new Paint();
        eraser.setAntiAlias(true);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        imgTbg = findViewById(R.id.imgTbg);
        imgMain = findViewById(R.id.main_img);
        seekBar = findViewById(R.id.seekbar);
        imgMain.setImageBitmap(erased);
        showPattern();
        imgMain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The view may be drawn at another size than the bitmap: map into its pixels.
                float x = event.getX() * erased.getWidth() / v.getWidth();
                float y = event.getY() * erased.getHeight() / v.getHeight();
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    lastX = x;
                    lastY = y;
                }
                // The brush's diameter is the slider's value in dp: a round dot, and a line from
                // the last point so that a quick stroke leaves no gaps.
                float brush = ImageUtils.dpToPx(ChangeBackgroundActivty.this, seekBar.getProgress());
                eraser.setStrokeWidth(brush);
                canvas.drawCircle(x, y, brush / 2, eraser);
                canvas.drawLine(lastX, lastY, x, y, eraser);
                lastX = x;
                lastY = y;
                imgMain.invalidate();
                return true;
            }
        });

        findViewById(R.id.btnBg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curBgType = curBgType % PATTERNS.length + 1;
                showPattern();
            }
        });
        findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitmap = erased;
                startActivity(new Intent(ChangeBackgroundActivty.this, SmoothActivity.class));
            }
        });
    }

    /* The pattern of curBgType, tiled at the photo's size right behind it */
    private void showPattern() {
        imgTbg.setImageBitmap(ImageUtils.getTiledBitmap(this, PATTERNS[curBgType - 1], erased.getWidth(), erased.getHeight()));
    }
}
