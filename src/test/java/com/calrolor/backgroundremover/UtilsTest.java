/*
 * Pins down the arithmetic of ImageUtils and MultiTouchListener with small cases whose results can
 * be worked out by hand. It covers resampling and resizing sizes, tiling, alpha-based cropping and
 * masking, logo placement, and pinch scaling and rotation. Inputs are a 600×400 written photo or
 * bitmaps built from solid fills, so every expected size and pixel follows from the numbers in the
 * test.
 */
package com.calrolor.backgroundremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calrolor.backgroundremover.Utils.ImageUtils;
import com.calrolor.backgroundremover.Utils.MultiTouchListener;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/* The rules of ImageUtils and MultiTouchListener that the jobs rest on */
public class UtilsTest extends AppTest {

    private static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void resamplingScalesTheLongerSideKeepsTheAspectAndReportsWhatItCannotRead() throws Exception {
        File photo = writePhoto(externalFile("photo.png"), Color.RED);
        // Resampling the 600×400 photo to 150 scales its longer side to 150 and the shorter to 400
        // × 150 / 600 = 100.
        Bitmap small = ImageUtils.getResampleImageBitmap(Uri.fromFile(photo), app, 150);
        assertEquals(150, small.getWidth());
        assertEquals(100, small.getHeight());
        // Resampling can also enlarge: 900 on the long side gives 400 × 900 / 600 = 600 high. A
        // bare path with no file: scheme is read as well.
        Bitmap large = ImageUtils.getResampleImageBitmap(Uri.parse(photo.getPath()), app, 900);
        assertEquals(600, large.getHeight());
        // getBitmapDims reports the stored size without resampling, 600×400.
        BitmapFactory.Options bounds = ImageUtils.getBitmapDims(Uri.fromFile(photo), app);
        assertEquals(600, bounds.outWidth);
        assertEquals(400, bounds.outHeight);

        File missing = externalFile("missing.png");
        // For a missing file, resampling throws IOException, while getBitmapDims returns options
        // with outWidth left at 0.
        assertThrows(IOException.class, () -> ImageUtils.getResampleImageBitmap(Uri.fromFile(missing), app, 100));
        assertEquals(0, ImageUtils.getBitmapDims(Uri.fromFile(missing), app).outWidth);
        File text = externalFile("notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("no image".getBytes());
        }
        // A file that exists but holds no image makes resampling return null instead of throwing.
        assertNull(ImageUtils.getResampleImageBitmap(Uri.fromFile(text), app, 100));
    }

    @Test
    public void resizingFitsInsideTheBoundsAndTilingRepeatsTheDrawable() {
        // Fitting 400×200 into 100×100 uses the tighter factor, 100 / 400, which gives 100×50.
        Bitmap fitted = ImageUtils.resizeBitmap(filled(400, 200, Color.RED), 100, 100);
        assertEquals(100, fitted.getWidth());
        assertEquals(50, fitted.getHeight());

        Bitmap tile = BitmapFactory.decodeResource(app.getResources(), R.drawable.tbg);
        Bitmap tiled = ImageUtils.getTiledBitmap(app, R.drawable.tbg, 100, 70);
        assertEquals(70, tiled.getHeight());
        // One tile right and one tile down lands on an equal pixel, so the drawable repeats both
        // ways. The pixel at tile width − 1 matches the tile itself, so the first tile sits
        // unscaled at the origin.
        assertEquals(tiled.getPixel(1, 1), tiled.getPixel(1 + tile.getWidth(), 1 + tile.getHeight()));
        assertEquals(tile.getPixel(tile.getWidth() - 1, 1), tiled.getPixel(tile.getWidth() - 1, 1));
    }

    @Test
    public void alphaDecidesTheCropAndTheMaskAndTheLogoGoesBottomRight() {
        Bitmap image = filled(40, 30, Color.TRANSPARENT);
        image.setPixel(5, 7, Color.BLUE);
        image.setPixel(20, 12, Color.BLUE);
        // Cropping keeps the bounding box of non-transparent pixels: x 5..20 is 16 wide and y
        // 7..12 is 6 high, and the pixel at (5,7) moves to (0,0).
        Bitmap cropped = ImageUtils.CropBitmapTransparency(image);
        assertEquals(16, cropped.getWidth());
        assertEquals(6, cropped.getHeight());
        assertEquals(Color.BLUE, cropped.getPixel(0, 0));

        // Masking keeps the first bitmap only where the second is opaque: green at (20,12) and
        // transparent just to its right.
        Bitmap masked = ImageUtils.bitmapmasking(filled(40, 30, Color.GREEN), image);
        assertEquals(Color.GREEN, masked.getPixel(20, 12));
        assertEquals(0, Color.alpha(masked.getPixel(21, 12)));

        // A 10×5 logo on a 40×30 image sits flush bottom-right, covering x 30..39 and y 25..29, so
        // (29,24) stays red.
        Bitmap merged = ImageUtils.mergelogo(filled(40, 30, Color.RED), filled(10, 5, Color.BLUE));
        assertEquals(Color.BLUE, merged.getPixel(30, 25));
        assertEquals(Color.RED, merged.getPixel(29, 24));
        // An 80×20 logo, wider than the image, is scaled to the image's width at 40×10, keeping
        // its ratio, and still sits at the bottom on rows 20..29.
        Bitmap shrunk = ImageUtils.mergelogo(filled(40, 30, Color.RED), filled(80, 20, Color.BLUE));
        assertEquals(Color.BLUE, shrunk.getPixel(0, 20));
        assertEquals(Color.RED, shrunk.getPixel(0, 19));
    }

    /* Two fingers: from (0,0) and (100,0) to (0,0) and (x,y) */
    private View pinch(MultiTouchListener listener, float x, float y) {
        View view = new View(app);
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[1].x = 100;
        long now = SystemClock.uptimeMillis();
        // ACTION_POINTER_DOWN carrying pointer index 1 means the second finger lands while the
        // first is down. This sets the starting span of 100 and the angle of 0°.
        listener.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        at[1].x = x;
        at[1].y = y;
        // The move sends the same two pointers with the second at (x,y). The listener compares
        // them with the span and angle recorded at the pointer-down.
        listener.onTouch(view, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        return view;
    }

    @Test
    public void pinchScalesWithinTheMinimumAndRotatesOnlyWhenEnabled() {
        // Moving the second finger from (100,0) to (0,200) takes the span from 100 to 200, a scale
        // of 2. It turns the angle from 0° to 90°, which rotates the view only when rotation is
        // enabled.
        View turned = pinch(new MultiTouchListener().enableRotation(true), 0, 200);
        assertEquals(2, turned.getScaleX(), 0.001);
        assertEquals(90, turned.getRotation(), 0.001);
        View kept = pinch(new MultiTouchListener(), 0, 200);
        assertEquals(2, kept.getScaleY(), 0.001);
        assertEquals(0, kept.getRotation(), 0.001);

        // Moving to (1,0) shrinks the span from 100 to 1, a factor of 0.01. The scale is clamped
        // to the default minimum of 0.5, or to 0.1 once setMinScale lowers it.
        assertEquals(0.5, pinch(new MultiTouchListener(), 1, 0).getScaleX(), 0.001);
        assertEquals(0.1, pinch(new MultiTouchListener().setMinScale(0.1f), 1, 0).getScaleX(), 0.001);
    }
}
