/*
 * GL surface view that creates a RhythmRenderer on construction; the renderer attaches itself to
 * this view. setBaseBitmap forwards bitmaps for upload, and the renderer calls onSurfaceReady once
 * the surface has a positive size.
 */
package com.prirara.video.editor.effect.ui.rhythm.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class MVRhythmSurfaceView extends GLSurfaceView {
    private RhythmRenderer renderer;

    private void initRenderer() {
        this.renderer = new RhythmRenderer(this);
    }

    public MVRhythmSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initRenderer();
    }


    public RhythmRenderer getRhythmRender() {
        return this.renderer;
    }

    public void setBaseBitmap(Bitmap bitmap) {
        RhythmRenderer renderer = this.renderer;
        if (renderer != null) {
            // Passing true forwards the recycle request along with the upload.
            renderer.uploadBitmap(bitmap, true);
        }
    }

    public void onSurfaceReady() {

    }
}
