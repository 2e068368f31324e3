/*
 * A tooltip overlay that inflates mv_tool_tip into itself, lets callers set its icon bitmap and
 * the left padding of its content view, and removes itself from its parent when tapped.
 */
package com.prirara.video.editor.effect.weights.widget2.tips;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MVToolTip extends FrameLayout {

    private ImageView icon;
    private View content;

    public MVToolTip(Context context) {
        super(context);
        init(context);
    }

    public MVToolTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MVToolTip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The icon and content views are looked up once here; the setters below use these references
     * and do nothing when a view is missing.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mv_tool_tip, this, true);

       icon =  findViewById(R.id.mv_tool_tip_icon);
        content=  findViewById(R.id.mv_tool_tip_content);

        // Tapping anywhere on the tooltip detaches it, so it must have a ViewGroup parent at that
        // moment.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) MVToolTip.this.getParent()).removeView(MVToolTip.this);
            }
        });
    }

    /**
     * Skips null or recycled bitmaps, since a recycled bitmap cannot be drawn.
     */
    public void setResource(Bitmap bitmap){
        if(icon!=null&&bitmap!=null&&!bitmap.isRecycled()){
            icon.setImageBitmap(bitmap);
        }
    }

    /**
     * Changes only the left padding, in pixels, and keeps the content's other three paddings.
     */
    public void setTipsPaddingLeft(int padding){
        if(content!=null){
            content.setPadding(padding, content.getPaddingTop(), content.getPaddingRight(), content.getPaddingBottom());
        }
    }

}
