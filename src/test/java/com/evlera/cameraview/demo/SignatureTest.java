/*
 * Opens AddSignatureActivity on a light grey 300 by 400 page file in RECROP mode. The test draws a
 * signature stroke by dispatching touch events and adds a typed text, then confirms. The screen
 * must finish with RESULT_OK after writing both stickers into the page file. Counts of dark pixels
 * in three regions of the saved file check where each sticker landed and that the top-left region
 * stays empty. TestSteps.idle after each click lets posted UI work run before the next step.
 */
package com.evlera.cameraview.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Job 15: a drawn stroke and a typed text become stickers that are saved into the page file. */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest {
    @Test
    public void strokeAndTextAreSavedIntoThePage() throws Exception {
        File folder = TestSteps.docFolder("Signed");
        File page = new File(folder, "IMG_5_0.jpg");
        Bitmap b = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        // An even light grey means any dark pixel in the saved file must come from a sticker.
        new Canvas(b).drawColor(Color.rgb(235, 235, 235));
        TestSteps.save(b, page);
        // imgPath and imgPathG both point to the page file, which is the file read back after
        // saving.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AddSignatureActivity.class)
                .putExtra("imgPathG", page.getAbsolutePath()).putExtra("imgPath", page.getAbsolutePath())
                .putExtra("subFolderPath", folder.getAbsolutePath()).putExtra("FLAG_STATUS", "RECROP");
        AddSignatureActivity sign = Robolectric.buildActivity(AddSignatureActivity.class, open).setup().get();
        // Idling lets layout finish, because the stroke below uses the pad's measured size.
        TestSteps.idle(100);

        // Signature: a horizontal stroke across the lower part of the drawing panel.
        sign.findViewById(R.id.btn_draw_sign).performClick();
        TestSteps.idle(100);
        View pad = sign.findViewById(R.id.draw_signature);
        // The stroke runs at 90% of the pad height.
        float y = pad.getHeight() * 0.9f;
        long t = SystemClock.uptimeMillis();
        // The gesture goes down at 10% of the width, moves at 20% through 90% with each event 10
        // ms later, and lifts at t + 100, so event times always rise as in a real gesture.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pad.getWidth() * 0.1f, y, 0));
        for (int i = 2; i <= 9; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, pad.getWidth() * i / 10f, y, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, pad.getWidth() * 0.9f, y, 0));
        // Done closes the drawing panel, and the stroke becomes a sticker.
        sign.findViewById(R.id.ll_done_sign).performClick();
        TestSteps.idle(100);

        // Text: typed, then placed in the middle.
        sign.findViewById(R.id.btn_draw_text).performClick();
        ((EditText) sign.findViewById(R.id.edt_text)).setText("Signed");
        // Done places the typed text as a sticker.
        sign.findViewById(R.id.ll_done_text).performClick();
        TestSteps.idle(100);

        // The final done saves into the page file and finishes with a result.
        sign.findViewById(R.id.btn_done).performClick();
        TestSteps.idle(100);
        assertTrue(sign.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(page.getPath());
        int w = saved.getWidth(), h = saved.getHeight();
        // This is the middle band of rows, from 2/5 to 3/5 of the height across the full width;
        // for a 400-tall file that is rows 160 to 239.
        assertTrue("text sticker in the middle", darkPixels(saved, 0, h * 2 / 5, w, h * 3 / 5) > 20);
        // This is the lower right quarter; for 300 by 400 that is x from 150 to 299 and y from 300
        // to 399.
        assertTrue("signature sticker at the bottom right", darkPixels(saved, w / 2, h * 3 / 4, w, h) > 20);
        // For 300 by 400 the checked region is x from 0 to 149 and y from 0 to 132, which must
        // hold no dark pixel at all.
        assertEquals("nothing else drawn", 0, darkPixels(saved, 0, 0, w / 2, h / 3));
    }

    /**
     * Counts the pixels that TestSteps.dark accepts in the half-open box from (left, top) up to
     * but not including (right, bottom).
     */
    private static int darkPixels(Bitmap b, int left, int top, int right, int bottom) {
        int n = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (TestSteps.dark(b.getPixel(x, y))) n++;
            }
        }
        return n;
    }
}
