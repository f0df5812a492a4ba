/*
 * The activity reads the pick mode, column count and title-bar colour from the extras
 * PickConfig.Builder sets, and builds a vertical layout with a coloured title bar above a grid.
 * Once read permission is held, either at once or after the permission dialog grants it, it fills
 * the grid with image paths from MediaStore. Each cell loads its file with Glide. A tap in
 * single-pick mode returns a one-element path list with RESULT_OK and closes the activity. The
 * adapter field is shared by the grid, the click listener and loadImages, so it must exist before
 * loadImages runs.
 */
package com.briridex.content.generator.utils.photopickerlib;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the device's images in a grid and returns the chosen file path to the activity that started
 * it. Views are built in code, so it needs no layout resources.
 */
public class PickPhotoActivity extends AppCompatActivity {

    /**
     * This code only lets onRequestPermissionsResult recognise the answer to this activity's own
     * request.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Used when the caller passed no colour string.
     */
    private static final int DEFAULT_TOOLBAR_COLOR = Color.DKGRAY;

    /**
     * Read once in onCreate and checked on each tap; any other value makes taps do nothing.
     */
    private int pickMode;
    /**
     * Starts empty; loadImages replaces its contents, and the click listener reads the tapped path
     * from it.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        pickMode = intent.getIntExtra(PickConfig.EXTRA_PICK_MODE, PickConfig.MODE_SINGLE_PICK);
        // Clamped to at least 1 because the width is divided by it below; 0 or a negative count
        // gives one column instead of a division by zero.
        int spanCount = Math.max(1, intent.getIntExtra(PickConfig.EXTRA_SPAN_COUNT, 3));
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
        // malformed colour from the caller ends onCreate.
        int toolbarColor = parseColor(intent.getStringExtra(PickConfig.EXTRA_TOOLBAR_COLOR));

        // The picker draws its own title bar in the requested colour.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        // 16 dp converted to pixels, e.g. 48 px at a density factor of 3.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        TextView titleBar = new TextView(this);
        titleBar.setText(getTitle());
        titleBar.setTextColor(Color.WHITE);
        titleBar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleBar.setPadding(padding, padding, padding, padding);
        titleBar.setBackgroundColor(toolbarColor);
        root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Integer division: a 1080-pixel-wide screen with 3 columns gives 360-pixel cells, used as
        // each cell's height so cells come out roughly square.
        final int cellSize = getResources().getDisplayMetrics().widthPixels / spanCount;
        // Resource id 0 is passed because getView is overridden and never inflates a layout.
        adapter = new ArrayAdapter<String>(this, 0, new ArrayList<String>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled views were all created below as ImageViews, so the cast holds.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(PickPhotoActivity.this);
                    // Layout params and scale type are set only on new views; recycled ones keep
                    // them.
                    imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                String path = getItem(position);
                imageView.setContentDescription(path);
                // Glide is called on every bind, including on recycled views, so a reused cell
                // shows the image for its new position.
                Glide.with(PickPhotoActivity.this).load(new File(path)).centerCrop().into(imageView);
                return imageView;
            }
        };

        GridView gridView = new GridView(this);
        gridView.setNumColumns(spanCount);
        // Columns stretch to share the full width between them.
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // MODE_SINGLE_PICK is the only mode: the tapped image is the result.
                if (pickMode == PickConfig.MODE_SINGLE_PICK) {
                    ArrayList<String> selection = new ArrayList<>();
                    selection.add(adapter.getItem(position));
                    // The result is the list form PickConfig documents, even though it holds one
                    // path.
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra(PickConfig.EXTRA_STRING_ARRAY_LIST, selection));
                    finish();
                }
            }
        });
        // Height 0 with weight 1 gives the grid all the height left below the title bar.
        root.addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(root);

        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        // This check runs after setContentView, so the adapter already exists when loadImages
        // fills it synchronously.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without the permission the grid stays empty; back returns RESULT_CANCELED.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        }
    }

    // Newest first; only files that exist and can be read are listed.
    private void loadImages() {
        ArrayList<String> paths = new ArrayList<>();
        // Only the DATA column, the file path, is requested; the query may return null, which
        // leaves the list empty.
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no
                // such column.
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataColumn);
                    // Rows with no path, or whose file cannot be read, are skipped, so Glide never
                    // gets a path it cannot open.
                    if (path != null && new File(path).canRead()) {
                        paths.add(path);
                    }
                }
            } finally {
                // The cursor is closed in finally even when reading a row throws.
                cursor.close();
            }
        }
        // Clearing first makes this replace any earlier list rather than append to it; addAll
        // notifies the grid to redraw.
        adapter.clear();
        adapter.addAll(paths);
    }

    // ThreeWayContentActivity's colour is null when it was started without a "color" extra.
    private static int parseColor(String color) {
        return color == null ? DEFAULT_TOOLBAR_COLOR : Color.parseColor(color);
    }
}
