/*
 * Runs a camera screen whose horizontal selector switches among four capture flows at positions 0
 * to 3, and keeps the current one in index. Shots and gallery imports go into two static lists
 * kept in step: raw JPEG bytes in bytesSourceList and 1/8-scale BitmapModel entries in
 * bitmapsList, both cleared on every mode change. A capture click passes through capturePhoto, the
 * camera listener, onPicture and an AsyncTask, whose onPostExecute opens the next screen by index,
 * list sizes and the single or batch toggles; at position 3 it instead writes a temp JPEG and
 * starts a uCrop step. Results from the launched screens return through onActivityResult by
 * request code, and onActivityResultCalled keeps onResume from wiping lists that a gallery import
 * is filling. Finishing a batch without the REMOVE_ADS flag needs stored batch points, earned from
 * an AdMob rewarded ad with a Facebook rewarded video as fallback.
 */
package com.evlera.cameraview.demo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.evlera.cameraview.CameraException;
import com.evlera.cameraview.CameraListener;
import com.evlera.cameraview.CameraLogger;
import com.evlera.cameraview.CameraView;
import com.evlera.cameraview.Flash;
import com.evlera.cameraview.Size;
import com.evlera.cameraview.models.BitmapModel;
import com.evlera.cameraview.utils.CustomImageView;
import com.evlera.cameraview.utils.IdCardView;
import com.evlera.cameraview.utils.ScreenOverlayHelper;
import com.evlera.cameraview.utils.SharedPreferencesHelper;
import com.evlera.discretescrollview.DiscreteScrollView;
import com.evlera.discretescrollview.transform.ScaleTransformer;
import com.evlera.multipleimageselect.activities.AlbumSelectActivity;
import com.evlera.multipleimageselect.models.Image;
import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.notifications.firebase.utils.TinyDB;
import com.yalantis.ucrop.UCrop;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Implements View.OnClickListener for the capture, flash, gallery, mode toggle and finish buttons,
 * and ControlView.Callback through onValueChanged.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener, ControlView.Callback {
    private Context context;
    private AppCompatActivity activity;

    /**
     * Guard read by onResume before it resets the mode; see the note there for when it is raised
     * and cleared.
     */
    private boolean onActivityResultCalled;
    private CustomImageView imgPreview;
    private RecyclerViewAdapter recyclerViewAdapter;
    private RewardedAd rewardedAd;

    private RewardedVideoAd rewardedVideoAd;
    /**
     * Mirrors the flash state that the flash button last applied; it starts false to match the
     * Flash.OFF set in onCreate.
     */
    boolean FLAG_FLASH = false;
    /**
     * Set by capturePhoto before it asks the camera for a picture and cleared in
     * onPictureTakenAsynch.doInBackground, so a second request while one is pending returns early.
     */
    private boolean mCapturingPicture;
    private RelativeLayout captureLay;
    private RelativeLayout progressbarlay;
    private FrameLayout preView;
    /**
     * Picture size read when a capture starts; doInBackground fills it if missing and
     * onPostExecute resets it to null.
     */
    @Nullable
    private Size mCaptureNativeSize;
    private String LOGTAG = "QRCode";
    /**
     * Shots taken in the current session. Each capture click adds one before the limit checks, and
     * mode changes, toggles and onResume set it back to zero; batch mode shows it on badgeCounter.
     */
    private int badgeCount = 0;
    private CameraView camera;
    private AppCompatImageView capturePhoto;
    private AppCompatImageView toggleMulti;
    private LinearLayout recyler_ll;
    private LinearLayout ll_finish;
    private ProgressBar progressbar_capture;
    private AppCompatImageView toggleGallery;
    private AppCompatImageView toggleSingle;
    private TextView badgeCounter;
    private LinearLayout ll_batch_mode;
    private TextView tv_batch_mode;
    /**
     * Capture start time in milliseconds, where zero means none recorded; doInBackground backdates
     * a missing value by 300 ms and onPostExecute resets it to zero.
     */
    private long mCaptureTime;
    private IdCardView idCardView;
    private TinyDB tinyDB;
    private DiscreteScrollView discreteScrollView;
    /**
     * Selected selector position: 0 runs setQrMode, 1 setIdCardMode, 2 setDocsMode, 3 setOcrMode.
     * It starts at 2 to match the initial scrollToPosition(2), and the adapter highlights the
     * entry at this position.
     */
    private int index = 2;
    /**
     * While true, onBackPressed only shows a wait toast; gallery imports and rewarded ad loading
     * raise it.
     */
    private boolean disableBackPress = false;
    /**
     * AdMob load failures in this instance; once it reaches 1, createAndLoadAdmobRewardedAd goes
     * straight to the Facebook ad.
     */
    private int admobRewardedErrorCounter = 0;
    private int fbRewardedErrorCounter = 0;
    /**
     * Static, so the list belongs to the class rather than to one activity instance; onCreate
     * assigns fresh lists. Entries are downsampled bitmaps added in the same order as
     * bytesSourceList, and the routing code compares the two sizes.
     */
    static List<BitmapModel> bitmapsList;
    private boolean isCapture;
    /**
     * Gate for the capture click: cleared when a capture starts and set again by onPostExecute or
     * showImagesRange.
     */
    private boolean isCapturePhoto = true;
    /**
     * Raw JPEG or file bytes, one per shot or imported image, paired by position with bitmapsList.
     */
    static List<byte[]> bytesSourceList;
    /**
     * Public static copy of the most recent captured JPEG, set in doInBackground.
     */
    public static byte[] image;

    /**
     * Builds the screen: sets window flags, shows the one-time showcase, resets the static lists,
     * binds views and click handlers, attaches the camera listener and wires the mode selector,
     * whose scroll end switches the capture mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window-level hardware acceleration; onValueChanged refuses positive WIDTH or HEIGHT
        // values when the camera view reports it is not hardware accelerated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_camera);
        context = this;
        activity = this;
        //Full Screen
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        tinyDB = new TinyDB(context);

        // The showcase appears only while the KEY_CAMERA_SCREEN flag is unset, and showScreenHelp
        // sets that flag right after showing it.
        if (!ScreenOverlayHelper.getInstance().GET_SHOWCASE_DISPLAYED(context, "KEY_CAMERA_SCREEN")) {
            showScreenHelp();
        }

        // New lists on every onCreate, including after recreate(), so shots held by an earlier
        // instance are dropped.
        bytesSourceList = new ArrayList<>();
        bitmapsList = new ArrayList<>();

        if (bytesSourceList != null)
            bytesSourceList.clear();
        bitmapsList.clear();

        CameraLogger.setLogLevel(0);

        captureLay = findViewById(R.id.captureLay);
        progressbarlay = findViewById(R.id.progressbarlay);
        ll_batch_mode = findViewById(R.id.ll_batch_mode);
        tv_batch_mode = findViewById(R.id.tv_batch_mode);
        idCardView = findViewById(R.id.id_card_scanner);
        progressbar_capture = findViewById(R.id.progressbar_capture);
        camera = findViewById(R.id.camera);
        toggleMulti = findViewById(R.id.toggleMulti);
        capturePhoto = findViewById(R.id.capturePhoto);
        recyler_ll = findViewById(R.id.recyler_ll);
        toggleGallery = findViewById(R.id.toggleGallery);
        toggleSingle = findViewById(R.id.toggleSingle);
        AppCompatImageView btnFinish = findViewById(R.id.btnFinish);
        ll_finish = findViewById(R.id.ll_finish);
        badgeCounter = findViewById(R.id.badgeCounter);
        preView = findViewById(R.id.preView);
        imgPreview = findViewById(R.id.imgPreview);

        btnFinish.setOnClickListener(this);

        camera.setLifecycleOwner(this);
        // Flash starts off, matching FLAG_FLASH false.
        camera.setFlash(Flash.OFF);
        camera.addCameraListener(cameraListener);

        toggleSingle.setVisibility(View.VISIBLE);
        toggleMulti.setVisibility(View.VISIBLE);

        capturePhoto.setOnClickListener(this);
        findViewById(R.id.toggleGallery).setOnClickListener(this);
        findViewById(R.id.toggleFlash).setOnClickListener(this);
        findViewById(R.id.toggleSingle).setOnClickListener(this);
        findViewById(R.id.toggleMulti).setOnClickListener(this);

        discreteScrollView = findViewById(R.id.horizontalRecycleview);
        discreteScrollView.setSlideOnFling(false);

        // Four labels in selector order; their positions are the values that index takes.
        recyclerViewAdapter = new RecyclerViewAdapter(context, populateList());
        discreteScrollView.setAdapter(recyclerViewAdapter);
        // Starts on position 2, the same value that index is initialized to.
        discreteScrollView.scrollToPosition(2);

        // The listener keeps the bottom menu hidden and the adapter unclickable while the selector
        // moves, then applies the mode at the position where it stops.
        discreteScrollView.addScrollStateChangeListener(new DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>() {
            @Override
            public void onScrollStart(@NonNull RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {
                recyclerViewAdapter.isClickable = false;
                findViewById(R.id.bottom_menu).setVisibility(View.INVISIBLE);
                ll_batch_mode.setVisibility(View.GONE);
            }

            @Override
            public void onScrollEnd(@NonNull RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {
                Log.e("onScrollEnd", "onScrollEnd: " + adapterPosition);
                findViewById(R.id.bottom_menu).setVisibility(View.VISIBLE);
                recyclerViewAdapter.isClickable = true;
                // index changes before the mode switch, so onBindViewHolder highlights the new
                // entry after notifyDataSetChanged and the switch below runs the matching setup.
                index = adapterPosition;
                discreteScrollView.scrollToPosition(index);
                recyclerViewAdapter.notifyDataSetChanged();
                // Position 1 shows the card frame here, and setIdCardMode also makes it visible.
                if (adapterPosition == 1) {
                    idCardView.setVisibility(View.VISIBLE);
                }

                switch (index) {
                    // Position 0 destroys the camera view's session before setQrMode launches its
                    // screen for request 101.
                    case 0:
                        if (camera != null) {
                            camera.destroy();
                        }
                        setQrMode();
                        Log.e("QRCHECK", "QrCodeActivity");
                        break;

                    case 1:
                        if (recyclerViewAdapter.isClickable) {
                            setIdCardMode();
                        }
                        break;

                    case 2:
                        Log.e("toggleSingle", "Recycler");
                        Log.e("Batchmode", "BatchmodeActivity");
                        if (recyclerViewAdapter.isClickable) {
                            setDocsMode();
                        }
                        break;

                    case 3:
                        // Position 3 clears the import guard, so the next onResume resets the OCR
                        // controls.
                        onActivityResultCalled = false;
                        if (recyclerViewAdapter.isClickable) {
                            setOcrMode();
                        }
                        break;
                }
            }

            // Runs on every scroll step, so the bottom menu and batch banner stay hidden until
            // onScrollEnd.
            @Override
            public void onScroll(float scrollPosition /* between "currently selected" -1 and 1 */, int currentPosition, int newPosition, @Nullable RecyclerView.ViewHolder currentHolder, @Nullable RecyclerView.ViewHolder newCurrent) {
                findViewById(R.id.bottom_menu).setVisibility(View.INVISIBLE);
                ll_batch_mode.setVisibility(View.GONE);
            }
        });

// Setting the min norm scale factor
        discreteScrollView.setItemTransformer(new ScaleTransformer.Builder()
                .setMinScale(0.8f)
                .build());
    }

    /**
     * Returns the selector labels from string resources, in the same order that index uses, 0 to
     * 3.
     */
    private ArrayList<String> populateList() {
        ArrayList<String> items = new ArrayList<>();
        items.clear();
        items.add(context.getResources().getString(R.string.qr));
        items.add(context.getResources().getString(R.string.id_card));
        items.add(context.getResources().getString(R.string.docs));
        items.add(context.getResources().getString(R.string.ocr));

        return items;
    }

    /**
     * Shows a bubble pointing at the batch toggle, with its title, text and color from resources,
     * then stores the flag that keeps onCreate from showing it again.
     */
    private void showScreenHelp() {
        new BubbleShowCaseBuilder(activity) //Activity instance
                .title(context.getResources().getString(R.string.batch_mode))
                .description(context.getResources().getString(R.string.bubble_message_capture_multi))
                .backgroundColor(getResources().getColor(R.color.bottomcolor))
                .targetView(findViewById(R.id.toggleMulti))
                .show();

        ScreenOverlayHelper.getInstance().SET_SHOWCASE_DISPLAYED(context, "KEY_CAMERA_SCREEN", true);
    }

    /**
     * Shows a toast, long when important is true and short otherwise.
     */
    private void message(@NonNull String content, boolean important) {
        android.widget.Toast.makeText(this, content, important ? android.widget.Toast.LENGTH_LONG : android.widget.Toast.LENGTH_SHORT).show();
    }


    /**
     * List.contains compares arrays by identity, so only an array instance already stored is
     * skipped; any new capture buffer goes to onPictureTakenAsynch.
     */
    private void onPicture(@NonNull byte[] jpeg) {
        if (!bytesSourceList.contains(jpeg)) {
            new onPictureTakenAsynch().execute(jpeg);
        }
    }

    /**
     * Returns the source drawn through a rotation matrix with filtering; for 90 or 270 degrees the
     * width and height swap, so a 400x300 source gives 300x400.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);
        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Turns one captured JPEG into list entries off the main thread, then, back on the main
     * thread, picks the next screen from index, the list sizes and the toggles.
     */
    @SuppressLint("StaticFieldLeak")
    private class onPictureTakenAsynch extends AsyncTask<byte[], Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the selector row while the shot is processed; later branches or result
            // handlers show it again.
            recyler_ll.setVisibility(View.INVISIBLE);
        }

        @Override
        protected Bitmap doInBackground(final byte[]... jpeg) {
            // Appends to both lists first, so the size checks in onPostExecute count this shot;
            // the first single-mode Docs shot leaves both sizes at 1.
            bytesSourceList.add(jpeg[0]);
            bitmapsList.add(new BitmapModel(getBitmapResized(jpeg[0])));
            Log.e("Capturiure23", "Calling " + jpeg[0] + " : " + bytesSourceList.size());
            Log.e("Capturiure23", "Calling " + jpeg[0] + " : " + bytesSourceList.size());
            Log.e("Capturiure23s", "Calling " + getBitmapResized(jpeg[0]) + " : " + bitmapsList.size());

            // Clears the guard that capturePhoto set, which allows the next camera request.
            mCapturingPicture = false;
            Log.e("Capturing Picture", "Inside OnPicture ");
            long callbackTime = System.currentTimeMillis();
            if (mCaptureTime == 0) mCaptureTime = callbackTime - 300;
            if (mCaptureNativeSize == null) mCaptureNativeSize = camera.getPictureSize();
            image = jpeg[0];

            // Full-size preview bitmap is only needed in batch mode
            Bitmap bit = null;
            // The condition matches the batch branch of onPostExecute; otherwise null is passed
            // on, and only that batch branch uses the bitmap.
            if (index == 2 && !tinyDB.getIsSingleMode() && toggleMulti.isSelected() && bytesSourceList.size() > 0) {
                bit = BitmapFactory.decodeByteArray(jpeg[0], 0, jpeg[0].length);
                Log.e("CapturingPicture", "return Inside toggleMulti" + capturePhoto.isEnabled());


            }
            return bit;
        }

        /**
         * Re-enables capture, scrolling and selector taps first, then takes at most one branch.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            capturePhoto.setEnabled(true);
            discreteScrollView.setScrollEnabled(true);
            recyclerViewAdapter.isClickable = true;
            Log.e("Capturiure23", "index: " + index);
            // Single Docs mode: exactly one entry in each list opens PicturePreviewActivity with
            // FLAG_STATUS camera.
            if (index == 2 && toggleSingle.isSelected() && bytesSourceList.size() == 1 && bitmapsList.size() == 1) {
                Log.e("CapturingPicture", "return Inside toggleSingle" + capturePhoto.isEnabled());
                Intent i = new Intent(activity, PicturePreviewActivity.class);
                i.putExtra("FLAG_STATUS", "camera");
                startActivity(i);
                recyler_ll.setVisibility(View.VISIBLE);
            } else if (index == 2 && !tinyDB.getIsSingleMode() && toggleMulti.isSelected() && bytesSourceList.size() > 0) {
                Log.e("CapturingPicture2", "return Inside toggleMulti");
                ll_finish.setVisibility(View.VISIBLE);
                toggleMulti.setVisibility(View.GONE);
                ll_batch_mode.setVisibility(View.GONE);
                toggleSingle.setVisibility(View.GONE);
                toggleGallery.setVisibility(View.GONE);
                preView.setVisibility(View.VISIBLE);
                imgPreview.setImageBitmap(bitmap);
                badgeCounter.setText(String.valueOf(badgeCount));
                recyler_ll.setVisibility(View.VISIBLE);
                Log.e("CapturingPicture", "return Inside toggleMulti" + capturePhoto.isEnabled());
            } else if (index == 1 && bitmapsList != null && bitmapsList.size() == 1 && bytesSourceList != null && bytesSourceList.size() == 1) {
                badgeCount = 0;
                idCardView.drawText(context.getResources().getString(R.string.back_page));
                toggleMulti.setVisibility(View.GONE);
                ll_batch_mode.setVisibility(View.GONE);
                toggleSingle.setVisibility(View.GONE);
                toggleGallery.setVisibility(View.GONE);
                Intent intent = new Intent(activity, PicturePreviewActivity.class);
                intent.putExtra("FLAG_STATUS", "camera");
                intent.putExtra("idCardCount", "0");
                intent.putExtra("ACTIVITY_STATUS", "id_card_activity");
                startActivityForResult(intent, 302);
                onActivityResultCalled = false;
            } else if (index == 1 && bitmapsList != null && bitmapsList.size() == 2 && bytesSourceList != null && bytesSourceList.size() == 2) {
                badgeCount = 0;
                idCardView.drawText(context.getResources().getString(R.string.front_page));
                toggleMulti.setVisibility(View.GONE);
                ll_batch_mode.setVisibility(View.GONE);
                toggleSingle.setVisibility(View.GONE);
                toggleGallery.setVisibility(View.GONE);
                Intent intent = new Intent(activity, PicturePreviewActivity.class);
                intent.putExtra("FLAG_STATUS", "camera");
                intent.putExtra("idCardCount", "1");
                intent.putExtra("ACTIVITY_STATUS", "id_card_activity");
                startActivityForResult(intent, 302);
                onActivityResultCalled = false;
            } else if (index == 3) {
                if (bitmapsList != null && bitmapsList.size() == 1) {
                    recyler_ll.setVisibility(View.VISIBLE);
                    Uri uri = getBitmapFromUri(bitmapsList.get(0).getImage());
                    if (uri != null) {
                        nextStep(uri);
                    } else {
                        // No temp file for the crop: the shot is dropped and the controls restored.
                        Toast.makeText(context, context.getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                        setOcrMode();
                        showImagesRange();
                    }
                }
            }
            // Per-capture timing and size are reset so the next shot records its own.
            mCaptureTime = 0;
            mCaptureNativeSize = null;
            // The capture overlay is hidden for all modes except OCR. For OCR it is hidden when
            // the crop result (code 69 or 96) arrives, or at once when no crop can start.
            if (index != 3) {
                captureLay.setVisibility(View.GONE);
            }
            // Re-arms the capture click gate.
            isCapturePhoto = true;
        }
    }


    /**
     * Saves the bitmap as a quality-100 JPEG in a new temp file under the .temp folder of external
     * storage and returns a FileProvider content URI for it. The result of mkdir is ignored; if
     * the folder is missing, createTempFile throws and the catch leaves file null.
     */
    private Uri getBitmapFromUri(Bitmap bitmap) {

        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/");
        path.mkdir();

        File file = null;
        try {
            file = File.createTempFile("temp", ".jpg", path);
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs);
            byte[] b = bs.toByteArray();

            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(b);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns null when the temp file could not be created, and the caller then drops the
        // shot. The URI authority must match a FileProvider declared as packageName + ".provider".
        if (file != null)
            return FileProvider.getUriForFile(context, getPackageName() + ".provider", file);

        return null;
    }

    /**
     * inSampleSize 8 makes the decoder return one eighth of each dimension, so a 4000x3000 JPEG
     * becomes 500x375, one sixty-fourth of the pixels; decodeByteArray returns null for bytes it
     * cannot decode.
     */
    private Bitmap getBitmapResized(byte[] jpeg) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);


    }

    /**
     * Decodes the file at the same 1/8 scale as getBitmapResized, then passes the result through
     * createScaledBitmap at its own width and height.
     */
    private Bitmap getBitmap(String filePath) {
        File imgFile = new File(filePath);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

        return Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), true);
    }

    /**
     * Dispatches by view id to finish, capture, flash, gallery import and the two Docs toggles.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFinish:
                // The button stays disabled until onResume enables it again.
                findViewById(R.id.btnFinish).setEnabled(false);
                // Without REMOVE_ADS a batch needs points, and at zero points the reward dialog
                // opens instead of the next screen.
                if (!tinyDB.getBoolean("REMOVE_ADS")) {
                    if (SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(context) == 0) {
                        showDialogForReward();
                    } else {
                        // One item goes to the single preview with FLAG_ALLOW and more go to
                        // CollectionImagesActivity; the REMOVE_ADS branch below does the same
                        // without reading points.
                        if (bytesSourceList.size() == 1 && bitmapsList.size() == 1) {
                            Intent intent = new Intent(CameraActivity.this, PicturePreviewActivity.class);
                            intent.putExtra("FLAG_STATUS", "camera");
                            intent.putExtra("FLAG_ALLOW", "allow");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(CameraActivity.this, CollectionImagesActivity.class);
                            intent.putExtra("FLAG_STATUS", "camera");
                            startActivity(intent);
                        }
                    }
                } else {
                    if (bytesSourceList.size() == 1 && bitmapsList.size() == 1) {
                        Intent intent = new Intent(CameraActivity.this, PicturePreviewActivity.class);
                        intent.putExtra("FLAG_STATUS", "camera");
                        intent.putExtra("FLAG_ALLOW", "allow");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(CameraActivity.this, CollectionImagesActivity.class);
                        intent.putExtra("FLAG_STATUS", "camera");
                        startActivity(intent);
                    }
                }
                break;
            case R.id.capturePhoto:
                Log.e("badgeCountValue", "BADGE COUNT : " + badgeCount);
                // Two gates apply: fewer than 20 shots so far and no capture pending. badgeCount
                // rises before the sub-folder check, so that check counts the shot being
                // requested.
                if (badgeCount < 20 && isCapturePhoto) {
                    recyler_ll.setVisibility(View.INVISIBLE);
                    badgeCount++;
                    isCapturePhoto = false;

                    captureLay.setVisibility(View.VISIBLE);
                    progressbar_capture.setVisibility(View.VISIBLE);

                    capturePhoto.setEnabled(false);
                    discreteScrollView.setScrollEnabled(false);
                    recyclerViewAdapter.isClickable = false;
                    // From a sub-folder, the new shots plus its existing images may not pass 20,
                    // or 100 with REMOVE_ADS. With 18 existing images and no REMOVE_ADS, shots 1
                    // and 2 pass (at most 2) and the third (3 > 2) shows the limit toast.
                    if (tinyDB.getIsFromSubFolder()) {
                        int totalImagesCount = tinyDB.getSubFolderCount();
                        if (!tinyDB.getBoolean("REMOVE_ADS")) {
                            if (badgeCount <= 20 - totalImagesCount) {
                                capturePhoto();
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.cant_capture_more_images), Toast.LENGTH_SHORT).show();
                                showImagesRange();
                            }
                        } else {
                            if (badgeCount <= 100 - totalImagesCount) {
                                capturePhoto();
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.cant_capture_more_images), Toast.LENGTH_SHORT).show();
                                showImagesRange();
                            }
                        }
                    } else {
                        capturePhoto();
                    }
                } else {
                    Toast.makeText(context, R.string.cant_more_than_twenty_images, Toast.LENGTH_SHORT).show();
                    showImagesRange();
                }
                break;
            case R.id.toggleFlash:
                toggleFlash();
                break;

            case R.id.toggleGallery:
                // The gallery button stays disabled until one of the result handlers enables it.
                toggleGallery.setEnabled(false);
                recyler_ll.setVisibility(View.INVISIBLE);
                Intent albumIntent = new Intent(context, AlbumSelectActivity.class);
                // The minLimit puts are checked in turn, and a later put of the same key replaces
                // the earlier value; position 1 normally ends with 2 and positions 2 and 3 with 1.
                if (index == 1) {
                    albumIntent.putExtra("minLimit", 2);
                }
                if (index == 3 || toggleSingle.isSelected()) {
                    albumIntent.putExtra("minLimit", 1);
                }
                if (index == 2) {
                    albumIntent.putExtra("minLimit", 1);
                }
                // Position 1 asks for at most two images and returns through request 303.
                if (index == 1) {
                    //for id_card

                    albumIntent.putExtra("limit", 2);
                    startActivityForResult(albumIntent, 303);
                    onActivityResultCalled = false;
                } else {
                    //for docs
                    if (index == 3 || toggleSingle.isSelected()) {
                        // Position 3 or single mode asks for exactly one image and returns through
                        // request 2000.
                        albumIntent.putExtra("limit", 1);
                        startActivityForResult(albumIntent, 2000);
                        onActivityResultCalled = false;
                    } else {
                        //check for images limit
                        int subFolderCount = tinyDB.getSubFolderCount();
                        // Batch import limits: without REMOVE_ADS the limit is 20 minus the
                        // sub-folder count, so 15 gives 5. With REMOVE_ADS the cap of 20 always
                        // applies here, since 100 minus a count below 20 is always above 20.
                        if (subFolderCount < 20) {
                            if (!tinyDB.getBoolean("REMOVE_ADS")) {
                                if (index == 2 && toggleSingle.isSelected()) {
                                    albumIntent.putExtra("limit", 1);
                                    startActivityForResult(albumIntent, 2000);
                                    onActivityResultCalled = false;
                                } else if (index == 2 && toggleMulti.isSelected()) {
                                    albumIntent.putExtra("limit", 20 - subFolderCount);
                                    startActivityForResult(albumIntent, 2000);
                                    onActivityResultCalled = false;
                                }
                            } else {
                                int count = 100 - subFolderCount;
                                albumIntent.putExtra("limit", count <= 20 ? count : 20);
                                startActivityForResult(albumIntent, 2000);
                                onActivityResultCalled = false;
                            }
                        } else {
                            // At 20 or more images without REMOVE_ADS, the subscription screen
                            // opens for request 999 instead of the picker; with REMOVE_ADS the
                            // picker allows 20.
                            if (!tinyDB.getBoolean("REMOVE_ADS"))
                                startActivityForResult(new Intent(context, SubscriptionActivity.class), 999);
                            else {
                                albumIntent.putExtra("limit", 20);
                                startActivityForResult(albumIntent, 2000);
                                onActivityResultCalled = false;
                            }
                        }
                    }
                }
                break;
            case R.id.toggleSingle:
                Log.e("toggleSingle", "toggleSingle Seklectes");
                // The single-mode choice is stored through TinyDB, and setDocsMode reads it back
                // to pick toggleSingle or toggleMulti.
                TinyDB.getInstance(CameraActivity.this).setIsSingleMode(true);

                badgeCount = 0;
                if (bytesSourceList != null && bytesSourceList.size() > 0)
                    bytesSourceList.clear();
                if (bitmapsList != null && bitmapsList.size() > 0)
                    bitmapsList.clear();
                bitmapsList = new ArrayList<>();
                toggleSingle();
                break;
            case R.id.toggleMulti:
                badgeCount = 0;
                if (bytesSourceList != null && bytesSourceList.size() > 0)
                    bytesSourceList.clear();
                if (bitmapsList != null && bitmapsList.size() > 0)
                    bitmapsList.clear();
                bitmapsList = new ArrayList<>();
                // Stores batch mode the same way before toggleMulti updates the widgets.
                TinyDB.getInstance(CameraActivity.this).setIsSingleMode(false);
                toggleMulti();
                idCardView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Restores the controls that the capture click disabled, for the paths where no picture is
     * taken or kept.
     */
    private void showImagesRange() {
        isCapturePhoto = true;
        progressbar_capture.setVisibility(View.GONE);
        capturePhoto.setEnabled(true);
        discreteScrollView.setScrollEnabled(true);
        recyclerViewAdapter.isClickable = true;
        captureLay.setVisibility(View.GONE);
        recyler_ll.setVisibility(View.VISIBLE);
    }

    /**
     * Flips FLAG_FLASH, applies Flash.ON or Flash.OFF when a camera exists, and swaps the button
     * icon and toast to match; the icon changes even when the camera was released.
     */
    public void toggleFlash() {
        if (FLAG_FLASH == true) {
            FLAG_FLASH = false;
        } else {
            FLAG_FLASH = true;
        }
        if (FLAG_FLASH == true) {
            if (camera != null) {
                camera.setFlash(Flash.ON);
            }
            ((AppCompatImageView) findViewById(R.id.toggleFlash)).setImageResource(R.drawable.ic_camera_flash_filled);
            Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.flash_on), Toast.LENGTH_SHORT).show();
        } else {
            if (camera != null) {
                camera.setFlash(Flash.OFF);
            }
            ((AppCompatImageView) findViewById(R.id.toggleFlash)).setImageResource(R.drawable.ic_camera_flash_off);
            Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.flash_off), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Selects single capture: deselects the batch toggle, clears both lists and the count, sets
     * the filled single icon and hides the batch-credits banner. onPostExecute and the import task
     * test these selected states.
     */
    public void toggleSingle() {
        toggleMulti.setSelected(false);
        if (bytesSourceList != null && bytesSourceList.size() > 0)
            bytesSourceList.clear();
        if (bitmapsList != null && bitmapsList.size() > 0)
            bitmapsList.clear();
        badgeCount = 0;
        toggleSingle.setImageResource(R.drawable.single_select_filled);
        toggleSingle.setSelected(true);
        Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.single_mode), Toast.LENGTH_SHORT).show();
        toggleMulti.setImageResource(R.drawable.ic_batch_mode);
        ll_batch_mode.setVisibility(View.GONE);
    }

    /**
     * Selects batch capture: clears the lists and the count, swaps icons and selected states, and
     * shows the banner with the stored batch points appended to the label text, such as the label
     * followed by 10.
     */
    public void toggleMulti() {
        if (bytesSourceList != null && bytesSourceList.size() > 0)
            bytesSourceList.clear();
        if (bitmapsList != null && bitmapsList.size() > 0)
            bitmapsList.clear();
        badgeCount = 0;
        toggleSingle.setImageResource(R.drawable.ic_single_mode);
        toggleSingle.setSelected(false);
        Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.batch_mode), Toast.LENGTH_SHORT).show();
        toggleMulti.setImageResource(R.drawable.multi_select_filled);
        toggleMulti.setSelected(true);
        ll_batch_mode.setVisibility(View.VISIBLE);
        tv_batch_mode.setText(context.getResources().getString(R.string.remaining_batch_credits) + SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(context));

    }

    /**
     * While an import or ad load holds disableBackPress, back only shows a wait toast. Otherwise
     * the camera stops, the sub-folder flag is cleared, both static lists are emptied and the
     * activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (camera != null && !disableBackPress) {
            camera.stop();
        }
        if (!disableBackPress) {
            new TinyDB(this).setIsFromSubFolder(false);
            if (bytesSourceList != null) {
                bytesSourceList.clear();
            }
            if (bitmapsList != null)
                bitmapsList.clear();
            finish();
        } else {
            Toast.makeText(this, context.getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts one capture: returns early with no camera or with a capture pending, then records the
     * start time and picture size, shows a short toast and asks the camera; the JPEG arrives in
     * cameraListener.onPictureTaken.
     */
    private void capturePhoto() {
        if (camera == null) return;
        if (mCapturingPicture) {
            Log.e("Capturing Picture", "captuing pictue");
            return;
        }
        mCapturingPicture = true;
        mCaptureTime = System.currentTimeMillis();
        mCaptureNativeSize = camera.getPictureSize();
        message(context.getResources().getString(R.string.capturing_picture), false);
        camera.capturePicture();

    }

    /**
     * ControlView callback; returning false refuses the change, and positive WIDTH or HEIGHT
     * values need hardware acceleration. The (int) cast expects an Integer for those two controls;
     * other changes go straight to applyValue, and a toast names the control and the new value.
     */
    @Override
    public boolean onValueChanged(@NonNull Control control, @NonNull Object value, @NonNull String name) {
        if (!camera.isHardwareAccelerated() && (control == Control.WIDTH || control == Control.HEIGHT)) {
            if ((int) value > 0) {
                message(context.getResources().getString(R.string.hardware_accelerate), true);
                return false;
            }
        }
        control.applyValue(camera, value);
        message(context.getResources().getString(R.string.changed) + control.getName() + context.getResources().getString(R.string.to) + name, false);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array leaves valid true.
        boolean valid = true;
        for (int grantResult : grantResults) {
            valid = valid && grantResult == PackageManager.PERMISSION_GRANTED;
        }
        // The camera starts once all permissions were granted, if it has not started yet.
        if (valid && !camera.isStarted()) {
            camera.start();
        }
    }

    /**
     * Detaches the listener and stops the camera; onResume restarts the camera and adds the
     * listener again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.removeCameraListener(cameraListener);
            camera.stop();
        }
    }

    /**
     * Re-enables the finish button that its own click disabled and resets the shot count before
     * the camera restarts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.btnFinish).setEnabled(true);
        badgeCount = 0;
        if (camera != null) {
            camera.start();
            camera.addCameraListener(cameraListener);
        }

        // onActivityResult runs before onResume, so this flag keeps the mode reset below from
        // clearing lists that are being filled. It is set true only before a Docs gallery import
        // starts; the import's end and every launch of another screen set it back to false.
        if (!onActivityResultCalled) {
            Log.e("toggleSingle", "OnResume");

            // Only positions 2 and 3 are reset here; positions 0 and 1 keep their state.
            if (index == 2) {
                setDocsMode();

            } else {
                if (index == 3) {
                    setOcrMode();
                }
            }
        }
    }

    private void onVideo(@NonNull File video) {

    }

    /**
     * Destroys the camera view and nulls the field, after which the null checks in capturePhoto,
     * toggleFlash, onPause, onResume, onBackPressed and onDestroy skip it.
     */
    @MainThread
    private void closeCameraDevice() {
        if (camera != null) {
            camera.destroy();
            camera = null;
        }
    }

    /**
     * Public listener added in onCreate and onResume and removed in onPause; captured pictures
     * reach onPicture only through it.
     */
    public CameraListener cameraListener = new CameraListener() {

        // Any camera error releases the camera until the activity is recreated, since onCreate is
        // the only place that assigns the field.
        @Override
        public void onCameraError(@NonNull CameraException e) {
            super.onCameraError(e);
            closeCameraDevice();
        }

        @Override
        public void onCameraClosed() {
            super.onCameraClosed();
        }

        // Hands the JPEG to onPicture and hides the spinner at once; the capture overlay stays
        // until onPostExecute or the crop result hides it.
        @Override
        public void onPictureTaken(@NonNull byte[] jpeg) {
            Log.e("onPictureTakenOverride", "" + jpeg);
            Log.e("onPictureTakenSIZES", "BYTELIST_SIZE: " + bytesSourceList.size() + "BITMAPLIST_SIZE: " + bitmapsList.size());
            isCapture = true;
            Log.e("PictureTaken", "" + jpeg);

            CameraActivity.this.onPicture(jpeg);


            progressbar_capture.setVisibility(View.GONE);
        }

        @Override
        public void onVideoTaken(@NonNull File video) {
            super.onVideoTaken(video);
            onVideo(video);
        }
    };

    /**
     * Each request code has its own block: 101 selector reply, 2000 gallery import,
     * UCrop.REQUEST_CROP, 96, 302 ID preview, 303 ID import and 999 subscription.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 101 result without data finishes this activity, and the code below still runs with
        // strReply null.
        if (requestCode == 101) {
            if (data == null) {
                finish();
            }
            String strReply = data != null ? data.getStringExtra("GOT_RESULT") : null;

            Log.d(LOGTAG, "Have scan result in your app activity :" + strReply);

            if (strReply != null) {
                toggleGallery.setEnabled(true);
                recyler_ll.setVisibility(View.VISIBLE);

                progressbar_capture.setVisibility(View.GONE);
                recyclerViewAdapter.isClickable = true;
                capturePhoto.setEnabled(true);
                discreteScrollView.setScrollEnabled(true);
                // The reply moves the selector to position 1, 2 or 3; index is set before the
                // scroll so the adapter highlights the target, and any other reply leaves the
                // selector where it is.
                switch (strReply) {
                    case "action_id_card":
                        index = 1;
                        discreteScrollView.smoothScrollToPosition(1);
                        recyclerViewAdapter.notifyDataSetChanged();
                        break;
                    case "action_docs":
                        index = 2;
                        discreteScrollView.smoothScrollToPosition(2);
                        recyclerViewAdapter.notifyDataSetChanged();
                        break;
                    case "action_ocr":
                        index = 3;
                        discreteScrollView.smoothScrollToPosition(3);
                        recyclerViewAdapter.notifyDataSetChanged();
                        break;
                }
            }
            if (resultCode == RESULT_CANCELED) {

                toggleGallery.setEnabled(true);
                recyler_ll.setVisibility(View.VISIBLE);

            }
        }
        if (requestCode == 2000) {

            if (resultCode == RESULT_OK && data != null) {
                toggleGallery.setEnabled(true);
                recyler_ll.setVisibility(View.VISIBLE);
                ArrayList<Image> imageArrayList = data.getParcelableArrayListExtra("images");

                // Position 3 crops the first picked file through a FileProvider URI; other
                // positions raise the guard so onResume keeps the lists the task is about to fill.
                if (index == 3) {
                    Log.e("imageArrayList23", "" + imageArrayList.get(0).path);
                    File imagefile = new File(imageArrayList.get(0).path);
                    Uri contenturi = FileProvider.getUriForFile(context, getPackageName() + ".provider", imagefile);
                    nextStep(contenturi);
                } else {
                    onActivityResultCalled = true;
                    new CreateListAsynchTask().execute(imageArrayList);
                }
            }

            if (resultCode == RESULT_CANCELED) {
                toggleGallery.setEnabled(true);
                recyler_ll.setVisibility(View.VISIBLE);
            }
        }


        // Returning from uCrop restores the controls whatever the result; the output URI of a
        // successful crop goes as a string extra to RewardActivity.
        if (requestCode == UCrop.REQUEST_CROP) {
            Log.d("getUrionResult", "here -1 : " + resultCode);
            Log.d("TAG", "The rewarded ad wasn't loaded yet.");
            captureLay.setVisibility(View.GONE);
            capturePhoto.setEnabled(true);
            discreteScrollView.setScrollEnabled(true);
            recyclerViewAdapter.isClickable = true;
            if (resultCode == RESULT_OK && data != null) {
                Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {

                    String imageUri = resultUri.toString();

                    Intent intent = new Intent(context, RewardActivity.class);
                    intent.putExtra("imageUri", imageUri);
                    startActivity(intent);
                }
                Log.d("getUrionResult", resultUri + "");
            }

        }
        // Request code 96 also hides the overlay, restores every control and logs the error that
        // UCrop.getError reads from data.
        if (requestCode == 96) {
            captureLay.setVisibility(View.GONE);
            final Throwable cropError = UCrop.getError(data);
            Log.e("CameraActivity", "Crop error: " + cropError);
            capturePhoto.setEnabled(true);
            discreteScrollView.setScrollEnabled(true);
            recyclerViewAdapter.isClickable = true;
            toggleGallery.setEnabled(true);
            recyler_ll.setVisibility(View.VISIBLE);
        }
        // Returning from the ID card preview with RESULT_OK and both sides in the lists opens
        // IdCardActivity and resets the prompt to the front page for the next card; after only the
        // first side, capture simply continues.
        if (requestCode == 302) {
            capturePhoto.setEnabled(true);
            discreteScrollView.setScrollEnabled(true);
            recyclerViewAdapter.isClickable = true;
            recyler_ll.setVisibility(View.VISIBLE);
            if (resultCode == RESULT_OK && bytesSourceList.size() > 1 && bitmapsList.size() > 1) {
                Intent intent = new Intent(CameraActivity.this, IdCardActivity.class);
                intent.putExtra("FLAG_STATUS", "camera");
                startActivity(intent);
                idCardView.drawText(context.getResources().getString(R.string.front_page));
            }
            if (resultCode == RESULT_CANCELED) {
                toggleGallery.setEnabled(true);
                recyler_ll.setVisibility(View.VISIBLE);
            }
        }
        // ID card gallery picks go through CreateListAsynchTask, whose onPostExecute opens
        // IdCardActivity at position 1; an empty pick does nothing.
        if (requestCode == 303) {
            if (resultCode == RESULT_OK && data != null) {
                toggleGallery.setEnabled(true);
                recyler_ll.setVisibility(View.VISIBLE);
                ArrayList<Image> imageArrayList = data.getParcelableArrayListExtra("images");
                if (imageArrayList.size() > 0) {
                    new CreateListAsynchTask().execute(imageArrayList);
                }
            }

            if (resultCode == RESULT_CANCELED) {
                toggleGallery.setEnabled(true);
                recyler_ll.setVisibility(View.VISIBLE);
            }
        }

        // Only a subscribed reply recreates the activity, which rebuilds the screen and gets fresh
        // static lists in onCreate.
        if (requestCode == 999) {
            if (resultCode == RESULT_OK && data != null) {
                String subscribeResult = data.getStringExtra("GOT_RESULT");
                if (subscribeResult.equals("subscribed")) {
                    recreate();
                }
            }
        }
    }

    /**
     * Replaces both lists with the picked images off the main thread while back is blocked, then
     * routes the way a capture would.
     */
    @SuppressLint("StaticFieldLeak")
    private class CreateListAsynchTask extends AsyncTask<ArrayList<Image>, Void, Void> {
        @SafeVarargs
        @Override
        protected final Void doInBackground(ArrayList<Image>... imageArrayList) {

            // Existing entries are dropped, so the lists hold only this pick.
            if (bytesSourceList != null && bytesSourceList.size() > 0)
                bytesSourceList.clear();
            if (bitmapsList != null && bitmapsList.size() > 0)
                bitmapsList.clear();

            // Each readable file adds one entry to each list, in the picked order, which keeps the
            // two lists paired by position.
            if (imageArrayList[0].size() > 0) {
                for (int i = 0; i < imageArrayList[0].size(); i++) {

                    Log.e("imageArrayListpath", "" + imageArrayList[0].get(i).path);

                    //get image from file manager
                    byte[] b = fullyReadFileToBytes(imageArrayList[0].get(i).path);
                    // An unreadable file is skipped, so neither list gets an entry for it.
                    if (b == null) continue;

                    //add image to list
                    bytesSourceList.add(b);
                    //intialize bitmap
                    BitmapModel bitmapModel = new BitmapModel(getBitmap(imageArrayList[0].get(i).path));
                    bitmapsList.add(bitmapModel);


                }
                Log.e("imageArrayListsize", "" + imageArrayList[0].size());
                Log.e("bytesSourceListsize", "" + bytesSourceList.size());
                Log.e("bitmapsListsize", "" + bitmapsList.size());

            }
            return null;
        }

        /**
         * Shows the full-screen progress layout and blocks back until onPostExecute.
         */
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
            // The import is done, so the next onResume resets the mode again.
            onActivityResultCalled = false;
            // Position 1 always continues to IdCardActivity, whatever the count.
            if (index == 1) {
                Intent intent = new Intent(CameraActivity.this, IdCardActivity.class);
                startActivity(intent);
            } else {
                Log.e("SIZESARE", "BYTELIST_SIZE: " + bytesSourceList.size() + "  BITMAPLIST_SIZE: " + bitmapsList.size());
                // At position 2, one image opens the preview with FLAG_STATUS gallery in single or
                // batch mode, and more than one in batch mode opens CollectionImagesActivity; any
                // other combination stays on this screen.
                if ((index == 2 && tinyDB.getIsSingleMode() && toggleSingle.isSelected() && bytesSourceList.size() == 1 && bitmapsList.size() == 1)) {
                    Intent intent = new Intent(CameraActivity.this, PicturePreviewActivity.class);
                    intent.putExtra("FLAG_STATUS", "gallery");
                    intent.putExtra("FLAG_ALLOW", "allow");
                    startActivity(intent);
                } else if (index == 2 && !tinyDB.getIsSingleMode() && toggleMulti.isSelected() && bytesSourceList.size() == 1 && bitmapsList.size() == 1) {
                    Intent intent = new Intent(CameraActivity.this, PicturePreviewActivity.class);
                    intent.putExtra("FLAG_STATUS", "gallery");
                    intent.putExtra("FLAG_ALLOW", "allow");
                    startActivity(intent);
                } else {
                    if (index == 2 && !tinyDB.getIsSingleMode() && toggleMulti.isSelected() && bytesSourceList.size() > 1 && bitmapsList.size() > 1) {
                        Intent intent = new Intent(CameraActivity.this, CollectionImagesActivity.class);
                        intent.putExtra("FLAG_STATUS", "gallery");
                        startActivity(intent);
                    }
                }
            }

        }
    }

    /**
     * Single entry to the crop step, used both by the capture path and by the gallery path at
     * position 3.
     */
    private void nextStep(Uri contentUri) {
        cropImage(contentUri);
    }

    /**
     * Starts uCrop from this activity with free-style cropping and 80 percent JPEG output to
     * test.jpg in the cache directory, so each crop overwrites the previous output; the result
     * returns to onActivityResult under UCrop.REQUEST_CROP.
     */
    private void cropImage(Uri uri) {
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "test.jpg"));
        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(80);
        options.setToolbarColor(ContextCompat.getColor(this, R.color.bottomcolor));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.bottomcolor));
        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.ucrop_icon_unselect_color));
        options.setToolbarWidgetColor(getResources().getColor(R.color.ucrop_icon_unselect_color));
        options.setToolbarTitle(context.getResources().getString(R.string.crop_photo));
        options.setFreeStyleCropEnabled(true);

        UCrop.of(uri, destinationUri)
                .withOptions(options)
                .start(this);

        Log.e("sourceUri", "" + uri.toString());
        Log.e("destinationUri", "" + destinationUri.toString());
    }

    byte[] fullyReadFileToBytes(String path) {
        File f = new File(path);
        // The length is cast to int, so the buffer is sized for files under 2 GB. If the file
        // cannot be read, the error is logged and null is returned.
        int size = (int) f.length();
        byte bytes[] = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("IOExceptionBytes", "" + e.toString());
            return null;
        }
        return bytes;
    }

    /**
     * Adapter for the mode labels. Its isClickable flag is shared with the activity, which clears
     * it during scrolls and captures and sets it again afterwards, and the ViewHolder checks it
     * before changing index.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

        boolean isClickable = true;
        private List<String> mDataArray;
        private LayoutInflater mInflater;
        /**
         * Saved on attach and used by ViewHolder clicks to scroll the selector.
         */
        private RecyclerView parentRecycler;

        // data passed into the constructor
        RecyclerViewAdapter(Context context, List<String> data) {
            this.mInflater = LayoutInflater.from(context);
            this.mDataArray = data;
        }

        // inflates the row layout from xml when needed
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.row_item_text, parent, false);
            return new ViewHolder(view);
        }

        // binds the data to the TextView textview in each row
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // Only the entry at index gets selectedcolor; notifyDataSetChanged after each index
            // change repaints the others white.
            if (index == position)
                holder.menuText.setTextColor(context.getResources().getColor(R.color.selectedcolor));
            else
                holder.menuText.setTextColor(context.getResources().getColor(R.color.white));
            holder.menuText.setText(mDataArray.get(position));

        }

        // total number of rows
        @Override
        public int getItemCount() {
            return mDataArray.size();
        }

        // parentView will be the RecyclerViews parent.
        // This should be the DiscreteScrollView
        @Override
        public void onAttachedToRecyclerView(@NotNull RecyclerView parentView) {

            super.onAttachedToRecyclerView(parentView);
            // We must keep a private reference to this parentView for later usage
            parentRecycler = parentView;

        }

        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView menuText;

            ViewHolder(View itemView) {
                super(itemView);
                menuText = itemView.findViewById(R.id.menuText);
                itemView.setOnClickListener(this);
            }

            /**
             * A tap while clickable sets index to the tapped position and smooth-scrolls there;
             * the setup for that mode runs from onScrollEnd when the scroll stops.
             */
            @Override
            public void onClick(View v) {
                try {
                    Log.e("onClick", "onClick Called: " + getAdapterPosition());
                    if (recyclerViewAdapter.isClickable) {
                        index = getAdapterPosition();
                        if (index != RecyclerView.NO_POSITION) {
                            parentRecycler.smoothScrollToPosition(getAdapterPosition());
                            RecyclerViewAdapter.this.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }


    }

    /**
     * Locks capture, scrolling and taps, clears the lists and the Docs and ID widgets, then
     * launches QrCodeActivity for request 101 with a fade. The locks stay until a 101 reply with
     * GOT_RESULT lifts them.
     */
    private void setQrMode() {
        progressbar_capture.setVisibility(View.VISIBLE);
        recyclerViewAdapter.isClickable = false;
        capturePhoto.setEnabled(false);
        discreteScrollView.setScrollEnabled(false);

        badgeCount = 0;
        if (bytesSourceList != null)
            bytesSourceList.clear();
        if (bitmapsList != null)
            bitmapsList.clear();
        toggleSingle.setVisibility(View.GONE);
        toggleMulti.setVisibility(View.GONE);
        ll_batch_mode.setVisibility(View.GONE);
        idCardView.setVisibility(View.GONE);
        ll_finish.setVisibility(View.GONE);
        preView.setVisibility(View.GONE);
        Intent intent = new Intent(CameraActivity.this, QrCodeActivity.class);
        startActivityForResult(intent, 101);
        onActivityResultCalled = false;

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        progressbar_capture.setVisibility(View.GONE);
    }

    /**
     * Prepares two-sided capture: front-page prompt, empty lists and count, both Docs toggles
     * deselected and hidden, and the card frame and gallery button shown.
     */
    private void setIdCardMode() {
        idCardView.drawText(context.getResources().getString(R.string.front_page));
        badgeCount = 0;
        if (bytesSourceList != null)
            bytesSourceList.clear();
        if (bitmapsList != null)
            bitmapsList.clear();
        toggleSingle.setSelected(false);
        toggleMulti.setSelected(false);
        toggleSingle.setVisibility(View.GONE);
        toggleMulti.setVisibility(View.GONE);
        ll_batch_mode.setVisibility(View.GONE);
        idCardView.setVisibility(View.VISIBLE);
        toggleGallery.setVisibility(View.VISIBLE);
        ll_finish.setVisibility(View.GONE);
        preView.setVisibility(View.GONE);
    }

    /**
     * Applies the stored single or batch choice through toggleSingle or toggleMulti, which clear
     * the lists and reset the count, then shows the Docs toggles and gallery button and hides the
     * card frame, finish button and thumbnail.
     */
    private void setDocsMode() {
        if (bytesSourceList != null)
            bytesSourceList.clear();
        if (bitmapsList != null)
            bitmapsList.clear();

        idCardView.setVisibility(View.VISIBLE);
        if (TinyDB.getInstance(CameraActivity.this).getIsSingleMode()) {
            toggleSingle();
        } else {
            toggleMulti();
        }

        idCardView.setVisibility(View.GONE);
        toggleMulti.setVisibility(View.VISIBLE);
        toggleSingle.setVisibility(View.VISIBLE);
        toggleGallery.setVisibility(View.VISIBLE);
        ll_finish.setVisibility(View.GONE);
        preView.setVisibility(View.GONE);
    }

    /**
     * One-shot crop mode: empty lists and count, no toggle selected or shown, and of the mode
     * widgets only the gallery button stays visible.
     */
    private void setOcrMode() {
        badgeCount = 0;
        if (bytesSourceList != null)
            bytesSourceList.clear();
        if (bitmapsList != null)
            bitmapsList.clear();

        toggleSingle.setSelected(false);
        toggleMulti.setSelected(false);
        toggleGallery.setVisibility(View.VISIBLE);
        toggleSingle.setVisibility(View.GONE);
        toggleMulti.setVisibility(View.GONE);
        ll_batch_mode.setVisibility(View.GONE);
        idCardView.setVisibility(View.GONE);
        ll_finish.setVisibility(View.GONE);
        preView.setVisibility(View.GONE);
    }

    /**
     * Blocks back and shows progress, builds a RewardedAd from the unit id resource and loads it;
     * a successful load shows it right away, and a failure hands over to the Facebook ad.
     */
    public void createAndLoadAdmobRewardedAd() {
        disableBackPress = true;
        progressbarlay.setVisibility(View.VISIBLE);

        rewardedAd = new RewardedAd(this, context.getResources().getString(R.string.ADMOB_REWARDED_AD_UNIT_ID));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                showAdmobRewardedVideo();
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load, fall back to the Facebook rewarded ad.
                admobRewardedErrorCounter++;
                Toast.makeText(context, context.getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                disableBackPress = true;
                progressbarlay.setVisibility(View.GONE);
                createAndLoadFbRewardedAd();
            }
        };
        // A load is requested only while no AdMob failure has been counted in this activity
        // instance. After a failure, requests go straight to the Facebook rewarded ad.
        if (admobRewardedErrorCounter < 1) {
            rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        } else {
            createAndLoadFbRewardedAd();
        }
    }

    /**
     * Shows the loaded ad with a callback that grants points on reward and continues to the next
     * screen on close.
     */
    private void showAdmobRewardedVideo() {
        if (rewardedAd.isLoaded()) {
            CameraActivity activityContext = this;
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                }

                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.
                    disableBackPress = false;
                    // Closing continues to the preview for one item or to the collection for more,
                    // but only when points are above zero, whether or not this ad granted them.
                    if (SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(context) > 0) {
                        if (bytesSourceList.size() == 1 && bitmapsList.size() == 1) {
                            Intent intent = new Intent(CameraActivity.this, PicturePreviewActivity.class);
                            intent.putExtra("FLAG_STATUS", "camera");
                            intent.putExtra("FLAG_ALLOW", "allow");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(CameraActivity.this, CollectionImagesActivity.class);
                            intent.putExtra("FLAG_STATUS", "camera");
                            startActivity(intent);
                        }
                    } else {
                        Log.d("points", "no points ");
                    }

                }


                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    // User earned reward.
                    int batch_mode_points = SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(context);
                    // Adds 10 points only below 30: 0 becomes 10, 25 becomes 35, and 30 stays 30.
                    if (batch_mode_points < 30) {
                        batch_mode_points = batch_mode_points + 10;
                        SharedPreferencesHelper.getInstance().SET_BATCH_MODE_REWARDED_POINTS(context, batch_mode_points);
                        Toast.makeText((AppCompatActivity) activityContext, context.getResources().getString(R.string.congrats_batch_points_are) + SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(context), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    // Ad failed to display; back is allowed again.
                    disableBackPress = false;
                }
            };
            progressbarlay.setVisibility(View.GONE);
            rewardedAd.show(this, adCallback);
        }
    }

    /**
     * Same flow as the AdMob loader but with a Facebook RewardedVideoAd; the listener shows the ad
     * as soon as it loads.
     */
    public void createAndLoadFbRewardedAd() {
        disableBackPress = true;
        progressbarlay.setVisibility(View.VISIBLE);
        // Instantiate a RewardedVideoAd object.
        rewardedVideoAd = new RewardedVideoAd(this, context.getResources().getString(R.string.FB_REWARDED_AD_UNIT_ID));

        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                String errorMessage = "Rewarded video ad failed to load: " + error.getErrorMessage();

                Log.e("CameraActivity", errorMessage);
                Toast.makeText(context, context.getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                disableBackPress = false;
                progressbarlay.setVisibility(View.GONE);
                fbRewardedErrorCounter++;

                // After a load error the flow still continues when points remain, just as
                // onRewardedVideoClosed does.
                if (SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(context) > 0)
                {
                    if (bytesSourceList.size() == 1 && bitmapsList.size() == 1) {
                        Intent intent = new Intent(CameraActivity.this, PicturePreviewActivity.class);
                        intent.putExtra("FLAG_STATUS", "camera");
                        intent.putExtra("FLAG_ALLOW", "allow");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(CameraActivity.this, CollectionImagesActivity.class);
                        intent.putExtra("FLAG_STATUS", "camera");
                        startActivity(intent);
                    }
                } else
                    {
                    Log.d("points", "no points ");
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Rewarded video ad is loaded and ready to be displayed
                Log.d("CameraActivity", "Rewarded video ad is loaded and ready to be displayed!");

                progressbarlay.setVisibility(View.GONE);
                // Show rewarded ad
                rewardedVideoAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Rewarded video ad clicked
                Log.d("CameraActivity", "Rewarded video ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("CameraActivity", "Rewarded video ad impression logged!");
            }

            @Override
            public void onRewardedVideoCompleted() {
                // Rewarded Video View Complete - the video has been played to the end.
                Log.d("CameraActivity", "Rewarded video completed!");

                int batch_mode_points = SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(context);
                // Adds 5 points only below 15: 0 becomes 5, 12 becomes 17, and 15 stays 15.
                if (batch_mode_points < 15) {
                    batch_mode_points = batch_mode_points + 5;
                    SharedPreferencesHelper.getInstance().SET_BATCH_MODE_REWARDED_POINTS(context, batch_mode_points);
                    Toast.makeText(context, context.getResources().getString(R.string.congrats_new_points) + SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(context), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRewardedVideoClosed() {
                // The Rewarded Video ad was closed
                Log.d("CameraActivity", "Rewarded video ad closed!");
                if (SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(context) > 0) {

                    if (bytesSourceList.size() == 1 && bitmapsList.size() == 1) {
                        Intent intent = new Intent(CameraActivity.this, PicturePreviewActivity.class);
                        intent.putExtra("FLAG_STATUS", "camera");
                        intent.putExtra("FLAG_ALLOW", "allow");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(CameraActivity.this, CollectionImagesActivity.class);
                        intent.putExtra("FLAG_STATUS", "camera");
                        startActivity(intent);
                    }
                } else
                    Log.d("points", "no points ");
            }
        };
        rewardedVideoAd.setAdListener(rewardedVideoAdListener);

        // As with AdMob, a Facebook load is requested only while no failure has been counted; after
        // one, the request ends at once with the same message. onError still continues to the
        // preview or collection screen when points remain.
        if (fbRewardedErrorCounter < 1) {
            rewardedVideoAd.loadAd();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            disableBackPress = false;
            progressbarlay.setVisibility(View.GONE);
        }
    }


    /**
     * Asks how to get batch points, with the current total in the title. Watch video starts the
     * AdMob loader only below 30 points and otherwise shows the avail toast, and back only
     * dismisses; setCancelable(false) keeps outside taps and the back key from closing it.
     */
    private void showDialogForReward() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        } else {
            builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        }
        builder.setTitle(context.getResources().getString(R.string.batch_points_remain) + SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(context))
                .setMessage(context.getResources().getString(R.string.select_option_get_batch_points))

                .setPositiveButton(context.getResources().getString(R.string.watch_video), (dialog, which) -> {
                    if (SharedPreferencesHelper.getInstance().GET_BATCH_MODE_REWARDED_POINTS(context) < 30)
                        createAndLoadAdmobRewardedAd();
                    else
                        Toast.makeText(context, context.getResources().getString(R.string.avail), Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(context.getResources().getString(R.string.back), (dialog, which) -> dialog.dismiss())
                .setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        // getButton returns null until the dialog is shown, so the button colors are set after
        // show().
        Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(getResources().getColor(R.color.selectedcolor));
        Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextColor(getResources().getColor(R.color.selectedcolor));
    }


    /**
     * Releases the Facebook ad and the camera view before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        if (camera != null) {
            camera.destroy();

        }
        super.onDestroy();
    }
}
