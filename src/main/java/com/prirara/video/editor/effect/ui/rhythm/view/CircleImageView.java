/*
 * Draws the view's image as a filled circle instead of a rectangle, with an optional thin ring
 * around it. Each time a bitmap or drawable is set, it is turned into a clamped BitmapShader that
 * is held in a field and attached to the fill paint. onDraw maps that shader through the view's
 * image matrix and paints a circle inscribed in the padded content area. setShowBorder and
 * setPadding both request a redraw.
 */
package com.prirara.video.editor.effect.ui.rhythm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageView extends AppCompatImageView {
    private int borderColor;
    /**
     * Rebuilt on every image change, and null when the image could not be turned into a bitmap;
     * onDraw then skips setting its matrix.
     */
    private BitmapShader shader;
    private boolean showBorder;
    private Paint fillPaint;
    private Paint strokePaint;

    public CircleImageView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderColor = Color.RED;
        showBorder = false;
        initPaints();
        // ImageView's constructor applies an android:src image through setImageDrawable before
        // this body runs, while fillPaint is still null; this line attaches the shader built at
        // that point.
        fillPaint.setShader(shader);
    }

    /**
     * Returns null for a null drawable or when the bitmap cannot be allocated. Only a
     * BitmapDrawable yields its own pixels; any other drawable is drawn into a new ARGB_8888 bitmap.
     */
    private Bitmap toBitmap(Drawable data) {
        if (data == null) {
            return null;
        } else {
            if (data instanceof BitmapDrawable) {
                return ((BitmapDrawable) data).getBitmap();
            } else {
                try {
                    Bitmap bitmap;

                    if (data instanceof ColorDrawable || data.getIntrinsicWidth() <= 0
                            || data.getIntrinsicHeight() <= 0) {
                        // A ColorDrawable, or any drawable without an intrinsic size, gets a fixed
                        // 2x2 bitmap instead.
                        bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
                    } else {
                        bitmap = Bitmap.createBitmap(data.getIntrinsicWidth(),
                                data.getIntrinsicHeight(),
                                Bitmap.Config.ARGB_8888);
                    }

                    int w = bitmap.getWidth(), h = bitmap.getHeight();
                    Canvas canvas = new Canvas(bitmap);
                    // The bounds are saved and then restored so that rendering into the bitmap
                    // does not change how the ImageView itself lays out the drawable.
                    Rect oldBounds = data.copyBounds();
                    data.setBounds(0, 0, w, h);
                    data.draw(canvas);
                    data.setBounds(oldBounds);
                    return bitmap;

                } catch (OutOfMemoryError e) {
                    return null;
                }
            }
        }
    }

    private void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
        strokePaint.setColor(borderColor);
    }

    @Override
    protected void onDraw(Canvas c) {
        if (getDrawable() == null) return;

        // Restoring to this count after the fill undoes the padding clip and the translation, so
        // the ring is drawn unclipped.
        int sc = c.getSaveCount();
        c.save();
        if (getCropToPadding()) {
            int scrollX = getScrollX();
            int scrollY = getScrollY();
            c.clipRect(scrollX + getPaddingLeft(), scrollY + getPaddingTop(),
                    scrollX + getRight() - getLeft() - getPaddingRight(),
                    scrollY + getBottom() - getTop() - getPaddingBottom());
        }
        c.translate(getPaddingLeft(), getPaddingTop());
        if (getImageMatrix() != null && shader != null) {
            // The shader follows the same matrix ImageView uses for its scale type, so the circle
            // shows the image where a plain ImageView would draw it.
            shader.setLocalMatrix(getImageMatrix());
        }
        // Example: a 200x160 view with 10px padding on every side gives minW 180 and minH 140. The
        // radius is then 70 and the center is (90, 70), which is (100, 80) in view coordinates.
        int minH = getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                minW = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

        float rad;

        if (minH > minW) {
            rad = minW >>> 1;
        } else {
            rad = minH >>> 1;
        }

        float cx = minW >>> 1, cy = minH >>> 1;

        c.drawCircle(cx, cy, rad, fillPaint);
        c.restoreToCount(sc);
        if (showBorder) {
            // The restore above removed the padding translation, so it is applied again for the
            // ring and undone afterwards.
            c.translate(getPaddingLeft(), getPaddingTop());
            c.drawCircle(cx, cy, rad, strokePaint);
            c.translate(-1 * getPaddingLeft(), -1 * getPaddingTop());
        }
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
        // No invalidate is issued here, so the new color appears on the next redraw.
        strokePaint.setColor(color);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (bitmap != null && !bitmap.isRecycled()) {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            fillPaint.setShader(shader);
        } else {
            shader = null;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        Bitmap bitmap = toBitmap(drawable);
        if (bitmap != null) {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The null check covers calls made from the super constructor before initPaints has
            // run.
            if (fillPaint != null) {
                fillPaint.setShader(shader);
            }
            int w = bitmap.getWidth(), h = bitmap.getHeight();

        } else {
            shader = null;
        }
    }

    @Override
    public void setPadding(int l, int t, int r, int b) {
        super.setPadding(l, t, r, b);
        // Redraws so that the circle is recomputed from the new padding.
        invalidate();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }
}
