/*
 * Draws a round progress indicator sized to the smaller side of the view: a faint ring for the
 * whole circle and a rounded white arc over it that grows clockwise from the top. setProgress
 * stores the part done and asks for a redraw.
 */
package com.prirara.video.editor.effect.weights.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download progress ring: a faint full circle with an arc over it for the part done (0..1).
 */
public class MVCircularProgressView extends View {

    private float progress;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public MVCircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three density-independent pixels: on a screen with density 2 the stroke is 6 px.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x55FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
    }

    /**
     * Sets the part done, 0..1, and redraws.
     */
    public void setProgress(float progress) {
        // The value is not clamped; above 1 the sweep goes past a full turn.
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the oval is inset by half its width to keep the ring
        // inside the view: with a 6 px stroke on a 100 x 80 view, the oval spans 3 to 77 on both
        // axes.
        float inset = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        oval.set(inset, inset, size - inset, size - inset);
        canvas.drawOval(oval, trackPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise: progress 0.25 gives 90 degrees,
        // ending at the right-hand side.
        canvas.drawArc(oval, -90, 360 * progress, false, arcPaint);
    }
}
