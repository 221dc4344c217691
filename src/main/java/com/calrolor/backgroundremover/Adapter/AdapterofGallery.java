/*
 * Adapter over a list of image file paths: each row loads its path into a thumbnail with Glide.
 * Tapping a thumbnail stores its position in selectedPos and opens a full-screen dialog, and every
 * dialog action reads selectedPos. The dialog shows the image and can share it, set it as
 * wallpaper, or delete it. Deleting removes the file, drops the entry from the list, sends a
 * media-scan broadcast, and refreshes the views.
 */
package com.calrolor.backgroundremover.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calrolor.backgroundremover.R;
import com.calrolor.backgroundremover.Utils.ExifUtils;
import com.calrolor.backgroundremover.Utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AdapterofGallery extends BaseAdapter {
    View vi;
    MediaMetadataRetriever metaRetriever;
    private int imageSize;
    /**
     * Position of the last tapped thumbnail; the share, wallpaper and delete buttons in the dialog
     * all act on this entry.
     */
    private int selectedPos = 0;
    private Activity activity;
    SparseBooleanArray mSparseBooleanArray;
    private static LayoutInflater inflater = null;
    ArrayList<String> imagegallary = new ArrayList<>();

    public AdapterofGallery(Activity activity, ArrayList<String> arrayList) {
        this.activity = activity;
        // The caller's list is kept by reference, so removals made here also change the caller's
        // list.
        this.imagegallary = arrayList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSparseBooleanArray = new SparseBooleanArray(imagegallary.size());
    }

    private void openDialogFullScreen() {

        // Translucent, title-less and flagged fullscreen, then sized to the display's pixel
        // metrics.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        double h = (displaymetrics.heightPixels);
        double w = (displaymetrics.widthPixels);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.layout_fullscreen_image);
        // The factor of 1 keeps the full size; for example, a 1080 x 2340 display gives a 1080 x
        // 2340 window.
        dialog.getWindow().setLayout((int) (w * 1), (int) (h * 1));
        dialog.setCanceledOnTouchOutside(true);

        ImageView imgDelete = dialog.findViewById(R.id.imgDelete);
        ImageView imgShare = dialog.findViewById(R.id.imgShare);
        ImageView imgSetAs = dialog.findViewById(R.id.imgSetAs);
        ImageView imgDisplay = dialog.findViewById(R.id.imgDisplay);
        imgDisplay.setImageURI(Uri.parse(imagegallary.get(selectedPos)));

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExifUtils.shareFile(imagegallary.get(selectedPos), activity);
                dialog.dismiss();
            }
        });
        imgSetAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWallpaper(imagegallary.get(selectedPos));
                dialog.dismiss();
            }
        });

        imgDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                File file = new File(imagegallary.get(selectedPos));
                // A file that no longer exists counts as deleted and its entry is still removed;
                // only a failed delete of an existing file stops here, with a toast and the list
                // unchanged.
                if (file.exists() && !file.delete()) {
                    Toast.makeText(activity, "Can't delete image.", Toast.LENGTH_SHORT).show();
                    return;
                }

                imagegallary.remove(selectedPos);
                // Asks the media scanner to rescan the deleted path so the media store drops it.
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                notifyDataSetChanged();
                if(imagegallary.size() == 0){
                    Toast.makeText(activity,"No Image Found..",Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public int getCount() {
        return imagegallary.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the path.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (null == convertView) {
            LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.item_gallary, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is reassigned on every bind so a recycled view opens the image for its
        // current position.
        viewHolder.imgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPos = position;
                openDialogFullScreen();
            }
        });
        // Glide loads the path asynchronously into the (possibly recycled) ImageView.
        Glide.with(activity).load(imagegallary.get(position)).into(viewHolder.imgIcon);
        System.gc();
        return convertView;
    }

    private class ViewHolder {
        ImageView imgIcon;
        FrameLayout frm;

        public ViewHolder(View inflate) {
            frm = inflate.findViewById(R.id.frm);
            imgIcon = inflate.findViewById(R.id.imgIcon);
        }
    }

    private void setWallpaper(String imagepath){

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = (displaymetrics.heightPixels );
        int width = (displaymetrics.widthPixels );
        try {
            // Decoded sampled down to the screen's longer side, so a 4000 x 3000 photo doesn't
            // take about 48 MB.
            Bitmap bitmap = ImageUtils.getResampleImageBitmap(Uri.parse(imagepath), activity, Math.max(width, height));
            // A null bitmap is turned into an IOException so it goes through the same catch as
            // other decode errors: logged, with no "Wallpaper Set" toast.
            if (bitmap == null) {
                throw new IOException("Can't decode " + imagepath);
            }
            wallpaperManager.setBitmap(bitmap);
            // Suggests half the screen size; for example, 1080 x 2340 becomes 540 x 1170.
            wallpaperManager.suggestDesiredDimensions(width/2, height/2);
            Toast.makeText(activity, "Wallpaper Set", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
