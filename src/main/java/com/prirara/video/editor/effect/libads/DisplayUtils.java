package com.prirara.video.editor.effect.libads;

import android.content.Context;

public class DisplayUtils {

    /**
     * Width in pixels of the current display metrics.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
