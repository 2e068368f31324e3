/*
 * Callback interface that receives one Bitmap once loading has finished.
 */
package org.nordavia.lib.material;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
