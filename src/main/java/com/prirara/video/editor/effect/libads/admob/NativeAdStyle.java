/*
 * Declares the look of a native ad's four text parts (title, button, body and advertiser) as
 * getters that a concrete style must supply: text size, typeface, text color and background color
 * for each part.
 */
package com.prirara.video.editor.effect.libads.admob;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;

public abstract class NativeAdStyle {
    public abstract float getTitleTextSize();
    public abstract Typeface getTitleTypeface();
    public abstract int getTitleTextColor();
    public abstract ColorDrawable getTitleBackground();

    public abstract float getButtonTextSize();
    public abstract Typeface getButtonTypeface();
    public abstract int getButtonTextColor();
    public abstract ColorDrawable getButtonBackground();
    /**
     * Only the button also has a background for its pressed state.
     */
    public abstract ColorDrawable getButtonPressedBackground();

    public abstract float getBodyTextSize();
    public abstract Typeface getBodyTypeface();
    public abstract int getBodyTextColor();
    public abstract ColorDrawable getBodyBackground();

    public abstract float getAdvertiserTextSize();
    public abstract Typeface getAdvertiserTypeface();
    public abstract int getAdvertiserTextColor();
    public abstract ColorDrawable getAdvertiserBackground();
}
