/*
 * Draws a fixed guide over whatever sits behind the view. Each draw sizes a card rectangle from
 * the current view size, dims everything outside it with a single even-odd path, then draws the
 * white rounded frame and the centred label above it. drawText only swaps the label and asks for a
 * redraw, so the label is the only state that changes between draws.
 */
package com.evlera.cameraview.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** ID-card guide over the camera preview: a card-shaped frame (85.6 x 54 mm), the rest dimmed, and a label above it. */
public class IdCardView extends View {

    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public IdCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // An alpha of 110 out of 255 darkens the outside while leaving the preview visible.
        dimPaint.setColor(Color.argb(110, 0, 0, 0));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void drawText(String label) {
        text = label;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        // The card starts at 85% of the width with its height taken from the card's aspect ratio.
        // If that height is over 70% of the view, the height is capped and the width derived back
        // from it. Example: w=1000 and h=600 give cw=850 and ch≈536.2, which is over 420, so
        // ch=420 and cw≈665.8.
        float cw = w * 0.85f, ch = cw * 54f / 85.6f;
        if (ch > h * 0.7f) {
            ch = h * 0.7f;
            cw = ch * 85.6f / 54f;
        }
        RectF card = new RectF((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
        float corner = cw * 0.04f;
        Path dim = new Path();
        // With EVEN_ODD, the area inside the card is covered by both shapes and stays unfilled, so
        // only the surround is dimmed.
        dim.setFillType(Path.FillType.EVEN_ODD);
        dim.addRect(0, 0, w, h, Path.Direction.CW);
        dim.addRoundRect(card, corner, corner, Path.Direction.CW);
        canvas.drawPath(dim, dimPaint);
        canvas.drawRoundRect(card, corner, corner, framePaint);
        // The baseline sits one text size above the card top; an empty label draws nothing.
        canvas.drawText(text, w / 2, card.top - textPaint.getTextSize(), textPaint);
    }
}
