/*
 * A tip overlay that inflates mv_magic_tip_two into itself, shows a caller-supplied bitmap in its
 * img view and removes itself from its parent on any tap.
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

public class MVMagicTipTwo extends FrameLayout {

    // 图片
    private ImageView image;

    public MVMagicTipTwo(Context context) {
        super(context);
        init(context);
    }

    public MVMagicTipTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MVMagicTipTwo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all constructors; the tap handler needs the view to have a ViewGroup parent at
     * click time.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mv_magic_tip_two, this, true);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) MVMagicTipTwo.this.getParent()).removeView(MVMagicTipTwo.this);
            }
        });

        image =findViewById(R.id.img);
    }

    /**
     * Null or recycled bitmaps are ignored, because drawing a recycled bitmap throws; nothing
     * changes if the layout has no img view.
     */
    public void setResource(Bitmap bitmap){
        if(image!=null&&bitmap!=null&&!bitmap.isRecycled()){
            image.setImageBitmap(bitmap);
        }
    }
}
