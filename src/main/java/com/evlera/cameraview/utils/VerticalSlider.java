/*
 * A thumb drawn on a vertical track; the progress field is shared by drawing, touch handling and
 * setProgress. A touch maps the finger's y to progress, then reports start and progress on down,
 * progress on each move, and stop on up or cancel. The listener is optional; without one the
 * slider only redraws.
 */
package com.evlera.cameraview.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Vertical slider: progress 0 at the bottom to 1 at the top, set by dragging. */
public class VerticalSlider extends View {

    public interface OnProgressChangeListener {
        void onProgress(float progress);

        void onProgressStart(float progress);

        void onProgressStop(float progress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The slider starts in the middle until it is set or dragged.
     */
    private float progress = 0.5f;
    private OnProgressChangeListener listener;

    public VerticalSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSliderProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    /** Moves the slider and reports it to an attached listener like a tap there: start, progress, stop. */
    public void setProgress(float value) {
        // Out-of-range input is clamped to [0, 1]; for example, 1.3 becomes 1 and -0.2 becomes 0.
        progress = Math.max(0f, Math.min(1f, value));
        invalidate();
        if (listener != null) {
            listener.onProgressStart(progress);
            listener.onProgress(progress);
            listener.onProgressStop(progress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight(), r = w / 2;
        // The track runs from r below the top edge to r above the bottom edge, so the round caps
        // and the thumb stay inside the view. Example: w=40 and h=240 give r=20, top=20 and
        // bottom=220, and progress 0.25 puts the thumb at y=220-0.25*200=170.
        float top = r, bottom = h - r, y = bottom - progress * (bottom - top);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(w / 4);
        paint.setColor(Color.argb(120, 255, 255, 255));
        canvas.drawLine(r, top, r, bottom, paint);
        paint.setColor(Color.WHITE);
        // The filled part runs from the thumb down to the bottom, marking the progress.
        canvas.drawLine(r, y, r, bottom, paint);
        canvas.drawCircle(r, y, r * 0.8f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = getWidth() / 2f, span = getHeight() - 2 * r;
        // This is the inverse of the drawing map: a finger at y=170 with h=240 and r=20 gives
        // (240-20-170)/200=0.25. If the view is no taller than it is wide, span is zero or less
        // and progress stays unchanged rather than dividing by zero.
        if (span > 0) progress = Math.max(0f, Math.min(1f, (getHeight() - r - event.getY()) / span));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // This stops a scrolling parent from taking the vertical drag away mid-gesture.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onProgressStart(progress);
                    listener.onProgress(progress);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) listener.onProgress(progress);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onProgressStop(progress);
                break;
        }
        invalidate();
        // Returning true for every action keeps the later move and up events coming to this view.
        return true;
    }
}
