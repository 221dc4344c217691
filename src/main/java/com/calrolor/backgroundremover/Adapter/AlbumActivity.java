/*
 * Lists the files in the app-named folder on external storage as paths, sorted by modification
 * time with the newest first, and passes them to the grid's adapter. The back button only closes
 * the screen.
 */
package com.calrolor.backgroundremover.Adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.calrolor.backgroundremover.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/* My Creation: the images saved in <external storage>/<app_name>/, newest first */
public class AlbumActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        ArrayList<String> images = new ArrayList<>();
        // listFiles gives null when the folder is missing or can't be read; the list then stays
        // empty, and the toast below appears.
        File[] files = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name)).listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Comparing b before a sorts in descending order: a file modified at 2000
                    // comes ahead of one at 1000.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                images.add(file.getPath());
            }
        }
        // The grid still gets an adapter on an empty list, so it simply shows no cells.
        if (images.isEmpty()) {
            Toast.makeText(this, "No Image Found..", Toast.LENGTH_SHORT).show();
        }
        // A tap on a thumbnail opens the adapter's full-screen dialog.
        ((GridView) findViewById(R.id.gridView)).setAdapter(new AdapterofGallery(this, images));

        findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
