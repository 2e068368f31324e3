/*
 * Abstract base view that updates viewWidth, viewHeight and clipRect to the current size on every
 * draw, then hands the canvas to the subclass's drawContent. Subclasses share a dithered,
 * anti-aliased, bitmap-filtering paint and ready-made CLEAR, DST_IN and SRC_IN transfer modes.
 */
package com.prirara.video.editor.effect.effectnew.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public abstract class DMReDrawView extends View {

    protected int viewWidth;
    protected int viewHeight;
    protected Paint paint = new Paint();
    protected PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    protected PorterDuffXfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    protected PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    protected Rect clipRect = new Rect();

    public DMReDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DMReDrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        new PorterDuffXfermode(PorterDuff.Mode.XOR);
        new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Keeps onDraw in the draw pass, so drawContent runs.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Updated before drawContent so subclasses always see the size of the current frame.
        viewWidth = getWidth();
        viewHeight = getHeight();
        clipRect.set(0, 0, viewWidth, viewHeight);
        drawContent(canvas);
    }

    public abstract void drawContent(Canvas canvas);
}
