/*
 * Image view that draws bitmaps with rounded corners. The radius comes from the cornerRadius
 * attribute (0 by default) or from setCornerRadius. Each bitmap passed to setImageBitmap is
 * wrapped in a rounded drawable that uses the radius at that moment.
 */
package com.dorvaTro.slideshow.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import org.bridazo.musicvideo.slideshowtemp.R;

public class MVRoundedCornerImageView extends AppCompatImageView {
    private float cornerRadius;

    public MVRoundedCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MVRoundedCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The typed array is read once for the radius and must be recycled afterwards, as the next
        // lines do.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerImageView, defStyleAttr, 0);
        this.cornerRadius = array.getDimension(R.styleable.RoundedCornerImageView_cornerRadius, 0);
        array.recycle();
    }

    /**
     * Only bitmaps set after this call get the new radius. A drawable already shown keeps the
     * radius it was created with.
     */
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        this.postInvalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bmp) {
        RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(this.getResources(), bmp);
        rounded.setCornerRadius(this.cornerRadius);
        this.setImageDrawable(rounded);
    }
}
