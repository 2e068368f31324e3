/*
 * Plain holder pairing a filter thumbnail with selection and index state.
 */
package app.theme.filter;

import android.graphics.Bitmap;

public class FilterPreview {
    public Bitmap thumbnail;
    public boolean selected = false;
    public int index = 0;
    public int cacheIndex = -1;
}
