/*
 * Checks SmoothActivity, the step after erasing, on a 600×400 photo that is erased at its left
 * edge and red at its right. The seek bar's stop-tracking callback swaps SmoothActivity.bitmap
 * between a blurred copy and the unblurred ChangeBackgroundActivty.bitmap, and a drag moves the
 * image view. Saving goes through a save dialog and then a resolution dialog. The tests pin the
 * width each choice gives (600, 360 or 240), the folder and extension of the file, and the showTbg
 * extra. They also check the resolution error that a failed save raises, whose OK reopens only the
 * choices not yet tried.
 */
package com.calrolor.backgroundremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.calrolor.backgroundremover.Activity.ChangeBackgroundActivty;
import com.calrolor.backgroundremover.Activity.SavePhotoActivity;
import com.calrolor.backgroundremover.Activity.SetBackgroundActivity;
import com.calrolor.backgroundremover.Activity.SmoothActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/* SmoothActivity: the edge blur, moving the cut-out, and the three ways to save it */
public class SmoothActivityTest extends AppTest {

    /**
     * Every save lands in the Background Remover folder directly under external storage, with the
     * extension of the chosen format. The decoded bitmap is returned for pixel checks.
     */
    private static Bitmap savedImage(Intent next, String extension) {
        assertEquals(SavePhotoActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("path");
        assertEquals(externalFile("Background Remover").getPath(), new File(path).getParent());
        assertTrue(path, path.endsWith(extension));
        return BitmapFactory.decodeFile(path);
    }

    @Test
    public void sliderBlursTheEdgeAndATouchMovesTheCutOut() throws Exception {
        SmoothActivity smooth = smoothOnErasedPhoto();
        SeekBar seekBar = smooth.findViewById(R.id.seekbar);
        seekBar.setProgress(5);
        // setProgress alone does not blur. The work runs in onStopTrackingTouch, so the listener
        // is called by hand as a finger lift would call it.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        Bitmap blurred = SmoothActivity.bitmap;
        assertNotSame(ChangeBackgroundActivty.bitmap, blurred);
        int middle = blurred.getHeight() / 2;
        boolean soft = false;
        // Scans the first 40 pixels of the middle row from the left edge. Any alpha strictly
        // between 0 and 255 shows that the edge was softened rather than cut hard.
        for (int x = 0; x < 40; x++) {
            int alpha = Color.alpha(blurred.getPixel(x, middle));
            soft |= alpha > 0 && alpha < 255;
        }
        assertTrue("the cut-out's edge fades", soft);
        seekBar.setProgress(0);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // At zero the blur is undone by pointing back to the original bitmap object, not to a
        // zero-radius copy.
        assertSame(ChangeBackgroundActivty.bitmap, SmoothActivity.bitmap);

        View image = smooth.findViewById(R.id.main_img);
        // Down at (10,10) and a move to (30,40) shift the view by the finger's travel: 30 − 10 =
        // 20 across and 40 − 10 = 30 down.
        touch(image, MotionEvent.ACTION_DOWN, 10, 10);
        touch(image, MotionEvent.ACTION_MOVE, 30, 40);
        assertEquals(20, image.getTranslationX(), 0.01);
        assertEquals(30, image.getTranslationY(), 0.01);
    }

    @Test
    public void pngAtMaximumResolutionIsTransparentWhereErased() throws Exception {
        SmoothActivity smooth = smoothOnErasedPhoto();
        // Chooses PNG, then btn_add_bg in the resolution dialog, which keeps the photo's full
        // 600×400.
        save(smooth, R.id.btn_save_png, R.id.btn_add_bg);
        Intent next = awaitStarted(smooth);
        // A PNG save sets showTbg to true; the JPEG test below expects false.
        assertTrue(next.getBooleanExtra("showTbg", false));
        Bitmap png = savedImage(next, ".png");
        assertEquals(600, png.getWidth());
        assertEquals(400, png.getHeight());
        // The erased left edge keeps alpha 0 in the PNG, while the right edge stays opaque red.
        assertEquals(0, Color.alpha(png.getPixel(1, 200)));
        assertEquals(Color.RED, png.getPixel(599, 200));
    }

    @Test
    public void aFailedSaveShowsTheResolutionErrorWhoseOkOffersTheUntriedResolutionsAgain() throws Exception {
        SmoothActivity smooth = smoothOnErasedPhoto();
        smooth.findViewById(R.id.imgBtnSave).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_png).performClick();
        // Deleting the source photo after the format is chosen, but before a resolution is picked,
        // makes the save that the resolution click starts fail.
        externalFile("photo.png").delete();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_bg).performClick();
        AlertDialog error = awaitResolutionError(smooth);
        // The photo is written back before OK, so the retry can read it.
        writePhoto(externalFile("photo.png"), Color.RED);
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Dialog resolutions = ShadowDialog.getLatestDialog();
        assertTrue(resolutions.isShowing());
        // The resolution that failed has lost its click listener, so the reopened dialog offers
        // only the others.
        assertFalse("the tried resolution", resolutions.findViewById(R.id.btn_add_bg).hasOnClickListeners());
        resolutions.findViewById(R.id.btn_save_png).performClick();
        // In the resolution dialog, btn_save_png gives 360 wide, between the 600 of btn_add_bg and
        // the 240 of btn_save_jpg.
        assertEquals(360, savedImage(awaitStarted(smooth), ".png").getWidth());
    }

    /**
     * Polls up to 50 times at 100 ms, idling the looper each round, until an AlertDialog is the
     * latest dialog. It then checks that this dialog carries the resolution error title and that
     * SmoothActivity stayed open.
     */
    private static AlertDialog awaitResolutionError(SmoothActivity smooth) throws InterruptedException {
        AlertDialog error = null;
        for (int i = 0; i < 50 && error == null; i++) {
            Thread.sleep(100);
            idle();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
                error = (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        assertEquals(smooth.getString(R.string.resolution_error_title), shadowOf(error).getTitle());
        assertFalse(smooth.isFinishing());
        return error;
    }

    @Test
    public void aSaveWhereNoFolderCanBeMadeShowsTheResolutionError() throws Exception {
        SmoothActivity smooth = smoothOnErasedPhoto();
        // With external storage pointed at a file, the output folder cannot be created, and this
        // failure raises the same resolution error as an unreadable photo.
        ShadowEnvironment.setExternalStorageDirectory(externalFile("photo.png").toPath());
        save(smooth, R.id.btn_save_png, R.id.btn_add_bg);
        awaitResolutionError(smooth);
    }

    @Test
    public void jpgAtNormalResolutionHasTheLogoBottomRightOnWhite() throws Exception {
        SmoothActivity smooth = smoothOnErasedPhoto();
        // Chooses JPEG, then btn_save_jpg in the resolution dialog, which gives 240×160 and keeps
        // the photo's 3:2 ratio.
        save(smooth, R.id.btn_save_jpg, R.id.btn_save_jpg);
        Intent next = awaitStarted(smooth);
        assertFalse(next.getBooleanExtra("showTbg", true));
        Bitmap jpg = savedImage(next, ".jpg");
        assertEquals(240, jpg.getWidth());
        assertEquals(160, jpg.getHeight());
        // JPEG has no alpha, so the erased left edge comes out white. (238,158) near the
        // bottom-right falls in the logo's white, and (238,2) at the top-right is the kept red.
        assertWhite(jpg.getPixel(1, 80));
        assertWhite(jpg.getPixel(238, 158));
        int kept = jpg.getPixel(238, 2);
        assertTrue(Color.red(kept) > 200 && Color.green(kept) < 60);
    }

    /**
     * Channel thresholds are used instead of Color.WHITE because JPEG compression shifts values
     * slightly. The pixel's hex value is the failure message.
     */
    private static void assertWhite(int pixel) {
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200);
    }

    @Test
    public void addNewBackgroundOpensSetBackground() throws Exception {
        SmoothActivity smooth = smoothOnErasedPhoto();
        // Add new background needs no second button, hence 0, and leads to SetBackgroundActivity
        // instead of SavePhotoActivity.
        save(smooth, R.id.btn_add_bg, 0);
        assertEquals(SetBackgroundActivity.class.getName(),
                shadowOf(smooth).getNextStartedActivity().getComponent().getClassName());
    }
}
