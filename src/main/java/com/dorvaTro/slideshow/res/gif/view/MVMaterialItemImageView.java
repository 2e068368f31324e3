/*
 * Image view that keeps its measured width and sets its height from the drawable's height-to-width
 * ratio.
 */
package com.dorvaTro.slideshow.res.gif.view;

import android.content.Context;
import android.util.AttributeSet;

import org.cynefen.slideshow.widget.MVMyImageView;

public class MVMaterialItemImageView extends MVMyImageView {
    public MVMaterialItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MVMaterialItemImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Without a drawable the parent's measurement stands.
        if (getDrawable() != null) {
            int intrinsicHeight = getDrawable().getIntrinsicHeight();

            int intrinsicWidth = getDrawable().getIntrinsicWidth();

            // A drawable 200 wide and 100 tall gives ratio 0.5, so a view measured 300 wide
            // becomes 150 tall.
            float prop = (float) intrinsicHeight / (float) intrinsicWidth;

            if (getMeasuredWidth() >= 0) {
                setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * prop));
            }
        }
    }
}
