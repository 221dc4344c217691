package com.calrolor.backgroundremover.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Opens content://, file:// and android.resource:// URIs through the content resolver, and a
     * plain file path without a scheme (as SavePhotoActivity passes it) as a file.
     */
    private static InputStream openStream(Uri uri, Context context) throws IOException {
        if (uri.getScheme() == null) {
            return new FileInputStream(uri.getPath());
        }
        InputStream stream = context.getContentResolver().openInputStream(uri);
        if (stream == null) {
            throw new IOException("Can't open " + uri);
        }
        return stream;
    }

    /**
     * Only the bounds (outWidth, outHeight) are read. They stay 0 when the image can't be opened.
     */
    public static BitmapFactory.Options getBitmapDims(Uri uri, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream stream = openStream(uri, context)) {
            BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return options;
    }

    /**
     * Decodes the image sampled down by powers of two while its longer side stays at least
     * maxDim, then scales it so that its longer side is exactly maxDim. Data that is no image
     * gives null.
     */
    public static Bitmap getResampleImageBitmap(Uri uri, Context context, int maxDim) throws IOException {
        BitmapFactory.Options options = getBitmapDims(uri, context);
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) >= Math.max(maxDim, 1)) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream stream = openStream(uri, context)) {
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        }
        if (bitmap == null) {
            return null;
        }
        // Fitting inside maxDim x maxDim brings the longer side to maxDim.
        return resizeBitmap(bitmap, maxDim, maxDim);
    }

    /**
     * Scales the bitmap to the largest size that fits inside maxWidth x maxHeight with its aspect
     * ratio kept.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * The drawable repeated from the top-left corner until it fills width x height.
     */
    public static Bitmap getTiledBitmap(Context context, int drawableId, int width, int height) {
        Bitmap tile = BitmapFactory.decodeResource(context.getResources(), drawableId);
        Bitmap tiled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        new Canvas(tiled).drawPaint(paint);
        return tiled;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Crops the bitmap to the box around its pixels that are not fully transparent. A bitmap with
     * none is returned as it is.
     */
    public static Bitmap CropBitmapTransparency(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int minX = width, minY = height, maxX = -1, maxY = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((pixels[y * width + x] >>> 24) != 0) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        if (maxX < 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, minX, minY, maxX - minX + 1, maxY - minY + 1);
    }

    /**
     * A new bitmap with the original's colours where the mask (of the same size) has alpha, and
     * transparent elsewhere.
     */
    public static Bitmap bitmapmasking(Bitmap original, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(mask, 0, 0, null);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(original, 0, 0, paint);
        return result;
    }

    /**
     * A copy of the image with the logo in its bottom-right corner, the logo scaled down with its
     * aspect ratio kept when it is wider or taller than the image.
     */
    public static Bitmap mergelogo(Bitmap image, Bitmap logo) {
        if (logo.getWidth() > image.getWidth() || logo.getHeight() > image.getHeight()) {
            logo = resizeBitmap(logo, image.getWidth(), image.getHeight());
        }
        Bitmap result = image.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(logo, image.getWidth() - logo.getWidth(),
                image.getHeight() - logo.getHeight(), null);
        return result;
    }
}
