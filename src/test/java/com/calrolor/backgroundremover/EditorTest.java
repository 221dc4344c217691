/*
 * Drives ChangeBackgroundActivty under Robolectric. One test uses the shared stroke-and-Done
 * helper and checks the pixels of the cut-out and the bitmap that SmoothActivity displays. One
 * cycles the pattern button through a full loop, and one opens a file that was never written.
 * curBgType is static, so these tests rely on the base class resetting it to 1 before each one.
 */
package com.calrolor.backgroundremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.calrolor.backgroundremover.Activity.ChangeBackgroundActivty;
import com.calrolor.backgroundremover.Activity.SmoothActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/* ChangeBackgroundActivty: erasing by touch, the transparency pattern, and handing the cut-out on */
public class EditorTest extends AppTest {

    /**
     * Only the top-left pixel of the tiled pattern is read, so this tells patterns apart only if
     * their corners differ.
     */
    private static int patternPixel(ChangeBackgroundActivty editor) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imgTbg)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void touchErasesAndDoneHandsTheCutOutToSmooth() throws Exception {
        SmoothActivity smooth = smoothOnErasedPhoto();
        Bitmap cutOut = ChangeBackgroundActivty.bitmap;
        int middle = cutOut.getHeight() / 2;
        // The stroke runs down x = 0, so pixel x = 2 is cleared only if half the brush width at
        // the slider's starting value is over 2 pixels.
        assertEquals("erased under the stroke", 0, Color.alpha(cutOut.getPixel(2, middle)));
        assertEquals("kept away from it", Color.RED, cutOut.getPixel(cutOut.getWidth() - 1, middle));
        ImageView shown = smooth.findViewById(R.id.main_img);
        // assertSame checks that SmoothActivity displays the very bitmap object that was handed
        // over in the static field.
        assertSame(cutOut, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void patternButtonStepsThroughTheSixPatternsAndBackToTheFirst() throws Exception {
        Uri photo = Uri.fromFile(writePhoto(externalFile("photo.png"), Color.RED));
        ChangeBackgroundActivty editor = Robolectric.buildActivity(ChangeBackgroundActivty.class,
                new Intent(app, ChangeBackgroundActivty.class).setData(photo)).setup().get();
        int first = patternPixel(editor);
        editor.findViewById(R.id.btnBg).performClick();
        // One step from 1 gives 1 % 6 + 1 = 2.
        assertEquals(2, ChangeBackgroundActivty.curBgType);
        assertNotEquals(first, patternPixel(editor));
        // Five more steps go 3, 4, 5, 6, then 6 % 6 + 1 wraps back to 1.
        for (int i = 0; i < 5; i++) {
            editor.findViewById(R.id.btnBg).performClick();
        }
        assertEquals(1, ChangeBackgroundActivty.curBgType);
        assertEquals(first, patternPixel(editor));
    }

    @Test
    public void anUnreadableImageShowsTheImportErrorAndCloses() {
        // The file is never written, so decoding fails and the editor takes its IOException
        // branch.
        Uri missing = Uri.fromFile(new File(app.getCacheDir(), "missing.png"));
        ChangeBackgroundActivty editor = Robolectric.buildActivity(ChangeBackgroundActivty.class,
                new Intent(app, ChangeBackgroundActivty.class).setData(missing)).setup().get();
        // finish() is called inside onCreate, which leaves the activity finishing.
        assertTrue(editor.isFinishing());
        assertEquals(app.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
    }
}
