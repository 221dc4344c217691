/*
 * Home screen that sends the user into the background editor with an image. The image can be a
 * camera photo, a gallery pick, or a bundled sample opened from the startup tutorial or the help
 * dialog. The image location is kept in the static selectedImageUri and passed as intent data to
 * ChangeBackgroundActivty. The camera handler fills it before capture, and onActivityResult fills
 * it for gallery picks. Before the editor or the album opens, the preloaded interstitial is shown
 * if it is ready and its close callback starts that screen; otherwise the screen opens at once. A
 * banner ad is added, and its backing layout is shown or hidden depending on whether the ad loads.
 */
package com.calrolor.backgroundremover.Activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.calrolor.backgroundremover.Adapter.AlbumActivity;
import com.calrolor.backgroundremover.R;

import java.io.File;
import java.io.IOException;

/* StartActivity extends BaseActivity*/
public class StartActivity extends BaseActivity {

    LinearLayout bnr_back;
    Class destinationActivity = null;
    /**
     * Static, so other classes can reach the chosen image. The camera branch of onActivityResult
     * reads nothing from the returned intent, so the camera click handler must set this before
     * launching the capture.
     */
    public static Uri selectedImageUri;
    /**
     * Request codes that onActivityResult compares against to tell the camera flow from the
     * gallery flow.
     */
    private static final int SELECT_PICTURE_FROM_CAMERA = 906;
    private static final int SELECT_PICTURE_FROM_GALLERY = 907;
    /**
     * Mirrors the stored "needForTut" flag; the default of true means the tutorial dialog appears
     * whenever the key is absent.
     */
    private boolean isTutOpen = true;
    /**
     * One interstitial, loaded once in onCreate and reused both before opening the album and
     * before opening the editor.
     */
    private InterstitialAd mInterstitialAd;

    SharedPreferences sharedpreferences;
    /**
     * Preference file name; dialogYesClick clears every key in it, which resets needForTut.
     */
    private static final String MyPREFERENCES = "MyPrefs";
    AdView adView;
    /**
     * Capture target for the camera; onDestroy deletes it if it exists.
     */
    private File file = null;

    /*OnCreate Method callback */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);


        bnr_back = findViewById(R.id.bnr_back);
        // Must run after bnr_back is found, because the banner listener toggles that view's
        // visibility.
        loadBanner();

        /*Interstitial ads object*/
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.Admob_Inter));
        // Loaded at startup so it has time to become ready before the user picks an image.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        findViewById(R.id.layHelp).setOnClickListener(new DialogHelp());

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // A missing key yields true, so the tutorial shows until something stores false under this
        // key.
        isTutOpen = sharedpreferences.getBoolean("needForTut", true);

        /*Dialog Shown on App Starup*/
        if (isTutOpen) {
            // Not cancelable, so the OK button is the only way out, and it opens the editor with
            // the sample image.
            AlertDialog dialog = new AlertDialog.Builder(StartActivity.this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
                    android.R.style.Theme_DeviceDefault_Dialog : android.R.style.Theme_Dialog)
                    .setTitle(getResources().getString(R.string.tut_title))
                    .setMessage(getResources().getString(R.string.tut_msg))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok), new dialogOkClick())
                    .create();
            // Set on the built dialog's window before show() so the custom animation applies when
            // it appears.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
            dialog.show();
        }


        /*Holder for Terms & Condition*/
        findViewById(R.id.tvTC).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                 /*On terms & condition an activity start*/
                startActivity(new Intent(StartActivity.this, PrivacyPolicy.class));
            }
        });

        /* On Camera Click open Camera   */
        findViewById(R.id.layCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionRequest()) {
                    Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Fixed name in the external storage root, so each capture overwrites the
                    // previous temp.jpg; createNewFile simply returns false if the file already
                    // exists.
                    file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (file != null) {
                        selectedImageUri = Uri.fromFile(file);
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            intent1.putExtra(MediaStore.EXTRA_OUTPUT,
                                    selectedImageUri);
                        } else {
                            intent1.putExtra(MediaStore.EXTRA_OUTPUT,
                                    FileProvider.getUriForFile(getApplicationContext(),
                                            getApplicationContext().getPackageName() + ".provider", file));

                        }
                        startActivityForResult(intent1, SELECT_PICTURE_FROM_CAMERA);
                    }
                }
            }
        });

        /* On Gallery Click open Gallery   */
        findViewById(R.id.layGallery).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (permissionRequest()) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_PICK);
                    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_picture)), SELECT_PICTURE_FROM_GALLERY);
                }
            }
        });

        /*On MyCreation Click a Activity open*/
        findViewById(R.id.layMyCreation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionRequest()) {
                    destinationActivity = AlbumActivity.class;
                    // When the ad is ready it is shown and the album opens from onAdClosed;
                    // otherwise the album opens immediately.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        startActivity(new Intent(StartActivity.this, AlbumActivity.class));
                    }
                    // Only onAdClosed does anything: it opens the album once the user dismisses
                    // the ad.
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                        }

                        @Override
                        public void onAdOpened() {
                        }

                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdLeftApplication() {
                        }

                        @Override
                        public void onAdClosed() {
                            startActivity(new Intent(StartActivity.this, AlbumActivity.class));
                        }
                    });
                }
            }
        });

        /*On RateUs Click rate the app*/
        findViewById(R.id.layRateUs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateUs();
            }
        });

        /*Share the Application*/
        findViewById(R.id.imgShare).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareApp();

            }
        });

        // Permissions are also requested once at startup, apart from the per-button checks.
        permissionRequest();
    } // ends of onCreate Method

    /**
     * Only the editor receives selectedImageUri as intent data; for example,
     * gotoNext(AlbumActivity.class) starts the album with no data.
     */
    public void gotoNext(Class className) {
        if (className == ChangeBackgroundActivty.class) {
            Intent intent = new Intent(this, ChangeBackgroundActivty.class);
            intent.setData(selectedImageUri);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, className));
        }
    }

    /*Add the banner ad*/
    private void loadBanner() {
        adView = new AdView(this);
        adView.setAdSize(AdSize.LARGE_BANNER);
        adView.setAdUnitId(getString(R.string.Admob_Banner));
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Hides bnr_back when the banner fails and shows it when an ad arrives, so the backing
        // layout is visible only behind a loaded banner.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                bnr_back.setVisibility(View.GONE);
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bnr_back.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);
        // Cancelled or failed results fall through untouched, leaving selectedImageUri as it was.
        if (result == RESULT_OK) {
            if (requestCode == SELECT_PICTURE_FROM_GALLERY) {
                // A gallery pick replaces the stored URI with the content URI the picker returned.
                selectedImageUri = data.getData();
                destinationActivity = ChangeBackgroundActivty.class;
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Intent intent = new Intent(this, ChangeBackgroundActivty.class);
                    intent.setData(selectedImageUri);
                    startActivity(intent);
                }

                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(StartActivity.this, ChangeBackgroundActivty.class);
                        intent.setData(selectedImageUri);
                        startActivity(intent);
                    }
                });

            }

            if (requestCode == SELECT_PICTURE_FROM_CAMERA) {
                destinationActivity = ChangeBackgroundActivty.class;
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Intent intent = new Intent(this, ChangeBackgroundActivty.class);
                    intent.setData(selectedImageUri);
                    startActivity(intent);
                }

                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(StartActivity.this, ChangeBackgroundActivty.class);
                        intent.setData(selectedImageUri);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back press asks for confirmation instead of finishing right away.
        showExitDialog();
    }


    /**
     * OK on the startup tutorial opens the editor on the bundled sample image.
     */
    class dialogOkClick implements DialogInterface.OnClickListener {
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onClick(DialogInterface dialog, int which) {
            selectedImageUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.drawable.tutorial_sample);
            destinationActivity = ChangeBackgroundActivty.class;
            Intent intent = new Intent(StartActivity.this, ChangeBackgroundActivty.class);
            intent.setData(selectedImageUri);
            startActivity(intent);
        }
    }


    class DialogHelp implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            AlertDialog dialog = new AlertDialog.Builder(StartActivity.this,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? android.R.style.Theme_DeviceDefault_Dialog
                            : android.R.style.Theme_Dialog)
                    .setTitle(getResources().getString(R.string.help))
                    .setIcon(R.drawable.icon)
                    .setMessage(getResources().getString(R.string.msg_help))
                    .setPositiveButton(getResources().getString(R.string.yes),
                            new dialogYesClick())
                    .setNegativeButton(getResources().getString(R.string.no), null)

                    .create();
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
            dialog.show();
        }
        /**
         * Yes in the help dialog replays the tutorial and opens the editor with the sample image.
         */
        class dialogYesClick implements DialogInterface.OnClickListener {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // Clearing all keys drops needForTut, so it falls back to true and the tutorial
                // dialog shows again on the next onCreate; commit writes synchronously before the
                // editor starts.
                editor.clear();
                editor.commit();

                selectedImageUri = Uri.parse("android.resource://" + getPackageName()
                        + "/" + R.drawable.tutorial_sample);

                destinationActivity = ChangeBackgroundActivty.class;

                Intent intent = new Intent(StartActivity.this, ChangeBackgroundActivty.class);
                intent.setData(selectedImageUri);
                startActivity(intent);
            }
        }
    }

    /**
     * Yes finishes this activity; No only dismisses the dialog.
     */
    void showExitDialog() {
        new androidx.appcompat.app.AlertDialog.Builder(StartActivity.this).
                setTitle(getString(R.string.app_name)).
                setMessage("Are you sure you want to exit from app?").
                setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();

                            }
                        }).
                setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        }).show();
    }

    /* Deletes the temporary camera file*/
    @Override
    public void onDestroy() {
        // Removes the captured temp.jpg when the activity is destroyed.
        if (file != null && file.exists()) {
            file.delete();
        }
        super.onDestroy();
    }

}
