/*
 * Wraps one asset path and loads its Typeface the first time getFont is called, reusing it on
 * later calls.
 */
package org.nordavia.instatextview.resource.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * One font asset; its Typeface is loaded on first use and kept.
 */
public class TextFontRes {
    private final String assetPath;
    private Typeface typeface;

    public TextFontRes(String assetPath) {
        this.assetPath = assetPath;
    }

    /**
     * The font's Typeface, or null when the file can not be read as a font.
     */
    public Typeface getFont(Context context) {
        // After a failed load the field stays null, so the next call tries again.
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            } catch (RuntimeException e) {
                // A failure is reported as null and is not remembered.
                return null;
            }
        }
        return typeface;
    }
}
