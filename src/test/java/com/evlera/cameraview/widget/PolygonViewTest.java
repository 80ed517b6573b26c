/*
 * Tests PolygonView directly, with no activity around it: it orders four corners and judges
 * shapes, then checks that set points come back unchanged. Points are stored in picture
 * coordinates but drawn and touched offset by the scanPadding dimension. The second test measures
 * and lays the view out by hand so that it can be drawn into a bitmap and sent raw touch events.
 */
package com.evlera.cameraview.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evlera.cameraview.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** PolygonView: corner order, points kept exactly, and the scanPadding offset of drawing and dragging. */
@RunWith(RobolectricTestRunner.class)
public class PolygonViewTest {
    /**
     * A convex page whose corners are each nearest their own corner of a 320x320 picture, so the
     * ordering has one clear answer.
     */
    private static final PointF TL = new PointF(40, 60), TR = new PointF(300, 20),
            BL = new PointF(20, 280), BR = new PointF(280, 300);

    @Test
    public void ordersCornersAndJudgesShapes() {
        PolygonView view = new PolygonView(RuntimeEnvironment.getApplication());
        // The corners go in scrambled. assertSame checks that keys 0 to 3 map to the same TL, TR,
        // BL and BR objects passed in, not to copies.
        Map<Integer, PointF> ordered = view.getOrderedPoints(Arrays.asList(BR, TL, BL, TR));
        assertSame(TL, ordered.get(0));
        assertSame(TR, ordered.get(1));
        assertSame(BL, ordered.get(2));
        assertSame(BR, ordered.get(3));
        assertTrue(view.isValidShape(ordered));

        Map<Integer, PointF> crossed = new HashMap<>(ordered);
        // Swapping the two bottom corners of the valid shape makes its edges cross, and that must
        // be rejected.
        crossed.put(2, BR);
        crossed.put(3, BL);
        assertFalse("bow-tie", view.isValidShape(crossed));
        Map<Integer, PointF> flat = new HashMap<>(ordered);
        // The line from TR (300,20) to BL (20,280) falls 260 over 280 to the left, so at x = 160
        // it is at y = 20 + 140 * 260 / 280 = 150.
        flat.put(3, new PointF(160, 150)); // on the line from TR to BL
        assertFalse("three corners in a line", view.isValidShape(flat));
    }

    @Test
    public void keepsPointsExactlyAndOffsetsThemByThePadding() {
        PolygonView view = new PolygonView(RuntimeEnvironment.getApplication());
        int pad = (int) view.getResources().getDimension(R.dimen.scanPadding);
        Map<Integer, PointF> points = new HashMap<>();
        // The fractional coordinates check that setPoints keeps floats without rounding them.
        points.put(0, new PointF(40.25f, 60.5f));
        points.put(1, TR);
        points.put(2, BL);
        points.put(3, BR);
        view.setPoints(points);
        for (int i = 0; i < 4; i++) assertEquals(points.get(i), view.getPoints().get(i));

        // The 320 picture plus scanPadding on each side, so a point at 320 lands exactly on the
        // view's far edge minus the padding.
        int size = 320 + 2 * pad;
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, size, size);
        Bitmap drawn = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // The view bitmap starts transparent (0), so only a handle drawn there makes the pixel
        // non-zero.
        assertNotEquals("handle drawn at the point plus padding", 0, drawn.getPixel(40 + pad, 60 + pad));
        assertEquals("nothing at the unpadded point", 0, drawn.getPixel(40, 60));

        long t = SystemClock.uptimeMillis();
        // The touch is 2 px from corner 0 as it is drawn, close enough to grab it. After the move,
        // the stored point is the touch minus the padding: (90, 100).
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 42 + pad, 62 + pad, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 90 + pad, 100 + pad, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 90 + pad, 100 + pad, 0));
        assertEquals(new PointF(90, 100), view.getPoints().get(0));
        assertEquals(TR, view.getPoints().get(1));

        // Grabs BR and drags it to the view's corner, pad beyond the picture. With no ACTION_UP
        // sent, the check runs while the drag is still in progress and expects the point clamped
        // at 320.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_DOWN, 280 + pad, 300 + pad, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, size, size, 0));
        assertEquals("kept on the picture", new PointF(320, 320), view.getPoints().get(3));
    }
}
