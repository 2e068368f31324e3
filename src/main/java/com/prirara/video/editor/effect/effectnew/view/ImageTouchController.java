/*
 * The state is four numbers (translate, scale and rotation) that updateMatrix turns into one
 * Matrix for the host to draw with. The pivot is the centre of originalBitmap when there is one,
 * otherwise the centre of drawnBitmap. Gesture callbacks from TransformGestureDetector update
 * those numbers so that scaling and turning happen about the fingers' centre rather than the
 * bitmap's, by moving translate to compensate. getMatrix returns the same instance each time, and
 * that instance changes in place.
 */
package com.prirara.video.editor.effect.effectnew.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Holds the drag, pinch and rotate of a bitmap drawn in a view: the bitmap is scaled and turned
 * about its centre, then moved. Redraws the host on every change and calls onTouchDown and
 * onTouchUp on the first finger down and the last finger up.
 */
public class ImageTouchController {
    private final View host;
    private final Bitmap drawnBitmap;
    private final Bitmap originalBitmap;
    private final Matrix matrix = new Matrix();
    private final TransformGestureDetector detector;
    private float translateX;
    private float translateY;
    private float scale = 1f;
    private float rotation;
    private float minScale = 0.1f;
    private float maxScale = 10f;
    private boolean touchEnabled = true;

    public ImageTouchController(View host, Bitmap drawnBitmap, Bitmap originalBitmap) {
        this.host = host;
        this.drawnBitmap = drawnBitmap;
        this.originalBitmap = originalBitmap;
        this.detector = new TransformGestureDetector(new TransformGestureDetector.TransformListener() {
            @Override
            public void onScale(float factor, float centerX, float centerY) {
                // The factor is clamped through the target scale, so at a limit f is smaller than
                // the factor, or 1. For example, scale 4, factor 3 and max 10 give a target of 10
                // and an f of 2.5.
                float target = Math.max(minScale, Math.min(maxScale, scale * factor));
                float f = target / scale;
                // Keeps the point under the fingers in place while scaling.
                float cx = centerXOf() + translateX;
                float cy = centerYOf() + translateY;
                // Scales the distance of the bitmap's centre from the focus by f. For example, a
                // 100-wide bitmap (centre 50) with translateX 0, focus x 0 and f 2 moves the
                // centre to 100, so translateX becomes 50.
                translateX = centerX + (cx - centerX) * f - centerXOf();
                translateY = centerY + (cy - centerY) * f - centerYOf();
                scale = target;
                changed();
            }

            @Override
            public void onRotate(float degrees, float centerX, float centerY) {
                double rad = Math.toRadians(degrees);
                float dx = centerXOf() + translateX - centerX;
                float dy = centerYOf() + translateY - centerY;
                // Turns the bitmap's centre about the gesture centre by the same angle that is
                // added to rotation, so the point under the fingers stays put.
                float rx = (float) (dx * Math.cos(rad) - dy * Math.sin(rad));
                float ry = (float) (dx * Math.sin(rad) + dy * Math.cos(rad));
                translateX = centerX + rx - centerXOf();
                translateY = centerY + ry - centerYOf();
                rotation += degrees;
                changed();
            }

            @Override
            public void onTranslate(float x, float y) {
                translateX += x;
                translateY += y;
                changed();
            }
        });
        updateMatrix();
    }

    private float centerXOf() {
        // Zero when neither bitmap is set, which puts the pivot at (0, 0).
        Bitmap b = originalBitmap != null ? originalBitmap : drawnBitmap;
        return b == null ? 0 : b.getWidth() / 2f;
    }

    private float centerYOf() {
        Bitmap b = originalBitmap != null ? originalBitmap : drawnBitmap;
        return b == null ? 0 : b.getHeight() / 2f;
    }

    private void changed() {
        updateMatrix();
        host.invalidate();
    }

    /**
     * Rebuilds the matrix from the current move, scale and turn.
     */
    public void updateMatrix() {
        matrix.reset();
        // Scale, then rotate, both about the bitmap's centre, then translate last, so translate is
        // in drawing units and is neither scaled nor turned.
        matrix.postScale(scale, scale, centerXOf(), centerYOf());
        matrix.postRotate(rotation, centerXOf(), centerYOf());
        matrix.postTranslate(translateX, translateY);
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Starts from a move of (dx, dy) and a scale about the bitmap's centre, with no turn.
     */
    public void setInitTransform(float dx, float dy, float scale) {
        this.translateX = dx;
        this.translateY = dy;
        this.scale = scale;
        this.rotation = 0;
        changed();
    }

    /**
     * New limits apply only from the next pinch; the current scale is not clamped to them.
     */
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        // When disabled, the event is not consumed, so other handlers can receive it.
        if (!touchEnabled) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            onTouchDown();
        }
        detector.handleTouch(event);
        // CANCEL also counts as the last finger up, so onTouchUp runs even when the gesture is
        // taken away.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            onTouchUp();
        }
        return true;
    }

    /**
     * The first finger went down.
     */
    public void onTouchDown() {
    }

    /**
     * The last finger went up.
     */
    public void onTouchUp() {
    }
}
