/*
 * Makes an image handle whose bitmap is rendered from a TextDrawer, and renders it again whenever
 * the drawer is replaced.
 */
package org.nordavia.lib.text.sticker.core;

import android.graphics.Bitmap;

import org.nordavia.lib.image.sticker.ImageHandle;
import org.nordavia.lib.text.TextDrawer;

/**
 * A text sticker: its bitmap is drawn from a TextDrawer.
 */
public class TextHandle extends ImageHandle {
    private TextDrawer textDrawer;

    /**
     * setTextDrawer runs after the base constructor because it reads matrix and the current
     * bitmap.
     */
    public TextHandle(TextDrawer drawer, int viewWidth) {
        super(viewWidth);
        setTextDrawer(drawer);
    }

    public String getText() {
        return textDrawer != null ? textDrawer.getText() : "";
    }

    public TextDrawer getTextDrawer() {
        return textDrawer;
    }

    /**
     * Draws the new text; the old bitmap is recycled and the sticker keeps its centre on the
     * canvas.
     */
    public void setTextDrawer(TextDrawer drawer) {
        Bitmap old = getBitmap();
        // Centre of the old bitmap in canvas coordinates, taken before the bitmap changes. A
        // 200x100 bitmap has centre 100,50 before mapping.
        float[] centre = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(centre);
        textDrawer = drawer;
        setBitmap(drawer != null ? drawer.createBitmap() : null);
        if (old != null) {
            float[] now = {getWidth() / 2f, getHeight() / 2f};
            matrix.mapPoints(now);
            // Shifts the sticker by how far its centre moved, so a wider new text grows evenly in
            // both directions instead of from the top-left.
            matrix.postTranslate(centre[0] - now[0], centre[1] - now[1]);
            // Recycles only when the bitmap really changed. With no old bitmap, as in the
            // constructor, the placement is left as it is.
            if (old != getBitmap() && !old.isRecycled()) {
                old.recycle();
            }
        }
    }
}
