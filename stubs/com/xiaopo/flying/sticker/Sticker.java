// Stand-in for the sticker library's Sticker: something drawn on a StickerView, placed by its Matrix.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.NonNull;

public abstract class Sticker {
    private final Matrix matrix = new Matrix();

    @NonNull
    Matrix getMatrix() {
        return matrix;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws in the sticker's own coordinates, (0, 0) to (width, height); the view applies the matrix. */
    public abstract void draw(@NonNull Canvas canvas);

    private boolean flipped;

    boolean isFlipped() {
        return flipped;
    }

    /** Mirrors the sticker's content horizontally; its frame and corners stay where they are. */
    void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /** Draws the sticker placed by its matrix (and mirrored when flipped) onto the view's canvas. */
    void drawPlaced(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flipped) canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        draw(canvas);
        canvas.restore();
    }

    /** The four corners in view coordinates: left-top, right-top, left-bottom, right-bottom (x, y pairs). */
    float[] corners() {
        float[] p = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(p);
        return p;
    }

    RectF bounds() {
        RectF r = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(r);
        return r;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) return false;
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[0] <= getWidth() && p[1] >= 0 && p[1] <= getHeight();
    }
}
