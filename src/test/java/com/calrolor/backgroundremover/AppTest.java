package com.calrolor.backgroundremover;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import com.calrolor.backgroundremover.Activity.ChangeBackgroundActivty;
import com.calrolor.backgroundremover.Activity.SmoothActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/* What the job tests share: photos on disk, touches, waiting for saves, and the editor's cut-out */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void resetStatics() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ChangeBackgroundActivty.curBgType = 1;
        // FileProvider keeps the roots it resolved; each test has an external storage of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    protected void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /* A 600 x 400 photo in one colour, written where a camera or gallery app would leave it */
    protected static File writePhoto(File file, int color) throws IOException {
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    protected static File externalFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /* Saves run on a thread of their own; the next screen starts when it ends */
    protected static Intent awaitStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no activity started");
    }

    /* Save, one of the save dialog's choices, then one of the resolution dialog's */
    protected static void save(SmoothActivity smooth, int format, int resolution) {
        smooth.findViewById(R.id.imgBtnSave).performClick();
        ShadowDialog.getLatestDialog().findViewById(format).performClick();
        if (resolution != 0) {
            ShadowDialog.getLatestDialog().findViewById(resolution).performClick();
        }
    }

    /* The editor on a red photo, a stroke down its left edge, then Done: SmoothActivity on the cut-out */
    protected SmoothActivity smoothOnErasedPhoto() throws IOException {
        Uri photo = Uri.fromFile(writePhoto(externalFile("photo.png"), Color.RED));
        ChangeBackgroundActivty editor = Robolectric.buildActivity(ChangeBackgroundActivty.class,
                new Intent(app, ChangeBackgroundActivty.class).setData(photo)).setup().get();
        idle();
        View image = editor.findViewById(R.id.main_img);
        touch(image, MotionEvent.ACTION_DOWN, 0, 0);
        touch(image, MotionEvent.ACTION_MOVE, 0, image.getHeight());
        touch(image, MotionEvent.ACTION_UP, 0, image.getHeight());
        editor.findViewById(R.id.btnDone).performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertNotNull(next);
        SmoothActivity smooth = Robolectric.buildActivity(SmoothActivity.class, next).setup().get();
        idle();
        return smooth;
    }
}
