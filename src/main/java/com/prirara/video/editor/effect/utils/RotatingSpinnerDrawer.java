/*
 * Draws each animation frame by compositing a spinner image that travels along an arc whose centre
 * is at the bottom middle. A side image appears in the right or left bottom corner while the
 * spinner is near that side. renderFrame lazily loads the three bitmaps, paints a fresh frame, and
 * shifts the previous frame into lastFrameBitmap.
 */
package com.prirara.video.editor.effect.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;

/**
 * 转盘图片沿底部圆弧旋转, 转到左右两侧时在对应角落显示侧边图片
 */
public class RotatingSpinnerDrawer extends PlayableDrawable {

    private Bitmap sideBitmap;

    private Paint paint = new Paint();

    public RotatingSpinnerDrawer(Params params) {
        super(params);
        paint.setDither(true);
        paint.setAntiAlias(true);
    }

    @Override
    protected void renderFrame() {
        // Reloads all three bitmaps whenever any one is missing or recycled. It gives up for this
        // frame if fewer than three load, and re-creates the frame buffer, destination rect and
        // size from the source image.
        if (sourceBitmap == null || sourceBitmap.isRecycled()
                || spinnerBitmap == null || spinnerBitmap.isRecycled()
                || sideBitmap == null || sideBitmap.isRecycled()) {
            Bitmap[] bitmaps = ResourceBitmapLoader.loadBitmaps(2131558405);
            if (bitmaps.length < 3) {
                return;
            }
            sourceBitmap = bitmaps[0];
            spinnerBitmap = bitmaps[1];
            sideBitmap = bitmaps[2];

            frameBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            dstRect = new Rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());

            width = frameBitmap.getWidth();
            height = frameBitmap.getHeight();
        }

        // A new bitmap is painted every call and only becomes frameBitmap at the end.
        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas surface = new Canvas(bitmap);

        try {
            surface.drawBitmap(sourceBitmap, 0, 0, paint);

            int viewHeight = surface.getHeight();
            int viewWidth = surface.getWidth();

            // The arc radius is 0.3 of the width, and the spinner is drawn in a square 0.8 of the
            // width wide (0.4 each way from its centre).
            float r = viewWidth * 0.3f;

            float spinnerSize = viewWidth * 0.4f;

            long t = (SystemClock.uptimeMillis() - startTime);

            // 90 degrees per second
            float degrees = ((float) t / 1000) * 90f % 360;

            // Angle 0 puts the spinner centre at the bottom edge, 0.3 of the width right of
            // centre, and 90 puts it 0.3 of the width above the bottom middle. For example, t=1500
            // ms gives 135 degrees, left of centre on the upper arc.
            float x = (float) (viewWidth / 2f + r * Math.cos(Math.toRadians(degrees)));
            float y = (float) (viewHeight - (r * Math.sin(Math.toRadians(degrees))));

            Matrix matrix = new Matrix();
            // The spinner is rotated against the travel angle about its own centre; the rotated
            // copy is temporary and recycled right after drawing.
            matrix.postRotate(-degrees, spinnerBitmap.getWidth() / 2f, spinnerBitmap.getHeight() / 2f);
            Bitmap drawBitmap = Bitmap.createBitmap(spinnerBitmap, 0, 0, spinnerBitmap.getWidth(), spinnerBitmap.getHeight(), matrix, true);

            RectF rectF = new RectF(x - spinnerSize, y - spinnerSize, x + spinnerSize, y + spinnerSize);
            surface.drawBitmap(drawBitmap, null, rectF, paint);
            drawBitmap.recycle();

            // The right-corner image shows while the angle is within 45 degrees of 0. Its box is r
            // wide and r*h/w tall, which keeps its aspect. For example, a 200x100 image with r=300
            // is drawn 150 tall.
            if ((degrees >= 0 && degrees <= 45) || (degrees >= 315 && degrees <= 360)) {
                int w = sideBitmap.getWidth();
                int h = sideBitmap.getHeight();

                float rw = ((float) w / h);
                float ww = r / rw;

                surface.drawBitmap(sideBitmap, null, new RectF(viewWidth - r, viewHeight - ww, viewWidth, viewHeight), paint);
            }

            // The left-corner image shows while the angle is within 45 degrees of 180, sized the
            // same way.
            if (degrees >= 135 && degrees < 225) {
                int w = sideBitmap.getWidth();
                int h = sideBitmap.getHeight();

                float rw = ((float) w / h);
                float ww = r / rw;

                surface.drawBitmap(sideBitmap, null, new RectF(0, viewHeight - ww, r, viewHeight), paint);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The previous frame is kept as lastFrameBitmap and the newly painted bitmap becomes the
        // current frame.
        lastFrameBitmap = frameBitmap;
        frameBitmap = bitmap;
    }

    @Override
    public void release() {
        super.release();
        // Runs after the base release and also recycles the side image, nulling it so the next
        // renderFrame reloads everything.
        if (sideBitmap != null && !sideBitmap.isRecycled()) {
            sideBitmap.recycle();
            sideBitmap = null;
        }
    }
}
