/*
 * Draws a full-height white handle over an inflated preview layout and lets the user drag it
 * horizontally with a ViewDragHelper. Each drag step is clamped and applied by rewriting the
 * handle's start margin in a ConstraintSet. It is then reported to a PointSlideListener as a
 * fraction of the travel range. Touch events are routed to the drag helper, which captures only
 * the handle.
 */
package com.prirara.video.editor.effect.weights.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.customview.widget.ViewDragHelper;

import com.prirara.video.editor.effect.R;

import com.prirara.video.editor.effect.libads.DisplayUtils;

/**
 * The View for Slide to show the no-effect horizon.
 * <p>
 * 滑动时通过更新滑块在 constraintLayout 中的约束来移动滑块。
 */
public class MVMagicPreviewView extends ConstraintLayout {

    public interface PointSlideListener {
        void onSlide(float fraction);
    }

    private int slotCount = 9;

    private ImageView slideHandle;

    private ViewDragHelper dragHelper;

    /**
     * The array is sized from slotCount, which is declared above and so is already 9 here;
     * initView fills all nine entries.
     */
    private ImageView[] slotViews = new ImageView[this.slotCount];

    private PointSlideListener pointSlideListener;

    private MVColorCoverView colorCoverView;

    public MVMagicPreviewView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public MVMagicPreviewView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView(context);
    }

    /**
     * Instance initialisers run after the super constructor and before initView, so this value is
     * ready when the handle's padding and the drag clamping use it.
     */
    final int handleOffset = DisplayUtils.dip2px(getContext(), 23);

    private void initView(Context context) {

        View view = LayoutInflater.from(context).inflate(R.layout.mv_magic_preview_layout_view, this, true);

        View bottomView = view.findViewById(R.id.mv_imgbottom_view);

        slideHandle = new ImageView(context);
        slideHandle.setBackground(null);
        final int size = DisplayUtils.dip2px(context, 25);

        // The handle is 25dp wide with 23dp of right padding, so the white fill occupies only the
        // part left of the padding while the whole width stays draggable.
        slideHandle.setPadding(0, 0, handleOffset, 0);
        slideHandle.setImageDrawable(new ColorDrawable(Color.WHITE));

        this.addView(slideHandle);
        // The id is set before the ConstraintSet below clones the layout, because ConstraintSet
        // records and applies constraints by view id.
        int slideHandleId = View.generateViewId();
        slideHandle.setId(slideHandleId);

        slotViews[0] = view.findViewById(R.id.mv_cover_l_v_3);
        slotViews[1] = view.findViewById(R.id.mv_cover_l_h_3);
        slotViews[2] = view.findViewById(R.id.mv_cover_l_h_1);
        slotViews[3] = view.findViewById(R.id.mv_cover_m_h_a);
        slotViews[4] = view.findViewById(R.id.mv_cover_m_h_c);
        slotViews[5] = view.findViewById(R.id.mv_cover_m_h_1);
        slotViews[6] = view.findViewById(R.id.mv_cover_l_v_1);
        slotViews[7] = view.findViewById(R.id.mv_cover_r_v_1);
        slotViews[8] = view.findViewById(R.id.mv_cover_r_v_3);

        colorCoverView = view.findViewById(R.id.mv_color_cover);


        /* constraint set */
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        // Anchors 6 and 7 are START and END, 3 and 4 are TOP and BOTTOM, and 0 is the parent. The
        // bottom view therefore spans the parent's width, with a width of 0 meaning match
        // constraints.
        constraintSet.connect(bottomView.getId(), 6, 0, 6);
        constraintSet.connect(bottomView.getId(), 7, 0, 7);
        constraintSet.connect(bottomView.getId(), 3, 0, 3);
        constraintSet.connect(bottomView.getId(), 4, 0, 4);
        constraintSet.constrainWidth(bottomView.getId(), 0);
        constraintSet.constrainHeight(bottomView.getId(), ConstraintSet.WRAP_CONTENT);

        // The handle is pinned to the parent's start, top and bottom, and height 0 makes it
        // stretch the full height. Its horizontal place comes only from the start margin set while
        // dragging.
        constraintSet.connect(slideHandle.getId(), 6, 0, 6);
        constraintSet.connect(slideHandle.getId(), 3, 0, 3);
        constraintSet.connect(slideHandle.getId(), 4, 0, 4);
        constraintSet.constrainWidth(slideHandle.getId(), size);
        constraintSet.constrainHeight(slideHandle.getId(), 0);

        constraintSet.applyTo(this);

        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                // Only the handle can be dragged; touches on any other child are not captured.
                return child == slideHandle;
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                if (child == slideHandle) {
                    // The handle may travel past the right edge by handleOffset so its narrow
                    // visible part can reach the edge. For example, width 1000, handle 75 and
                    // offset 69 give maxLeft 994.
                    final int maxLeft = MVMagicPreviewView.this.getWidth() - slideHandle.getWidth() + handleOffset;
                    return Math.min(Math.max(left, 0), maxLeft);
                }
                return 0;
            }

            @Override
            public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
                if (changedView == slideHandle) {

                    // move the handle by updating its start margin
                    ConstraintSet constraintSet = new ConstraintSet();
                    // Cloning the current constraints keeps every other view's layout, so only the
                    // handle's start margin changes.
                    constraintSet.clone(MVMagicPreviewView.this);
                    constraintSet.connect(changedView.getId(), ConstraintSet.START, 0, ConstraintSet.START, left);
                    constraintSet.applyTo(MVMagicPreviewView.this);

                    if (pointSlideListener != null) {
                        final int maxLeftOffset = MVMagicPreviewView.this.getWidth() - changedView.getWidth();
                        // The divisor equals the clamp's maxLeft, so f runs from 0 at the start to
                        // 1 at the far end. With the numbers above, left 497 gives 0.5.
                        float f = left * 1.0f / (maxLeftOffset + handleOffset);
                        pointSlideListener.onSlide(f);
                    }


                }
            }
        });

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the following move and up events coming to this view, so the drag
        // helper can finish the gesture.
        return true;
    }


    public void setPointSlideListener(PointSlideListener listener) {
        this.pointSlideListener = listener;
    }


}
