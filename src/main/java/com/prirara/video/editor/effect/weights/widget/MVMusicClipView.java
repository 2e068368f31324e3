/*
 * Draws a waveform-like row of gradient bars with two rounded handles marking a selected range,
 * and lets the user drag either handle. Positions are kept in pixels: leftPosition is the left
 * edge of the left handle and rightPosition the left edge of the right handle. They are converted
 * to and from fractions of the width minus both handle widths. setRange stores fractions and posts
 * a runnable that turns them into pixels once the view has a width. Moves report the range to a
 * RangeChangeListener with drag_end false, and lifting a dragged handle reports it again with
 * drag_end true.
 */
package com.prirara.video.editor.effect.weights.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prirara.video.editor.effect.R;

import com.prirara.video.editor.effect.libads.DisplayUtils;

/**
 *
 * This View is a range clip for selecting a part of the music
 *
 */
public class MVMusicClipView extends View {

    public interface RangeChangeListener {
        void onRangeChanged(float start, float end, boolean drag_end);
    }

    private int startColor;

    private int endColor;
    private int barSpacing;
    private float handleWidth;
    private int cornerRadius;
    private int strokeWidth;
    private int touchSlop;

    /**
     * The radius pairs run top-left, top-right, bottom-right, bottom-left. topCorners rounds the
     * left-hand corners and is drawn on the left handle; bottomCorners rounds the right-hand
     * corners for the right handle.
     */
    private float[] topCorners;
    private float[] bottomCorners;

    float startRatio;
    float endRatio;
    /**
     * This is the fraction of the usable width to which the gap between the handles is limited.
     * The default 2.0 exceeds the whole usable width, so until a caller supplies a positive value
     * the gap is normally not shortened.
     */
    float minRatio = 2.0f;
    float minWidth;

    /**
     * Relative bar heights, each a fraction of the view height, cycled across the width.
     */
    private float[] barHeights = new float[]{0.3f, 0.45f, 0.15f, 0.3f, 0.6f, 0.15f, 0.3f, 0.45f, 0.6f};

    private Paint strokePaint = new Paint();
    private Paint linePaint = new Paint();

    /**
     * A value of -1 marks an unset position, which onDraw replaces with the matching full-range
     * default.
     */
    private float leftPosition = -1;
    private float rightPosition = -1;

    private Path path = new Path();
    private RectF rect = new RectF();
    private Paint fillPaint = new Paint();

    private boolean draggingLeft = false;
    private boolean draggingRight = false;
    private RangeChangeListener listener;

    public MVMusicClipView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initAttributes(context);
    }

    public MVMusicClipView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initAttributes(context);
    }

    private void initAttributes(Context context) {

        setClickable(true);

        startColor = context.getResources().getColor(R.color.record_module_clip_gradient_begin_color);
        endColor = context.getResources().getColor(R.color.record_module_clip_gradient_end_color);
        barSpacing = (int) context.getResources().getDimension(R.dimen.record_module_clipper_line_spacing);
        handleWidth = context.getResources().getDimension(R.dimen.record_module_clip_handle_width);
        cornerRadius = (int) context.getResources().getDimension(R.dimen.record_module_clip_corner_radius);
        strokeWidth = (int) context.getResources().getDimension(R.dimen.record_module_clip_stroke_width);
        touchSlop = DisplayUtils.dipToPx(getContext(), 10);

        topCorners = new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius};
        bottomCorners = new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0};

        strokePaint.setStrokeWidth(strokeWidth);
        linePaint.setStrokeWidth(strokeWidth);
        strokePaint.setDither(true);
        linePaint.setDither(true);
        fillPaint.setDither(true);

        strokePaint.setAntiAlias(true);
        linePaint.setAntiAlias(true);
        fillPaint.setAntiAlias(true);

        strokePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStyle(Paint.Style.FILL);
    }


    public void setRange(float start, float end) {
        // Passing a negative ratio leaves the current minRatio unchanged.
        setRangeWithMinRatio(start, end, -2);
    }

    public void setRangeWithMinRatio(float start, float end, float minRatio) {
        this.startRatio = start;
        this.endRatio = end;

        if (minRatio > 0) {
            // Positive ratios above 1 are capped at 1, the whole usable width.
            this.minRatio = minRatio > 1 ? 1 : minRatio;
        }
        // Posting defers the pixel conversion until getWidth is known; the runnable retries every
        // 50ms while the width is still 0.
        post(updateRunnable);
    }

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {

            int width = getWidth();
            if (width > 0) {
                // With usable width W = width - 2*handleWidth, the left handle sits at W*start and
                // the right handle at W*end + handleWidth. For example, width 500, handleWidth 20
                // and range 0.2 to 0.6 give 92 and 296.
                MVMusicClipView.this.leftPosition = (getWidth() - (2 * handleWidth)) * startRatio;
                MVMusicClipView.this.rightPosition = (getWidth() - (2 * handleWidth)) * endRatio + handleWidth;

                MVMusicClipView.this.minWidth = (getWidth() - (2 * handleWidth)) * minRatio;
                // A gap of at least minWidth is set to exactly minWidth by moving the right
                // handle, while the left one stays fixed.
                if (rightPosition - (leftPosition + handleWidth) >= minWidth) {
                    MVMusicClipView.this.rightPosition = leftPosition + minWidth + handleWidth;
                }

                invalidate();

                float realW = getWidth() - (2 * handleWidth);

                if (listener != null) {
                    // Reports the possibly adjusted range back; with the example, 92/460 and
                    // 276/460 give 0.2 and 0.6 again.
                    listener.onRangeChanged(leftPosition / realW, (rightPosition - handleWidth) / realW, false);
                }

            } else {
                // not laid out yet, try again later
                postDelayed(updateRunnable, 50);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        // A fresh vertical gradient is built on each draw so it follows the current height.
        strokePaint.setShader(new LinearGradient(0, 0, 0, getHeight(), startColor, endColor, Shader.TileMode.CLAMP));

        int index = 0;
        // x and k advance together, so each bar is a vertical line at x, with heights cycling
        // through barHeights.
        for (int x = 0, k = 0; x <= getWidth(); x += barSpacing, k += barSpacing) {
            int barHeight = (int) (getHeight() * barHeights[index]);
            // This is the top offset that centres the bar; height 100 and fraction 0.3 give a
            // 30-pixel bar from 35 to 65.
            int halfBarHeight = (getHeight() - barHeight) / 2;
            canvas.drawLine(x, halfBarHeight, k, halfBarHeight + barHeight, strokePaint);
            index++;
            if (index >= barHeights.length) {
                index = 0;
            }
        }

        // Unset positions default to the full range: the left handle at 0 and the right handle
        // flush with the right edge.
        if (leftPosition == -1) {
            leftPosition = 0;
        }

        if (rightPosition == -1) {
            rightPosition = getWidth() - handleWidth;
        }

        linePaint.setColor(startColor);
        // The top and bottom edge lines join the inner sides of the two handles, inset by half the
        // stroke so they are not clipped.
        canvas.drawLine(leftPosition + handleWidth, strokeWidth / 2f, rightPosition, strokeWidth / 2f, linePaint);

        linePaint.setColor(endColor);
        canvas.drawLine(leftPosition + handleWidth, getHeight() - strokeWidth / 2f, rightPosition, getHeight() - strokeWidth / 2f, linePaint);

        fillPaint.setShader(new LinearGradient(0, 0, 0, getHeight(), startColor, endColor, Shader.TileMode.CLAMP));
        path.reset();
        rect.set(leftPosition, 0, leftPosition + handleWidth, getHeight());
        path.addRoundRect(rect, topCorners, Path.Direction.CW);
        canvas.drawPath(path, fillPaint);

        path.reset();
        rect.set(rightPosition, 0, rightPosition + handleWidth, getHeight());
        path.addRoundRect(rect, bottomCorners, Path.Direction.CW);
        canvas.drawPath(path, fillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                float x = event.getX();
                if (x >= leftPosition - touchSlop && x <= leftPosition + handleWidth + touchSlop) {
                    draggingLeft = true;
                    draggingRight = false;
                }

                if (x >= rightPosition - touchSlop && x <= rightPosition + handleWidth + touchSlop) {
                    draggingRight = true;
                    draggingLeft = false;
                }

                // True when the handles are within touchSlop of touching, which is where their hit
                // areas overlap.
                boolean clip_range_min_distance_reach = (int) (rightPosition - leftPosition) <= handleWidth + touchSlop;
                // When the handles nearly touch, the touch goes to the handle with room to move:
                // in the right half the left handle is grabbed, in the left half the right one.
                // For example, width 500, left at 300 and right at 320, with handle 20 and slop
                // 30, pick the left handle.
                if (leftPosition >= (getWidth() / 2) && clip_range_min_distance_reach && draggingRight) {
                    draggingLeft = true;
                    draggingRight = false;
                }

                if (leftPosition < (getWidth() / 2) && clip_range_min_distance_reach && draggingLeft) {
                    draggingRight = true;
                    draggingLeft = false;
                }

            }
            break;

            case MotionEvent.ACTION_CANCEL: {
                draggingLeft = false;
                draggingRight = false;
            }
            break;

            case MotionEvent.ACTION_UP: {
                // The final range is reported only if a drag was in progress, so a tap away from
                // both handles reports nothing.
                if (draggingLeft || draggingRight) {

                    float realW = getWidth() - (2 * handleWidth);
                    if (listener != null) {
                        listener.onRangeChanged(leftPosition / realW, (rightPosition - handleWidth) / realW, true);
                    }
                }

                draggingLeft = false;
                draggingRight = false;
            }
            break;

            case MotionEvent.ACTION_MOVE: {

                float x = event.getX();
                float realW;
                // Recomputed on each move, since the width may differ from when setRange ran.
                minWidth = (getWidth() - (2 * handleWidth)) * minRatio;

                if (draggingLeft) {

                    // x becomes the new left edge of the left handle, clamped at 0 and kept at
                    // least one handle width before the right handle. A gap reaching minWidth then
                    // pulls the right handle along.
                    leftPosition = x <= 0 ? 0 : x;
                    if (leftPosition + handleWidth >= rightPosition) {
                        leftPosition = rightPosition - handleWidth;
                    }

                    if (rightPosition - (leftPosition + handleWidth) >= minWidth) {
                        rightPosition = leftPosition + minWidth + handleWidth;
                    }

                    invalidate();
                }

                if (draggingRight) {

                    // Mirrors the left case: the right handle is clamped to stay inside the view
                    // and after the left handle, and a gap reaching minWidth pulls the left handle
                    // along.
                    rightPosition = x >= getWidth() - handleWidth ? getWidth() - handleWidth : x;
                    if (rightPosition - handleWidth <= leftPosition) {
                        rightPosition = leftPosition + handleWidth;
                    }

                    if (rightPosition - (leftPosition + handleWidth) >= minWidth) {
                        leftPosition = rightPosition - minWidth - handleWidth;
                    }

                    invalidate();

                }

                if (draggingLeft || draggingRight) {
                    realW = getWidth() - (2 * handleWidth);
                    if (listener != null) {
                        listener.onRangeChanged(leftPosition / realW, (rightPosition - handleWidth) / realW, false);
                    }
                }
            }
            break;
        }

        // setClickable(true) in initAttributes lets the superclass consume the gesture, so move
        // and up events keep arriving here.
        return super.onTouchEvent(event);
    }

    public void setListener(RangeChangeListener listener) {
        this.listener = listener;
    }
}
