/*
 * Holds the compression format and quality that sticker rendering uses when writing each output
 * file.
 */
package org.nordavia.lib.res.group.base;

import android.graphics.Bitmap;

/**
 * How rendered resources are written to files; null at a call means PNG at full quality.
 */
public class ResOption {
    public Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
    public int quality = 100;
}
