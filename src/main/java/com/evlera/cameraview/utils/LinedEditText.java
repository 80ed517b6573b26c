package com.evlera.cameraview.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** Editable text drawn on ruled lines, one under each text line, down to the bottom of the field. */
public class LinedEditText extends AppCompatEditText {

    private final Paint linePaint = new Paint();

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineHeight = getLineHeight();
        if (lineHeight > 0) {
            // One rule just under each text baseline, repeated over the whole visible field.
            float first = getLineBounds(0, null) + 2 * getResources().getDisplayMetrics().density;
            float top = getScrollY(), bottom = top + getHeight();
            float left = getPaddingLeft() + getScrollX(), right = getWidth() - getPaddingRight() + getScrollX();
            for (float y = first - (float) Math.floor((first - top) / lineHeight) * lineHeight; y < bottom; y += lineHeight) {
                canvas.drawLine(left, y, right, y, linePaint);
            }
        }
        super.onDraw(canvas);
    }
}
