/*
 * GPUImageFilter base that adds render, which RhythmRenderer calls each frame with the texture,
 * quad buffers and view size; its constructor passes null to the superclass.
 */
package com.prirara.video.editor.effect.ui.rhythm.filter;

import java.nio.FloatBuffer;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

public abstract class RhythmFilter extends GPUImageFilter {

    public abstract void render(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, float width, float height, boolean flip);

    protected RhythmFilter() {
        super(null);
    }
}
