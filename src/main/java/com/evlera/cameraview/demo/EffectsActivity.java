/*
 * Lets the user pick one of twelve photo filters and set brightness and contrast for one picture,
 * then writes the result back into a shared static list. On creation it picks the source picture
 * from static lists in other activities: a lone camera image, or the collection image at the
 * position passed in the intent. It then runs twelve background tasks that each filter a small
 * copy, and fills the horizontal filter strip once all twelve thumbnails have arrived. Choosing a
 * thumbnail comes back through onMethodCallback, which reads CollectionImagesActivity.FILTER and
 * filters the full-size image into the static temp. The two sliders redraw temp with contrast and
 * brightness applied. Ads are skipped when the stored REMOVE_ADS flag is set or there is no
 * connection.
 */
package com.evlera.cameraview.demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlera.cameraview.models.BitmapModel;
import com.evlera.cameraview.utils.AdjustBitmapEffects;
import com.evlera.cameraview.utils.Arraylist;
import com.evlera.cameraview.utils.CustomAdapter;
import com.evlera.cameraview.utils.MyData;
import com.evlera.cameraview.utils.NetworkUtil;
import com.evlera.cameraview.utils.VerticalSlider;
import com.bumptech.glide.Glide;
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

/**
 * Acts as its own click listener for the done and back buttons, and as the callback the filter
 * adapter is given.
 */
public class EffectsActivity extends AppCompatActivity implements View.OnClickListener,
        CustomAdapter.AdapterCallback {
    private static String TAG = "EffectsActivity";
    private RelativeLayout progressbarlay;
    /**
     * Main preview. Its current bitmap is what the done button saves, so filters and slider
     * adjustments must both be drawn into it.
     */
    private ImageView ivCroped;

    private RecyclerView filterRecyclerView;
    /**
     * One name and drawable per filter from MyData, in the same order as the thumbnails, so entry
     * i and thumbnail i describe the same filter.
     */
    private ArrayList<Arraylist> filtersList;

    /**
     * Filtered thumbnails in the order their tasks finish, passed to the adapter alongside
     * filtersList once twelve have arrived.
     */
    List<Bitmap> filtersThumbnails;
    /** The filterPhoto code of each filter index, the same codes applyFilter passes. */
    private static final int[] FILTER_CODES = {0, 11, 6, 3, 4, 5, 2, 7, 8, 9, 10, 1};

    private CustomAdapter filtersAdapter;
    /**
     * Index of the picture being edited in the collection, taken from the FLAG_POSITION extra. It
     * is also the slot written back when done is pressed.
     */
    private int pos = 0;
    /**
     * Unadjusted base for the sliders. applyFilter replaces it and applyAdjustments always starts
     * from it, so slider changes never pile up on one another.
     */
    public static Bitmap temp;

    private String finalFileName = String.valueOf(System.currentTimeMillis());
    Context context;

    /**
     * Maps the int held in CollectionImagesActivity.FILTER to a filter. The values run 0 to 11 in
     * declaration order, which is also the index into FILTER_CODES.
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
         * Lookup from int value to constant, filled by the static block once all constants exist.
         */
        private static Map map = new HashMap<>();
        private int value;

        filters(int value) {
            this.value = value;
        }

        static {
            for (filters filter : filters.values()) {
                map.put(filter.value, filter);
            }
        }

        /**
         * Overloads the built-in valueOf(String). It returns null for any value outside 0 to 11;
         * switching on that null in applyFilter throws, and its catch only logs and hides the
         * progress overlay.
         */
        public static filters valueOf(int value) {
            return (filters) map.get(value);
        }

        public int getValue() {
            return value;
        }
    }
    /**
     * Runs when a thumbnail is chosen. It shows the overlay, then puts the sliders back to neutral
     * so the new filter starts unadjusted, then filters the full-size image.
     */
    @Override
    public void onMethodCallback() {
        progressbarlay.setVisibility(View.VISIBLE);
        resetAdjustments();
        applyFilter();
    }
    /**
     * Filters the full-size source on the calling thread and shows it. The source is the lone
     * camera image when bitmapsList holds exactly one entry, otherwise the collection image at
     * pos. Example: FILTER = 7 gives Sepia and filterPhoto code 7, while FILTER = 1 gives HDR and
     * code 11.
     */
    public void applyFilter() {
        try {
            filters processingType = filters.valueOf(CollectionImagesActivity.FILTER);
            Bitmap bitmapSrc = null;
            bitmapSrc = CameraActivity.bitmapsList.size() == 1 ? CameraActivity.bitmapsList.get(0).getImage() :
                    CollectionImagesActivity.collectionBitmapsList.get(pos).getImage();
            // filterPhoto gets an RGB_565 copy rather than bitmapSrc, so the picture stored in the
            // list is left as it was.
            Bitmap bitmap = Bitmap.createBitmap(bitmapSrc.copy(Bitmap.Config.RGB_565, true));
            // The enum value and the code passed to filterPhoto differ for most cases (HDR is 1
            // but passes 11). FILTER_CODES holds the same codes for the thumbnails.
            switch (processingType) {
                // No processing: temp becomes the unfiltered copy.
                case Original:
                    temp = bitmap;
                    setFilter();
                    break;
                case HDR:
                    temp = PhotoProcessing.filterPhoto(bitmap, 11);
                    setFilter();
                    break;
                case BlackWhite:
                    temp = PhotoProcessing.filterPhoto(bitmap, 6);
                    setFilter();
                    break;
                case Testino:
                    temp = PhotoProcessing.filterPhoto(bitmap, 3);
                    setFilter();
                    break;
                case XPro:
                    temp = PhotoProcessing.filterPhoto(bitmap, 4);
                    setFilter();
                    break;
                case Retro:
                    temp = PhotoProcessing.filterPhoto(bitmap, 5);
                    setFilter();
                    break;
                case Ansel:
                    temp = PhotoProcessing.filterPhoto(bitmap, 2);
                    setFilter();
                    break;
                case Sepia:
                    temp = PhotoProcessing.filterPhoto(bitmap, 7);
                    setFilter();
                    break;
                case Cyano:
                    temp = PhotoProcessing.filterPhoto(bitmap, 8);
                    setFilter();
                    break;
                case Georgia:
                    temp = PhotoProcessing.filterPhoto(bitmap, 9);
                    setFilter();
                    break;
                case Sahara:
                    temp = PhotoProcessing.filterPhoto(bitmap, 10);
                    setFilter();
                    break;
                case Instafix:
                    temp = PhotoProcessing.filterPhoto(bitmap, 1);
                    setFilter();
                    break;
                default:
                    break;
            }
            // Reached after every case including default, so the overlay is hidden even when no
            // case set an image.
            progressbarlay.setVisibility(View.GONE);
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            progressbarlay.setVisibility(View.GONE);
        }
    }

    /**
     * Shows temp without slider adjustments. Because resetAdjustments ran first, this matches the
     * neutral slider values.
     */
    private void setFilter() {
        ivCroped.setImageBitmap(temp);
        progressbarlay.setVisibility(View.GONE);
    }

    private VerticalSlider seekbar_brightness, seekbar_contrast;
    /**
     * Neutral values are a brightness offset of 0 and a contrast factor of 1.0, which is what the
     * slider mappings give at progress 0.5.
     */
    private float brightnessValue;
    private float contrastValue = 1.0f;

    private TextView tv_mode, tv_percentage;
    private LinearLayout progressPercentage;
    private AppCompatImageView bright_img,contrast_img;

    /**
     * Restores the neutral values and moves both sliders to 0.5, the position that maps to them.
     */
    private void resetAdjustments() {
        contrastValue = 1.0f;
        brightnessValue = 0.0f;
        seekbar_brightness.setProgress(0.5f);
        seekbar_contrast.setProgress(0.5f);

    }
    FrameLayout frameDisplay,frameLayoutMain;
    public Bitmap umbralization;
    RelativeLayout parent;

    /**
     * Views that onPostExecute and the listeners use are looked up before the thumbnail tasks
     * start. The sliders are looked up after the try, so their setup runs even if something inside
     * the try fails.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_croped_preview);
        try {
            context = EffectsActivity.this;
            if (getIntent() != null) {
                // Position falls back to 0 when the extra is missing.
                pos = getIntent().getIntExtra("FLAG_POSITION", 0);
            }
            progressbarlay = findViewById(R.id.progressbarlay);
            frameDisplay = findViewById(R.id.frame_display);
            frameLayoutMain = findViewById(R.id.frameLayoutMain);
            tv_mode=findViewById(R.id.tv_mode);
            tv_percentage=findViewById(R.id.tv_percentage);
            bright_img=findViewById(R.id.bright_img);
            contrast_img=findViewById(R.id.contrast_img);
            ivCroped = findViewById(R.id.iv_croped);

            parent = findViewById(R.id.parent);
            findViewById(R.id.cropDone).setOnClickListener(this);
            findViewById(R.id.cropBack).setOnClickListener(this);
            filterRecyclerView = findViewById(R.id.horizontalRecycleview);
            filtersList = new ArrayList<>();
            // The native ad is requested only when ads are not switched off in TinyDB and the
            // device reports connectivity.
            if (!new TinyDB(context).getBoolean("REMOVE_ADS") &&
                    NetworkUtil.getConnectivityStatus(context)) {
                loadNativeAdvanceAdMain();
            }
            // Runs once per drawable in MyData, so nameArray must be at least as long as
            // drawableArray.
            for (int i = 0; i < MyData.drawableArray.length; i++) {
                filtersList.add(new Arraylist(
                        MyData.nameArray[i],
                        MyData.drawableArray[i]));
            }
            filtersThumbnails = new ArrayList<>();

            // Starts one task per filter index 0 to 11. execute() runs them one after another on
            // the default serial executor, so thumbnails arrive in index order. If neither list
            // has an image, no task starts and the strip stays empty.
            if ((CollectionImagesActivity.collectionBitmapsList != null && CollectionImagesActivity.collectionBitmapsList.size() > 0)) {
                for (int i = 0; i < 12; i++) {
                    try {

                        new ProcessingImage().execute(i);
                    } catch (Exception ex) {
                        Log.e(TAG, ex.getMessage());
                    }

                }
            } else if (CameraActivity.bitmapsList != null && CameraActivity.bitmapsList.get(0).getImage() != null
                    && CameraActivity.bitmapsList.size() == 1) {
                for (int i = 0; i < 12; i++) {
                    try {
                        new ProcessingImage().execute(i);

                    } catch (Exception ex) {
                        Log.e(TAG, ex.getMessage());
                    }

                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        // Picks the starting base for the sliders: PicturePreviewActivity.temp for a lone camera
        // image, otherwise the collection image at pos. If neither applies, temp keeps whatever
        // value it already held.
        if (CameraActivity.bitmapsList != null && CameraActivity.bitmapsList.size() > 0 && CameraActivity.bitmapsList.get(0).getImage() != null
                && CameraActivity.bitmapsList.size() == 1) {
            temp = PicturePreviewActivity.temp;
        } else {
            if (pos != -1) {
                if (CollectionImagesActivity.collectionBitmapsList!=null) {
                    temp = CollectionImagesActivity.collectionBitmapsList.get(pos).getImage();
                }

            }
        }

        progressPercentage=findViewById(R.id.progressPercentage);
        seekbar_brightness=findViewById(R.id.seekbar_brightness);
        seekbar_contrast=findViewById(R.id.seekbar_contrast);
        // Draws temp at contrast 1.0 and brightness 0 before any slider moves.
        applyAdjustments();

        seekbar_contrast.setProgress(0.5f);
        seekbar_brightness.setProgress(0.5f);
        seekbar_brightness.setOnSliderProgressChangeListener(new VerticalSlider.OnProgressChangeListener() {
            @Override
            public void onProgress(float progress) {
                bright_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_brightness_filled));
                // Example: progress 0.8 gives 0.8*100-50 = 30, and the label reads 80 %. Progress
                // 0.5 gives 0.
                brightnessValue=(progress*100)-50;
                tv_mode.setText(context.getResources().getString(R.string.brightness));
                int prog=Math.round(progress*100);
                tv_percentage.setText(prog+" %");
                applyAdjustments();
            }

            @Override
            public void onProgressStart(float progress) {
                // Shows the percentage panel while dragging; hideSelectedViews undoes it on stop.
                showSelectedViews();
                bright_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_brightness_filled));
                Log.e("onProgressStart","onProgressStart CALLED");
            }

            @Override
            public void onProgressStop(float progress) {
                // Hides the panel and puts both icons back to their outline drawables.
                hideSelectedViews();
                Log.e("onProgressStop","onProgressStop CALLED");
            }
        });

        seekbar_contrast.setOnSliderProgressChangeListener(new VerticalSlider.OnProgressChangeListener() {
            @Override
            public void onProgress(float progress) {
                contrast_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_contrast_filled));
                // The contrast factor is twice the progress, so 0.5 gives 1.0 and 0.75 gives 1.5.
                contrastValue=progress*2;
                tv_mode.setText(context.getResources().getString(R.string.contrast));
                int prog=Math.round(progress*100);
                tv_percentage.setText(prog+" %");
                // The image is redrawn only above progress 0.3, which is a factor of 0.6. Lower
                // positions update the label, but the image keeps the last factor drawn.
                if (progress>0.3){
                    applyAdjustments();
                }

            }

            @Override
            public void onProgressStart(float progress) {
                contrast_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_contrast_filled));
                showSelectedViews();
            }

            @Override
            public void onProgressStop(float progress) {
                hideSelectedViews();
            }
        });
    }

    private void showSelectedViews() {
        progressPercentage.setVisibility(View.VISIBLE);

    }

    /**
     * Undoes showSelectedViews and the filled icons set by either slider's listeners.
     */
    private void hideSelectedViews() {
        progressPercentage.setVisibility(View.GONE);
        bright_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_brightness));
        contrast_img.setImageDrawable(getResources().getDrawable(R.drawable.ic_contrast));

    }

    /**
     * Redraws the preview from temp using both current values, so each call recomputes from the
     * filtered base rather than from the last adjusted image. It does nothing while temp is null.
     */
    private void applyAdjustments() {

        if (temp!=null){

            ivCroped.setImageBitmap(AdjustBitmapEffects.getInstance()
                    .changeBitmapContrastBrightness(temp, contrastValue, brightnessValue));
        }
    }

    private InterstitialAd interstitialAd;


    /**
     * Creates the interstitial and requests its first ad. The close listener requests another, so
     * one can be ready for the next show.
     */
    private void interstitialAddLoad() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.ADMOB_INTERSTITIAL_AD_COLLECTION_IMAGES_ACTIVITY_UNIT_ID));
        interstitialAd.setAdListener(new AdListener() {
                                         @Override
                                         public void onAdClosed() {
                                             requestNewInterstitial();

                                         }
                                     }
        );
        requestNewInterstitial();
    }

    /**
     * Shows the ad only once one has finished loading. Earlier calls are dropped, not queued.
     */
    private void showInterstitialAd() {
        try {
            if (interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        } catch (
                Exception ex) {
            Log.e(TAG, ex.getMessage());

        }
    }

    /**
     * interstitialAd must already be set; interstitialAddLoad sets it before its first call here.
     */
    protected void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Re-enables the done button that onClick disabled, for example after returning from
     * SaveCollectionImagesActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();


        findViewById(R.id.cropDone).setEnabled(true);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cropDone) {
            // Disabled first to stop repeat taps. If temp turns out null, it stays disabled until
            // the next onResume.
            findViewById(R.id.cropDone).setEnabled(false);

            if (ivCroped != null && ivCroped.getDrawable() != null) {
                // Takes the bitmap now on screen, so the chosen filter and slider adjustments are
                // what get saved.
                temp = imageViewBitmap();

            }

            if (temp != null) {
                // A lone camera image replaces entry 0 and opens the save screen. This activity is
                // not finished here.
                if (CameraActivity.bitmapsList != null && CameraActivity.bitmapsList.size() == 1 &&
                        CameraActivity.bitmapsList.get(0) != null &&
                        CameraActivity.bitmapsList.get(0).getImage() != null) {
                    CameraActivity.bitmapsList.set(0, new BitmapModel(temp));
                    Intent intent = new Intent(context, SaveCollectionImagesActivity.class);
                    startActivity(intent);
                } else if (CameraActivity.bitmapsList != null) {
                    // Otherwise the edited image replaces slot pos in CameraActivity.bitmapsList,
                    // and pos goes back to the caller under the returnIntent extra with RESULT_OK.
                    CameraActivity.bitmapsList.set(pos, new BitmapModel(temp));
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("returnIntent", pos);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            }
        } else if (v.getId() == R.id.cropBack) {
            // Both shared filter selections go back to 0 (Original), so the next screen starts
            // unfiltered.
            CollectionImagesActivity.FILTER = 0;
            PicturePreviewActivity.FILTER = 0;
            finish();
        }

    }

    /**
     * Expects the preview's drawable to be a BitmapDrawable; any other type fails the cast.
     */
    private Bitmap imageViewBitmap() {

        return ((BitmapDrawable) ivCroped.getDrawable()).getBitmap();
    }

    /**
     * Builds one filter thumbnail off the UI thread. The single parameter is the filter index.
     */
    @SuppressLint("StaticFieldLeak")
    private final class ProcessingImage extends AsyncTask<Integer, Void, Bitmap> {
        private Bitmap bitmapB;

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // This local is the filter index and shadows the activity's pos, which is reached as
            // EffectsActivity.this.pos below.
            int pos = params[0];
            if (bitmapB != null) {
                if (!bitmapB.isRecycled()) {
                    bitmapB.recycle();
                }
            }
            Bitmap bitmapA = null;
            if (CameraActivity.bitmapsList != null && CameraActivity.bitmapsList.size() > 0 && CameraActivity.bitmapsList.get(0).getImage() != null
                    && CameraActivity.bitmapsList.size() == 1) {
                // Thumbnails use a copy scaled to a fixed 200x200, whatever the source's aspect
                // ratio.
                bitmapA = Bitmap.createScaledBitmap(PicturePreviewActivity.temp, 200, 200, true);
            } else if (EffectsActivity.this.pos != -1) {
                bitmapA = Bitmap.createScaledBitmap(CollectionImagesActivity.collectionBitmapsList.get(EffectsActivity.this.pos).getImage(), 200, 200, true);
            }

            if (bitmapA != null) {
                bitmapB = Bitmap.createBitmap(bitmapA.copy(Bitmap.Config.RGB_565, true));
            }
            // Example: index 1 uses FILTER_CODES[1] = 11, the code applyFilter uses for HDR, so
            // each thumbnail shows the same effect as its full-size result.
            return PhotoProcessing.filterPhoto(bitmapB, FILTER_CODES[pos]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // The thumbnail strip and the main image are set once, when the twelfth result
            // arrives. Count is then reset to 0, so any later results start a new tally. A single
            // camera image is shown before the collection, as everywhere on this screen.
            filtersThumbnails.add(result);
            count++;
            if (CameraActivity.bitmapsList.size() != 1 && CollectionImagesActivity.collectionBitmapsList != null && CollectionImagesActivity.collectionBitmapsList.size() > 0) {
                if (count == 12) {
                    count = 0;
                    filtersAdapter = new CustomAdapter(EffectsActivity.this, filtersList, filtersThumbnails);

                    LinearLayoutManager layoutManager = new LinearLayoutManager(EffectsActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    filterRecyclerView.setLayoutManager(layoutManager);
                    filterRecyclerView.setAdapter(filtersAdapter);

                    // pos here is the activity's field, so the main preview shows the picture
                    // being edited, unfiltered.
                    Glide.with(context).load(CollectionImagesActivity.collectionBitmapsList.get(pos).getImage())
                            .into(ivCroped);
                    if (!new TinyDB(context).getBoolean("REMOVE_ADS") &&
                            NetworkUtil.getConnectivityStatus(context)) {
                        // The interstitial is set up only after the strip is filled, under the
                        // same REMOVE_ADS and connectivity check as the native ad.
                        interstitialAddLoad();
                    }

                }
            }
            if (CameraActivity.bitmapsList.size() == 1 && CameraActivity.bitmapsList.get(0).getImage() != null) {
                if (count == 12) {
                    count = 0;
                    filtersAdapter = new CustomAdapter(EffectsActivity.this, filtersList, filtersThumbnails);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(EffectsActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    filterRecyclerView.setLayoutManager(layoutManager);
                    filterRecyclerView.setAdapter(filtersAdapter);

                    Glide.with(context).load(CameraActivity.bitmapsList.get(0).getImage())
                            .into(ivCroped);
                    if (!new TinyDB(context).getBoolean("REMOVE_ADS") &&
                            NetworkUtil.getConnectivityStatus(context)) {
                        interstitialAddLoad();
                    }

                }
            }
            // Runs after every thumbnail, but shows something only after the interstitial has been
            // created and has loaded.
            showInterstitialAd();

        }
    }

    /**
     * Thumbnails received since the last reset. It is read and written only in onPostExecute,
     * which runs on the UI thread.
     */
    private int count = 0;

    @Override
    public void onBackPressed() {
        // Same reset as the back button, so leaving by either route clears both filter selections.
        CollectionImagesActivity.FILTER = 0;
        PicturePreviewActivity.FILTER = 0;
        finish();
    }

    /**
     * Any exception from super.onDestroy is logged instead of being thrown.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

    }

    /**
     * Requests one native ad for this screen's unit id. When it loads, a fresh view from
     * native_advance_text_add_sign is filled and replaces everything in frameLayoutMain.
     */
    private void loadNativeAdvanceAdMain() {
        try {
            Log.e("frameLayoutMain","frameLayoutMain here: "+ context.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_EFFECTS_ACTIVTY_UNIT_ID));
            AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_EFFECTS_ACTIVTY_UNIT_ID));

            // OnUnifiedNativeAdLoadedListener implementation.
            builder.forUnifiedNativeAd(unifiedNativeAd -> {
                // The ad is only shown while a context is still available.
                if (context != null) {
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                            .inflate(R.layout.native_advance_text_add_sign, null);
                    populateUnifiedNativeAdViewMain(unifiedNativeAd, adView);
                    frameLayoutMain.removeAllViews();
                    frameLayoutMain.addView(adView);
                    Log.e("frameLayoutMain","frameLayoutMain here");
                }else {
                    Log.e("frameLayoutMain","frameLayoutMain here null");
                }
            });
            // Default video options, passed on because a native ad may carry video.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();
            builder.withNativeAdOptions(adOptions);
            // Load failures are ignored, so frameLayoutMain keeps whatever it already held.
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            // Setup errors are printed and logged rather than thrown, so a failed ad request does
            // not break onCreate.
            e.printStackTrace();
            Log.d("shr", "ad crash : " + e.toString());
        }
    }

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView   the view to be populated
     */
    private void populateUnifiedNativeAdViewMain(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        // Only the headline, call-to-action and icon views are registered and filled.
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // INVISIBLE rather than GONE, so the button keeps its space when the ad has no call to
        // action.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // Without an icon, the icon view keeps the visibility set in the layout.
        if (nativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
        // Get the video controller for the ad.
        VideoController vc = nativeAd.getVideoController();
        // Callbacks are registered only when the ad has video, and onVideoEnd only calls the
        // superclass.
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
