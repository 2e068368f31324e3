package org.nordavia.lib.display;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion.
 */
public class DisplayUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDisplayWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int dipToPx(Context context, float dip) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dip * dm.density + 0.5f);
    }
}
