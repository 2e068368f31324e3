/*
 * Fills a fixed 36-colour table once, when the class loads, and serves it by index.
 */
package org.nordavia.lib.color;

import android.graphics.Color;

/**
 * The colours offered to texts: six greys from white to black, then thirty hues.
 */
public class ColorPalette {
    private static final int[] COLORS = build();
    public static int colorCount = COLORS.length;

    private static int[] build() {
        int[] colors = new int[36];
        for (int i = 0; i < 6; i++) {
            // Steps of 51 give greys of 255, 204, 153, 102, 51 and 0.
            int v = 255 - i * 51;
            colors[i] = Color.rgb(v, v, v);
        }
        for (int i = 0; i < 30; i++) {
            // Hues 12 degrees apart, from 0 to 348, at 85 percent saturation and full value.
            colors[6 + i] = Color.HSVToColor(new float[]{i * 12f, 0.85f, 1f});
        }
        return colors;
    }

    /** The colour at index, which is taken modulo the count. */
    public static int getColor(int index) {
        // Negative indices wrap as well: index -1 gives slot 35, and index 36 gives slot 0.
        return COLORS[((index % COLORS.length) + COLORS.length) % COLORS.length];
    }
}
