/*
 * Exercises each entry point of StartActivity: the first-launch tutorial, the camera, the gallery,
 * My Creation, rating, sharing, help, the terms page and the exit prompt. The tutorial shows
 * unless the MyPrefs flag needForTut is false, so most tests start through launchAgain to skip it.
 * Tests that need the camera or storage grant permissions before launching. Tests that end in the
 * editor build ChangeBackgroundActivty from the started intent, to prove it opens on the image it
 * is handed and not just that an intent went out.
 */
package com.calrolor.backgroundremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;

import com.calrolor.backgroundremover.Activity.ChangeBackgroundActivty;
import com.calrolor.backgroundremover.Activity.PrivacyPolicy;
import com.calrolor.backgroundremover.Activity.StartActivity;
import com.calrolor.backgroundremover.Adapter.AlbumActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/* The start screen, launched as the manifest's launcher activity, and each job that starts there */
public class StartActivityTest extends AppTest {
    /**
     * The sample image that both the tutorial and help open, given as an android.resource URI in
     * the app's package.
     */
    private static final Uri SAMPLE = Uri.parse("android.resource://com.calrolor.backgroundremover/2131099780");

    /* Launched, past the permission request that it makes at once */
    private StartActivity launch() {
        // setup() runs create, start and resume, so launch-time dialogs appear here. Clearing
        // started activities means getNextStartedActivity later returns only what the test's own
        // clicks started.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(start).clearNextStartedActivities();
        return start;
    }

    /* Past the tutorial, as after the first launch */
    private StartActivity launchAgain() {
        // commit() writes synchronously, so the flag is stored before the activity's creation
        // reads it.
        app.getSharedPreferences("MyPrefs", 0).edit().putBoolean("needForTut", false).commit();
        return launch();
    }

    private static void assertOpensEditorOn(Uri image, Intent next) {
        assertEquals(ChangeBackgroundActivty.class.getName(), next.getComponent().getClassName());
        assertEquals(image, next.getData());
        // The editor is run through setup() with the same intent, and it must still be open
        // afterwards, so isFinishing doubles as a check that the URI could be read.
        ChangeBackgroundActivty editor = Robolectric.buildActivity(ChangeBackgroundActivty.class, next).setup().get();
        assertFalse("the editor reads the image", editor.isFinishing());
    }

    @Test
    public void firstLaunchShowsTutorialWhoseOkOpensTheSampleAndLaterLaunchesDoNot() {
        StartActivity start = launch();
        assertNotNull(start.findViewById(R.id.layCamera));
        AlertDialog tutorial = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        tutorial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // OK on the tutorial opens the sample in the editor.
        assertOpensEditorOn(SAMPLE, shadowOf(start).getNextStartedActivity());

        // A second launch must show no new dialog, which proves the first run stored that the
        // tutorial was seen.
        int shown = ShadowDialog.getShownDialogs().size();
        launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void cameraCapturesIntoTempJpgThenOpensTheEditorOnIt() throws Exception {
        grantPermissions();
        StartActivity start = launchAgain();
        start.findViewById(R.id.layCamera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera app writes the photo into the file behind the FileProvider URI it was given.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes through the app's FileProvider authority, but the file itself is
        // temp.jpg at the root of external storage, where writePhoto puts it.
        assertEquals("content://com.calrolor.backgroundremover.provider/external/temp.jpg", output.toString());
        writePhoto(externalFile("temp.jpg"), Color.BLUE);
        // The result intent is null, as camera apps may return none when given EXTRA_OUTPUT, so
        // the activity must open the file it named. The editor then receives a file URI, not the
        // content URI given to the camera.
        shadowOf(start).receiveResult(capture.intent, StartActivity.RESULT_OK, null);
        assertOpensEditorOn(Uri.fromFile(externalFile("temp.jpg")), shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void galleryPickOpensTheEditorOnThePickedPhoto() throws Exception {
        grantPermissions();
        StartActivity start = launchAgain();
        start.findViewById(R.id.layGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(start).getNextStartedActivityForResult();
        // The gallery button starts a chooser with the ACTION_PICK intent inside it as
        // EXTRA_INTENT. The result comes back against the chooser's request.
        Intent chosen = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, chosen.getAction());
        Uri photo = Uri.fromFile(writePhoto(externalFile("picked.png"), Color.GREEN));
        shadowOf(start).receiveResult(pick.intent, StartActivity.RESULT_OK, new Intent().setData(photo));
        // The picked URI reaches the editor unchanged.
        assertOpensEditorOn(photo, shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void withoutPermissionsCameraGalleryAndMyCreationAskForThemAndStartNothing() {
        StartActivity start = launchAgain();
        // All three buttons are clicked before anything is granted, and none of them may start an
        // activity.
        for (int id : new int[]{R.id.layCamera, R.id.layGallery, R.id.layMyCreation}) {
            start.findViewById(id).performClick();
        }
        assertNull(shadowOf(start).getNextStartedActivity());
        // Only the last permission request is inspected, and it must list the camera permission
        // first.
        assertTrue(shadowOf(start).getLastRequestedPermission().requestedPermissions[0]
                .equals(Manifest.permission.CAMERA));

        grantPermissions();
        ((ImageView) start.findViewById(R.id.layMyCreation)).performClick();
        assertEquals(AlbumActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateUsOpensTheStorePageAndShareAppSharesItsLink() {
        StartActivity start = launchAgain();
        start.findViewById(R.id.layRateUs).performClick();
        Intent rate = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.calrolor.backgroundremover", rate.getDataString());

        start.findViewById(R.id.imgShare).performClick();
        // Sharing also goes through a chooser, which wraps the ACTION_SEND intent.
        Intent share = shadowOf(start).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must begin with the app name and end with the store details path; what
        // lies between is not checked.
        assertTrue(text, text.startsWith(start.getString(R.string.app_name))
                && text.endsWith("details?id=com.calrolor.backgroundremover"));
    }

    @Test
    public void helpYesClearsThePreferencesAndOpensTheSampleWhileNoOnlyCloses() {
        StartActivity start = launchAgain();
        start.findViewById(R.id.layHelp).performClick();
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        // No dismisses the help dialog and starts nothing.
        help.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(help.isShowing());
        assertNull(shadowOf(start).getNextStartedActivity());

        start.findViewById(R.id.layHelp).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Yes empties MyPrefs entirely, which removes needForTut along with every other entry.
        assertTrue(app.getSharedPreferences("MyPrefs", 0).getAll().isEmpty());
        assertOpensEditorOn(SAMPLE, shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void termsShowThePrivacyPolicyPage() throws Exception {
        StartActivity start = launchAgain();
        start.findViewById(R.id.tvTC).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        // PrivacyPolicy is built from the started intent so that its WebView's loaded URL can be
        // read back.
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, next).setup().get();
        String url = shadowOf((WebView) policy.findViewById(R.id.webViewTc)).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy_policy.html", url);
        // AssetManager.open throws an IOException for a missing asset, so this confirms that the
        // loaded URL points at a packaged file.
        policy.getAssets().open("privacy_policy.html").close();
    }

    @Test
    public void backAsksBeforeExitingNoStaysAndYesFinishes() {
        StartActivity start = launchAgain();
        start.onBackPressed();
        // The exit prompt is an androidx AlertDialog, so the cast is to that class rather than
        // android.app.AlertDialog.
        androidx.appcompat.app.AlertDialog exit = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Negative leaves the activity running; the positive button below finishes it.
        assertFalse(start.isFinishing());

        start.onBackPressed();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(start.isFinishing());
    }
}
