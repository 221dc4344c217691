package com.calrolor.backgroundremover.Utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class ExifUtils {

    /**
     * Offers the image file to other apps through the app's FileProvider, with read permission
     * granted to the one the user picks.
     */
    public static void shareFile(String path, Activity activity) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(share, "Share Image"));
    }
}
