/*
 * Lists the font assets once, in the constructor: the names are sorted, only .ttf and .otf files
 * are kept, case ignored, and each becomes a TextFontRes with the path fonts/name. getRes indexes
 * follow that sorted order.
 */
package org.nordavia.instatextview.resource.font;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The text fonts shipped as asset files under {@code fonts/}, one resource per .ttf/.otf file,
 * in file name order.
 */
public class TextFontManager {
    /** Asset folder holding the font files. */
    public static final String FONT_DIR = "fonts";

    private final List<TextFontRes> fonts = new ArrayList<>();

    public TextFontManager(Context context) {
        try {
            String[] names = context.getAssets().list(FONT_DIR);
            if (names != null) {
                // Sorting makes indexes stable; by String order "b.ttf" and "A.otf" become
                // "A.otf", "b.ttf".
                Arrays.sort(names);
                for (String name : names) {
                    String lower = name.toLowerCase();
                    // "Serif.TTF" is kept through the lower-case copy, "readme.txt" is skipped.
                    if (lower.endsWith(".ttf") || lower.endsWith(".otf")) {
                        fonts.add(new TextFontRes(FONT_DIR + "/" + name));
                    }
                }
            }
        } catch (IOException e) {
            // No font folder: the manager holds no fonts.
        }
    }

    public int getCount() {
        return fonts.size();
    }

    public TextFontRes getRes(int index) {
        // The index must be 0 to getCount()-1; anything else throws IndexOutOfBoundsException.
        return fonts.get(index);
    }
}
