/*
 * Lays out every adapter view in one row and scrolls the row sideways under a finger drag.
 * setAdapter and the data-set observer both rebuild the children; onMeasure then sizes them and
 * onLayout places them left to right, shifted left by scrollOffset. The touch handlers share
 * downX, lastX and dragging. A move past the touch slop starts a drag, which changes scrollOffset
 * and lays the row out again. A release without a drag reports the child under the finger as an
 * item click.
 */
package org.nordavia.lib.resource.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list of the adapter's views side by side, scrolled sideways by dragging; a tap on a view
 * reports it to the OnItemClickListener.
 */
public class DMWBHorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Pixels the row is shifted left. Dragging keeps it between 0 and maxOffset(), and setAdapter
     * resets it to 0.
     */
    private int scrollOffset;
    private float downX;
    private float lastX;
    private boolean dragging;
    private final int touchSlop;
    /**
     * Any change or invalidation of the adapter's data throws away all child views and builds them
     * again.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public DMWBHorizontalListView(Context context) {
        this(context, null);
    }

    public DMWBHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the old adapter keeps its later changes from rebuilding this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollOffset = 0;
        rebuild();
    }

    /**
     * Creates one view per adapter item on every call, with no convertView reuse, so a rebuild
     * costs getCount() getView calls. A null or empty adapter leaves no children. Children without
     * layout params get their natural width and the full height.
     */
    private void rebuild() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                // Added in layout so each child triggers no layout pass of its own; the single
                // requestLayout below measures and places them all.
                addViewInLayout(child, -1, lp, true);
            }
        }
        requestLayout();
        invalidate();
    }

    /**
     * No selection is kept: no view is reported as selected, and setSelection does nothing.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height available to children inside the padding. It is clamped at 0 below when the
        // padding is larger than the size.
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // A fixed width is measured exactly. A wrap or match width is unbounded, so each child
            // takes its natural width in the row.
            int w = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // A fixed height is exact, MATCH_PARENT fills the inner height exactly, and
            // WRAP_CONTENT may use up to that height.
            int h = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(Math.max(0, height), lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            child.measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children sit edge to edge from the left padding. With scrollOffset 30 and padding 10,
        // the first child starts at x = -20.
        int x = getPaddingLeft() - scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    /**
     * Farthest the row may scroll: total child width minus inner width, never below 0. Children
     * 120+120+120 = 360 wide in a 300 wide view with 10 padding on each side give 360 - 280 = 80.
     */
    private int maxOffset() {
        int content = 0;
        for (int i = 0; i < getChildCount(); i++) {
            content += getChildAt(i).getMeasuredWidth();
        }
        return Math.max(0, content - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes the gesture away from a child only once the finger has moved sideways more than
        // the touch slop since down, so taps still reach the child.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // A finger moving left (lastX > x) raises the offset. Offset 50 with lastX 200
                    // and x 180 gives 70, then clamped to [0, maxOffset()].
                    scrollOffset = Math.max(0, Math.min(maxOffset(), scrollOffset + (int) (lastX - ev.getX())));
                    requestLayout();
                }
                // lastX follows every move, even below the slop. So once the slop is passed, the
                // first scroll step covers only the latest move, not the whole distance from down.
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                // A release that never passed the slop is a tap. The child whose horizontal span
                // holds x gets the click, with the adapter's item id, or its index when there is
                // no adapter.
                if (!dragging) {
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (ev.getX() >= child.getLeft() && ev.getX() < child.getRight()) {
                            performItemClick(child, i, adapter != null ? adapter.getItemId(i) : i);
                            break;
                        }
                    }
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * Matches rebuild's fallback: natural width, full height.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
