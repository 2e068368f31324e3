/*
 * Draws a clip span picker: a background track, a start handle and an end handle, and masks over
 * the parts outside the span. A DOWN picks which handle to drag, MOVE clamps that handle and
 * reports fractions, and UP or CANCEL clears the drag flags. The handle width comes from two
 * thirds of the view height scaled by the start drawable's aspect ratio, and onDraw recomputes it
 * on each draw. layoutRunnable places the handles from startFraction and endFraction once the view
 * has a width.
 */
package com.prirara.video.editor.effect.weights.widget2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.libads.DisplayUtils;

import java.util.ArrayList;

public class MVSinglePhotoSeekBar extends View {

    private Drawable startHandle;
    private Drawable endHandle;
    private Drawable backgroundDrawable;
    private ClipListener clipListener;
    private Rect trackRect = new Rect(); // 视图区域
    private Paint maskPaint = new Paint();

    /**
     * -1 means unset, and the first onDraw replaces it. Both values are the left x of their
     * handle, so the end handle covers endPos to endPos + handleWidth.
     */
    private int startPos = -1; // 起始区域的位置
    private int endPos = -1; // 结束区域的位置

    private int handleWidth;
    private int touchSlop;
    /**
     * Replaced by the start drawable's intrinsic width over height when that drawable exists.
     */
    private float aspectRatio = 1.0f; // 默认1:1
    private Rect startRect = new Rect();
    private Rect endRect = new Rect();
    private int maskColor = 0x88000000; // 遮罩颜色
    private boolean draggingStart = false; // 是否正在拖动起始区域
    private boolean draggingEnd = false; // 是否正在拖动结束区域

    public MVSinglePhotoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        new ArrayList<>();
        initAttrs(context, attrs);
    }

    private void cancelDrag() { //取消拖动
        draggingStart = false;
        draggingEnd = false;
    }

    private void selectHandle(MotionEvent event) {
        float x = event.getX();

        // Each handle is hit-tested with touchSlop on both sides. If both match, the end test runs
        // second and wins.
        if (x >= startPos - touchSlop && x <= startPos + handleWidth + touchSlop) {
            draggingStart = true;
            draggingEnd = false;
        }
        if (x >= endPos - touchSlop && x <= endPos + handleWidth + touchSlop) {
            draggingEnd = true;
            draggingStart = false;
        }

        // When the handles are close enough to overlap in hit area, the tie is broken by free
        // room. Example: width 600, handle 40, slop 30, start 400, end 440 give a gap of 40 ≤ 70,
        // and since start lies in the right half the start handle is dragged.
        final boolean canMixDrag = (endPos - startPos) <= handleWidth + touchSlop;
        if (startPos >= getWidth() / 2 && canMixDrag && draggingEnd) { // 两个滑块靠近且位于右半边时, 优先拖动起始滑块
            draggingStart = true;
            draggingEnd = false;
        }
        if (startPos < getWidth() / 2 && canMixDrag && draggingStart) {
            draggingEnd = true;
            draggingStart = false;
        }
    }

    private void moveHandle(MotionEvent event) {
        float x = event.getX();

        if (draggingStart) {
            // The start handle stays within x ≥ 0, and its right edge stops at the end handle's
            // left edge.
            if (x <= 0) x = 0;
            if (x + handleWidth >= endPos) x = endPos - handleWidth;
            startPos = (int) x;
            invalidate();
        }

        if (draggingEnd) {
            // The right edge of the end handle stays inside the view. The clamp against startPos
            // runs last, so it wins when both apply.
            if (x >= getWidth() - handleWidth) x = getWidth() - handleWidth;
            if (x - handleWidth <= startPos) x = startPos + handleWidth;
            endPos = (int) x;
            invalidate();
        }

        if (draggingStart || draggingEnd) {
            // Both handle widths are left out of the track. Example: width 600 and handle 40 give
            // 520, so start 130 reports 0.25 and end 430 reports (430 - 40) / 520 = 0.75.
            int totalWidth = getWidth() - handleWidth * 2;
            if (clipListener != null) { // 两个滑块的宽度不计入可移动区域
                clipListener.onClipChanged(startPos / (float) totalWidth, (endPos - handleWidth) / (float) totalWidth);
            }
        }
    }

    private void endDrag() {
        draggingStart = false;
        draggingEnd = false;
    }

    private Runnable layoutRunnable = new Runnable() {//宽度为0时延迟重试
        @Override
        public void run() {
            if (getWidth() > 0) {
                // Integer division happens before the aspect multiply. Example: height 90 gives
                // 60, and aspect 0.5 gives handleWidth 30. The positions come from the fractions
                // over width minus two handles.
                handleWidth = (int) (getHeight() * 2 / 3 * aspectRatio);
                startPos = (int) ((getWidth() - handleWidth * 2) * startFraction);
                endPos = (int) ((getWidth() - handleWidth * 2) * endFraction + handleWidth);
                invalidate();

                int totalWidth = getWidth() - handleWidth * 2;
                if (clipListener != null) {
                    clipListener.onClipChanged(startPos / (float) totalWidth, (endPos - handleWidth) / (float) totalWidth);
                }
            } else {
                postDelayed(layoutRunnable, 50l);
            }
        }
    };
    /**
     * The fractions layoutRunnable reads. They default to the full span.
     */
    float startFraction = 0f;
    float endFraction = 1f;


    private void initAttrs(Context context, AttributeSet attrs) {
        // Styleable entries are read by index: 0 background, 1 start handle, 2 end handle, 3 mask
        // color, which falls back to the field default.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SinglePhotoSeekBar);
        startHandle = ta.getDrawable(1);
        endHandle = ta.getDrawable(2);
        backgroundDrawable = ta.getDrawable(0);
        maskColor = ta.getColor(3, 0x88000000);
        // The hit-test slop around each handle is 10 dp, converted to pixels.
        touchSlop = DisplayUtils.dip2px(getContext(), 10f);
        if (startHandle != null) {
            aspectRatio = startHandle.getIntrinsicWidth() / (float) startHandle.getIntrinsicHeight();
        }
        ta.recycle();

        
        setOnClickListener(new OnClickListener() {//设置点击监听使控件可点击, 以消费触摸事件
            @Override
            public void onClick(View v) {

            }
        });
    }

    private int lastX;
    private int lastY;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int minHandleWidth = getMeasuredWidth();
        // This local value shadows the field. The field is overwritten below on every draw,
        // replacing any value set by layoutRunnable.
        final int handleWidth = getHeight() * 2 / 3;
        // The track and both handles span the middle two thirds of the height, from height/6 to
        // 5*height/6.
        trackRect.set(0, getHeight() / 6, minHandleWidth, getHeight() * 5 / 6);
        Drawable background = backgroundDrawable;
        if (background != null) {
            background.setBounds(trackRect); // 视图区域
            background.draw(canvas);
        }

        this.handleWidth = (int) (handleWidth * aspectRatio);

        // On the first draw, the span defaults to the full width.
        if (startPos == -1) startPos = 0;
        if (endPos == -1) endPos = getWidth() - this.handleWidth;
        int startHandleWidth = this.handleWidth;
        startRect.set(startPos, getHeight() / 6, startPos + startHandleWidth, getHeight() * 5 / 6);
        Drawable startDrawable = startHandle;
        if (startDrawable != null) {
            startDrawable.setBounds(startRect); // 左, 上, 右, 下
            startDrawable.draw(canvas);
        }

        int endHandleWidth = this.handleWidth;
        endRect.set(endPos, getHeight() / 6, endPos + endHandleWidth, getHeight() * 5 / 6);
        Drawable endDrawable = endHandle;
        if (endDrawable != null) {
            endDrawable.setBounds(endRect); // 左, 上, 右, 下
            endDrawable.draw(canvas);
        }

        //绘制两侧阴影
        maskPaint.setColor(maskColor);
        // endRect is reused as scratch space once the end handle is drawn. The left mask runs from
        // 0 to startPos and the right mask from the end handle's right edge to the view's end, so
        // neither covers a handle.
        endRect.set(0, getHeight() / 6, startPos, getHeight() * 5 / 6);
        canvas.drawRect(endRect, maskPaint);//左侧

        endRect.set(endPos + endHandleWidth, getHeight() / 6, getWidth(), getHeight() * 5 / 6);
        canvas.drawRect(endRect, maskPaint);//右侧

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        getParent().requestDisallowInterceptTouchEvent(true);

        // ACTION_MASK strips the pointer index, so secondary-pointer events match none of these
        // cases.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                selectHandle(event);
                break;
            case MotionEvent.ACTION_UP:
                endDrag();
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = x - lastX;
                int deltaY = y - lastY;
                // As in the range bar, a mostly vertical move hands the gesture back to the
                // parent.
                if (Math.abs(deltaX) < Math.abs(deltaY)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                moveHandle(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }

        lastX = x;
        lastY = y;
        // The super result is used because the listener set in initAttrs makes the view clickable.
        return super.onTouchEvent(event);
    }

    public void setClipListener(ClipListener clipListener) {
        this.clipListener = clipListener;
    }

    public interface ClipListener {
        /**
         * start and end are fractions of the width without the two handles.
         */
        void onClipChanged(float start, float end);
    }
}
