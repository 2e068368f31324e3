package com.prirara.video.editor.effect.libads;

import android.content.Context;

public class DisplayUtils {

    /**
     * Width in pixels of the current display metrics.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height in pixels of the current display metrics.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Width of the display in pixels; the same as {@link #getScreenWidth}.
     */
    public static int getDisplayWidth(Context context) {
        return getScreenWidth(context);
    }

    /**
     * Width of the display in dp.
     */
    public static int getScreenWidthDp(Context context) {
        return (int) (getScreenWidth(context) / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The same as {@link #dpToPx}.
     */
    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * The same as {@link #dpToPx}.
     */
    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
