/*
 * Draws the image normally, then lays over it a layer in cornerColor that covers only the area
 * outside a rounded rectangle, so the corners appear filled with that color. The radius and color
 * come from the CornerImageView styled attributes. Any failure while building the overlay leaves
 * just the plain image.
 */
package com.prirara.video.editor.effect.weights.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.prirara.video.editor.effect.R;

public class MVCornerImageView extends AppCompatImageView {
    private int cornerColor;
    private int cornerRadius;
    private Paint paint = new Paint();

    public MVCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CornerImageView);
        // Attributes are read by index: index 1 as the color and index 0 as the radius, both
        // defaulting to 0.
        cornerColor = ta.getColor(1, 0);
        cornerRadius = (int) ta.getDimension(0, 0);
        ta.recycle();
        paint.setColor(cornerColor);
        paint.setDither(true);
        paint.setAntiAlias(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // A new full-size bitmap is made on every draw; createBitmap throws when width or
            // height is 0, which the catch below absorbs.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas1 = new Canvas(bitmap);
            // First the whole bitmap is filled with the corner color.
            canvas1.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);
            paint.setColor(Color.TRANSPARENT);
            // DST_IN keeps the bitmap scaled by the source alpha; the transparent rounded
            // rectangle clears its interior and leaves the corners outside it untouched.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas1.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, paint);
            canvas1.setBitmap(null);
            // The shared paint is restored to its fill color and normal mode, otherwise the next
            // draw would fill with transparency.
            paint.setColor(cornerColor);
            paint.setXfermode(null);
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, 0, 0, null);
                bitmap.recycle();
            }
        } catch (Exception e) {
            // the overlay is skipped when it cannot be drawn
        }
    }
}
