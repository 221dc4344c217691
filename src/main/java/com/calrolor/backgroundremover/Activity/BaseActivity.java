package com.calrolor.backgroundremover.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calrolor.backgroundremover.R;

import java.util.ArrayList;

/* The start screen, the saved photo and the privacy policy share the permission check, rating and sharing */
public class BaseActivity extends Activity {

    private static final int PERMISSION_REQUEST = 100;
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * True when the camera and storage permissions are all granted. Otherwise the missing ones
     * are requested and the caller stops here.
     */
    public boolean permissionRequest() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST);
        return false;
    }

    private String storeLink() {
        return "https://play.google.com/store/apps/details?id=" + getPackageName();
    }

    /* Opens this app's page in the store app, or on the web where no store app takes it */
    public void rateUs() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink())));
        }
    }

    public void shareApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + "\n" + storeLink());
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }
}
