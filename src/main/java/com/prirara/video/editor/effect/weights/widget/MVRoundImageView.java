/*
 * Image view that shows its content with corners rounded by cornerRadius, read from the
 * RoundImageView styleable. Bitmaps, and drawables or resources once drawn into a bitmap, are
 * wrapped in a RoundedBitmapDrawable and handed back to setImageDrawable. That method passes
 * rounded drawables straight through, which ends the recursion.
 */
package com.prirara.video.editor.effect.weights.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.prirara.video.editor.effect.R;

public class MVRoundImageView extends AppCompatImageView {

    float cornerRadius;
    public MVRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Below API 18 the view uses a software layer. cornerRadius is the first styleable attribute
     * in pixels, defaulting to 0, which turns rounding off for plain drawables.
     */
    public MVRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundImageView);

        cornerRadius = typedArray.getDimension(0, 0);

        typedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom){
        super.onLayout(changed,left,top,right,bottom);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Bitmaps are always wrapped, even with a radius of 0; the wrapped drawable then passes
        // through setImageDrawable unchanged.
        RoundedBitmapDrawable circularDrawable = RoundedBitmapDrawableFactory.create(this.getResources(), bitmap);
        circularDrawable.setCornerRadius(cornerRadius);
        setImageDrawable(circularDrawable);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Null, already rounded drawables and a zero or negative radius go to the base class as
        // they are; the rounding path relies on this to stop calling itself.
        if (drawable == null || drawable instanceof RoundedBitmapDrawable || cornerRadius <= 0) {
            super.setImageDrawable(drawable);
            return;
        }

        // A drawable without an intrinsic size is rasterized at the view size. If that is also 0,
        // as before layout, the image is shown without rounding.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();

        if (width <= 0 || height <= 0) {
            super.setImageDrawable(drawable);
            return;
        }

        // The drawable is drawn into a new bitmap of that size, then wrapped and sent back through
        // setImageDrawable, where the rounded instance takes the early return.
        drawable.setBounds(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);

        RoundedBitmapDrawable circularDrawable = RoundedBitmapDrawableFactory.create(this.getResources(), bitmap);
        circularDrawable.setCornerRadius(cornerRadius);
        setImageDrawable(circularDrawable);
    }

    @Override
    public void setImageResource(int resId) {
        // An id with no intrinsic size, such as a plain color, is passed to setImageDrawable,
        // which sizes it from the view.
        Drawable drawable = getContext().getResources().getDrawable(resId);
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            setImageDrawable(drawable);
            return;
        }
        // With an intrinsic size the drawable is drawn at exactly that size, so a 48 x 48 icon
        // becomes a 48 x 48 bitmap before rounding.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);

        RoundedBitmapDrawable circularDrawable = RoundedBitmapDrawableFactory.create(this.getResources(), bitmap);
        circularDrawable.setCornerRadius(cornerRadius);
        setImageDrawable(circularDrawable);
    }
}
