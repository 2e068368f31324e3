/*
 * Feeds a bitmap to a two-input filter as its second texture: setBitmap stores the bitmap and
 * queues the upload, and onInitialized queues it again after each initialisation.
 */
package org.nordavia.lib.filter.gpu.father;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * A two-input filter whose second input is a bitmap, uploaded as a texture on the GL thread.
 */
public class BitmapFilter extends TwoInputFilter {
    private Bitmap bitmap;

    /** A pass-through filter that carries a second input (for newInstance()). */
    public BitmapFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public BitmapFilter(String fragmentShader) {
        super(fragmentShader);
    }

    public BitmapFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Re-queues the stored bitmap so a re-initialised filter gets its second input back.
        if (bitmap != null && !bitmap.isRecycled()) {
            setBitmap(bitmap);
        }
    }

    /** The second input; uploaded at the next draw. */
    public void setBitmap(final Bitmap bitmap) {
        // A recycled bitmap is ignored and the previous one is kept.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        this.bitmap = bitmap;
        // null only clears the field; no texture is removed.
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Uploads only while no second texture exists, so a later bitmap does not replace
                // one already loaded.
                if (filterSourceTexture2 == OpenGlUtils.NO_TEXTURE) {
                    if (bitmap == null || bitmap.isRecycled()) {
                        return;
                    }
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    filterSourceTexture2 = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
                }
            }
        });
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Recycles the second input's bitmap. */
    public void recycleBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            // Cleared only when this call recycled it.
            bitmap = null;
        }
    }
}
