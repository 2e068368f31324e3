package com.prirara.video.editor.effect.ui.rhythm.core;

import java.nio.FloatBuffer;

import com.prirara.video.editor.effect.ui.rhythm.filter.RhythmFilter;
import org.nordavia.lib.filter.gpu.util.RotationMode;

public abstract class FrameDrawer {

    /**
     * The filter is drawn with the given texture, coordinate buffers, rotation and flips at width
     * by height.
     */
    public abstract void drawFrame(RhythmFilter rhythmFilter, int width, int height, int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, RotationMode rotation, boolean flipHorizontal, boolean flipVertical);
}
