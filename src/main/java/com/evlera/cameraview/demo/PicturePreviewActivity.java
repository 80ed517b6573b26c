/*
 * Shows a captured or stored photo with an adjustable four-corner outline over it, and produces a
 * perspective-cropped bitmap through native image code. onCreate reads the intent and runs one of
 * three loaders: camera bytes, gallery bytes, or a hidden source file for a re-crop. Each loader
 * decodes the picture, rotates it by the orientation CameraUtils reports, scales it into the
 * static mBitmap and calls performImageProcessing to detect corners and place PolygonView. Done,
 * or the end of processing in ID-card mode, starts ScanAsyncTask, whose UI-thread step writes the
 * crop into CameraActivity.bitmapsList and then returns a result, opens EffectsActivity or saves
 * over imgPathG. The camera and gallery paths read from CameraActivity.bytesSourceList, so that
 * list must hold an entry at the chosen index before this screen starts.
 */
package com.evlera.cameraview.demo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.evlera.cameraview.CameraUtils;
import com.evlera.cameraview.models.BitmapModel;
import com.evlera.cameraview.utils.Arraylist;
import com.evlera.cameraview.utils.BitmapUtil;
import com.evlera.cameraview.utils.MyData;
import com.evlera.cameraview.widget.PolygonView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.notifications.firebase.utils.TinyDB;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicturePreviewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Scaled bitmap shown in imageView. ScanAsyncTask crops from it and the outline toggle uses
     * its size, so a loader must have set it before either runs.
     */
    public static Bitmap mBitmap;
    /**
     * Latest cropped result, assigned in ScanAsyncTask's background pass and again in
     * onPostExecute.
     */
    public static Bitmap temp;
    FrameLayout topFrame;
    private AppCompatImageView overlayImageView;
    RelativeLayout bottom_rl;
    private RelativeLayout progressbarlay;
    PolygonView mPolygonOutline;
    AppCompatImageView imageView;
    FrameLayout frameSource;
    AppCompatImageView togglePolyBtn;
    /**
     * True while the outline is expanded to the whole bitmap; each tap on the togglePoly button
     * flips it.
     */
    boolean togglePoly = false;
    /**
     * Orientation in degrees from CameraUtils.getOrientation; only 90, 180 and 270 cause a
     * rotation in the loaders.
     */
    int orientation;
    int ivWidth, ivHeight;
    /**
     * Index into CameraActivity's shared lists for the picture being edited; it is 0 when the
     * intent has no FLAG_POSITION.
     */
    int position = 0;
    /**
     * Half the display height in pixels, recomputed by each loader before decoding; a 2400 px tall
     * screen gives 1200.
     */
    public static int REQUIRED_SIZE;
    /**
     * Size of frameSource as recorded by the one-shot layout listener in onCreate.
     */
    public static int frameWidth, frameHeight;
    public static int FILTER = 0;
    Context context;
    private String imgPathG;
    private String subFolderPath;
    public static boolean FLAG_POLY;
    /**
     * Last detected or user-adjusted corners, kept so the outline toggle can bring them back after
     * showing the full-bitmap outline.
     */
    Map<Integer, PointF> pointFs;
    /**
     * Points read from PolygonView just before a crop starts.
     */
    Map<Integer, PointF> initialPoints;
    private RecyclerView filterRecyclerView;
    private ArrayList<Arraylist> filtersList;
    /**
     * True while AsyncTaskSaveImage is writing, so the system back key does nothing until the save
     * ends.
     */
    private boolean disableBackPress = false;

    private String flagStatus;
    /**
     * Only the value "allow" is checked; with a single picture it sends the crop on to
     * EffectsActivity.
     */
    String FLAG_ALLOW = null;

    private String activityStatus;
    /**
     * Index, as text, of the ID-card picture in CameraActivity's lists. It is read only when
     * ACTIVITY_STATUS is id_card_activity and is parsed with Integer.parseInt wherever it is used.
     */
    private String idCardCount;

    // load native library
    static {
        // Both libraries load when the class is initialised, before any native method below can
        // run; a missing library makes class loading fail with UnsatisfiedLinkError.
        System.loadLibrary("opencv_java3");
        System.loadLibrary("ImageProcessing");
    }

    public static void setImage(@Nullable byte[] b) {
        if (b != null) {
            new WeakReference<>(b);
        }
    }

    /**
     * Reads the intent extras, binds the views, then runs exactly one loader chosen by
     * FLAG_STATUS.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_crop);
        context = PicturePreviewActivity.this;
        if (getIntent() != null) {
            if (getIntent().getStringExtra("FLAG_ALLOW") != null) {
                FLAG_ALLOW = getIntent().getStringExtra("FLAG_ALLOW");
            }
            position = getIntent().getIntExtra("FLAG_POSITION", 0);
            flagStatus = getIntent().getStringExtra("FLAG_STATUS");
            activityStatus = getIntent().getStringExtra("ACTIVITY_STATUS");
            imgPathG = getIntent().getStringExtra("imgPathG");
            getIntent().getStringExtra("srcPathG");
            subFolderPath = getIntent().getStringExtra("subFolderPath");

            // In id_card_activity mode, idCardCount takes the place of position when picking the
            // picture.
            if (activityStatus != null && (!activityStatus.isEmpty()) && activityStatus.equals("id_card_activity")){
                idCardCount = getIntent().getStringExtra("idCardCount");
            }
        }

            topFrame = findViewById(R.id.topFrame);
            overlayImageView = findViewById(R.id.overlayImageView);
            bottom_rl = findViewById(R.id.bottom_rl);
            progressbarlay = findViewById(R.id.progressbarlay);
            togglePolyBtn = findViewById(R.id.togglePoly);
            imageView = findViewById(R.id.image);
            mPolygonOutline = findViewById(R.id.polygon_outline);
            frameSource = findViewById(R.id.frame_source);

            final View backImageView = findViewById(R.id.back);
            backImageView.setOnClickListener(this::onClick);

            final View cropImageView = findViewById(R.id.togglePoly);
            cropImageView.setOnClickListener(this::onClick);
            final View togglePoly = findViewById(R.id.togglePoly);
            togglePoly.setOnClickListener(this::onClick);
            final View done = findViewById(R.id.done);
            done.setOnClickListener(this::onClick);

            filterRecyclerView = findViewById(R.id.horizontalRecycleview);

            // ID-card mode hides the editing controls and shows a progress overlay with the
            // current picture from bitmapsList, since performImageProcessing starts the crop
            // without waiting for Done in this mode. Glide's disk cache is off for this load. A
            // bad index or non-numeric idCardCount only prints the stack trace.
            if (activityStatus != null && (!activityStatus.isEmpty()) && activityStatus.equals("id_card_activity")) {
                bottom_rl.setVisibility(View.INVISIBLE);
                topFrame.setVisibility(View.INVISIBLE);
                progressbarlay.setVisibility(View.VISIBLE);
                overlayImageView.setVisibility(View.VISIBLE);
                try {
                    Log.e("DiskIdCount", "" + idCardCount);
                    Glide.with(context).load(CameraActivity.bitmapsList.get(Integer.parseInt(idCardCount)).getImage()).diskCacheStrategy(DiskCacheStrategy.NONE).into(overlayImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Pairs each filter name with its drawable by index, so nameArray must be at least as
            // long as drawableArray.
            filtersList = new ArrayList<>();
            for (int i = 0; i < MyData.drawableArray.length; i++) {
                filtersList.add(new Arraylist(MyData.nameArray[i], MyData.drawableArray[i]));
            }
            // Records frameSource's size after the first layout pass, then unregisters itself so
            // later layouts leave frameWidth and frameHeight alone.
            ViewTreeObserver vto = frameSource.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    frameWidth = frameSource.getWidth();
                    frameHeight = frameSource.getHeight();
                    frameSource.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

            getIntent().getStringExtra("FLAG");
            // Any value other than camera or gallery, RECROP included, loads from disk through
            // recrop.
            if (flagStatus.equals("camera")) {
                fromCamera();
            } else if (flagStatus.equals("gallery")) {
                fromGallery();
            } else {
                recrop();
            }

    }

    /**
     * Detects the corners, draws them on PolygonView and sizes the view to the bitmap plus
     * scanPadding on every side, centred in the frame. With 16 px padding, a 600x800 bitmap gives
     * a 632x832 view. In ID-card mode the crop starts at once with the points the view now holds.
     * Any exception, native detection included, is logged and the rest of the method is skipped.
     */
    public void performImageProcessing(Bitmap bitmap) {
        try {
            pointFs = getEdgePoints(bitmap);
            mPolygonOutline.setPoints(pointFs);
            mPolygonOutline.setVisibility(View.VISIBLE);
            int padding = (int) getResources().getDimension(R.dimen.scanPadding);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bitmap.getWidth() + 2 * padding, bitmap.getHeight() + 2 * padding);
            layoutParams.gravity = Gravity.CENTER;
            mPolygonOutline.setLayoutParams(layoutParams);
            if (activityStatus != null && (!activityStatus.isEmpty()) && activityStatus.equals("id_card_activity")){
                initialPoints = mPolygonOutline.getPoints();
                if (isScanPointsValid(initialPoints)) {
                    try {
                        new ScanAsyncTask(initialPoints).execute();
                    } catch (Exception e) {
                        Log.e("PicturePreviewActivity", e.getMessage());
                    }
                }
            }
            Log.e("Polywidth", mPolygonOutline.getWidth() + "");
            Log.e("Polyheight", mPolygonOutline.getHeight() + "");
        } catch (Exception e) {
            Log.e("PicturePreviewActivity", e.getMessage());
        }
    }

    /**
     * Runs native detection, then orders the corners, falling back to the whole bitmap when
     * PolygonView rejects the shape.
     */
    private Map<Integer, PointF> getEdgePoints(Bitmap bitmap) {
        List<PointF> pointFS = getContourEdgePoints(bitmap);
        return orderedValidEdgePoints(bitmap, pointFS);
    }

    /**
     * getPoints must return at least eight floats: the four x values come first, then the four y
     * values, so slots i and i+4 form corner i. The corners are passed on unordered.
     */
    private List<PointF> getContourEdgePoints(Bitmap bitmap) {

        float[] points = getPoints(bitmap);
        float x1 = points[0];
        float x2 = points[1];
        float x3 = points[2];
        float x4 = points[3];

        float y1 = points[4];
        float y2 = points[5];
        float y3 = points[6];
        float y4 = points[7];

        List<PointF> pointFS = new ArrayList<>();
        pointFS.add(new PointF(x1, y1));
        pointFS.add(new PointF(x2, y2));
        pointFS.add(new PointF(x3, y3));
        pointFS.add(new PointF(x4, y4));
        return pointFS;
    }

    /**
     * getOrderedPoints assigns the detected corners to keys 0 to 3. If isValidShape rejects that
     * result, the bitmap's own corners are used.
     */
    private Map<Integer, PointF> orderedValidEdgePoints(Bitmap bitmap, List<PointF> pointFS) {
        Map<Integer, PointF> orderedPoints = mPolygonOutline.getOrderedPoints(pointFS);
        if (!mPolygonOutline.isValidShape(orderedPoints)) {
            orderedPoints = getOutlinePoints(bitmap);
        }
        return orderedPoints;
    }

    /**
     * Full-bitmap outline keyed 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, the key
     * order ScanAsyncTask and getScannedBitmap read. A 600x800 bitmap gives (0,0), (600,0),
     * (0,800), (600,800).
     */
    private Map<Integer, PointF> getOutlinePoints(Bitmap bitmap) {
        Map<Integer, PointF> outlinePoints = new HashMap<>();
        outlinePoints.put(0, new PointF(0, 0));
        outlinePoints.put(1, new PointF(bitmap.getWidth(), 0));
        outlinePoints.put(2, new PointF(0, bitmap.getHeight()));
        outlinePoints.put(3, new PointF(bitmap.getWidth(), bitmap.getHeight()));
        return outlinePoints;
    }

    /**
     * Only the number of points is checked, not where they lie.
     */
    private boolean isScanPointsValid(Map<Integer, PointF> points) {
        return points.size() == 4;
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline; at 480 dpi the factor is 3, so 100 dp gives
     * 300 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    @Override
    public void onBackPressed() {
        // With exactly one source picture and one bitmap, leaving would drop the only capture, so
        // the user confirms first. Otherwise the key finishes the activity unless a save is in
        // progress.
        if (CameraActivity.bytesSourceList != null && CameraActivity.bitmapsList != null && CameraActivity.bytesSourceList.size() == 1 && CameraActivity.bitmapsList.size() == 1) {
            showBackDialog();
        } else {
            if (!disableBackPress) {
                finish();
            }
        }
    }

    /**
     * Confirming clears both shared lists in CameraActivity before finishing; the negative button
     * only dismisses the dialog.
     */
    private void showBackDialog() {
        AlertDialog.Builder alertDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        } else {
            alertDialog = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        }
        alertDialog.setTitle(context.getResources().getString(R.string.go_back)).setMessage(context.getResources().getString(R.string.sure_go_back_without_saving))
                .setPositiveButton(context.getResources().getString(R.string.back), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (CameraActivity.bytesSourceList != null) {
                            CameraActivity.bytesSourceList.clear();
                        }
                        if (CameraActivity.bitmapsList != null) {
                            CameraActivity.bitmapsList.clear();
                        }
                        finish();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
        // The dialog's buttons are reached only after show(), so their colours are set after that
        // call.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(getResources().getColor(R.color.selectedcolor));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(getResources().getColor(R.color.selectedcolor));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.done) {
            // The crop uses whatever points are on the outline at this moment, the full-bitmap
            // corners included when the toggle is on.
            initialPoints = mPolygonOutline.getPoints();
            if (isScanPointsValid(initialPoints)) {
                // Disabled so a second tap cannot start a second crop; onResume enables it again.
                view.setEnabled(false);
                try {
                    new ScanAsyncTask(initialPoints).execute();
                } catch (Exception e) {
                    Log.e("PicturePreviewActivity", e.getMessage());
                }
            }
        } else if (view.getId() == R.id.back) {

            // The same single-picture confirmation rule as onBackPressed.
            if (CameraActivity.bytesSourceList != null && CameraActivity.bitmapsList != null && CameraActivity.bytesSourceList.size() == 1 && CameraActivity.bitmapsList.size() == 1) {
                showBackDialog();
            } else {
                finish();
            }
        } else if (view.getId() == R.id.togglePoly) {
            // Stores the current shape before toggling, unless it equals the full-bitmap outline.
            // Toggling back then restores the adjusted corners, not the full frame.
            try {
                if (!compareMap(mPolygonOutline.getPoints(), getOutlinePoints(mBitmap))) {
                    pointFs = mPolygonOutline.getPoints();
                }
            } catch (Exception e) {
                Log.e("PicturePreviewActivity", e.getMessage());
            }
            // Flips the state and the icon; the filled icon means the outline covers the whole
            // bitmap.
            if (!togglePoly) {
                Log.e("TogglePoly:", "Changing to big poly after storing points");
                togglePolyBtn.setImageResource(R.drawable.ic_fullscreen_filled);
                togglePoly = true;
            } else {
                Log.e("TogglePoly:", "Changing to small poly after storing points");
                togglePolyBtn.setImageResource(R.drawable.ic_fullscreen);
                togglePoly = false;
            }
            // Expanded shows the bitmap's corners. Collapsed restores pointFs and does nothing if
            // no points have been stored yet.
            if (togglePoly) {
                Log.e("TogglePoly:", "Changed to big poly after storing points");
                togglePolyBtn.setImageResource(R.drawable.ic_fullscreen_filled);
                try {
                    togglePolygonView(getOutlinePoints(mBitmap));
                } catch (Exception e) {
                    Log.e("PicturePreviewActivity", e.getMessage());
                }
            } else {
                if (pointFs != null)
                    togglePolygonView(pointFs);
            }
        }
    }

    /**
     * Enables Done again, which onClick disables while a crop runs, for example when the user
     * comes back from EffectsActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final View done = findViewById(R.id.done);
        done.setEnabled(true);
    }

    /**
     * Returns false if either map is null or if a point differs in x or y between the maps, with
     * keys looked up in both directions. Floats are compared exactly, so (10.0, 5.0) and (10.0,
     * 5.0001) count as different.
     */
    public boolean compareMap(Map<Integer, PointF> map1, Map<Integer, PointF> map2) {
        if (map1 == null || map2 == null)
            return false;
        try {
            for (Integer iterator : map1.keySet()) {
                PointF point1 = map1.get(iterator);
                PointF point2 = map2.get(iterator);
                if (point1.x != point2.x || point1.y != point2.y)
                    return false;
            }
        } catch (Exception e) {
            Log.e("PicturePreviewActivity", e.getMessage());
        }

        try {
            for (Integer iterator : map2.keySet()) {
                PointF point1 = map2.get(iterator);
                PointF point2 = map1.get(iterator);
                if (point1.x != point2.x || point1.y != point2.y)
                    return false;
            }
        } catch (Exception e) {
            Log.e("PicturePreviewActivity", e.getMessage());
        }
        return true;
    }

    /**
     * The same layout steps as performImageProcessing, but sized from mBitmap, so mBitmap must
     * already be set.
     */
    private void togglePolygonView(Map<Integer, PointF> pointFMap) {
        mPolygonOutline.setPoints(pointFMap);
        mPolygonOutline.setVisibility(View.VISIBLE);
        int padding = (int) getResources().getDimension(R.dimen.scanPadding);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mBitmap.getWidth() + 2 * padding, mBitmap.getHeight() + 2 * padding);
        layoutParams.gravity = Gravity.CENTER;
        mPolygonOutline.setLayoutParams(layoutParams);
    }

    /**
     * Crops mBitmap to the quadrilateral given at construction. The background pass steps the
     * corners in from the bitmap edges, then crops with the exact points. onPostExecute decides
     * where the result goes.
     */
    private class ScanAsyncTask extends AsyncTask<Void, Bitmap, Bitmap> {
        private Map<Integer, PointF> points;
        /**
         * Set on the UI thread in onPreExecute, so the background pass works with sizes fixed
         * before it starts.
         */
        int sWidth, sHeight;

        public ScanAsyncTask(Map<Integer, PointF> initialPoints) {
            points = initialPoints;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sWidth = mBitmap.getWidth();
            sHeight = mBitmap.getHeight();
        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // Corner trackers start at the bitmap edges: x1,y1 top-left, w2,y2 top-right, x3,h3
            // bottom-left and w4,h4 bottom-right.
            float x1, x3, y1, y2;
            x1 = 0;
            x3 = 0;
            y1 = 0;
            y2 = 0;
            Map<Integer, PointF> pointFS = new HashMap<>();
            float w2, w4, h3, h4;
            w2 = sWidth;
            w4 = sWidth;
            h3 = sHeight;
            h4 = sHeight;
            // step the corners from the bitmap edges towards the selected points in fifths
            while (x1 < points.get(0).x || w2 > points.get(1).x || x3 < points.get(2).x || w4 > points.get(3).x || y1 < points.get(0).y || y2 < points.get(1).y || h3 > points.get(2).y || h4 > points.get(3).y) {

                // Each pass crops the current stepped shape and publishes it, then moves every
                // coordinate toward its target. With sWidth 500 and corner 1 at x 400, w2 goes
                // 500, 480, 460, 440, 420, 400, so there are about five passes, and float rounding
                // can add one. If the targets equal the bitmap corners, the loop is skipped.
                PointF point1 = new PointF();
                point1.set(x1, y1);
                pointFS.put(0, point1);

                PointF point2 = new PointF();
                point2.set(w2, y2);
                pointFS.put(1, point2);

                PointF point3 = new PointF();
                point3.set(x3, h3);
                pointFS.put(2, point3);

                PointF point4 = new PointF();
                point4.set(w4, h4);
                pointFS.put(3, point4);


                publishProgress(getScannedBitmap(mBitmap, pointFS, sWidth, sHeight));
                x1 = x1 + points.get(0).x / 5;
                w2 = w2 - (sWidth - points.get(1).x) / 5;
                x3 = x3 + points.get(2).x / 5;
                w4 = w4 - (sWidth - points.get(3).x) / 5;
                y1 = y1 + points.get(0).y / 5;
                y2 = y2 + points.get(1).y / 5;
                h3 = h3 - (sHeight - points.get(2).y) / 5;
                h4 = h4 - (sHeight - points.get(3).y) / 5;
            }
            try {
                // The final crop uses the exact selected points, not the last stepped ones. On
                // failure null is returned, so no earlier crop stands in for this one.
                temp = getScannedBitmap(mBitmap, points, sWidth, sHeight);
            } catch (Exception e) {
                Log.e("PicturePreviewActivity", e.getMessage());
                return null;
            }
            return temp;

        }

        @Override
        protected void onPostExecute(Bitmap temp) {
            super.onPostExecute(temp);
            // A failed crop stores nothing, and Done is enabled again for another try.
            if (temp == null) {
                findViewById(R.id.done).setEnabled(true);
                return;
            }
            PicturePreviewActivity.temp = temp;
            // Routing rules. ID-card mode replaces the card slot and returns RESULT_OK. A single
            // picture in single mode, or with FLAG_ALLOW "allow", replaces the slot and opens
            // EffectsActivity at index 0 without finishing. Several pictures outside single mode,
            // or a gallery source, replace the slot and return RESULT_OK. A case that matches none
            // of these changes no list.
            if (activityStatus != null && (!activityStatus.isEmpty()) && activityStatus.equals("id_card_activity")
                    && CameraActivity.bytesSourceList != null && CameraActivity.bytesSourceList.size() > 0
                    && CameraActivity.bitmapsList != null && CameraActivity.bitmapsList.size() > 0){
                CameraActivity.bitmapsList.set(Integer.parseInt(idCardCount), new BitmapModel(temp));
                Log.e("idCardCount2", ""+idCardCount);
                Log.e("idCardCount1", "called");
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            } else if (CameraActivity.bytesSourceList != null && CameraActivity.bitmapsList != null && CameraActivity.bytesSourceList.size() == 1 && CameraActivity.bitmapsList.size() == 1 && new TinyDB(context).getIsSingleMode()) {
                CameraActivity.bitmapsList.set(position, new BitmapModel(temp));
                Intent intent = new Intent(context, EffectsActivity.class);
                intent.putExtra("FLAG_POSITION", 0);
                startActivity(intent);
            } else if (CameraActivity.bytesSourceList != null && CameraActivity.bitmapsList != null && CameraActivity.bytesSourceList.size() == 1 && CameraActivity.bitmapsList.size() == 1 && FLAG_ALLOW != null && (!FLAG_ALLOW.isEmpty()) && FLAG_ALLOW.equals("allow")) {
                CameraActivity.bitmapsList.set(position, new BitmapModel(temp));
                Intent intent = new Intent(context, EffectsActivity.class);
                intent.putExtra("FLAG_POSITION", 0);
                startActivity(intent);
            } else if ((CameraActivity.bytesSourceList != null && CameraActivity.bitmapsList != null && CameraActivity.bytesSourceList.size() > 1 && CameraActivity.bitmapsList.size() > 1 && (!new TinyDB(context).getIsSingleMode())) || flagStatus.equals("gallery")) {
                CameraActivity.bitmapsList.set(position, new BitmapModel(temp));
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            }
            // A re-crop also writes the result back over imgPathG on disk, whichever branch above
            // ran.
            if (flagStatus.equals("RECROP")) {
                new AsyncTaskSaveImage().execute(temp);
            }
        }
    }

    /**
     * Native corner detection; x values come back in slots 0 to 3 and y values in slots 4 to 7.
     */
    public native float[] getPoints(Bitmap bitmap);

    /**
     * Native crop to the quadrilateral, with corners given in top-left, top-right, bottom-left,
     * bottom-right order.
     */
    public native Bitmap getScannedBitmap(Bitmap bitmap, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4);

    public native Bitmap getFlipRightBitmap(Bitmap original);

    public native Bitmap getFlipLeftBitmap(Bitmap original);

    /**
     * Rescales the points from a w by h space to the original's pixel size before the native crop.
     * With a 1000 px wide original and w of 500, x 100 becomes 200. ScanAsyncTask passes mBitmap's
     * own size, so the factor there is 1.
     */
    private Bitmap getScannedBitmap(Bitmap original, Map<Integer, PointF> points, int w, int h) {
        float x1 = (points.get(0).x) * ((float) original.getWidth() / (float) w);
        float x2 = (points.get(1).x) * ((float) original.getWidth() / (float) w);
        float x3 = (points.get(2).x) * ((float) original.getWidth() / (float) w);
        float x4 = (points.get(3).x) * ((float) original.getWidth() / (float) w);
        float y1 = (points.get(0).y) * ((float) original.getHeight() / (float) h);
        float y2 = (points.get(1).y) * ((float) original.getHeight() / (float) h);
        float y3 = (points.get(2).y) * ((float) original.getHeight() / (float) h);
        float y4 = (points.get(3).y) * ((float) original.getHeight() / (float) h);


        return getScannedBitmap(original, x1, y1, x2, y2, x3, y3, x4, y4);
    }

    /**
     * Decodes the chosen camera capture through CameraUtils' callback form, rotates it, scales it
     * to frameSource and starts corner detection. A null entry finishes the screen.
     */
    public void fromCamera() {
        try {
            Log.e("position", position + "");
            byte[] b;
            if (activityStatus != null && (!activityStatus.isEmpty()) && activityStatus.equals("id_card_activity")){
                b = CameraActivity.bytesSourceList.get(Integer.parseInt(idCardCount));
            } else {
                b = CameraActivity.bytesSourceList.get(position);
            }
            if(b == null){
                Log.e("B[]", "b is null");
                finish();
                return;
            }
            orientation = CameraUtils.getOrientation(b);
            final Resources resources = getResources();
            // Screen size in px from the configuration's dp size: 411 dp at density 2.625 gives
            // 1079 px after the +0.5 rounding.
            final float scale = resources.getDisplayMetrics().density;
            int pixels_height = (int) (resources.getConfiguration().screenHeightDp * scale + 0.5f);
            int pixels_width = (int) (resources.getConfiguration().screenWidthDp * scale + 0.5f);
            int pixels_height_px = (int) convertDpToPixel(pixels_height, getApplicationContext());
            int pixels_width_px = (int) convertDpToPixel(pixels_width, getApplicationContext());
            REQUIRED_SIZE = getResources().getDisplayMetrics().heightPixels / 2;
            Log.v("WnH:", pixels_width_px + "," + pixels_height_px);
            CameraUtils.decodeBitmap(b, pixels_width, pixels_height, REQUIRED_SIZE, new CameraUtils.BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap targetBmp) {
                    Bitmap bitmap = targetBmp;
                    // 90 and 270 use the matching native turn, 180 applies getFlipRightBitmap
                    // twice, and any other value keeps the decoded bitmap.
                    if (orientation == 90) {
                        bitmap = getFlipRightBitmap(targetBmp);
                    } else if (orientation == 270) {
                        bitmap = getFlipLeftBitmap(targetBmp);
                    } else if (orientation == 180) {
                        bitmap = getFlipRightBitmap(getFlipRightBitmap(targetBmp));
                    }
                    try {
                        // Scaling reads frameSource's width and height at the moment the callback
                        // runs.
                        mBitmap = BitmapUtil.getScaledBitmap(bitmap, frameSource.getWidth(), frameSource.getHeight(), 0);
                        imageView.setImageBitmap(mBitmap);
                        ivWidth = mBitmap.getWidth();
                        ivHeight = mBitmap.getHeight();
                        try {
                            performImageProcessing(mBitmap);
                        }
                        catch (Exception e){
                            Log.e("PicturePreviewActivity", e.getMessage());
                        }
                    } catch (Exception e) {
                        Log.e("PicturePreviewActivity", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.e("PicturePreviewActivity", e.getMessage());
        }

    }

    /**
     * Unlike fromCamera, decodes in place and leaves rotation and scaling to a layout listener, so
     * frameSource has measured sizes by then. A null decode leaves the preview empty.
     */
    public void fromGallery() {
        try {
            byte[] b = CameraActivity.bytesSourceList.get(position);
            if(b == null){
                Log.e("B[]", "b is null");
                finish();
                return;
            }
            orientation = CameraUtils.getOrientation(b);
            final Resources resources = getResources();
            final float scale = resources.getDisplayMetrics().density;
            int pixels_height = (int) (resources.getConfiguration().screenHeightDp * scale + 0.5f);
            int pixels_width = (int) (resources.getConfiguration().screenWidthDp * scale + 0.5f);
            convertDpToPixel(pixels_height, getApplicationContext());
            convertDpToPixel(pixels_width, getApplicationContext());
            REQUIRED_SIZE = getResources().getDisplayMetrics().heightPixels / 2;
            Log.e("Orientation: ", "" + orientation);

            final Bitmap bitmap = CameraUtils.decodeBitmap(b, pixels_width, pixels_height, REQUIRED_SIZE);
            Log.e("Bitmap:", "Returned");
            if(bitmap == null)
                return;
            // The listener removes itself at its end, so the picture is processed once and not on
            // every later layout pass.
            ViewTreeObserver viewTreeObserver = frameSource.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Log.e("Orientation: ", "" + orientation);
                    Bitmap targetBmp = bitmap;
                    if (orientation == 90) {
                        targetBmp = getFlipRightBitmap(bitmap);
                    } else if (orientation == 270) {
                        targetBmp = getFlipLeftBitmap(bitmap);
                    } else if (orientation == 180) {
                        targetBmp = getFlipRightBitmap(getFlipRightBitmap(bitmap));
                    }
                    mBitmap = BitmapUtil.getScaledBitmap(targetBmp, frameSource.getMeasuredWidth(), frameSource.getMeasuredHeight(), 0);
                    imageView.setImageBitmap(mBitmap);
                    ivWidth = mBitmap.getWidth();
                    ivHeight = mBitmap.getHeight();
                    performImageProcessing(mBitmap);
                    frameSource.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    byte[] fullyReadFileToBytes(String f) {
        // The buffer is sized from File.length(), cast to int. A missing or unreadable file gives
        // null.
        int size = (int) new File(f).length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f));
            buf.read(bytes, 0, bytes.length);
            buf.close();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bytes;
    }

    public void orientation(Uri selectedImage) {
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(selectedImage);
            new ExifInterface(inputStream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {

        } finally {
            // Closed in finally so the stream is released whether or not EXIF parsing fails; a
            // failure to close is ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // Ignore.
                }
            }
        }

    }

    /**
     * Re-crops a saved picture from its hidden source copy: for imgPathG ending in IMG_12.jpg the
     * source is subFolderPath/.SRC_IMG_12.jpg. After that it runs the same decode, rotate, scale
     * and detect steps as fromCamera.
     */
    private void recrop() {
        try {
            File file = new File(imgPathG);
            File path = new File(subFolderPath);
            String filename = file.getName();
            // The name is cut at the first dot, so scan.v2.jpg maps to .SRC_scan.jpg. A name with
            // no dot makes indexOf return -1 and substring throw; the outer catch prints it and no
            // image is loaded.
            String s = filename.substring(0, filename.indexOf("."));
            String photoPath = path + File.separator + ".SRC_" + s + ".jpg";
            Log.e("checkingpaths", " " + imgPathG);
            Log.e("checkingpaths", " " + subFolderPath);
            Log.e("checkingpaths", " " + photoPath);
            Log.e("checkingpaths", " " + filename);

            // An unreadable source file gives null and closes the screen.
            byte[] b = fullyReadFileToBytes(photoPath);
            if(b == null){
                Log.e("B[]", "b is null");
                finish();
                return;
            }
            orientation = CameraUtils.getOrientation(b);
            final Resources resources = getResources();
            final float scale = resources.getDisplayMetrics().density;
            int pixels_height = (int) (resources.getConfiguration().screenHeightDp * scale + 0.5f);
            int pixels_width = (int) (resources.getConfiguration().screenWidthDp * scale + 0.5f);
            int pixels_height_px = (int) convertDpToPixel(pixels_height, getApplicationContext());
            int pixels_width_px = (int) convertDpToPixel(pixels_width, getApplicationContext());
            REQUIRED_SIZE = getResources().getDisplayMetrics().heightPixels / 2;
            Log.v("WnH:", pixels_width_px + "," + pixels_height_px);
            CameraUtils.decodeBitmap(b, pixels_width, pixels_height, REQUIRED_SIZE, new CameraUtils.BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap targetBmp) {
                    Bitmap bitmap = targetBmp;
                    if (orientation == 90) {
                        bitmap = getFlipRightBitmap(targetBmp);
                    } else if (orientation == 270) {
                        bitmap = getFlipLeftBitmap(targetBmp);
                    } else if (orientation == 180) {
                        bitmap = getFlipRightBitmap(getFlipRightBitmap(targetBmp));
                    }
                    try {
                        mBitmap = BitmapUtil.getScaledBitmap(bitmap, frameSource.getWidth(), frameSource.getHeight(), 0);
                        imageView.setImageBitmap(mBitmap);
                        ivWidth = mBitmap.getWidth();
                        ivHeight = mBitmap.getHeight();
                        try {
                            performImageProcessing(mBitmap);
                        }
                        catch (Exception e){
                            Log.e("PicturePreviewActivity", e.getMessage());
                        }
                    } catch (Exception e) {
                        Log.e("PicturePreviewActivity", e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the largest power-of-two sample size that keeps both sides at least requiredSize. For
     * 4000x3000 and 800, one halving to 2000x1500 is allowed, and the next would make 750, below
     * 800, so inSampleSize is 2. A picture already smaller than requiredSize decodes at scale 1.
     */
    public static Bitmap decodeUri(Context c, Uri uri, final int requiredSize)
            throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream in = c.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, o);
        }
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;

        while (true) {
            if (width_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        // The bounds pass used up the first stream, so a fresh stream is opened for the real
        // decode. Each stream is closed after its pass.
        try (InputStream in = c.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, o2);
        }
    }

    public Matrix getMatrix() {
        return imageView.getImageMatrix();
    }

    public Drawable getDrawableForView() {
        return imageView.getDrawable();
    }

    /**
     * Overwrites imgPathG with the bitmap as a JPEG at quality 100, asks the media scanner to pick
     * up the file and finishes the activity. onPreExecute and onPostExecute show the progress
     * overlay and block the back key around the write.
     */
    private class AsyncTaskSaveImage extends AsyncTask<Bitmap, Void, Void> {
        @Override
        protected Void doInBackground(Bitmap... bitmaps) {

            Bitmap yourBitmap = bitmaps[0];
            OutputStream fout = null;
            File imageFile = null;

            Log.e("EffectsActivityLog", " created new sub directory");

            try {

                imageFile = new File(imgPathG);
                fout = new FileOutputStream(imageFile);
                yourBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();
                fout.close();

                // On KitKat and later a scan is requested for the public Pictures directory, and
                // older releases get a media-mounted broadcast for external storage. In both cases
                // the written file is then scanned on its own.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    Uri contentUri = Uri.fromFile(f);
                    intent.setData(contentUri);
                    sendBroadcast(intent);
                } else {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }

                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(imageFile));
                sendBroadcast(scanFileIntent);

            } catch (IOException e) {
                e.printStackTrace();
                Log.e("EffectsActivity", "" + e.getMessage());
            }
            // The activity finishes whether or not the write succeeded.
            finish();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbarlay.setVisibility(View.VISIBLE);
            disableBackPress = true;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressbarlay.setVisibility(View.GONE);
            disableBackPress = false;
        }
    }

}
