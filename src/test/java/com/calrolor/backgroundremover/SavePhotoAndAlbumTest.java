/*
 * Tests the screen for one saved image and the My Creation grid, using images written straight
 * into the Background Remover folder on external storage. Each file gets a fixed modification
 * time, so the newest-first order is known. Shares are read back from the chooser intent that each
 * button starts. A custom WallpaperManager shadow records the bitmap it receives.
 */
package com.calrolor.backgroundremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.GridView;
import android.widget.ImageView;

import com.calrolor.backgroundremover.Activity.SavePhotoActivity;
import com.calrolor.backgroundremover.Activity.StartActivity;
import com.calrolor.backgroundremover.Adapter.AlbumActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/* SavePhotoActivity on a saved image, and My Creation's grid of them */
public class SavePhotoAndAlbumTest extends AppTest {

    /**
     * setLastModified runs after the write so that the write doesn't replace the chosen timestamp.
     */
    private static File saved(String name, int color, long modified) throws Exception {
        File dir = externalFile("Background Remover");
        dir.mkdirs();
        File file = writePhoto(new File(dir, name), color);
        file.setLastModified(modified);
        return file;
    }

    /**
     * The chooser wraps the actual share intent as its EXTRA_INTENT; this unwraps it. It must be
     * called right after a share, because getNextStartedActivity otherwise gives null.
     */
    private static Intent sharedBy(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void savePhotoShowsThePngOverThePatternSharesItAndGoesOn() throws Exception {
        File png = saved("Photo_1.png", Color.RED, 1000);
        SavePhotoActivity activity = Robolectric.buildActivity(SavePhotoActivity.class,
                new Intent(app, SavePhotoActivity.class).putExtra("path", png.getPath()).putExtra("showTbg", true)).setup().get();
        idle();
        Bitmap photo = shown((ImageView) activity.findViewById(R.id.imgMainPhoto));
        assertEquals(Color.RED, photo.getPixel(0, 0));
        Bitmap pattern = shown((ImageView) activity.findViewById(R.id.imgTbg));
        assertEquals(photo.getWidth(), pattern.getWidth());
        assertEquals(photo.getHeight(), pattern.getHeight());

        activity.findViewById(R.id.btnShare).performClick();
        Intent share = sharedBy(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Expects the authority to be the package name plus .provider, as ExifUtils builds it, and
        // the space in the folder name to be encoded as %20.
        assertEquals("content://com.calrolor.backgroundremover.provider/external/Background%20Remover/Photo_1.png",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        activity.findViewById(R.id.imgGallery).performClick();
        assertEquals(AlbumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btnHome).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        // The flag is tested bitwise because other flags may be set alongside it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    /* A tap on the first thumbnail, then one of the full-screen view's buttons */
    private static void onFirst(GridView grid, int button) {
        idle();
        // Children exist only after layout, hence the idle first; with newest-first order, child 0
        // is the most recent file.
        grid.getChildAt(0).findViewById(R.id.imgIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /* The device's wallpaper, as Robolectric's own shadow of it doesn't load on SDK 35 */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Static, so the test can read what setBitmap received without reaching the shadow
         * instance.
         */
        static Bitmap current;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCrop, boolean allowBackup, int which) {
            current = bitmap;
            // Records the bitmap and reports 1 as the wallpaper id instead of setting a real
            // wallpaper.
            return 1;
        }

        /**
         * Left empty, so the call has no effect under this shadow.
         */
        @Implementation
        protected void suggestDesiredDimensions(int width, int height) {
        }
    }

    @Test
    @Config(shadows = Wallpaper.class)
    public void myCreationListsNewestFirstSharesSetsTheWallpaperAndDeletes() throws Exception {
        File older = saved("Photo_1.png", Color.GREEN, 1000);
        File newer = saved("Photo_2.png", Color.BLUE, 2000);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        GridView grid = album.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());

        onFirst(grid, R.id.imgShare);
        Uri first = sharedBy(album).getParcelableExtra(Intent.EXTRA_STREAM);
        // Photo_2, modified at 2000, sorts ahead of Photo_1 at 1000, so it is the first thumbnail.
        assertEquals("the newest", newer.getName(), first.getLastPathSegment());
        onFirst(grid, R.id.imgSetAs);
        assertEquals(Color.BLUE, Wallpaper.current.getPixel(0, 0));
        DisplayMetrics screen = album.getResources().getDisplayMetrics();
        // Compared with the screen's longer side, so the check holds in either orientation.
        assertTrue("no larger than the screen", Wallpaper.current.getWidth() <= Math.max(screen.widthPixels, screen.heightPixels));
        assertEquals("Wallpaper Set", ShadowToast.getTextOfLatestToast());

        // The first delete removes the newer file and leaves one cell. The second delete removes
        // the older file, and the empty album then shows the same toast as an empty one on
        // opening.
        onFirst(grid, R.id.imgDelete);
        assertFalse(newer.exists());
        assertEquals(1, grid.getAdapter().getCount());
        onFirst(grid, R.id.imgDelete);
        assertFalse(older.exists());
        assertEquals("No Image Found..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyMyCreationSaysNoImageFound() {
        // Nothing is written in this test, so the folder yields no files and the toast appears
        // during onCreate.
        Robolectric.buildActivity(AlbumActivity.class).setup();
        assertEquals("No Image Found..", ShadowToast.getTextOfLatestToast());
    }
}
