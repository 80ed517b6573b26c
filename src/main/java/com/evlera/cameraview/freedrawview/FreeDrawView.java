/*
 * Records each touch gesture as a Path paired with its own Paint in two parallel lists, redraws
 * them all in onDraw and can render the same strokes into an offscreen bitmap. A gesture runs from
 * ACTION_DOWN, which creates the pair, through ACTION_MOVE, which extends it with quadratic curves
 * through midpoints, to ACTION_UP or ACTION_CANCEL, which closes it. current is non-null only
 * during a gesture. The optional listener is told when a stroke starts and when it ends.
 */
package com.evlera.cameraview.freedrawview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Finger drawing surface; each stroke keeps the colour and width set when it started. */
public class FreeDrawView extends View {

    public interface DrawCreatorListener {
        void onDrawCreated(Bitmap draw);

        void onDrawCreationError();
    }

    /**
     * paths and paints are only added and cleared together, so index i of one always matches index
     * i of the other in drawStrokes.
     */
    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    /**
     * The stroke in progress; it is null between gestures, and move or up events arriving while it
     * is null are refused.
     */
    private Path current;
    private float lastX, lastY;
    private int paintColor = Color.BLACK;
    /**
     * Stored in pixels, converted from dp so that strokes keep the same physical size on screens
     * of different density.
     */
    private float paintWidth;
    private PathDrawnListener pathDrawnListener;

    public FreeDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default is 4 dp, e.g. 12 px on a density-3 screen.
        setPaintWidthDp(4);
    }

    public void setPaintWidthDp(float dp) {
        paintWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setOnPathDrawnListener(PathDrawnListener listener) {
        pathDrawnListener = listener;
    }

    public void clearDraw() {
        paths.clear();
        paints.clear();
        // Dropping current makes the remaining move and up events of an interrupted gesture return
        // false.
        current = null;
        invalidate();
    }

    public void clearDrawAndHistory() {
        clearDraw();
        clearHistory();
    }

    /** No undo/redo history is kept beyond the strokes on screen, so there is nothing to drop. */
    public void clearHistory() {
    }

    /** Delivers the strokes on a transparent bitmap of the view's size, later, on the main thread. */
    public void getDrawScreenshot(DrawCreatorListener listener) {
        // Posting to the main looper runs the render after the current message, so the listener is
        // never called synchronously from here.
        new Handler(Looper.getMainLooper()).post(() -> {
            // A view that has not been laid out has zero size, and createBitmap would throw, so an
            // error is reported instead.
            if (getWidth() <= 0 || getHeight() <= 0) {
                listener.onDrawCreationError();
                return;
            }
            Bitmap bitmap;
            try {
                bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            } catch (RuntimeException | OutOfMemoryError e) {
                listener.onDrawCreationError();
                return;
            }
            // The new bitmap starts transparent, so it holds only the strokes, without the view's
            // background.
            drawStrokes(new Canvas(bitmap));
            listener.onDrawCreated(bitmap);
        });
    }

    private void drawStrokes(Canvas canvas) {
        for (int i = 0; i < paths.size(); i++) canvas.drawPath(paths.get(i), paints.get(i));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture once the finger starts to
                // move.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setColor(paintColor);
                paint.setStrokeWidth(paintWidth);
                current = new Path();
                current.moveTo(x, y);
                // A tap alone still leaves a dot.
                current.lineTo(x + 0.1f, y);
                paths.add(current);
                paints.add(paint);
                lastX = x;
                lastY = y;
                if (pathDrawnListener != null) pathDrawnListener.onPathStart();
                break;
            case MotionEvent.ACTION_MOVE:
                if (current == null) return false;
                // Uses the previous point as the control point and the midpoint to the new point
                // as the end, which rounds off corners: moving from (0,0) to (10,0) ends the curve
                // at (5,0).
                current.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current == null) return false;
                // Extends the path to the final point, because the last midpoint stops halfway
                // there.
                current.lineTo(x, y);
                current = null;
                if (pathDrawnListener != null) pathDrawnListener.onNewPathDrawn();
                break;
            default:
                // Other actions, such as extra pointers, are consumed but ignored, with no redraw.
                return true;
        }
        invalidate();
        return true;
    }
}
