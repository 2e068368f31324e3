/*
 * Pairs a bitmap with its index; both public fields are set directly.
 */
package com.prirara.video.editor.effect.thumb;

import android.graphics.Bitmap;

public class ThumbnailItem {

    public int index;

    public Bitmap bitmap;

}
