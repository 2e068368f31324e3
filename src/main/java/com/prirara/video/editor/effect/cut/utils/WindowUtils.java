/*
 * Sets the status bar's flags and colour on an activity's window, and pads views by the system bar
 * insets. The padding methods save the view's starting padding and add the inset to it inside a
 * listener. They then request insets so that the listener runs.
 */
package com.prirara.video.editor.effect.cut.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.core.view.ViewCompat;

/**
 * Status bar colour and inset padding for screens drawn under the status bar.
 */
public class WindowUtils {

    /**
     * Lets the content run under the status bar and gives the bar the colour.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // LAYOUT_FULLSCREEN lets the content draw under the bar, and LAYOUT_STABLE keeps the
        // insets steady when the bars show or hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(color);
    }

    /**
     * Transparent status bar over the content, with dark icons when lightBar is set.
     */
    public static void applyWindowStyle(Activity activity, boolean lightBar) {
        Window window = activity.getWindow();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (lightBar) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(flags);
        // Colour 0 is fully transparent, so the content shows through the bar.
        window.setStatusBarColor(0);
    }

    /**
     * Pads the top of the view by the status bar height.
     */
    public static void applyTopInset(View view) {
        if (view == null) return;
        // Saved once, so each inset pass adds to the starting padding and not to the last result:
        // with top 16 and inset 24 the padding stays at 40 and does not grow to 64.
        final int top = view.getPaddingTop();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            int inset = insets.getSystemWindowInsetTop();
            v.setPadding(v.getPaddingLeft(), top + inset, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
        ViewCompat.requestApplyInsets(view);
    }

    /**
     * Draws the screen edge to edge and pads the view by the status and navigation bars.
     */
    public static void applyEdgeToEdge(View view) {
        if (view == null) return;
        if (view.getContext() instanceof Activity) {
            // Only an activity context can style the window; with any other context only the
            // padding is applied.
            applyWindowStyle((Activity) view.getContext(), false);
        }
        final int top = view.getPaddingTop();
        final int bottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            v.setPadding(v.getPaddingLeft(), top + insets.getSystemWindowInsetTop(), v.getPaddingRight(),
                    bottom + insets.getSystemWindowInsetBottom());
            return insets;
        });
        ViewCompat.requestApplyInsets(view);
    }
}
