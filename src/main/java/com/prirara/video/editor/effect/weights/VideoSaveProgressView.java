/*
 * Draws a circular progress ring: a full ring in the background color and, on top of it, an arc in
 * the progress color whose sweep grows with the percentage set through setCurrent. Colors, stroke
 * width and starting side come from XML attributes, and the view measures itself as a square.
 */
package com.prirara.video.editor.effect.weights;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prirara.video.editor.effect.R;

public class VideoSaveProgressView extends View {

    private int startPosition;
    private int progressColor = 0xffff0000;
    private int backgroundColor = 0xff888888;
    private float strokeWidth;
    private Paint backgroundPaint;
    private Paint progressPaint;
    //起始位置的角度
    private float startAngle;
    //当前的进度值 0 - 100
    private int current;

    public VideoSaveProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Rounds to the nearest pixel; e.g. a density of 2.75 turns the default 4 dp into 11.5, which
     * the cast makes 11.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public VideoSaveProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context, attrs);
    }

    private void initPaints(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VideoSaveProgressView);
        // Attributes are read by index into the VideoSaveProgressView styleable: 0 is the
        // background color, 1 the start position (default 1), 2 the progress color and 3 the
        // stroke width (default 4 dp).
        startPosition = typedArray.getInt(1, 1);
        strokeWidth = typedArray.getDimension(3, dpToPx(context, 4));
        progressColor = typedArray.getColor(2, progressColor);
        backgroundColor = typedArray.getColor(0, backgroundColor);
        typedArray.recycle();

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        // In Canvas.drawArc, 0 degrees is the right side and angles grow clockwise. So 1 starts at
        // the left, 2 at the top, 3 at the right and 4 at the bottom; any other value leaves
        // startAngle at 0.
        if (startPosition == 1) {
            startAngle = -180;
        } else if (startPosition == 2) {
            startAngle = -90f;
        } else if (startPosition == 3) {
            startAngle = 0;
        } else if (startPosition == 4) {
            startAngle = 90f;
        }
    }

    public int getCurrent() {
        return current;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the rectangle by half the stroke on every side so the stroked ring stays inside
        // the view's bounds.
        RectF rectF = new RectF(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2);
        canvas.drawArc(rectF, 0, 360, false, backgroundPaint);
        // The integer division runs before the float conversion, so 33 gives 11880 / 100 = 118
        // degrees, not 118.8.
        float swipeAngle = current * 360 / 100;
        canvas.drawArc(rectF, startAngle, swipeAngle, false, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int finalSize = width < height ? width : height;
        setMeasuredDimension(finalSize, finalSize);
    }

    public void setCurrent(int current) {
        // The value is not clamped, so values outside 0–100 give sweeps outside 0–360 degrees.
        this.current = current;
        invalidate();
    }

    public void setOnAnimProgressListener(OnAnimProgressListener onUploadingListener) {

    }

    public interface OnAnimProgressListener {
    }
}
