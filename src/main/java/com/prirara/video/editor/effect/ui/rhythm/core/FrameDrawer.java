/*
 * Abstract pre-pass that RhythmRenderer may run before its filter draw. It receives a filter, a
 * target size, a texture, quad buffers and orientation flags.
 */
package com.prirara.video.editor.effect.ui.rhythm.core;

import java.nio.FloatBuffer;

import com.prirara.video.editor.effect.ui.rhythm.filter.RhythmFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

public abstract class FrameDrawer {

    public abstract void drawFrame(RhythmFilter rhythmFilter, int width, int height, int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, Rotation rotation, boolean flipHorizontal, boolean flipVertical);
}
