// Stand-in for the show-case library's BubbleShowCaseBuilder: a coloured bubble with a title and a
// description, pointing at a target view, laid over the activity and removed by a tap.
package com.elconfidencial.bubbleshowcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BubbleShowCaseBuilder {
    private final Activity activity;
    private String title;
    private String description;
    private int backgroundColor = Color.rgb(33, 150, 243);
    private View targetView;

    public BubbleShowCaseBuilder(Activity activity) {
        this.activity = activity;
    }

    public BubbleShowCaseBuilder title(String title) {
        this.title = title;
        return this;
    }

    public BubbleShowCaseBuilder description(String description) {
        this.description = description;
        return this;
    }

    public BubbleShowCaseBuilder backgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public BubbleShowCaseBuilder targetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    /** Adds the bubble over the activity's window; it is placed beside the target once laid out. */
    public void show() {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final float density = activity.getResources().getDisplayMetrics().density;
        final int pad = Math.round(12 * density);
        final int arrow = Math.round(10 * density);

        // The overlay has no background here, unlike the library, which dims the screen behind the
        // bubble and highlights the target.
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setClickable(true);
        overlay.setOnClickListener(v -> decor.removeView(overlay));

        final LinearLayout bubble = new LinearLayout(activity);
        bubble.setOrientation(LinearLayout.VERTICAL);
        final Arrow tip = new Arrow(activity, backgroundColor);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(backgroundColor);
        shape.setCornerRadius(8 * density);
        box.setBackground(shape);
        if (title != null) {
            TextView t = new TextView(activity);
            t.setText(title);
            t.setTextColor(Color.WHITE);
            t.setTextSize(18);
            t.setTypeface(Typeface.DEFAULT_BOLD);
            box.addView(t);
        }
        if (description != null) {
            TextView d = new TextView(activity);
            d.setText(description);
            d.setTextColor(Color.WHITE);
            d.setTextSize(14);
            box.addView(d);
        }
        bubble.addView(tip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, arrow));
        bubble.addView(box);
        bubble.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = lp.rightMargin = pad;
        overlay.addView(bubble, lp);
        decor.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        bubble.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            int[] o = new int[2];
            overlay.getLocationInWindow(o);
            int tx = overlay.getWidth() / 2, top = overlay.getHeight() / 2, bottom = top;
            if (targetView != null && targetView.getWidth() > 0) {
                int[] p = new int[2];
                targetView.getLocationInWindow(p);
                tx = p[0] - o[0] + targetView.getWidth() / 2;
                top = p[1] - o[1];
                bottom = top + targetView.getHeight();
            }
            // Below the target when it is in the upper half, otherwise above it, arrow toward it.
            boolean below = top + (bottom - top) / 2 < overlay.getHeight() / 2;
            float x = Math.max(0, Math.min(overlay.getWidth() - 2 * pad - v.getWidth(), tx - pad - v.getWidth() / 2f));
            v.setTranslationX(x);
            v.setTranslationY(below ? bottom : top - v.getHeight());
            tip.set(tx - pad - x, below);
            if (bubble.indexOfChild(tip) == (below ? 0 : 1)) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.post(() -> { // the arrow moves to the other side; placement runs again after the relayout
                    bubble.removeView(tip);
                    bubble.addView(tip, below ? 0 : 1);
                });
            }
        });
    }

    /** The bubble's pointer: a triangle at x, pointing up (bubble below the target) or down. */
    private static class Arrow extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private float x;
        private boolean up = true;

        Arrow(Context context, int color) {
            super(context);
            paint.setColor(color);
        }

        void set(float x, boolean up) {
            this.x = x;
            this.up = up;
            invalidate();
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            // As wide as the bubble's box: no width of its own unless given an exact one.
            setMeasuredDimension(MeasureSpec.getMode(widthSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthSpec) : 0,
                    MeasureSpec.getSize(heightSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float h = getHeight(), cx = Math.max(h, Math.min(getWidth() - h, x));
            path.reset();
            path.moveTo(cx - h, up ? h : 0);
            path.lineTo(cx + h, up ? h : 0);
            path.lineTo(cx, up ? 0 : h);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
