/*
 * Keeps an image view from drawing a bitmap that was already recycled.
 */
package com.prirara.video.editor.effect.cut.utils.bg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that skips drawing when its bitmap has already been recycled.
 */
public class MvIgnoreRecycleImageView extends AppCompatImageView {

    public MvIgnoreRecycleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            // Canvas throws when asked to draw a recycled bitmap, so the frame is skipped. The
            // view stays blank until a new drawable is set, and other drawables draw as usual.
            if (b != null && b.isRecycled()) return;
        }
        super.onDraw(canvas);
    }
}
