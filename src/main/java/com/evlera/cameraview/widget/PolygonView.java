package com.evlera.cameraview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.evlera.cameraview.demo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Crop outline over the picture: four draggable corners (0 top-left, 1 top-right, 2 bottom-left,
 * 3 bottom-right) in bitmap pixels. The view is the bitmap plus scanPadding on every side, so a
 * point (x, y) is drawn at (x + padding, y + padding).
 */
public class PolygonView extends FrameLayout {

    /** The keys of the corners in order around the outline: top-left, top-right, bottom-right, bottom-left. */
    private static final int[] RING = {0, 1, 3, 2};
    private final PointF[] points = {new PointF(), new PointF(), new PointF(), new PointF()};
    private final int padding;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dragged = -1;

    public PolygonView(Context context) {
        this(context, null);
    }

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same int value the caller adds around the bitmap.
        padding = (int) getResources().getDimension(R.dimen.scanPadding);
        linePaint.setColor(Color.rgb(0, 150, 255));
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        handlePaint.setColor(Color.argb(200, 0, 150, 255));
        setWillNotDraw(false);
    }

    public void setPoints(Map<Integer, PointF> map) {
        for (int i = 0; i < 4; i++) points[i].set(map.get(i));
        invalidate();
    }

    public Map<Integer, PointF> getPoints() {
        Map<Integer, PointF> map = new HashMap<>();
        for (int i = 0; i < 4; i++) map.put(i, new PointF(points[i].x, points[i].y));
        return map;
    }

    /** Orders four corners by angle around their centre, starting at the one nearest the top-left. */
    public Map<Integer, PointF> getOrderedPoints(List<PointF> list) {
        float cx = 0, cy = 0;
        for (PointF p : list) {
            cx += p.x / list.size();
            cy += p.y / list.size();
        }
        final float fx = cx, fy = cy;
        List<PointF> sorted = new ArrayList<>(list);
        // With y growing downwards, ascending angle runs top-left, top-right, bottom-right, bottom-left.
        Collections.sort(sorted, (a, b) -> Double.compare(Math.atan2(a.y - fy, a.x - fx), Math.atan2(b.y - fy, b.x - fx)));
        int start = 0;
        for (int i = 1; i < sorted.size(); i++) {
            PointF p = sorted.get(i), s = sorted.get(start);
            if (p.x + p.y < s.x + s.y) start = i;
        }
        Map<Integer, PointF> map = new HashMap<>();
        for (int i = 0; i < 4; i++) map.put(RING[i], sorted.get((start + i) % 4));
        return map;
    }

    /** True for four points that form a convex, non-degenerate quadrilateral in key order. */
    public boolean isValidShape(Map<Integer, PointF> map) {
        for (int i = 0; i < 4; i++) {
            PointF a = map.get(RING[i]), b = map.get(RING[(i + 1) % 4]), c = map.get(RING[(i + 2) % 4]);
            float cross = (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x);
            if (!(cross > 0)) return false;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < 4; i++) {
            PointF a = points[RING[i]], b = points[RING[(i + 1) % 4]];
            canvas.drawLine(a.x + padding, a.y + padding, b.x + padding, b.y + padding, linePaint);
        }
        float r = 12 * getResources().getDisplayMetrics().density;
        for (PointF p : points) canvas.drawCircle(p.x + padding, p.y + padding, r, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - padding, y = event.getY() - padding;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float best = 48 * getResources().getDisplayMetrics().density;
                dragged = -1;
                for (int i = 0; i < 4; i++) {
                    float d = (float) Math.hypot(points[i].x - x, points[i].y - y);
                    if (d < best) {
                        best = d;
                        dragged = i;
                    }
                }
                if (dragged < 0) return false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged < 0) return false;
                // Kept on the picture, which fills the view inside the padding.
                points[dragged].set(Math.max(0, Math.min(getWidth() - 2 * padding, x)),
                        Math.max(0, Math.min(getHeight() - 2 * padding, y)));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
