/*
 * Checks the effects screen under Robolectric: a filter, brightness and contrast applied to one
 * page, and a thumbnail strip that holds one entry per filter for the page passed in. The @Before
 * builds a 200 by 150 page, warm on the left half and blue on the right. It puts that page in the
 * preview's temp bitmap and in CameraActivity.bitmapsList, and clears the collection list and the
 * filter index. pixel takes x in that 200-wide frame, so x = 50 samples the warm half and x = 150
 * the blue half, whatever size the shown bitmap has.
 */
package com.evlera.cameraview.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.evlera.cameraview.models.BitmapModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 13: on the effects screen a filter, then brightness, then contrast change the page that is kept. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
    @Before
    public void cropLeavesOnePage() {
        // What the single-page crop leaves behind when it opens this screen.
        Bitmap page = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.rgb(200, 150, 100));
        // Clipping to the right half limits the second fill to x from 100 to 200.
        canvas.clipRect(100, 0, 200, 150);
        canvas.drawColor(Color.rgb(60, 80, 120));
        PicturePreviewActivity.temp = page;
        CameraActivity.bitmapsList = new ArrayList<>(Collections.singletonList(new BitmapModel(page)));
        // With no collection list, the screen has to take its page from the lists set above.
        CollectionImagesActivity.collectionBitmapsList = null;
        CollectionImagesActivity.FILTER = 0;
    }

    @Test
    public void filterBrightnessAndContrastChangeThePage() throws Exception {
        EffectsActivity effects = Robolectric.buildActivity(EffectsActivity.class,
                new Intent().putExtra("FLAG_POSITION", 0)).setup().get();
        ImageView shown = effects.findViewById(R.id.iv_croped);
        RecyclerView strip = effects.findViewById(R.id.horizontalRecycleview);
        // The strip must have at least three children, and the page must have loaded, before the
        // filter at index 2 is clicked.
        TestSteps.waitFor(() -> strip.getChildCount() > 2 && shownLoaded(shown));

        strip.getChildAt(2).performClick(); // BlackWhite
        int blue = pixel(shown, 150);
        assertEquals("the blue half turned grey", Color.red(blue), Color.blue(blue), 8);
        assertEquals("its thumbnail shows that filter", TestSteps.luma(blue), TestSteps.luma(thumb(strip, 2).getPixel(150, 100)), 4);
        // The warm sample is taken after the filter, so it is the baseline for the contrast check.
        int warm = pixel(shown, 50);

        drag(effects.findViewById(R.id.seekbar_brightness)); // to the top: +50
        // Brightness at its top adds 50 to luma, within 4: a grey at 90 then reads about 140.
        assertEquals(TestSteps.luma(blue) + 50, TestSteps.luma(pixel(shown, 150)), 4);

        drag(effects.findViewById(R.id.seekbar_contrast)); // to the top: contrast 2
        // Brightness shifts both halves equally and leaves their gap alone, and contrast 2 doubles
        // that gap. If warm and blue differed by 30, they now differ by about 60.
        int spread = TestSteps.luma(pixel(shown, 50)) - TestSteps.luma(pixel(shown, 150));
        assertEquals(2 * (TestSteps.luma(warm) - TestSteps.luma(blue)), spread, 6);

        int kept = pixel(shown, 150);
        effects.findViewById(R.id.cropDone).performClick();
        TestSteps.started(SaveCollectionImagesActivity.class);
        // The kept page is sampled at (150, 75), the centre of the blue half in the 200 by 150
        // original, and must equal the pixel the screen showed.
        assertEquals(kept, CameraActivity.bitmapsList.get(0).getImage().getPixel(150, 75));
    }

    /** A page list left from an earlier session; the thumbnails come one by one, the user scrolling to the last at once. */
    @Test
    public void stripHoldsEachFilterOnceForThisPage() throws Exception {
        Bitmap stale = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        stale.eraseColor(Color.WHITE);
        // A white page is left in the collection list; the screen must show the page from the
        // lists set up before, not this one.
        CollectionImagesActivity.collectionBitmapsList = new ArrayList<>(Collections.singletonList(new BitmapModel(stale)));
        List<Runnable> tasks = new ArrayList<>();
        // Async tasks are collected instead of run, so the test decides when each thumbnail
        // arrives.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        EffectsActivity effects = Robolectric.buildActivity(EffectsActivity.class,
                new Intent().putExtra("FLAG_POSITION", 0)).setup().get();
        // Each of the 12 filters gets exactly one task.
        assertEquals("one thumbnail per filter", 12, tasks.size());
        RecyclerView strip = effects.findViewById(R.id.horizontalRecycleview);
        // Each task runs with the strip scrolled to its last position in between, the way a user
        // scrolls while the thumbnails load.
        for (Runnable task : tasks) {
            task.run();
            TestSteps.idle(100);
            strip.scrollToPosition(11);
            TestSteps.idle(100);
        }
        // The last holder must show the very bitmap stored for filter 11, the same object, not
        // another filter's.
        assertSame(effects.filtersThumbnails.get(11), thumb(strip, 11));
        ImageView shown = effects.findViewById(R.id.iv_croped);
        TestSteps.waitFor(() -> shownLoaded(shown));
        // The blue half's luma at x = 150 shows the screen loaded this page; the white page would
        // read far lighter.
        assertEquals("this page, not the earlier one", TestSteps.luma(Color.rgb(60, 80, 120)), TestSteps.luma(pixel(shown, 150)), 8);
    }

    /** Whether the page the screen shows has finished loading into its view. */
    static boolean shownLoaded(ImageView shown) {
        // A new target over the view reads the Glide request already stored on the view; null
        // means no load has been started.
        Request load = new DrawableImageViewTarget(shown).getRequest();
        return load != null && load.isComplete();
    }

    private static Bitmap thumb(RecyclerView strip, int i) {
        // Scrolling first and then idling lets the holder at i be bound before it is looked up.
        strip.scrollToPosition(i);
        TestSteps.idle(100);
        ImageView image = strip.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.filter_image);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static int pixel(ImageView view, int x) {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // x is scaled from the 200-wide page to the shown bitmap's width with integer math, so x =
        // 150 on a 400-wide bitmap reads column 300.
        return b.getPixel(x * b.getWidth() / 200, b.getHeight() / 2);
    }

    /** A finger down on the slider, up to its top, and off. */
    private static void drag(View slider) {
        long t = SystemClock.uptimeMillis();
        float x = slider.getWidth() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 0, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, 0, 0));
    }
}
