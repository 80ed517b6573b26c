/*
 * Lets the user put typed-text stickers and hand-drawn signature stickers over an image read from
 * the "imgPath" intent extra, then saves the StickerView content to the "imgPathG" path. onCreate
 * binds views through initViews and wires the color sliders, the sticker icons and the font
 * spinner; all button presses then go through onClick. The done, close, save and back actions are
 * routed through an interstitial ad: when one is loaded, a pending flag is set and onAdClosed runs
 * the action later, otherwise the action runs at once. A drawn signature becomes a bitmap from
 * FreeDrawView, which arrives in onDrawCreated as a new DrawableSticker, while isUpdate switches
 * the done handlers between adding a new sticker and replacing the one being edited.
 */
package com.evlera.cameraview.demo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.evlera.cameraview.freedrawview.FreeDrawView;
import com.evlera.cameraview.freedrawview.PathDrawnListener;
import com.evlera.cameraview.utils.ColorSeekBar;
import com.evlera.cameraview.utils.NetworkUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the drawing-created, path-drawn and click listener interfaces, so this one instance
 * receives the rendered signature bitmap, stroke start and end events, and every button click.
 */
public class AddSignatureActivity extends AppCompatActivity implements FreeDrawView.DrawCreatorListener, PathDrawnListener, View.OnClickListener {

    public static final int PERM_RQST_CODE = 110;
    private static final String TAG = AddSignatureActivity.class.getSimpleName();
    /**
     * Text color picked on colorSeekBar, starting as black; doneText applies it to each text
     * sticker it builds or updates.
     */
    int colorExtract = Color.BLACK;
    /**
     * Signature sticker being edited: IconEvent sets it, the colorSeekBar2 listener recolors and
     * replaces it, and doneSign puts it back into the view.
     */
    DrawableSticker drawableSticker;
    /**
     * Source image shown under the stickers; it is loaded by Glide in initViews.
     */
    private String imgPath;
    /**
     * Output file path written by saveDone; that method builds a File from it, so it must be
     * non-null by then.
     */
    private String imgPathG;
    private ColorSeekBar colorSeekBar2;
    private ColorSeekBar colorSeekBar;
    private StickerView stickerView;
    private RelativeLayout rl_signature, rl_text, rl_main;
    private Spinner spinner;
    private TextView btn_draw_text;
    private TextView btn_draw_sign;
    private AppCompatImageView btn_done;
    private ImageView srcImageView;
    private FreeDrawView mFreeDrawView;
    private EditText edt_text;
    /**
     * TextSticker created in onCreate; the update branch of doneText writes text, color and
     * typeface into this object and passes it to stickerView.replace.
     */
    private TextSticker sticker;
    /**
     * True while an existing sticker is open for editing through IconEvent; doneText and doneSign
     * use it to choose replace over add, and the drawing slider uses it to recolor live.
     */
    private boolean isUpdate;
    /**
     * Spinner index of the chosen font, 0 at start, and passed to setSelection when the adapter is
     * attached.
     */
    int fnt;
    List<String> Font_Display;
    String Item;
    /**
     * Typeface used for the text preview and for every text sticker; it stays the default normal
     * face until a spinner branch loads a font asset.
     */
    Typeface typeface;
    private LinearLayout ll_done_text, ll_close_text, ll_close_sign, ll_done_sign;
    private AppCompatImageView btn_clear;
    ImageView image_signature;

    /**
     * onBackPressed shows the save dialog only while this is false.
     */
    private boolean disableBackPress = false;
    /**
     * Pending-action flags: each is set when its button is pressed while an interstitial is
     * loaded, and onAdClosed clears it and runs the matching action after the ad.
     */
    private boolean isSaveDone = false;
    private boolean isDoneSign = false;
    private boolean isDoneText = false;
    private boolean isCloseSign = false;
    private boolean isCloseText = false;
    private boolean isGoBack = false;
    /**
     * Stays null when ads are removed or there is no network, in which case every gated action
     * runs straight away.
     */
    private InterstitialAd admobInterstitialAd;
    private RelativeLayout progressbarlay;
    private FrameLayout frameLayoutMain;
    private AppCompatImageView btnBack;
    /**
     * Set to this in initViews; onCreate reads it for TinyDB and the network check, so initViews
     * must run first.
     */
    private Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_signature);

        // populateListData must run before the adapter below is built, since the adapter is backed
        // by Font_Display.
        initViews();
        populateListData();

        // Ads load only if the stored "REMOVE_ADS" flag is false and the device is online;
        // otherwise admobInterstitialAd stays null.
        if (!(new TinyDB(context).getBoolean("REMOVE_ADS")))
            if (NetworkUtil.getConnectivityStatus(context)) {
                loadNativeAdvanceAdMain();
                admobInterstitialAddLoad();
            }

        // The text slider tints the live preview in edt_text and keeps the color for the sticker
        // made in doneText.
        colorSeekBar.setOnColorChangeListener((colorBarPosition, alphaBarPosition, color) -> {
            edt_text.setTextColor(color);
            this.colorExtract = color;
        });

        // The drawing slider sets the pen color for new strokes; while an existing signature is
        // being edited it also recolors that sticker.
        colorSeekBar2.setOnColorChangeListener((colorBarPosition, alphaBarPosition, color) -> {
            mFreeDrawView.setPaintColor(color);
            if (isUpdate) {
                // The recolor is posted as a message to the main thread's queue, so it runs after
                // the current slider callback returns.
                new Handler().post(() -> {
                    // SRC_IN keeps the drawable's alpha shape and fills it with the chosen color,
                    // so a stroke bitmap turns into a one-color stroke; the drawable is tinted in
                    // place and the preview shares it.
                    Drawable drawable = changeDrawableColor(context, drawableSticker.getDrawable(), color);
                    drawableSticker = new DrawableSticker(drawable);
                    stickerView.replace(drawableSticker);
                    image_signature.setImageDrawable(drawableSticker.getDrawable());
                });
            }
        });

        // Each corner icon pairs a drawable and a corner constant with the event run when that
        // icon is touched.
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                R.drawable.sticker_ic_close_white_18dp), BitmapStickerIcon.LEFT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon zoomIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                R.drawable.sticker_ic_scale_white_18dp), BitmapStickerIcon.RIGHT_BOTOM);
        zoomIcon.setIconEvent(new ZoomIconEvent());

        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                R.drawable.sticker_ic_flip_white_18dp), BitmapStickerIcon.RIGHT_TOP);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());

        BitmapStickerIcon editIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                R.drawable.ic_edit_black_24dp), BitmapStickerIcon.LEFT_BOTTOM);
        editIcon.setIconEvent(new IconEvent());

        // These icons are drawn at the corners of the selected sticker.
        stickerView.setIcons(Arrays.asList(
                deleteIcon,
                zoomIcon,
                flipIcon
        ));

        // A white background sits behind the stickers and is part of the view content that
        // saveDone writes.
        stickerView.setBackgroundColor(Color.WHITE);
        stickerView.setLocked(false);
        // Constrained mode keeps stickers inside the view's bounds while they are dragged.
        stickerView.setConstrained(true);

        // Created here so that the update branch of doneText never dereferences null.
        sticker = new TextSticker(this);
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker textSticker) {
                Log.d(TAG, "onStickerAdded");
            }

            @Override
            public void onStickerClicked(@NonNull Sticker textSticker) {

            }

            @Override
            public void onStickerDeleted(@NonNull Sticker textSticker) {
                Log.d(TAG, "onStickerDeleted");
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker textSticker) {
                Log.d(TAG, "onStickerDragFinished");
            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker textSticker) {
                Log.d(TAG, "onStickerTouchedDown");

            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker textSticker) {
                Log.d(TAG, "onStickerZoomFinished");
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker textSticker) {
                Log.d(TAG, "onStickerFlipped");
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker textSticker) {
                Log.d(TAG, "onDoubleTapped: double tap will be with two click");
            }

            @Override
            public void onStickerEditClicked(@NonNull Sticker sticker) {

            }
        });

        // Default face used until the spinner selects one of the font assets.
        typeface = Typeface.create(android.graphics.Typeface.DEFAULT, Typeface.NORMAL);

        // List items use the platform's simple layout, while dropdown rows use R.layout.text_view.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                AddSignatureActivity.this, android.R.layout.simple_list_item_1, Font_Display);
        adapter.setDropDownViewResource(R.layout.text_view);
        spinner.setAdapter(adapter);
        spinner.setSelection(fnt);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Child 0 is the view showing the current selection; it may be null before layout,
                // so the text is colored black only when it exists.
                if (adapterView.getChildAt(0) != null) {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);
                }
                // Index to font: for example i = 2 loads fonts/EnglandSignatureItalic.ttf; an
                // index past 4 leaves the previous typeface in place.
                fnt = i;
                if (i == 0) {
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/AutoSignature.ttf");
                    Item = "ABOVE_PERSONAL.ttf";
                } else if (i == 1) {
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/EnglandSignature.ttf");
                    Item = "Allison_Tessa_Oblique.ttf";
                } else if (i == 2) {
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/EnglandSignatureItalic.ttf");
                    Item = "Amatic_Bold.ttf";
                } else if (i == 3) {
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/PhotographSignature.ttf");
                    Item = "AmaticSC_Regular.ttf";
                } else if (i == 4) {
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/Stadella.ttf");
                    Item = "Android_Nation_Bold.ttf";
                }

                // The preview field picks up the new font at once; stickers get it only when
                // doneText runs.
                edt_text.setTypeface(typeface);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void initViews() {
        context = this;

        // Reads the intent extras; a missing extra leaves that path null.
        if (getIntent() != null) {
            imgPathG = getIntent().getStringExtra("imgPathG");
            imgPath = getIntent().getStringExtra("imgPath");
            getIntent().getStringExtra("srcPathG");
            getIntent().getStringExtra("subFolderPath");
        }

        btnBack = findViewById(R.id.btnBack);
        btn_draw_sign = findViewById(R.id.btn_draw_sign);
        frameLayoutMain = findViewById(R.id.frameLayoutMain);
        btn_draw_text = findViewById(R.id.btn_draw_text);
        btn_done = findViewById(R.id.btn_done);
        progressbarlay = findViewById(R.id.progressbarlay);
        spinner = findViewById(R.id.spinner);
        colorSeekBar = findViewById(R.id.colorSlider);
        colorSeekBar2 = findViewById(R.id.colorSlider2);
        edt_text = findViewById(R.id.edt_text);
        image_signature = findViewById(R.id.image_signature);
        srcImageView = findViewById(R.id.srcImageView);
        rl_signature = findViewById(R.id.rl_signature);
        rl_text = findViewById(R.id.rl_text);
        rl_main = findViewById(R.id.rl_main);
        stickerView = findViewById(R.id.sticker_view);
        mFreeDrawView = findViewById(R.id.draw_signature);
        // Pen width of 3.5 dp; it is set again each time a new signature is started.
        mFreeDrawView.setPaintWidthDp(3.5f);
        ll_done_text = findViewById(R.id.ll_done_text);
        ll_close_text = findViewById(R.id.ll_close_text);
        ll_done_sign = findViewById(R.id.ll_done_sign);
        ll_close_sign = findViewById(R.id.ll_close_sign);
        btn_clear = findViewById(R.id.btn_clear);

        // Every button routes to this class's onClick, which dispatches on the view id.
        btn_done.setOnClickListener(this);
        ll_done_text.setOnClickListener(this);
        ll_close_text.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        ll_done_sign.setOnClickListener(this);
        ll_close_sign.setOnClickListener(this);
        btn_draw_text.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        btn_draw_sign.setOnClickListener(this);

        // Both Glide caches are disabled, so the file at imgPath is read fresh rather than served
        // from a cached copy.
        Glide.with(this).load(imgPath).
                diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(srcImageView);
    }

    /**
     * Tints the given drawable in place and returns the same object, so any other view holding
     * that drawable also shows the new color.
     */
    public static Drawable changeDrawableColor(Context context, Drawable drawable, int color) {
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return drawable;
    }

    /**
     * The order of names must match the index branches in the spinner listener, because the
     * spinner position selects the font file.
     */
    private void populateListData() {
        Font_Display = new ArrayList<>();
        Font_Display.add(0, "Auto Signature");
        Font_Display.add(1, "England Signature");
        Font_Display.add(2, "England Signature Italic");
        Font_Display.add(3, "Photograph Signature");
        Font_Display.add(4, "Stadella");
    }

    /**
     * FreeDrawView renders its current strokes to a bitmap and reports back through onDrawCreated
     * or onDrawCreationError on this listener.
     */
    private void takeAndShowScreenshot() {
        mFreeDrawView.getDrawScreenshot(this);
    }

    @Override
    public void onDrawCreated(Bitmap draw) {
        Log.e("onDrawCreated", "onDrawCreated");
        DrawableSticker draw_sign = new DrawableSticker(new BitmapDrawable(getResources(), draw));
        rl_signature.setVisibility(View.GONE);
        stickerView.setVisibility(View.VISIBLE);

        stickerView.addSticker(draw_sign, 24);
    }

    @Override
    public void onDrawCreationError() {

    }

    @Override
    public void onPathStart() {
        // The signature slider is hidden while a stroke is in progress.
        Log.e("onDrawCreated", "onPathStart");
        colorSeekBar2.setVisibility(View.GONE);
    }

    @Override
    public void onNewPathDrawn() {
        // The slider comes back once a stroke is finished.
        Log.e("onDrawCreated", "onNewPathDrawn");
        colorSeekBar2.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (!disableBackPress)
            showBackDialog();
    }

    private void showBackDialog() {
        AlertDialog.Builder builder;
        // Both branches build the same builder with the same dialog style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        } else {
            builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        }

        builder.setTitle(context.getResources().getString(R.string.save_changes))
                .setMessage(context.getResources().getString(R.string.sure_go_back_without_saving))
                .setPositiveButton(context.getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                    // Save uses the same ad gating as btn_done; if an ad is shown, onAdClosed
                    // finishes the save through isSaveDone.
                    public void onClick(DialogInterface dialog, int which) {
                        isSaveDone = true;
                        if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                            admobInterstitialAd.show();
                        } else {
                            isSaveDone = false;
                            saveDone();
                        }
                    }
                })
                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Back closes the screen without writing the file.
                        finish();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();

        // The button colors are set after show(), because AlertDialog returns its buttons only
        // once the dialog has been created.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.selectedcolor));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.selectedcolor));

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                isGoBack = true;
                if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                    admobInterstitialAd.show();
                } else {
                    isGoBack = false;
                    goBack();
                }
                break;
            case R.id.btn_done:
                isSaveDone = true;
                if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                    admobInterstitialAd.show();
                } else {
                    isSaveDone = false;
                    saveDone();
                }
                break;
            case R.id.ll_done_text:
                isDoneText = true;
                if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                    admobInterstitialAd.show();
                } else {
                    isDoneText = false;
                    doneText();
                }
                break;
            case R.id.ll_close_text:
                isCloseText = true;
                if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                    admobInterstitialAd.show();
                } else {
                    isCloseText = false;
                    closeSignAndText();
                }
                break;
            case R.id.ll_done_sign:
                isDoneSign = true;
                if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                    admobInterstitialAd.show();
                } else {
                    isDoneSign = false;
                    doneSign();
                }
                break;
            case R.id.ll_close_sign:
                isCloseSign = true;
                if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                    admobInterstitialAd.show();
                } else {
                    isCloseSign = false;
                    closeSignAndText();
                }
                break;
            // Opens the text panel with an empty field; isUpdate is left as it is.
            case R.id.btn_draw_text:
                btnBack.setVisibility(View.GONE);
                rl_main.setVisibility(View.GONE);
                rl_text.setVisibility(View.VISIBLE);
                rl_signature.setVisibility(View.GONE);
                btn_done.setVisibility(View.GONE);
                edt_text.setText("");
                break;
            case R.id.btn_clear:
                if (mFreeDrawView != null) {
                    mFreeDrawView.clearDraw();
                    mFreeDrawView.clearDrawAndHistory();
                    mFreeDrawView.clearHistory();
                }
                break;
            // Opens the drawing panel with a fresh canvas and registers the path listener that
            // toggles the color slider.
            case R.id.btn_draw_sign:
                btnBack.setVisibility(View.GONE);
                rl_main.setVisibility(View.GONE);
                rl_text.setVisibility(View.GONE);
                image_signature.setVisibility(View.GONE);
                btn_clear.setVisibility(View.VISIBLE);
                rl_signature.setVisibility(View.VISIBLE);
                mFreeDrawView.setVisibility(View.VISIBLE);
                btn_done.setVisibility(View.GONE);
                mFreeDrawView.setOnPathDrawnListener(this);
                mFreeDrawView.setPaintWidthDp(3.5f);
                mFreeDrawView.clearDrawAndHistory();
                break;
        }
    }

    private void goBack() {
        finish();
    }

    private void closeSignAndText() {
        hideLayouts();
    }

    /**
     * On update, the edited text, color and typeface go into the sticker field and replace the
     * current sticker, with no empty-text check; otherwise a new sticker is added only for
     * non-empty text, and empty text shows a toast and keeps the panel open.
     */
    private void doneText() {
        if (isUpdate) {
            isUpdate = false;
            sticker.setText(edt_text.getText().toString());
            sticker.setTextColor(colorExtract);
            sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            sticker.setTypeface(typeface);
            // resizeText refits the sticker's text to its bounds after the text or typeface
            // changes.
            sticker.resizeText();
            stickerView.replace(sticker);
            stickerView.invalidate();
            hideLayouts();
        } else {
            if (edt_text != null && !edt_text.getText().toString().isEmpty()) {
                TextSticker sticker = new TextSticker(this);
                sticker.setText(edt_text.getText().toString());
                sticker.setTextColor(colorExtract);
                sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                sticker.setTypeface(typeface);
                sticker.resizeText();
                stickerView.addSticker(sticker);
                hideLayouts();
            } else {
                Toast.makeText(this, "Try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On update, the recolored drawableSticker is put back into the view; otherwise the panel is
     * hidden and the strokes are rendered, and the sticker then appears through onDrawCreated.
     */
    private void doneSign() {
        if (isUpdate) {
            isUpdate = false;
            stickerView.replace(drawableSticker);
            stickerView.invalidate();
            hideLayouts();
        } else {
            hideLayouts();
            takeAndShowScreenshot();

        }
    }

    /**
     * Writes the sticker view content to imgPathG, reports RESULT_OK to the caller and closes the
     * screen; the toast is shown once save returns.
     */
    private void saveDone() {
        stickerView.save(new File(imgPathG));
        Toast.makeText(this, "File saved successfully", Toast.LENGTH_SHORT).show();
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * On touch-down of its icon, loads the tapped sticker into the matching editor panel and sets
     * isUpdate, so the next done replaces that sticker instead of adding one.
     */
    public class IconEvent implements StickerIconEvent {
        @Override
        public void onActionDown(StickerView stickerView, Sticker sticker, MotionEvent event) {
            if (sticker instanceof DrawableSticker) {
                stickerView.replace(sticker);
                stickerView.invalidate();

                isUpdate = true;
                drawableSticker = (DrawableSticker) sticker;
                // The signature panel shows this preview in place of the canvas, so the
                // colorSeekBar2 listener recolors the existing drawing rather than drawing new
                // strokes.
                image_signature.setImageDrawable(drawableSticker.getDrawable());

                mFreeDrawView.setVisibility(View.GONE);
                image_signature.setVisibility(View.VISIBLE);
                rl_signature.setVisibility(View.VISIBLE);
                rl_text.setVisibility(View.GONE);
                rl_main.setVisibility(View.GONE);
                btn_done.setVisibility(View.GONE);
            } else if (sticker instanceof TextSticker) {
                isUpdate = true;
                stickerView.replace(sticker);
                stickerView.invalidate();
                TextSticker textSticker = (TextSticker) sticker;
                String text = textSticker.getText();
                // The field is prefilled with the sticker's current text for editing.
                edt_text.setText(text);

                rl_text.setVisibility(View.VISIBLE);
                rl_main.setVisibility(View.GONE);
                btn_done.setVisibility(View.GONE);
                rl_signature.setVisibility(View.GONE);
                Log.e("onStickerClicked", "onStickerClicked: " + text + " : " + textSticker.getTypeface());
            }
        }

        @Override
        public void onActionMove(StickerView stickerView, MotionEvent event) {

        }

        @Override
        public void onActionUp(StickerView stickerView, MotionEvent event) {

        }
    }

    /**
     * Brings back the main screen and hides both editor panels; every done and close path ends
     * here.
     */
    private void hideLayouts() {
        btnBack.setVisibility(View.VISIBLE);
        rl_main.setVisibility(View.VISIBLE);
        btn_done.setVisibility(View.VISIBLE);
        btn_clear.setVisibility(View.GONE);
        rl_text.setVisibility(View.GONE);
        rl_signature.setVisibility(View.GONE);
    }

    private void loadNativeAdvanceAdMain() {
        // Any exception while setting up the ad is caught and logged, so a failing ad does not
        // stop onCreate.
        try {
            Log.e("frameLayoutMain", "frameLayoutMain here: " + context.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_EXPLORER_HOME_ACTIVTY_UNIT_ID));
            AdLoader.Builder builder = new AdLoader.Builder(context, context.getResources().getString(R.string.ADMOB_ADVANCED_NATIVE_ADD_SIGNATURE_ACTIVTY_UNIT_ID));
            builder.forUnifiedNativeAd(
                    unifiedNativeAd -> {
                        // OnUnifiedNativeAdLoadedListener implementation.
                        if (context != null) {
                            // A loaded ad is inflated, filled in, and replaces whatever
                            // frameLayoutMain held before.
                            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_advance_text_add_sign, null);
                            populateUnifiedNativeAdViewMain(unifiedNativeAd, adView);
                            frameLayoutMain.removeAllViews();
                            frameLayoutMain.addView(adView);
                            Log.e("frameLayoutMain", "frameLayoutMain here");
                        } else {
                            Log.e("frameLayoutMain", "frameLayoutMain here null");
                        }
                    });


            VideoOptions videoOptions =
                    new VideoOptions.Builder()
                            .build();


            NativeAdOptions adOptions =
                    new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions)
                            .build();

            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader =
                    builder
                            .withAdListener(
                                    new AdListener() {
                                        @Override
                                        public void onAdFailedToLoad(int errorCode) {

                                        }
                                    })
                            .build();

            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("shr", "ad crash : " + e.toString());
        }
    }

    /**
     * Assigns the headline, call-to-action and icon views before filling them, then binds the ad
     * object to the view.
     */
    private void populateUnifiedNativeAdViewMain(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Select the view.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        // Populate the view.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // INVISIBLE hides the button but keeps its space in the layout.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // The icon view is made visible only when the ad supplies an icon.
        if (nativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);

        // Video callbacks are attached only when the ad has video content.
        VideoController videoController = nativeAd.getVideoController();

        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {

                    super.onVideoEnd();
                }
            });
        }
    }

    /**
     * Creates the interstitial, attaches the listener that runs pending actions, and starts the
     * first load.
     */
    private void admobInterstitialAddLoad() {
        admobInterstitialAd = new InterstitialAd(context);
        admobInterstitialAd.setAdUnitId(context.getResources().getString(R.string.ADMOB_INTERSTITIAL_AD_ADD_SIGN_UNIT_ID));
        admobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                // The next ad is requested before the pending action runs, so a later gated action
                // can show one; saveDone and goBack finish the activity.
                requestAdmobInterstitial();

                // Run the action that was deferred until the interstitial closed.
                if (isSaveDone) {
                    isSaveDone = false;
                    saveDone();
                }
                if (isDoneSign) {
                    isDoneSign = false;
                    doneSign();
                }
                if (isDoneText) {
                    isDoneText = false;
                    doneText();
                }
                if (isCloseSign) {
                    isCloseSign = false;
                    closeSignAndText();
                }
                if (isCloseText) {
                    isCloseText = false;
                    closeSignAndText();
                }
                if (isGoBack) {
                    isGoBack = false;
                    goBack();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });

        requestAdmobInterstitial();
    }

    /**
     * The "REMOVE_ADS" flag is checked again on every request, so a change made while the screen
     * is open stops further loads.
     */
    private void requestAdmobInterstitial() {
        if (!(new TinyDB(context).getBoolean("REMOVE_ADS")))
            if (admobInterstitialAd != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                admobInterstitialAd.loadAd(adRequest);
            }
    }
}
