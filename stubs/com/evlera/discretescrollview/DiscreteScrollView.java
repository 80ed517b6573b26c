// Stand-in for the carousel library's DiscreteScrollView: a horizontal RecyclerView that centres one
// item, snaps to it after swipes and programmatic scrolls, and reports the centred adapter position.
package com.evlera.discretescrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evlera.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(@NonNull T currentItemHolder, int adapterPosition);

        void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition,
                      @Nullable T currentHolder, @Nullable T newCurrent);
    }

    private final LinearLayoutManager layoutManager;
    private final List<ScrollStateChangeListener<ViewHolder>> listeners = new ArrayList<>();
    private ScaleTransformer transformer;
    private boolean slideOnFling = true;
    private boolean scrollEnabled = true;
    private boolean scrolling;
    private int current = NO_POSITION;
    private int target = NO_POSITION;
    private int pendingJump = NO_POSITION;
    private boolean pendingReport;
    private int lastDx;

    public DiscreteScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Uses a plain LinearLayoutManager with side-gap decorations and its own centring code,
        // where the carousel library lays items out through a layout manager of its own.
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layoutManager);
        // The first and last items get a side gap so that they too can reach the centre.
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
                int pos = parent.getChildAdapterPosition(view);
                int last = state.getItemCount() - 1;
                if (pos != 0 && pos != last) return;
                int side = Math.max(0, (getWidth() - itemWidth(view)) / 2);
                if (pos == 0) outRect.left = side;
                if (pos == last) outRect.right = side;
            }
        });
        setOnFlingListener(new OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Without slide-on-fling a fling moves one item at most.
                if (slideOnFling || current == NO_POSITION || getAdapter() == null) return false;
                int pos = Math.max(0, Math.min(getAdapter().getItemCount() - 1, current + (velocityX > 0 ? 1 : -1)));
                return smoothCentre(pos);
            }
        });
    }

    public void setSlideOnFling(boolean slideOnFling) {
        this.slideOnFling = slideOnFling;
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
        if (!enabled && getScrollState() == SCROLL_STATE_DRAGGING) stopScroll();
    }

    /**
     * Takes only a ScaleTransformer here, whereas the library accepts any item transformer through
     * a transformer interface.
     */
    public void setItemTransformer(ScaleTransformer transformer) {
        this.transformer = transformer;
        transformItems();
    }

    public void addScrollStateChangeListener(ScrollStateChangeListener<ViewHolder> listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return scrollEnabled && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return scrollEnabled && super.onTouchEvent(e);
    }

    @Override
    public void scrollToPosition(int position) {
        if (getAdapter() == null || position < 0 || position >= getAdapter().getItemCount()) return;
        boolean report = scrolling || (current != NO_POSITION && current != position);
        scrolling = false;
        stopScroll();
        View v = layoutManager.findViewByPosition(position);
        if (v != null && !isLayoutRequested()) {
            centreOn(v, position, report);
        } else {
            pendingJump = position;
            pendingReport = report;
            layoutManager.scrollToPosition(position);
        }
    }

    @Override
    public void smoothScrollToPosition(int position) {
        smoothCentre(position);
    }

    private boolean smoothCentre(int position) {
        if (getAdapter() == null || position < 0 || position >= getAdapter().getItemCount()) return false;
        View v = layoutManager.findViewByPosition(position);
        target = position;
        if (v == null) {
            super.smoothScrollToPosition(position);
            return true;
        }
        int dx = offset(v);
        if (dx == 0) {
            target = NO_POSITION;
            return false;
        }
        smoothScrollBy(dx, 0);
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            invalidateItemDecorations();
            if (pendingJump == NO_POSITION && current != NO_POSITION) pendingJump = current;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View v = pendingJump != NO_POSITION ? layoutManager.findViewByPosition(pendingJump) : null;
        if (v != null) {
            int pos = pendingJump;
            pendingJump = NO_POSITION;
            centreOn(v, pos, pendingReport);
        } else if (current == NO_POSITION && pendingJump == NO_POSITION && (v = closest()) != null) {
            current = getChildAdapterPosition(v);
        }
        transformItems();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) lastDx = 0;
        if (state != SCROLL_STATE_IDLE) {
            if (!scrolling) {
                scrolling = true;
                View v = current != NO_POSITION ? layoutManager.findViewByPosition(current) : null;
                if (v == null) v = closest();
                if (v != null) {
                    ViewHolder holder = getChildViewHolder(v);
                    for (ScrollStateChangeListener<ViewHolder> l : new ArrayList<>(listeners)) {
                        l.onScrollStart(holder, holder.getAdapterPosition());
                    }
                }
            }
        } else if (scrolling) {
            settle();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        transformItems();
        View cv = current != NO_POSITION ? layoutManager.findViewByPosition(current) : null;
        if (!scrolling || cv == null || cv.getWidth() == 0 || getAdapter() == null) return;
        float progress = Math.max(-1f, Math.min(1f, -offset(cv) / (float) cv.getWidth()));
        int next = Math.max(0, Math.min(getAdapter().getItemCount() - 1, current + (progress >= 0 ? 1 : -1)));
        for (ScrollStateChangeListener<ViewHolder> l : new ArrayList<>(listeners)) {
            l.onScroll(progress, current, next, findViewHolderForAdapterPosition(current),
                    findViewHolderForAdapterPosition(next));
        }
    }

    /** After a scroll stops: centre the target (or nearest) item exactly, then report it. */
    private void settle() {
        View v = target != NO_POSITION ? layoutManager.findViewByPosition(target) : null;
        if (v == null) v = closest();
        target = NO_POSITION;
        if (v == null) {
            scrolling = false;
            return;
        }
        int pos = getChildAdapterPosition(v);
        int dx = offset(v);
        if (Math.abs(dx) > 1 && dx != lastDx) {
            lastDx = dx;
            target = pos;
            smoothScrollBy(dx, 0);
            return;
        }
        lastDx = 0;
        scrolling = false;
        current = pos;
        transformItems();
        notifyEnd(v);
    }

    private void centreOn(View v, int position, boolean report) {
        int dx = offset(v);
        if (dx != 0) scrollBy(dx, 0);
        current = position;
        transformItems();
        if (report) notifyEnd(v);
    }

    private void notifyEnd(View v) {
        ViewHolder holder = getChildViewHolder(v);
        for (ScrollStateChangeListener<ViewHolder> l : new ArrayList<>(listeners)) {
            l.onScrollEnd(holder, holder.getAdapterPosition());
        }
    }

    private int offset(View v) {
        return Math.round((v.getLeft() + v.getRight()) / 2f - getWidth() / 2f);
    }

    private View closest() {
        View best = null;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (getChildAdapterPosition(c) != NO_POSITION && (best == null || Math.abs(offset(c)) < Math.abs(offset(best)))) {
                best = c;
            }
        }
        return best;
    }

    private int itemWidth(View view) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        int w = lp.width;
        if (w == ViewGroup.LayoutParams.MATCH_PARENT) {
            w = getWidth();
        } else if (w < 0) {
            view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            w = view.getMeasuredWidth();
        }
        return w + lp.leftMargin + lp.rightMargin;
    }

    private void transformItems() {
        if (transformer == null || getWidth() == 0) return;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getWidth() > 0) {
                transformer.transformItem(c, Math.max(-1f, Math.min(1f, offset(c) / (float) c.getWidth())));
            }
        }
    }
}
