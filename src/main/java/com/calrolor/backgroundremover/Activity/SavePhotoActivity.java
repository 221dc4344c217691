/*
 * Displays a finished image, given by the "path" intent extra, scaled against the screen width,
 * and offers back, home, gallery and share actions. A banner ad is requested at start, and its
 * frame is shown or hidden by the load result. An interstitial is preloaded so it can be shown
 * before the album screen opens. Image decoding is posted onto the main layout so it runs after
 * onCreate returns. The decoded bitmap is kept in a field and recycled in onDestroy.
 */
package com.calrolor.backgroundremover.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.calrolor.backgroundremover.Adapter.AlbumActivity;
import com.calrolor.backgroundremover.R;
import com.calrolor.backgroundremover.Utils.ExifUtils;
import com.calrolor.backgroundremover.Utils.ImageUtils;

import java.io.IOException;

public class SavePhotoActivity extends BaseActivity {

    ImageView imgMainPhoto, btnHome, imgGallery, btnShare;
    TextView headertext;
    String imagePath;
    /**
     * Set from the "showTbg" extra; when true, drawable tbg1 is tiled behind the image at the
     * decoded bitmap's size.
     */
    private boolean isPNG = false;
    private boolean isSaved = false;
    /**
     * Decoded copy shown in imgMainPhoto; it stays null if decoding throws, and it is recycled and
     * cleared in onDestroy.
     */
    Bitmap imageBit;
    RelativeLayout layMain;
    LinearLayout bnr_back;
    private InterstitialAd mInterstitialAd;
    AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saveimage);

        bnr_back = findViewById(R.id.bnr_back);
        loadBanner();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.Admob_Inter));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        imgMainPhoto = findViewById(R.id.imgMainPhoto);
        btnHome = findViewById(R.id.btnHome);
        imgGallery = findViewById(R.id.imgGallery);
        btnShare = findViewById(R.id.btnShare);
        headertext = findViewById(R.id.tvHeader);


        Intent intent = getIntent();
        imagePath = intent.getStringExtra("path");
        isPNG = intent.getBooleanExtra("showTbg", false);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen width in pixels, passed to the resampler; it is final so the Runnable below can
        // capture it.
        final int screenWidth = dm.widthPixels;

        layMain = findViewById(R.id.layMain);
        // Posting defers decoding until the message queue runs this Runnable, after onCreate has
        // finished.
        layMain.post(new Runnable() {
            @Override
            public void run() {
                try {
                    imageBit = ImageUtils.getResampleImageBitmap(Uri.parse(imagePath),
                            SavePhotoActivity.this, screenWidth);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If decoding threw or returned null, the ImageView loads the URI itself, and any
                // exception from that is only printed.
                if (imageBit != null) {
                    imgMainPhoto.setImageBitmap(imageBit);

                    if (isPNG) {
                        ImageView imgTbg = findViewById(R.id.imgTbg);
                        // The tile bitmap is built at the decoded image's width and height so the
                        // two line up.
                        imgTbg.setImageBitmap(ImageUtils.getTiledBitmap(SavePhotoActivity.this, R.drawable.tbg1,
                                imageBit.getWidth(), imageBit.getHeight()));
                    }

                } else {
                    try {
                        imgMainPhoto.setImageURI(Uri.parse(imagePath));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        });

        findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), StartActivity.class);
                // NEW_TASK with CLEAR_TOP brings the start screen forward and closes activities
                // above it if it is already in the task; this screen then finishes.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

        imgGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A loaded interstitial is shown and the album opens from onAdClosed; otherwise
                // the album opens at once.
                if(mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }else {
                    startActivity(new Intent(getApplicationContext(), AlbumActivity.class));
                    finish();
                }
                // Only onAdClosed acts; the other callbacks are left empty.
                mInterstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdClosed() {
                        startActivity(new Intent(getApplicationContext(), AlbumActivity.class));
                        finish();
                    }
                    @Override
                    public void onAdFailedToLoad(int i) {

                    }

                    @Override
                    public void onAdLeftApplication() {

                    }

                    @Override
                    public void onAdOpened() {

                    }

                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdClicked() {

                    }


                });

            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing uses the same path string the screen was opened with.
                ExifUtils.shareFile(imagePath, SavePhotoActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen, the same as the header back button.
        finish();
    }
    private void loadBanner() {
        adView = new AdView(SavePhotoActivity.this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(getString(R.string.Admob_Banner));
        ((LinearLayout)findViewById(R.id.banner_container)).addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // bnr_back is hidden when the banner request fails and shown when it loads.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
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
    public void onDestroy() {
        // The AdView is destroyed and the bitmap recycled before the superclass call; imageBit is
        // then nulled so the recycled bitmap is not referenced again.
        if (adView != null) {
            adView.destroy();
        }
        if(imageBit!=null) {
            imageBit.recycle();
            imageBit=null;
        }
        super.onDestroy();
    }
}
