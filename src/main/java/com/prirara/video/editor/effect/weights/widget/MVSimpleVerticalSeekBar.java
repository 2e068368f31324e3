/*
 * Turns the stock seek bar upright by swapping width and height in measuring and sizing and by
 * rotating the canvas, so the base class lays out and draws a horizontal bar along the view's
 * height. Touches are mapped from the y position directly, with the maximum at the top. Each
 * change is also sent to ProgressListener as a value and the maximum.
 */
package com.prirara.video.editor.effect.weights.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Vertical SeekBar drawn by rotating the canvas.
 */
public class MVSimpleVerticalSeekBar extends AppCompatSeekBar {

    public MVSimpleVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MVSimpleVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas c) {
        // After rotating -90 degrees and shifting by the height, a drawing point (x, y) lands at
        // screen (y, height - x), so the track starts at the bottom and ends at the top.
        c.rotate(-90f);
        c.translate(-getHeight(), 0f);
        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are passed swapped so the base measures a horizontal bar whose length
        // comes from the height budget, then the result is swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class is given the swapped size, keeping its internal layout horizontal.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // Progress grows as the finger rises: with max 100 and height 400, y of 100 gives
                // 100 - 25 = 75. setProgress clamps to the range, but the listener gets the raw
                // value, which leaves 0 to max when the touch goes past an end.
                int progress = this.getMax() - (int) (this.getMax() * event.getY() / this.getHeight());
                setProgress(progress);
                onSizeChanged(getWidth(),getHeight(),0,0);
                if (progressListener != null) {
                    progressListener.onProgressChanged(progress, getMax());
                }
                break;
        }
        // Every event is consumed while enabled; a disabled bar returns false so the event can go
        // to other views.
        return true;
    }

    public interface ProgressListener{
        public void onProgressChanged(int curValue, int maxValue) ;
    }

    private ProgressListener progressListener;
    public void setListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
