/*
 * An image view whose drawing goes through the standard image drawing, but any exception or error
 * thrown there is caught and passed to onDrawFailed, so a failed draw ends quietly instead of
 * escaping the draw pass.
 */
package org.cynefen.slideshow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class MVMyImageView extends AppCompatImageView {
    public MVMyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MVMyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setName(String name){
    }
    public void setLocation(String location){
    }

    public void onDrawFailed(){
        final Context context = getContext();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing errors (e.g. a recycled bitmap) are swallowed so the view does not crash
        try {
            super.onDraw(canvas);
        }catch(Exception e){
            onDrawFailed();
        }catch(Throwable e) {//error
            onDrawFailed();
        }
    }
}
