// Stand-in for the image picker library's AlbumSelectActivity: a grid of the image files under the
// public Pictures and DCIM folders; returns the chosen files as "images" (ArrayList<Image>).
package com.evlera.multipleimageselect.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.evlera.multipleimageselect.models.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The picker library lists albums first and reads pictures through the Android media store; this
 * stub instead shows one flat grid, built by walking the folders on disk.
 */
public class AlbumSelectActivity extends AppCompatActivity {
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private int limit;
    private int minLimit;
    private Button done;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limit = Math.max(1, getIntent().getIntExtra("limit", Integer.MAX_VALUE));
        minLimit = Math.max(1, getIntent().getIntExtra("minLimit", 1));
        final int cell = getResources().getDisplayMetrics().widthPixels / 3;
        final int pad = Math.round(4 * getResources().getDisplayMetrics().density);

        done = new Button(this);
        done.setOnClickListener(v -> returnSelection());
        TextView empty = new TextView(this);
        empty.setText("No images found");
        empty.setPadding(pad * 4, pad * 4, pad * 4, pad * 4);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public Object getItem(int i) {
                return paths.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                ImageView iv = (ImageView) convertView;
                if (iv == null) {
                    iv = new ImageView(AlbumSelectActivity.this);
                    iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cell));
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv.setPadding(pad, pad, pad, pad);
                }
                // A selected picture gets a coloured frame.
                iv.setBackgroundColor(selected.contains(paths.get(i)) ? Color.rgb(33, 150, 243) : Color.TRANSPARENT);
                Glide.with(AlbumSelectActivity.this).load(new File(paths.get(i))).override(cell).into(iv);
                return iv;
            }
        };
        grid.setAdapter(adapter);
        grid.setEmptyView(empty);
        grid.setOnItemClickListener((parent, view, i, id) -> toggle(paths.get(i)));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(empty);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        loadImages();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    private void loadImages() {
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        paths.clear();
        for (File f : files) paths.add(f.getAbsolutePath());
        selected.retainAll(paths);
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private static void collect(File dir, List<File> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            if (name.startsWith(".")) continue;
            if (f.isDirectory()) {
                collect(f, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".bmp")) {
                out.add(f);
            }
        }
    }

    private void toggle(String path) {
        if (!selected.remove(path)) {
            if (limit == 1) {
                selected.clear();
            } else if (selected.size() >= limit) {
                Toast.makeText(this, "You can select up to " + limit + " images", Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        done.setEnabled(selected.size() >= minLimit);
        done.setText("Done (" + selected.size() + (limit == Integer.MAX_VALUE ? "" : "/" + limit) + ")");
    }

    private void returnSelection() {
        ArrayList<Image> images = new ArrayList<>();
        for (String p : selected) images.add(new Image(p));
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) loadImages();
    }
}
