/*
 * Drives SetBackgroundActivity the way a user reaches it: a SmoothActivity on an erased photo is
 * saved through Add new background, and the intent that it started builds the screen under test.
 * One test goes through each source of background in turn (preset button, color picker, gallery
 * pick, camera) and reads the background view after each. Another saves the composite over a
 * preset and checks the file handed to SavePhotoActivity. The last makes storage unwritable in two
 * ways and checks that the save fails without leaving. The save's result arrives after the click,
 * so tests wait or poll with idle() instead of reading at once.
 */
package com.calrolor.backgroundremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.calrolor.backgroundremover.Activity.SavePhotoActivity;
import com.calrolor.backgroundremover.Activity.SetBackgroundActivity;
import com.calrolor.backgroundremover.Activity.SmoothActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/* SetBackgroundActivity, opened by Save, Add new background: the backgrounds, and saving the composite */
public class SetBackgroundActivityTest extends AppTest {

    /**
     * Building from getNextStartedActivity gives SetBackgroundActivity the extras SmoothActivity
     * actually put in its intent, and idle() runs posted work before any view is read.
     */
    private SetBackgroundActivity open() throws Exception {
        SmoothActivity smooth = smoothOnErasedPhoto();
        save(smooth, R.id.btn_add_bg, 0);
        SetBackgroundActivity activity = Robolectric.buildActivity(SetBackgroundActivity.class,
                shadowOf(smooth).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    /**
     * Reads the middle pixel of the bitmap in the background ImageView. For the single-color
     * photos the tests write, that pixel stands for the whole picture. It expects a BitmapDrawable
     * and fails with a cast error otherwise.
     */
    private static int backgroundPixel(Activity activity) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    public void backgroundsComeFromTheButtonsThePickerTheGalleryAndTheCamera() throws Exception {
        SetBackgroundActivity activity = open();
        ImageView cutOut = activity.findViewById(R.id.erased_image);
        // assertSame rather than equals: the cut-out view must show the very bitmap object held in
        // SmoothActivity's static field.
        assertSame(SmoothActivity.bitmap, ((BitmapDrawable) cutOut.getDrawable()).getBitmap());

        activity.findViewById(R.id.b3).performClick();
        // The b3 preset button puts that drawable in the background view, and its decoded pixel at
        // (0,0) must match the middle pixel shown.
        assertEquals(BitmapFactory.decodeResource(activity.getResources(), R.drawable.b3).getPixel(0, 0),
                backgroundPixel(activity));

        activity.findViewById(R.id.colorback).performClick();
        // Accepting the color picker with its preselected value sets a white ColorDrawable on the
        // rel layout and empties the image view's bitmap, so no earlier picture is left over it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.WHITE, ((ColorDrawable) activity.findViewById(R.id.rel).getBackground()).getColor());
        assertNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap());

        activity.findViewById(R.id.gal1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        Uri photo = Uri.fromFile(writePhoto(externalFile("picked.png"), Color.GREEN));
        // The gallery result carries the picked file's URI as its data, and the activity decodes
        // that file into the background.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(Color.GREEN, backgroundPixel(activity));

        activity.findViewById(R.id.cam1).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera result below has a null intent, so the activity must read the photo from
        // temp1.jpg on external storage; the blue file is written there before the result is
        // delivered.
        writePhoto(externalFile("temp1.jpg"), Color.BLUE);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(Color.BLUE, backgroundPixel(activity));
    }

    @Test
    public void saveWritesTheCompositeWithTheLogoAndOpensSavePhoto() throws Exception {
        SetBackgroundActivity activity = open();
        activity.findViewById(R.id.b1).performClick();
        idle();
        activity.findViewById(R.id.btn_save).performClick();
        // The composite is written before the next screen opens, so the started intent is awaited
        // instead of read straight away.
        Intent next = awaitStarted(activity);
        assertEquals(SavePhotoActivity.class.getName(), next.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra("path"));
        Bitmap b1 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.b1);
        // The three probes hit the three layers: (1,1) near the top-left is background only, the
        // middle is the red cut-out, and two pixels in from the bottom-right corner is inside the
        // logo.
        assertEquals("the background", b1.getPixel(0, 0), saved.getPixel(1, 1));
        assertEquals("the cut-out", Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertEquals("the logo's white", Color.WHITE, saved.getPixel(saved.getWidth() - 2, saved.getHeight() - 2));
    }

    /* A file where the folder goes, then external storage with no room for the folder at all */
    @Test
    public void aSaveThatCannotWriteSaysSoAndStays() throws Exception {
        SetBackgroundActivity activity = open();
        // A plain file named like the app's output folder stops that folder from being created.
        writePhoto(externalFile("Background Remover"), Color.RED);
        assertSaveFails(activity);
        // With external storage pointed at a file, there is no directory in which any folder could
        // be made.
        ShadowEnvironment.setExternalStorageDirectory(externalFile("photo.png").toPath());
        assertSaveFails(activity);
    }

    private static void assertSaveFails(SetBackgroundActivity activity) throws Exception {
        activity.findViewById(R.id.btn_save).performClick();
        // The latest dialog after the click is the save's progress dialog. It is polled up to 50
        // times at 100 ms, about five seconds, running the main looper each round so its dismissal
        // is processed.
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 50 && progress.isShowing(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertFalse(progress.isShowing());
        // A failed save starts no activity and reports only through this toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Can't save image.", ShadowToast.getTextOfLatestToast());
    }
}
