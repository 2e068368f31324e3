/*
 * Shows the resource bitmap cut out by the mask bitmap over a checkerboard and lets the user move
 * it by touch. setResource allocates an offscreen maskedBitmap of the bitmap's size, builds the
 * checkerboard, and creates an ImageTouchController with an initial transform that frames the
 * clipped content. Each draw re-renders the masked image into maskedBitmap and draws it through
 * the controller's matrix. setSaveCallback renders the same content, without the checkerboard,
 * into a new bitmap and hands it to the callback.
 */
package com.prirara.video.editor.effect.effectnew.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.prirara.video.editor.effect.effectnew.resmanager.EffectRes;

public class MaskedEffectView extends EffectFrameLayout {
    /**
     * Offscreen result of the mask applied to bitmap, the same size as bitmap and redrawn on every
     * frame.
     */
    private Bitmap maskedBitmap;
    /**
     * Cached checkerboard, drawn beneath the content only on screen.
     */
    private Bitmap checkerBitmap;
    private ImageTouchController controller;

    public MaskedEffectView(Context context, int viewWidth, int viewHeight) {
        super(context,viewWidth,viewHeight);
    }

    /**
     * Draws bitmap into maskedBitmap, then draws maskBitmap over it with DST_IN, which keeps the
     * existing pixels only where the mask has alpha and scales them by that alpha. The mask is
     * drawn unscaled at the origin, so it lines up pixel for pixel only when it matches bitmap's
     * size. Needs bitmap, maskBitmap and maskedBitmap, so it runs only after setResource.
     */
    private void drawMask() {
        Canvas cacheCanvas = new Canvas(maskedBitmap);
        cacheCanvas.drawBitmap(bitmap, new Matrix(), null);
        Paint paint = new Paint();
        cacheCanvas.drawBitmap(bitmap, new Matrix(), null);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        cacheCanvas.drawBitmap(maskBitmap, new Matrix(), paint);
    }

    /**
     * Does nothing until setResource has created the controller. The checkerboard is drawn only
     * when needCheckBoard is false, which is what onDraw passes; the save path passes true and
     * gets the content alone. Any exception is swallowed, which can leave the canvas partly drawn.
     */
    private void drawMaskedContent(Canvas canvas, Rect dstRect, boolean needCheckBoard) {
        if (controller == null) {
            return;
        }
        try {
            // The matrix is refreshed before the masked image is drawn with it.
            controller.updateMatrix();
            drawMask();
            if (!needCheckBoard && checkerBitmap != null) {
                Rect checkerSrcRect = new Rect(0, 0, checkerBitmap.getWidth(), checkerBitmap.getHeight());

                // dstRect matches the checkerboard bitmap's dimensions, so the pattern is drawn at
                // one to one scale.
                canvas.drawBitmap(checkerBitmap, checkerSrcRect, dstRect, null);
            }
            canvas.drawBitmap(maskedBitmap, controller.getMatrix(), null);
        } catch (Exception e) {
        }
    }

    /**
     * Fills a bitmap with a 28 by 28 grid in two alternating colours. A cell gets the first colour
     * when exactly one of its row and column indices is even, so cell (0, 1) gets the first colour
     * while (0, 0) and (1, 1) get the second. Cell sizes are floats, so the grid spans the whole
     * bitmap; a bitmap 560 pixels wide, for example, gives 20-pixel columns.
     */
    private void buildCheckerboard() {
        checkerBitmap = Bitmap.createBitmap(viewHeight, viewWidth, Bitmap.Config.ARGB_8888);
        Canvas cacheCanvas = new Canvas(checkerBitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        float boardWidth = viewHeight / 28.0f;
        float boardHeight = viewWidth / 28.0f;
        for (int row = 0; row < 28; row++) {
            for (int col = 0; col < 28; col++) {
                RectF rect = new RectF(row * boardWidth, col * boardHeight, (row + 1) * boardWidth, (col + 1) * boardHeight);
                boolean isEvenRow = false;
                if (row % 2 == 0) {
                    isEvenRow = true;
                }
                boolean isEvenCol = false;
                if (col % 2 == 0) {
                    isEvenCol = true;
                }
                if (isEvenRow ^ isEvenCol) {
                    paint.setColor(0xFFDBDAD7);
                } else {
                    paint.setColor(0xFFF7F8F4);
                }
                cacheCanvas.drawRect(rect, paint);
            }
        }
    }

    /**
     * scale maps the bitmap's shorter side onto the view's shorter side; for example, a 1080 by
     * 1920 view and a 540 by 960 bitmap give 1080 / 540 = 2. dx and dy are the offsets that would
     * centre the unscaled bitmap.
     */
    private void setupTouchView(Bitmap bitmap) {
        int minSize = Math.min(viewHeight, viewWidth);
        int minBmpSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
        float scale = (minSize * 1.0f) / (minBmpSize);
        int dx = (viewHeight - bitmap.getWidth()) / 2;
        int dy = (viewWidth - bitmap.getHeight()) / 2;
        controller = new ImageTouchController(this, maskedBitmap, bitmap);

        if (clipRect != null) {
            // center the clipped content and fit its larger side to 80% of the view
            int w = clipRect.right - clipRect.left;
            int h = clipRect.bottom - clipRect.top;
            float contentSize = Math.max(w, h);
            // This reduces to 0.8 * minSize / contentSize, independent of scale; minSize 1080 and
            // a 540-pixel clip give 1.6, so the clip spans 864 pixels.
            float contentScale = scale * 0.8F / ((contentSize * scale * 1.0f) / minSize);
            // Moves the clip centre to the bitmap's horizontal centre and to 45% of its height, in
            // scaled pixels; bitmap width 540 with a clip at left 100 and width 200 gives (270 -
            // 100 - 100) * 1.6 = 112.
            float contentPixel = (bitmap.getWidth() * 0.5F - clipRect.left - w * 0.5F) * contentScale;
            float contentPixelY = (bitmap.getHeight() * 0.45F - clipRect.top - h * 0.5F) * contentScale;
            controller.setInitTransform(contentPixel + dx, contentPixelY + dy, contentScale);
        } else {
            controller.setInitTransform(0f, 0f, scale);
        }
        controller.setMinScale(0.1f);
    }

    @Override
    public void setSaveCallback(SaveCallback callback) {
        // The rendering is posted to the view's message queue, so the callback runs later on the
        // UI thread rather than inside this call.
        post(() -> {
            Bitmap bitmap = Bitmap.createBitmap(viewHeight, viewWidth, Bitmap.Config.ARGB_8888);
            drawMaskedContent(new Canvas(bitmap), new Rect(0, 0, viewHeight, viewWidth), true);
            callback.onResult(true, false, bitmap, 100);
        });
    }

    @Override
    public void setResource(EffectRes effectRes, Bitmap bitmap, Bitmap maskBitmap, Rect clipRect) {
        super.setResource(effectRes, bitmap, maskBitmap, clipRect);
        // Created before setupTouchView, so the controller receives this bitmap; a new one is made
        // for each resource.
        this.maskedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        buildCheckerboard();
        setupTouchView(bitmap);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMaskedContent(canvas, new Rect(0, 0, viewHeight, viewWidth), false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (controller != null) {
            controller.handleTouchEvent(event);
        }
        // Always consumes the event, so the whole gesture stream reaches this view even before the
        // controller exists.
        return true;
    }
}
