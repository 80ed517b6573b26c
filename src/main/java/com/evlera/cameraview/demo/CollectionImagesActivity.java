/*
 * Shows the images held in CameraActivity.bitmapsList as a horizontal, one-image-per-swipe pager
 * and lets the user rotate, flip, filter (through EffectsActivity), crop (through
 * PicturePreviewActivity) or delete the image in view. The activity and its inner adapter share
 * one list object with CameraActivity, and every edit replaces the entry at the tracked position
 * through notifyFilter. The position is kept up to date from scroll callbacks. Done either opens
 * SaveCollectionImagesActivity or, when the caller passed ACTIVITY_STATUS "id_card_activity",
 * returns a result to the caller. AdMob and com.facebook.ads interstitials are set up in onCreate,
 * requested in onResume and shown on every fourth edit action or on Done, in which case the move
 * to the next screen waits for the ad's close callback.
 */
package com.evlera.cameraview.demo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evlera.cameraview.models.BitmapModel;
import com.evlera.cameraview.utils.Arraylist;
import com.evlera.cameraview.utils.CustomAdapter;
import com.evlera.cameraview.utils.MyData;
import com.evlera.cameraview.utils.NetworkUtil;
import com.evlera.cameraview.utils.ScreenOverlayHelper;
import com.elconfidencial.bubbleshowcase.BubbleShowCaseBuilder;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.notifications.firebase.utils.TinyDB;
import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Handles all toolbar buttons except crop in one onClick switch on the view id; crop gets its
 * listener from the adapter's ViewHolder, and the AdapterCallback method is implemented empty.
 */
public class CollectionImagesActivity extends AppCompatActivity implements View.OnClickListener, CustomAdapter.AdapterCallback {
    /**
     * Selected filter number, looked up with filters.valueOf(int) in applyFilter; it must be one
     * of the enum values 0 to 11, and a swipe resets it to 0 (Original).
     */
    public static int FILTER;
    private static String TAG = "CollectionImages";
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private AppCompatTextView btnCrop, btnFlip, btnRotate, btnDel;
    /**
     * Scratch bitmaps for applyFilter: thumbnail2 is the copy handed to the filter and thumbnail1
     * receives the result.
     */
    Bitmap thumbnail1 = null, thumbnail2 = null;
    AppCompatImageView btnDone, btnBack;
    public static Bitmap temp;
    private Context context;
    private com.facebook.ads.InterstitialAd fbInterstitialAd;
    private InterstitialAd admobInterstitialAd;
    private AppCompatTextView btnFilter;
    private boolean FLAG_FILTER = false;
    /**
     * Assigned in initViews to the same list object as CameraActivity.bitmapsList and handed to
     * the adapter, so a replacement or removal here is seen by both.
     */
    public static List<BitmapModel> collectionBitmapsList;
    private AppCompatActivity activity;
    /**
     * flagStatus is forwarded unchanged to the crop screen; activityStatus chooses between
     * returning a result with goBack and opening the save screen.
     */
    private String flagStatus, activityStatus;
    private ArrayList<Arraylist> filtersList;
    private ImagesRecyclerViewAdapter recyclerViewAdapter;
    /**
     * Edits made to the current image since the last swipe; addItem uses them to redo the same
     * edits on a freshly cropped image.
     */
    private boolean isFlipped = false;
    /**
     * Number of quarter turns, kept in 0..3 by the rotate button: 3 wraps to 0 on the next press.
     */
    private int isRotated = 0;
    /**
     * Counts calls to showInterstiitalAd; an ad is tried on the call that finds it at 3.
     */
    private int adCounter = 0;
    /**
     * Set true only by the Done button, and cleared by every other action; the ad close and error
     * callbacks read it so that only an ad shown for Done moves on to the next screen.
     */
    private boolean isDoneEnabled = false;
    /**
     * After one failure, onResume stops requesting from this network; an AdMob failure also sets
     * up the com.facebook.ads interstitial.
     */
    private int admobInterstitialErrorCounter = 0;
    private int fbInterstitialErrorCounter = 0;
    /**
     * Adapter position of the first visible item, written from the scroll listener and from the
     * effects result; read through getCurrentPosition, which maps -1 to 0.
     */
    int cuurentPosition = 0;
    /**
     * Gates the native ad load in initViews and in lloadNativeAdvanceAd; raised by that loader's
     * failure callback.
     */
    private int admobAdvanceNativeErrorCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_images);

        context = this;

        // The help bubble over the crop button is shown only while its stored flag is unset, and
        // showScreenHelp sets the flag at once.
        if (!ScreenOverlayHelper.getInstance().GET_SHOWCASE_DISPLAYED(context, "KEY_COLLECTION_IMAGES_SCREEN")) {
            showScreenHelp();
        }

        // initViews assigns recyclerView, so it has to run before the layout manager and snap
        // helper are attached below.
        initViews();

        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManagaer);
        // PagerSnapHelper settles every swipe on a single full-width image, so once the scroll is
        // idle the first visible position is the image on screen.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        TinyDB tinyDB = new TinyDB(context);

        // Only the ad object and listener are built here; the first request is made from onResume,
        // which runs after onCreate.
        if (!tinyDB.getBoolean("REMOVE_ADS")) {
            if (NetworkUtil.getConnectivityStatus(context)) {
                admobInterstitialAddLoad();
            }
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NotNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


                // Starting a drag to another image resets the selected filter to 0 (Original), the
                // rotation and flip, and the filter button to its unselected look. This keeps the
                // next image from inheritating the previous image's edits.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    final AppCompatTextView btnFilter = findViewById(R.id.btnFilter);
                    btnFilter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_filters, 0, 0);
                    btnFilter.setTextColor(getResources().getColor(R.color.iconscolor));
                    Log.e("newState", newState + " : " + getCurrentPosition());
                    FILTER = 0;
                    isRotated = 0;
                    isFlipped = false;
                }
                // Once the snap has finished, the image in view is the first visible one, and that
                // becomes the current position for every later edit.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisibleItemPosition = horizontalLayoutManagaer.findFirstVisibleItemPosition();

                    setCuurentPosition(firstVisibleItemPosition);

                }

            }

            @Override
            public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
                // Also keeps the position current while the list moves; in the middle of a swipe
                // the first visible item can still be the image that is leaving.
                int firstVisibleItemPosition = horizontalLayoutManagaer.findFirstVisibleItemPosition();

                setCuurentPosition(firstVisibleItemPosition);

            }
        });

    }

    private void initViews() {

        // The extras are optional; with no ACTIVITY_STATUS the save-screen path is used
        // everywhere.
        if (getIntent() != null) {
            flagStatus = getIntent().getStringExtra("FLAG_STATUS");

            activityStatus = getIntent().getStringExtra("ACTIVITY_STATUS");

            // In the id-card flow the delete button is hidden, so images can only be edited, not
            // removed.
            if (activityStatus != null && !activityStatus.isEmpty() && activityStatus.equals("id_card_activity")) {
                findViewById(R.id.btnDel).setVisibility(View.GONE);
            }
        }

        // Aliases the camera's list rather than copying it, so edits made here are what the save
        // screen and CameraActivity see.
        collectionBitmapsList = CameraActivity.bitmapsList;

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(null);
        }

        recyclerView = findViewById(R.id.recyclerImageCollection);

        btnCrop = findViewById(R.id.btnCrop);
        btnFlip = findViewById(R.id.btnFlip);

        btnRotate = findViewById(R.id.btnRotate);
        btnDone = findViewById(R.id.btnDone);
        btnBack = findViewById(R.id.btnBack);
        btnDel = findViewById(R.id.btnDel);
        btnFilter = findViewById(R.id.btnFilter);

        btnDel.setOnClickListener(this);
        btnFlip.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnRotate.setOnClickListener(this);
        btnFilter.setOnClickListener(this);

        TinyDB tinyDB = new TinyDB(context);

        // At the first creation the error counter is still 0, so the native ad loads whenever ads
        // are not removed and the device is online.
        if (!tinyDB.getBoolean("REMOVE_ADS") && admobAdvanceNativeErrorCounter < 1) {
            if (!tinyDB.getBoolean("REMOVE_ADS")) {
                if (NetworkUtil.getConnectivityStatus(context)) {
                    lloadNativeAdvanceAd();
                }
            }
        }

        filtersList = new ArrayList<>();

        // Builds one name/drawable pair per entry of MyData.drawableArray, so MyData.nameArray
        // needs at least as many entries.
        for (int i = 0; i < MyData.drawableArray.length; i++) {
            filtersList.add(new Arraylist(MyData.nameArray[i], MyData.drawableArray[i]));
        }


        // The adapter keeps a reference to the same shared list, not a copy.
        recyclerViewAdapter =
                new ImagesRecyclerViewAdapter(CollectionImagesActivity.this, collectionBitmapsList);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.notifyDataSetChanged();


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The button stays disabled until enableListeners runs in onResume, so a second tap
            // cannot launch EffectsActivity twice before it opens.
            case R.id.btnFilter:
                findViewById(R.id.btnFilter).setEnabled(false);
                isDoneEnabled = false;
                showInterstiitalAd();
                toggleFilter();
                break;
            // Done is disabled until the next onResume; with an ad loaded, the navigation happens
            // in that ad's close callback instead of here.
            case R.id.btnDone:
                findViewById(R.id.btnDone).setEnabled(false);
                isDoneEnabled = true;

                if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                    admobInterstitialAd.show();
                } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                    fbInterstitialAd.show();
                } else {
                    // Without a loaded ad the move happens at once: back to the caller with
                    // "changed" in the id-card flow, or to the save screen.
                    if (activityStatus != null && !activityStatus.isEmpty() && activityStatus.equals("id_card_activity")) {
                        goBack("changed");
                    } else {
                        startActivity(new Intent(context, SaveCollectionImagesActivity.class));
                    }
                }
                break;
            // Leaving needs a confirmation; outside the id-card flow the positive button also
            // empties the camera's shared byte and bitmap lists, so the next camera session starts
            // with none.
            case R.id.btnBack:
                isDoneEnabled = false;

                AlertDialog.Builder builder;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
                } else {
                    builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
                }

                AlertDialog alertDialog = builder.setTitle(context.getResources().getString(R.string.go_back))
                        .setMessage(context.getResources().getString(R.string.sure_go_back_without_saving))
                        .setPositiveButton(context.getResources().getString(R.string.back), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                if (activityStatus != null && !activityStatus.isEmpty() && activityStatus.equals("id_card_activity")) {
                                    goBack("changed");
                                } else {
                                    finish();
                                    if (CameraActivity.bytesSourceList != null) {
                                        CameraActivity.bytesSourceList.clear();
                                    }
                                    if (CameraActivity.bitmapsList != null) {
                                        CameraActivity.bitmapsList.clear();
                                    }
                                }

                            }
                        })
                        .setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                alertDialog.show();
                // AlertDialog creates its buttons only when shown, so the colours are set after
                // show().
                Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                nbutton.setTextColor(getResources().getColor(R.color.selectedcolor));
                Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                pbutton.setTextColor(getResources().getColor(R.color.selectedcolor));
                break;
            // On confirmation the image at the current position is removed from both shared lists
            // through removeAt, which finishes the activity when nothing is left.
            case R.id.btnDel:
                isDoneEnabled = false;

                AlertDialog.Builder builder2;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder2 = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
                } else {
                    builder2 = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
                }

                AlertDialog alertDialog2 = builder2.setTitle(context.getResources().getString(R.string.delete_file))
                        .setMessage(context.getResources().getString(R.string.sure_to_want_to_delete_file))
                        .setPositiveButton(context.getResources().getString(R.string.del), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showInterstiitalAd();
                                final AppCompatTextView btnFilter = findViewById(R.id.btnFilter);
                                btnFilter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_filters_filled, 0, 0);
                                btnFilter.setTextColor(getResources().getColor(R.color.iconscolor));
                                recyclerViewAdapter.removeAt(getCurrentPosition());
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                alertDialog2.show();
                Button nbutton2 = alertDialog2.getButton(DialogInterface.BUTTON_NEGATIVE);
                nbutton2.setTextColor(getResources().getColor(R.color.selectedcolor));
                Button pbutton2 = alertDialog2.getButton(DialogInterface.BUTTON_POSITIVE);
                pbutton2.setTextColor(getResources().getColor(R.color.selectedcolor));
                break;
            // Each press mirrors the current bitmap and stores the new copy, and toggles
            // isFlipped; pressing twice restores the original and leaves isFlipped false.
            case R.id.btnFlip:

                isDoneEnabled = false;
                showInterstiitalAd();
                isFlipped = !isFlipped;
                final AppCompatTextView btnFilter3 = findViewById(R.id.btnFilter);
                btnFilter3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_filters, 0, 0);
                btnFilter3.setTextColor(getResources().getColor(R.color.iconscolor));
                // The mirrored image replaces the list entry, so a later rotate or filter works on
                // the flipped pixels.
                notifyFilter(FlipHorizontally(collectionBitmapsList.get(getCurrentPosition()).getImage()));
                break;
            // Each press turns the stored image another 90 degrees, and isRotated counts the
            // turns: starting at 0, three presses give 3 (270 degrees), and a fourth gives 0 and a
            // full turn.
            case R.id.btnRotate:

                isDoneEnabled = false;
                showInterstiitalAd();

                if (isRotated == 3) {
                    isRotated = 0;
                } else {
                    isRotated += 1;
                }

                final AppCompatTextView btnFilter2 = findViewById(R.id.btnFilter);
                btnFilter2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_filters, 0, 0);
                btnFilter2.setTextColor(getResources().getColor(R.color.iconscolor));
                // The list and its entry are checked before rotating, so with no images the image
                // is left unchanged.
                if (collectionBitmapsList != null && collectionBitmapsList.size() > 0) {
                    if (collectionBitmapsList.get(getCurrentPosition()).getImage() != null) {
                        notifyFilter(PhotoProcessing.rotate(collectionBitmapsList.get(getCurrentPosition()).getImage(), 90));
                    }
                }
                if (collectionBitmapsList != null) {
                    Log.e("bitmapSize2", collectionBitmapsList.get(getCurrentPosition()).getImage().getWidth() + "  :  " + collectionBitmapsList.get(getCurrentPosition()).getImage().getHeight());
                }
                break;
            default:
                break;
        }

    }


    /**
     * FLAG_FILTER is set true just before the test, so each call takes the first branch: it
     * highlights the button, then opens EffectsActivity for the current position with request code
     * 303.
     */
    public void toggleFilter() {

        FLAG_FILTER = true;
        if (FLAG_FILTER) {
            FLAG_FILTER = false;
            btnFilter.setVisibility(View.VISIBLE);
            final AppCompatTextView btnFilter = findViewById(R.id.btnFilter);
            btnFilter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_filters_filled, 0, 0);
            btnFilter.setTextColor(getResources().getColor(R.color.selectedcolor));

            if (collectionBitmapsList != null) {
                Intent intent = new Intent(context, EffectsActivity.class);
                intent.putExtra("FLAG_POSITION", getCurrentPosition());
                startActivityForResult(intent, 303);
            }

        } else {
            final AppCompatTextView btnFilter = findViewById(R.id.btnFilter);
            btnFilter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_filters, 0, 0);
            btnFilter.setTextColor(getResources().getColor(R.color.iconscolor));
            FLAG_FILTER = true;
        }
    }


    /**
     * preScale(-1, 1) mirrors across the vertical axis, and createBitmap with the matrix returns a
     * new bitmap of the same size, leaving d unchanged; the true argument turns on bilinear
     * filtering.
     */
    public Bitmap FlipHorizontally(Bitmap d) {
        Matrix m = new Matrix();
        m.preScale(-1, 1);
        Bitmap src = d;
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        return dst;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 302 is the crop screen and 303 the effects screen. A crop is made afresh from the
        // source, so addItem rebuilds the current image's edits on it; the effects result already
        // carries them and is only shown.
        if (requestCode == 302 && resultCode == RESULT_OK) {
            recyclerViewAdapter.addItem(CameraActivity.bitmapsList);
        }

        // The filter button returns to its unselected look whatever the effects screen returns,
        // including a cancel.
        if (requestCode == 303) {
            final AppCompatTextView btnFilter = findViewById(R.id.btnFilter);
            btnFilter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_filters, 0, 0);
            btnFilter.setTextColor(getResources().getColor(R.color.iconscolor));
            // The effects screen may report a position in "returnIntent", and the
            // current position moves there unless it is -1. Without the extra, the current
            // position is kept.
            if (resultCode == RESULT_OK) {
                int gotPos = getCurrentPosition();
                if (data != null) {
                    // The default is the current position, so without the extra the value read
                    // equals the position already held.
                    gotPos = data.getIntExtra("returnIntent", getCurrentPosition());
                    if (gotPos != -1) {
                        setCuurentPosition(gotPos);
                    }
                }
                recyclerView.scrollToPosition(gotPos);
                // A full refresh redraws every page from the shared list, which the effects screen
                // may have changed.
                recyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Required by CustomAdapter.AdapterCallback; nothing needs to happen here.
     */
    @Override
    public void onMethodCallback() {
    }

    /**
     * Called after each delete, so removing the last image closes the screen.
     */
    private void checkFiles() {
        if (collectionBitmapsList.size() == 0) {
            finish();
        }
    }

    /**
     * super is not called, so system back never closes the screen directly; only the dialog's
     * positive button leaves, with the same cleanup as the back button.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        } else {
            builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        }

        AlertDialog alertDialog = builder.setTitle(context.getResources().getString(R.string.go_back))
                .setMessage(context.getResources().getString(R.string.sure_go_back_without_saving))
                .setPositiveButton(context.getResources().getString(R.string.back), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (activityStatus != null && !activityStatus.isEmpty() && activityStatus.equals("id_card_activity")) {
                            goBack("changed");
                        } else {
                            finish();
                            if (CameraActivity.bytesSourceList != null) {
                                CameraActivity.bytesSourceList.clear();
                            }
                            if (CameraActivity.bitmapsList != null) {
                                CameraActivity.bitmapsList.clear();
                            }
                        }

                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        alertDialog.show();
        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(getResources().getColor(R.color.selectedcolor));
        Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextColor(getResources().getColor(R.color.selectedcolor));
    }

    /**
     * Filters the current image from scratch with the filter numbered FILTER and stores the
     * result; touches on the window are blocked while the pixels are processed and allowed again
     * afterwards.
     */
    public void applyFilter() {
        try {
            // Chooses the case by constant, not by number, so renumbering the enum changes which
            // FILTER value picks a case but not the index that case passes to filterPhoto.
            final filters selectedFilter = filters.valueOf(FILTER);

            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            );
            Log.e("filterVAlue", getCurrentPosition() + " : " + selectedFilter);

            // CameraActivity.bitmapsList is the same list as collectionBitmapsList, so this reads
            // the image that notifyFilter last stored at the position.
            thumbnail1 = CameraActivity.bitmapsList.get(getCurrentPosition()).getImage();
            thumbnail2 = CameraActivity.bitmapsList.get(getCurrentPosition()).getImage();

            // Bitmap.copy gives a new mutable bitmap in RGB_565, a 16-bit format with no alpha
            // channel; the filter works on this copy, and the bitmap in the list is not passed to
            // it.
            thumbnail1 = thumbnail1.copy(Bitmap.Config.RGB_565, true);
            thumbnail1 = Bitmap.createBitmap(thumbnail1);
            thumbnail2 = Bitmap.createBitmap(thumbnail1.copy(Bitmap.Config.RGB_565, true));

            switch (selectedFilter) {
                // Original applies no filter but still stores the RGB_565 copy, so even picking
                // Original changes the stored pixel format.
                case Original:
                    notifyFilter(thumbnail2);
                    break;
                case Instafix:
                    thumbnail1 = PhotoProcessing.filterPhoto(thumbnail2, 1);
                    notifyFilter(thumbnail1);
                    break;
                case Ansel:
                    thumbnail1 = PhotoProcessing.filterPhoto(thumbnail2, 2);
                    notifyFilter(thumbnail1);
                    break;
                case Testino:
                    thumbnail1 = PhotoProcessing.filterPhoto(thumbnail2, 3);
                    notifyFilter(thumbnail1);
                    break;
                case XPro:
                    thumbnail1 = PhotoProcessing.filterPhoto(thumbnail2, 4);
                    notifyFilter(thumbnail1);
                    break;
                case Retro:
                    thumbnail1 = PhotoProcessing.filterPhoto(thumbnail2, 5);
                    notifyFilter(thumbnail1);
                    break;
                case BlackWhite:
                    thumbnail1 = PhotoProcessing.filterPhoto(thumbnail2, 6);
                    notifyFilter(thumbnail1);
                    break;
                case Sepia:
                    thumbnail1 = PhotoProcessing.filterPhoto(thumbnail2, 7);
                    notifyFilter(thumbnail1);
                    break;
                case Cyano:
                    thumbnail1 = PhotoProcessing.filterPhoto(thumbnail2, 8);
                    notifyFilter(thumbnail1);
                    break;
                case Georgia:
                    thumbnail1 = PhotoProcessing.filterPhoto(thumbnail2, 9);
                    notifyFilter(thumbnail1);
                    break;
                case Sahara:
                    thumbnail1 = PhotoProcessing.filterPhoto(thumbnail2, 10);
                    notifyFilter(thumbnail1);
                    break;
                case HDR:
                    thumbnail1 = PhotoProcessing.filterPhoto(thumbnail2, 11);
                    notifyFilter(thumbnail1);
                    break;
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Replaces the entry at the current position with a new model holding the given bitmap; since
     * the list is shared, CameraActivity.bitmapsList sees the change too, and a full refresh
     * redraws the pager.
     */
    private void notifyFilter(Bitmap filter) {

        collectionBitmapsList.set(getCurrentPosition(), new BitmapModel(filter));
        recyclerViewAdapter.notifyDataSetChanged();

    }


    /**
     * Maps each FILTER number to a constant; valueOf(int) is an overload separate from the
     * compiler's valueOf(String).
     */
    public enum filters {
        Original(0),
        HDR(1),
        BlackWhite(2),
        Testino(3),
        XPro(4),
        Retro(5),
        Ansel(6),
        Sepia(7),
        Cyano(8),
        Georgia(9),
        Sahara(10),
        Instafix(11);
        /**
         * Filled in the static block, which runs after all the constants are built; the int keys
         * are boxed to Integer on put and on get, so lookups match by value.
         */
        private static Map map = new HashMap<>();

        static {
            for (filters type : filters.values()) {
                map.put(type.value, type);
            }
        }

        private int value;

        filters(int value) {
            this.value = value;
        }

        /**
         * Returns null for a number that no constant holds, for example 12 or -1.
         */
        public static filters valueOf(int type) {
            return (filters) map.get(type);
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * An inner, non-static class, so it reaches the activity's position, notifyFilter,
     * applyFilter, FlipHorizontally and btnCrop directly.
     */
    public class ImagesRecyclerViewAdapter extends RecyclerView.Adapter<ImagesRecyclerViewAdapter.ViewHolder> {

        private List<BitmapModel> bitmapsList;
        private LayoutInflater mInflater;
        private Context context;

        // data is passed into the constructor
        ImagesRecyclerViewAdapter(Context context, List<BitmapModel> bitmapsList) {
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
            this.bitmapsList = bitmapsList;
        }

        /**
         * Re-applies the edits made since the last swipe to the image at the current position
         * after an editor returns. The order is rotation by isRotated quarter turns, then the
         * selected filter, then the horizontal flip, each replacing that entry through
         * notifyFilter. The incoming list is adopted only when it is non-null and non-empty.
         */
        void addItem(List<BitmapModel> bitmapsList) {


            if (bitmapsList != null && bitmapsList.size() > 0) {

                // At most one of the three rotations runs, and each reads the entry at the current
                // position, so it turns the freshly cropped image.
                if (isRotated == 1) {
                    notifyFilter(PhotoProcessing.rotate(bitmapsList.get(getCurrentPosition()).getImage(), 90));
                }

                if (isRotated == 2) {
                    notifyFilter(PhotoProcessing.rotate(bitmapsList.get(getCurrentPosition()).getImage(), 180));
                }

                if (isRotated == 3) {
                    notifyFilter(PhotoProcessing.rotate(bitmapsList.get(getCurrentPosition()).getImage(), 270));
                }

                // applyFilter reads CameraActivity.bitmapsList at the current position; when the
                // list passed in is that same list, as it is from onActivityResult, it filters the
                // rotated image and stores the result.
                applyFilter();

                // The flip comes last, so it mirrors the rotated and filtered result, matching the
                // order in which they are stored.
                if (isFlipped) {
                    notifyFilter(FlipHorizontally(bitmapsList.get(getCurrentPosition()).getImage()));
                }

                // Switching the list after the edits is fine when both are the same object; the
                // refresh then redraws every page.
                this.bitmapsList = bitmapsList;
                notifyDataSetChanged();
                Log.d("notifyDataSetChanged", "notifyDataSetChanged Called");
            }
        }

        // inflates the row layout from xml when needed
        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_thumbnail_collection, parent, false);
            return new ViewHolder(view);
        }

        // binds the data to the views in each item
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            // The label is 1-based: position 0 in a list of 3 shows "1/3".
            int currentItem = position + 1;

            if (bitmapsList != null && bitmapsList.size() > 0) {
                Log.e("currentImageNumber", bitmapsList.size() + "");

                holder.imageNum.setText(currentItem + "/" + bitmapsList.size());
                holder.imageThumb.setImageBitmap(bitmapsList.get(position).getImage());

            }

        }

        // total number of rows
        @Override
        public int getItemCount() {
            // With a null or empty list the pager shows nothing.
            if (bitmapsList != null && bitmapsList.size() > 0)
                return bitmapsList.size();
            return 0;
        }

        /**
         * Deletes index position from the adapter's list and from CameraActivity.bytesSourceList,
         * so the two lists must stay aligned index by index; the range notification rebinds the
         * pages from that position on so their labels update.
         */
        public void removeAt(int position) {
            if (bitmapsList != null && bitmapsList.size() > 0) {
                bitmapsList.remove(position);
                CameraActivity.bytesSourceList.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, bitmapsList.size());
                Toast.makeText(context, context.getResources().getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.no_file), Toast.LENGTH_SHORT).show();
            }
            // Runs even after the "no file" toast, so an empty list closes the activity either
            // way.
            checkFiles();
        }


        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder {
            AppCompatImageView imageThumb;
            TextView imageNum;

            ViewHolder(View itemView) {
                super(itemView);

                imageThumb = itemView.findViewById(R.id.imageThumb);
                imageNum = itemView.findViewById(R.id.imageNum);

                btnCrop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Crop is disabled until enableListeners runs in onResume, so repeated
                        // taps do not stack PicturePreviewActivity launches.
                        findViewById(R.id.btnCrop).setEnabled(false);
                        showInterstiitalAd();
                        final AppCompatTextView btnFilter = findViewById(R.id.btnFilter);
                        btnFilter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_filters, 0, 0);
                        btnFilter.setTextColor(getResources().getColor(R.color.iconscolor));
                        if (getCurrentPosition() != -1) {
                            // Request code 302 brings the result back to onActivityResult, where
                            // addItem redoes this image's rotation, filter and flip on the cropped
                            // image.
                            Intent cropIntent = new Intent(context, PicturePreviewActivity.class);
                            cropIntent.putExtra("FLAG_STATUS", flagStatus);
                            cropIntent.putExtra("FLAG_POSITION", getCurrentPosition());
                            startActivityForResult(cropIntent, 302);
                        }
                    }
                });

            }

        }

        public void setBitmap(Bitmap bitmap) {
        }

    }


    /**
     * Only creates the ad object and its listener; the request is made in requestFbInterstitial
     * from onResume, and this runs only after an AdMob load failure while online.
     */
    private void fbInterstitialAdLoad() {

        fbInterstitialAd = new com.facebook.ads.InterstitialAd(context, context.getResources().getString(R.string.FB_INTERSTITIAL_AD_COLLECTION_IMAGES_ACTIVITY_UNIT_ID));

        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");

                // Finishing the Done press once the ad closes; isDoneEnabled is cleared first so a
                // later close does not open the save screen again.
                if (isDoneEnabled) {
                    isDoneEnabled = false;
                    Intent intent = new Intent(context, SaveCollectionImagesActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback

                fbInterstitialErrorCounter++;

                if (isDoneEnabled) {
                    isDoneEnabled = false;
                    Intent intent = new Intent(context, SaveCollectionImagesActivity.class);
                    startActivity(intent);
                }

                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        });
    }

    /**
     * fbInterstitialAd stays null until an AdMob failure creates it, so until then this does
     * nothing.
     */
    private void requestFbInterstitial() {
        if (fbInterstitialAd != null) {
            fbInterstitialAd.loadAd();
        }
    }

    private void admobInterstitialAddLoad() {

        // Builds the AdMob interstitial and its listener; loading happens in
        // requestAdmobInterstitial from onResume.
        admobInterstitialAd = new InterstitialAd(context);
        admobInterstitialAd.setAdUnitId(context.getResources().getString(R.string.ADMOB_INTERSTITIAL_AD_COLLECTION_IMAGES_ACTIVITY_UNIT_ID));
        admobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "onAdClosed");

                // Only a close that follows a Done press moves on, with the same choice between
                // goBack and the save screen as the Done button; ads shown after edits just return
                // to editing.
                if (isDoneEnabled) {
                    isDoneEnabled = false;
                    if (activityStatus != null && !activityStatus.isEmpty() && activityStatus.equals("id_card_activity")) {
                        goBack("changed");
                    } else {
                        Intent intent = new Intent(context, SaveCollectionImagesActivity.class);
                        startActivity(intent);
                    }
                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // After this failure onResume no longer requests AdMob, and the com.facebook.ads
                // interstitial is set up instead when online.
                admobInterstitialErrorCounter++;

                if (NetworkUtil.getConnectivityStatus(context)) {
                    fbInterstitialAdLoad();
                }

                Log.d(TAG, "onAdFailedToLoad: " + errorCode);

            }
        });
    }

    /**
     * Called from each onResume, which also follows the return from a full-screen ad or another
     * screen, so a new ad is requested after one has been used.
     */
    private void requestAdmobInterstitial() {
        // Request a new full screen ad
        if (admobInterstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            admobInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * With adCounter starting at 0, the first three calls only count and the fourth tries to show
     * an ad, preferring AdMob; the counter resets on that call even if no ad is loaded, so the
     * next try is four calls later.
     */
    private void showInterstiitalAd() {

        if (adCounter == 3) {
            adCounter = 0;
            if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                admobInterstitialAd.show();
            } else if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                fbInterstitialAd.show();
            }
        } else {
            adCounter++;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the com.facebook.ads interstitial when the activity goes; it exists only if an
        // AdMob failure created it.
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }

    }

    /**
     * Re-enables the buttons disabled on tap, then requests one interstitial: AdMob while it has
     * not failed, otherwise com.facebook.ads while that has not failed; after a failure from each,
     * no more requests are made.
     */
    @Override
    protected void onResume() {
        super.onResume();
        enableListeners();

        TinyDB tinyDB = new TinyDB(context);
        if (!tinyDB.getBoolean("REMOVE_ADS")) {
            if (admobInterstitialErrorCounter < 1) {
                requestAdmobInterstitial();
            } else if (fbInterstitialErrorCounter < 1) {
                requestFbInterstitial();
            }
        }
    }

    /**
     * Delete, flip and rotate are never disabled, so only these three need enabling again.
     */
    private void enableListeners() {
        findViewById(R.id.btnDone).setEnabled(true);
        findViewById(R.id.btnCrop).setEnabled(true);
        findViewById(R.id.btnFilter).setEnabled(true);
    }


    /**
     * Points a help bubble at the crop button and stores the shown flag at once, so the bubble
     * appears once even if the user closes it without any action.
     */
    private void showScreenHelp() {

        activity = this;
        BubbleShowCaseBuilder builder = new BubbleShowCaseBuilder(activity) //Activity instance
                .title(context.getResources().getString(R.string.crop_image))
                .description(context.getResources().getString(R.string.crop_image_desired_size))
                .backgroundColor(context.getResources().getColor(R.color.bottomcolor))
                .targetView(findViewById(R.id.btnCrop));  //View to point out

        builder.show();

        ScreenOverlayHelper.getInstance().SET_SHOWCASE_DISPLAYED(context, "KEY_COLLECTION_IMAGES_SCREEN", true);

    }


    /**
     * Sends RESULT_OK with a GOT_RESULT extra back to the caller and closes; each call to it is
     * guarded by the "id_card_activity" check.
     */
    private void goBack(String gotResult) {

        Log.d("goBack", "Have " + gotResult);

        Intent mIntent = new Intent();
        mIntent.putExtra("GOT_RESULT", gotResult);

        setResult(RESULT_OK, mIntent);

        finish();

    }


    /**
     * -1 means no visible item, and it is read as 0 so list indexing gets a non-negative position.
     */
    public int getCurrentPosition() {
        if (cuurentPosition != -1) {
            return cuurentPosition;
        } else {
            return 0;
        }
    }

    public void setCuurentPosition(int cuurentPosition) {
        this.cuurentPosition = cuurentPosition;
    }


    /**
     * Loads one AdMob native ad into the placeholder frame; a failure raises
     * admobAdvanceNativeErrorCounter, which blocks later loads from this activity.
     */
    private void lloadNativeAdvanceAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, context.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_COLLECTIONS_ACTIVTY_UNIT_ID));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Each load empties the placeholder before adding the new view, so only the latest
                // ad is shown.
                FrameLayout frameLayout =
                        findViewById(R.id.fl_adplaceholder);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(context)
                        .inflate(R.layout.native_advance_text_collections_images, null);
                populateUnifiedNativeAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }

        });

        // Default video options; the built AdLoader issues its request only after the same
        // ad-removal, error-count and connectivity checks pass.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                admobAdvanceNativeErrorCounter++;
            }
        }).build();


        TinyDB tinyDB = new TinyDB(context);
        if (!tinyDB.getBoolean("REMOVE_ADS") && admobAdvanceNativeErrorCounter < 1) {
            if (NetworkUtil.getConnectivityStatus(context)) {
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }

    }

    /**
     * Registers the headline, call-to-action and icon views with the ad view and fills them;
     * setNativeAd comes after the views are registered so that the SDK tracks them.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing call-to-action leaves an invisible button that still takes its space, while a
        // missing icon is removed from the layout entirely with GONE.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
        VideoController vc = nativeAd.getVideoController();


        // Video callbacks are attached only when the ad has video, and onVideoEnd adds nothing to
        // the default behaviour.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }


}
