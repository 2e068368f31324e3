/*
 * Paints a bitmap as a circle whose look depends on an integer type set by the owning view:
 * original colors, grayscale, enlarged, or a mix of these. The grayscale filter is built once in
 * init. onDraw decides from the type and scale whether to apply that filter, builds a shader from
 * the bitmap or an enlarged copy, draws the circle, and then clears the paint.
 */
package com.prirara.video.editor.effect.ui.rhythm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.prirara.video.editor.effect.libads.DisplayUtils;

public class RhythmFilterItem extends View {
    private Paint paint;
    private Bitmap bitmap;
    private int type = 0; //0 原图，1:灰色，2：放大，3：放大+灰色，4：放大时原色，否则灰色
    private ColorMatrixColorFilter colorFilter;
    private float scale = 1.0f;
    private int borderInset = 4;

    public RhythmFilterItem(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public RhythmFilterItem(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        // 灰度矩阵
        ColorMatrix cm = new ColorMatrix();
        float R = 0.3f;
        float G = 0.59f;
        float B = 0.11f;

        // Red, green and blue each become 0.3R + 0.59G + 0.11B, so all three channels are equal
        // (gray), while alpha passes through unchanged.
        float[] mat = new float[]
                {
                        R, G, B, 0, 0,
                        R, G, B, 0, 0,
                        R, G, B, 0, 0,
                        0, 0, 0, 1, 0,};
        cm.set(mat);
        colorFilter = new ColorMatrixColorFilter(cm);
        borderInset = DisplayUtils.dip2px(context, 2f);
    }

    public int getType() {
        return type;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            final View view = this;
            final int w = view.getWidth();
            if (w <= 0) return;
            if (bitmap != null && !bitmap.isRecycled()) {
                if (type == 1 || type == 3) {
                    paint.setColorFilter(colorFilter);
                } else if (type == 4) {
                    // Type 4 turns gray only at rest and keeps its original colors while enlarged.
                    if (scale == 1.0f) {
                        paint.setColorFilter(colorFilter);
                    }
                }

                if (scale == 1.0f) {
                    BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

                    paint.setShader(shader);
                } else {
                    // A scaled copy is made on every draw, and the shader is not shifted, so the
                    // copy is sampled from its top-left corner; at scale 1.3 a 100px bitmap
                    // becomes 130px.
                    Bitmap tempBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
                    BitmapShader shader = new BitmapShader(tempBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    paint.setShader(shader);
                }


                // Example: a width of 152px with a 4px inset gives a radius of 72.
                canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, w / 2.0f - borderInset, paint);

                // Clearing both makes the next draw start from a plain paint; otherwise a type 4
                // filter set at scale 1 would remain once the item is enlarged.
                paint.setShader(null);
                paint.setColorFilter(null);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setScale(float scale) {
        // Types 0 and 1 ignore scale and always draw at 1.0.
        if (type == 2 || type == 3 || type == 4) {
            this.scale = scale;
        }
    }
}
