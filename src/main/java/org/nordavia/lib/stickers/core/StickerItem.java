/*
 * Wraps an image handle with a visibility flag. The placement matrix lives on the handle, so
 * changes made through getMatrix or applyMatrix change the handle itself.
 */
package org.nordavia.lib.stickers.core;

import android.graphics.Matrix;

import org.nordavia.lib.image.sticker.ImageHandle;

/**
 * A sticker as the canvas holds it: the image and whether it shows now.
 */
public class StickerItem {
    public final ImageHandle handle;
    public boolean visible = true;

    public StickerItem(ImageHandle handle) {
        this.handle = handle;
    }

    /** The matrix that places the sticker on the canvas. */
    public Matrix getMatrix() {
        return handle.matrix;
    }

    /** Applies a further transform after the sticker's own one. */
    public void applyMatrix(Matrix m) {
        // With postConcat, m acts after the current placement, in canvas coordinates.
        handle.matrix.postConcat(m);
    }
}
