/*
 * Maps a touch x to a position from 0 to 1 between two insets of half the height, stores it and
 * redraws. Both the thumb fill and the colour sent to the listener come from colorAt, which
 * interpolates the same eight stops the gradient uses, so they follow what the bar shows. The
 * gradient is rebuilt on each size change because its end points depend on the width and height.
 */
package com.evlera.cameraview.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Horizontal colour bar from black through the hues to white; a touch picks the colour under the finger. */
public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        /** colorBarPosition 0..100 along the bar; alphaBarPosition is always 255 (opaque, no alpha bar). */
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.WHITE};
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A 0..1 fraction of the bar, 0 at the left inset; it starts at 0, which is black.
     */
    private float position;
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    private int colorAt(float pos) {
        // There are seven segments between the eight stops: pos 0.5 gives f 3.5, i 3 and t 0.5,
        // halfway from green to cyan, which is rgb(0,255,128).
        float f = pos * (COLORS.length - 1);
        // Clamps i so that pos 1 (f 7) uses the last segment with t 1 and gives white, instead of
        // reading past the array.
        int i = Math.min((int) f, COLORS.length - 2);
        float t = f - i;
        int a = COLORS[i], b = COLORS[i + 1];
        return Color.rgb(Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient starts and ends half a height in from each edge, where the thumb centre can
        // reach, so its colours line up with colorAt.
        barPaint.setShader(new LinearGradient(h / 2f, 0, w - h / 2f, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight(), r = h / 2f;
        canvas.drawRoundRect(r, h * 0.3f, w - r, h * 0.7f, h * 0.2f, h * 0.2f, barPaint);
        // Uses the same inset mapping as onTouchEvent, so the thumb sits under the finger.
        float x = r + position * (w - 2 * r);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(colorAt(position));
        canvas.drawCircle(x, r, r * 0.8f, thumbPaint);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(r * 0.15f);
        thumbPaint.setColor(Color.GRAY);
        canvas.drawCircle(x, r, r * 0.8f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float r = getHeight() / 2f, span = getWidth() - 2 * r;
            // Clamped so that touches beyond the ends pick black or white; when there is no span
            // (width no larger than height), the position stays as it was.
            if (span > 0) position = Math.max(0f, Math.min(1f, (event.getX() - r) / span));
            invalidate();
            // Fires on down, move and up, so the listener sees every step, including a repeat of
            // the same colour on release.
            if (listener != null) listener.onColorChangeListener(Math.round(position * 100), 255, colorAt(position));
        }
        return true;
    }
}
