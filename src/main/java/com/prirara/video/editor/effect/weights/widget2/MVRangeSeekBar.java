/*
 * A horizontal range picker built on a ConstraintLayout with two thumbs and a middle bar that are
 * dragged through a ViewDragHelper. Touches reach the helper through onInterceptTouchEvent and
 * onTouchEvent. Its callback clamps each dragged view, then turns the new position into START and
 * END margins applied with a ConstraintSet, and reports the range as fractions to the listener.
 * setRange and updateBounds do their work in posted runnables so they read the view's width later
 * rather than in the constructor. updateBounds fills minOffset and maxOffset, which limit the
 * pixel gap between the thumbs while dragging.
 */
package com.prirara.video.editor.effect.weights.widget2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.customview.widget.ViewDragHelper;

import com.prirara.video.editor.effect.R;

public class MVRangeSeekBar extends androidx.constraintlayout.widget.ConstraintLayout {
    private RangeChangeListener rangeListener;
    private ViewDragHelper dragHelper;
    /**
     * Pixel limits on the gap between the thumbs, written only by the posted updateBounds
     * runnable, so both stay 0 until it runs.
     */
    private float minOffset;
    private float maxOffset;

    private androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    private View leftShadow;
    private View rightShadow;
    private View leftThumb;
    private View rightThumb;
    private View middleBar;

    /**
     * Previous touch point, compared with the next MOVE to tell horizontal motion from vertical.
     */
    private int lastX;
    private int lastY;

    public MVRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MVRangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With attachToRoot true, inflate returns the root it was given, so rootLayout is this
        // view, and every ConstraintSet below clones and edits this view's own children.
        rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_seekbar_range, this, true);

        rootLayout.setBackgroundColor(0xffaa66cc);
        leftShadow = rootLayout.findViewById(R.id.left_shadow);
        rightShadow = rootLayout.findViewById(R.id.right_shadow);
        leftThumb = rootLayout.findViewById(R.id.range_left_thumb);
        rightThumb = rootLayout.findViewById(R.id.range_right_thumb);
        middleBar = rootLayout.findViewById(R.id.range_bar);

        // resetState runs before any listener can be set, so its onRangeReset call does nothing
        // here. Its posted setRange runs before the one posted by updateBounds.
        resetState();
        dragHelper = ViewDragHelper.create(this, dragCallback);
        updateBounds();
    }

    public void setRange(float startFraction, float endFraction) {
        post(new Runnable() {
            @Override
            public void run() {
                // The track length subtracts two thumb widths. Example: width 500 and thumb 40
                // give 420, so startFraction 0.25 sets a left margin of 105 and endFraction 0.9
                // sets a right margin of (1 - 0.9) * 420 = 42.
                float maxRangeLen = getWidth() - rightThumb.getWidth() - rightThumb.getWidth();
                float finalRight = (1.0f - endFraction) * maxRangeLen;
                float finalLeft = maxRangeLen * startFraction;

                ConstraintSet cSet = new ConstraintSet();
                cSet.clone(rootLayout);
                cSet.setMargin(leftThumb.getId(), ConstraintSet.START, (int) finalLeft);
                cSet.setMargin(rightThumb.getId(), ConstraintSet.END, (int) finalRight);
                cSet.applyTo(rootLayout);
            }
        });

    }

    public void updateBounds() {
        post(new Runnable() {
            @Override
            public void run() {
                final float hotMinOffset = 0f;

                // Because hotMinOffset is 0, finalRight and minOffset are 0 and maxOffset is the
                // whole track (420 in the example above), so the thumbs may close fully or spread
                // fully. The right thumb's END margin is reset to 0.
                float maxRangeLen = getWidth() - rightThumb.getWidth() - rightThumb.getWidth();
                float finalRight = hotMinOffset * maxRangeLen;
                maxOffset = maxRangeLen - finalRight;
                minOffset = finalRight;

                ConstraintSet cSet = new ConstraintSet();
                cSet.clone(rootLayout);
                cSet.setMargin(rightThumb.getId(), ConstraintSet.END, (int) finalRight);
                cSet.applyTo(rootLayout);

            }
        });

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Lets the helper take the gesture away from the child views once it sees a drag start.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x, y;
        x = (int) ev.getX();
        y = (int) ev.getY();
        // Claims the gesture first, then hands it back on a move that is more vertical than
        // horizontal. For example, deltaX 3 and deltaY 10 let a scrolling parent take over.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int deltaX = x - lastX;
            int deltaY = y - lastY;
            if (Math.abs(deltaX) < Math.abs(deltaY)) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        lastX = x;
        lastY = y;
        // Every event goes to the helper and true is returned, so the rest of the gesture keeps
        // arriving here.
        dragHelper.processTouchEvent(ev);
        return true;
    }

    private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            if (child == rightThumb) {
                final int leftBound = leftThumb.getRight();
                final int rightBound = getWidth() - rightThumb.getWidth();
                left = Math.min(Math.max(leftBound, left), rightBound);
            } else if (child == leftThumb) {
                final int leftBound = 0;
                final int rightBound = rightThumb.getLeft() - leftThumb.getWidth();
                left = Math.min(Math.max(left, leftBound), rightBound);
            } else {
                final int leftBound = leftThumb.getWidth();
                final int rightBound = getWidth() - middleBar.getWidth() - rightThumb.getWidth();
                left = Math.min(Math.max(leftBound, left), rightBound);
            }
            return left;
        }

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only the two thumbs and the middle bar can be captured. Touches on anything else
            // start no drag.
            return child == rightThumb || child == leftThumb || child == middleBar;
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            // The helper has already moved the view. Its new place is written as margins so the
            // constraint layout keeps it on the next pass.
            ConstraintSet cSet = new ConstraintSet();
            cSet.clone(rootLayout);

            if (changedView == rightThumb) {
                int finalRight = getWidth() - rightThumb.getWidth() - left;

                // currentLen is the gap between the thumbs. If it exceeds maxOffset, the left
                // thumb is pushed right by the excess so the gap stays at the limit. Example:
                // maxOffset 300 and a gap of 320 give lenDiff 20. Below minOffset, no margin is
                // written and the unchanged set is applied.
                float currentLen = left - leftThumb.getRight();
                int lenDiff = (int) (currentLen - maxOffset);
                if (lenDiff > 0) { //如果偏离最大偏移
                    int finalLeft = leftThumb.getLeft() + lenDiff;
                    cSet.setMargin(leftThumb.getId(), ConstraintSet.START, finalLeft);
                    cSet.setMargin(rightThumb.getId(), ConstraintSet.END, finalRight);
                } else if (currentLen >= minOffset) {
                    cSet.setMargin(rightThumb.getId(), ConstraintSet.END, finalRight);
                }
            } else if (changedView == leftThumb) {
                // Mirrors the right-thumb case. When the gap passes maxOffset, the right thumb's
                // END margin grows by the excess so it follows the left thumb.
                float currentLen = rightThumb.getLeft() - left - leftThumb.getWidth();
                int lenDiff = (int) (currentLen - maxOffset);
                if (lenDiff > 0) { //如果偏离最大偏移
                    int finalRight = getWidth() - rightThumb.getRight() + lenDiff;
                    cSet.setMargin(rightThumb.getId(), ConstraintSet.END, finalRight);
                    cSet.setMargin(leftThumb.getId(), ConstraintSet.START, left);
                } else if (currentLen >= minOffset) {
                    cSet.setMargin(leftThumb.getId(), ConstraintSet.START, left);
                }
            } else if (changedView == middleBar) {
                // The bar sits just after the left thumb, so its left minus the thumb width gives
                // the new left margin. diff is the shift from the thumb's current left, and the
                // right margin shrinks by that same diff so both thumbs move together. Example:
                // thumb left 50, width 40, bar left 100 give margin 60, diff 10.
                int finalLeft = left - leftThumb.getWidth();
                int diff = finalLeft - leftThumb.getLeft();
                int diffRight = getWidth() - rightThumb.getRight() - diff;
                cSet.setMargin(rightThumb.getId(), ConstraintSet.END, diffRight);
                cSet.setMargin(leftThumb.getId(), ConstraintSet.START, finalLeft);
            }
            cSet.applyTo(rootLayout);

            if (rangeListener != null) {
                // The fractions use the track without the thumbs. Example: width 500 and thumbs 40
                // give 420, so a left of 105 reports 0.25 and a right gap of 42 reports 1 - 42/420
                // = 0.9.
                float realRangeLen = getWidth() - leftThumb.getWidth() - rightThumb.getWidth();
                float curLeftOffset = leftThumb.getLeft() / realRangeLen;
                float curOffsetRight = 1.0f - (getWidth() - rightThumb.getRight()) / realRangeLen;
                rangeListener.onRangeChanged(curLeftOffset, curOffsetRight);
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // Uses the same fraction formula as onViewPositionChanged, reported once when the
            // finger lifts.
            if (rangeListener != null) {
                float realRangeLen = getWidth() - leftThumb.getWidth() - rightThumb.getWidth();
                float curLeftOffset = leftThumb.getLeft() / realRangeLen;
                float curOffsetRight = 1.0f - (getWidth() - rightThumb.getRight()) / realRangeLen;
                rangeListener.onRangeFinished(curLeftOffset, curOffsetRight);
            }
        }
    };

    public void setRangeStateChangeListener(RangeChangeListener rangeListener) {
        this.rangeListener = rangeListener;
    }

    /**
     * Restores visibility and moves the thumbs back to the full range, which is reported as 0 to
     * 1.
     */
    public void resetState() {
        // The thumb move is posted and happens later, but the visibility changes and onRangeReset
        // happen at once.
        setRange(0f, 1f);
        leftThumb.setVisibility(VISIBLE);
        leftShadow.setVisibility(VISIBLE);
        rightShadow.setVisibility(VISIBLE);
        rightThumb.setVisibility(VISIBLE);
        rightThumb.setVisibility(VISIBLE);
        middleBar.setVisibility(VISIBLE);
        if (rangeListener != null) {
            rangeListener.onRangeReset(0f, 1f);
        }
    }

    /**
     * All three callbacks receive fractions of the track between the thumbs' outer limits, where 0
     * and 1 mean the full range.
     */
    public interface RangeChangeListener {

        void onRangeChanged(float leftOffset, float rightOffset);

        void onRangeFinished(float leftOffset, float rightOffset);

        void onRangeReset(float leftOffset, float rightOffset);
    }


}
