/*
 * A Glide bitmap transformation that redraws a bitmap with rounded corners of a fixed radius,
 * drawing into a pooled ARGB_8888 bitmap of the source's size. Its disk-cache key combines a fixed
 * identifier with the radius, so results for different whole-number radii are cached separately.
 */
package com.prirara.video.editor.effect.weights.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RoundCornerTransform extends BitmapTransformation {

    private static final byte[] idBytes = "com.prirara.video.editor.effect.weights.widget.MVGlideRoundTransform".getBytes(Key.CHARSET);
    /**
     * Corner radius in the bitmap's own pixels; the constructor always replaces the 8 default.
     */
    private float radius = 8f;


    public RoundCornerTransform(float value) {
        radius = value;
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        // Reuses a pooled bitmap of the same size when possible, and allocates a new one only when
        // the pool returns null.
        Bitmap bitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // The shader fills the rounded rectangle with the source's pixels, so drawRoundRect copies
        // the image cut to the rounded outline.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectf = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectf, radius, radius, paint);
        return bitmap;
    }


    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used, so the result keeps the source's size.
        return roundBitmap(pool, toTransform);
    }


    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(idBytes);
        // The radius is cast to int before hashing, so 8.0 and 8.6 both contribute 8.
        messageDigest.update(ByteBuffer.allocate(4).putInt((int) radius).array());
    }
}
