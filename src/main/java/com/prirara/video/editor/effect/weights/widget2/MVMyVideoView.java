package com.prirara.video.editor.effect.weights.widget2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Video view that fills exactly the size its parent imposes.
 */
public class MVMyVideoView extends VideoView {
    public MVMyVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int i, int i2) {
        int size = MeasureSpec.getSize(i);
        int mode = MeasureSpec.getMode(i);
        int size2 = MeasureSpec.getSize(i2);
        int mode2 = MeasureSpec.getMode(i2);
        // 1073741824 is MeasureSpec.EXACTLY. When both sides are fixed, the video's aspect ratio
        // is ignored and the view stretches to the given size.
        if (mode == 1073741824 && mode2 == 1073741824) {
            setMeasuredDimension(size, size2);
        } else {
            super.onMeasure(i, i2);
        }
    }
}
