/*
 * Holds one sticker's bitmap and placement matrix, along with its id and the view width it was
 * made for. Sizes read as 0 while the bitmap is missing or recycled, and getThumbnail scales the
 * held bitmap for list rows without changing the held reference.
 */
package org.nordavia.lib.image.sticker;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * One sticker image on the sticker canvas: its bitmap, and the matrix that places it in the
 * canvas's pixels. The canvas gives it its id when it is added.
 */
public class ImageHandle {
    /** Id given by the canvas; the timeline items use it as their key. */
    public int id = -1;
    /** Places the bitmap on the canvas (bitmap pixels to view pixels). */
    public Matrix matrix = new Matrix();
    /** Width of the view the sticker was made for. */
    protected int viewWidth;
    private Bitmap bitmap;

    public ImageHandle(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return bitmap != null && !bitmap.isRecycled() ? bitmap.getWidth() : 0;
    }

    public int getHeight() {
        return bitmap != null && !bitmap.isRecycled() ? bitmap.getHeight() : 0;
    }

    /**
     * A copy of the bitmap that fits inside width x height, keeping its aspect, for list rows;
     * null when there is no bitmap.
     */
    public Bitmap getThumbnail(int width, int height) {
        Bitmap b = getBitmap();
        if (b == null || b.isRecycled() || b.getWidth() <= 0 || b.getHeight() <= 0) {
            return null;
        }
        // The smaller factor keeps both sides within bounds: 400x200 into 100x100 gives a factor
        // of 0.25 and a 100x50 thumbnail. Math.max keeps each side at 1 pixel or more, even for a
        // zero target.
        float scale = Math.min(width / (float) b.getWidth(), height / (float) b.getHeight());
        int w = Math.max(1, Math.round(b.getWidth() * scale));
        int h = Math.max(1, Math.round(b.getHeight() * scale));
        return Bitmap.createScaledBitmap(b, w, h, true);
    }
}
