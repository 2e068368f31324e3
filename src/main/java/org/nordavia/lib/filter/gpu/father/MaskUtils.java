package org.nordavia.lib.filter.gpu.father;

import java.nio.FloatBuffer;

/**
 * A two-input filter whose second input is the original frame at the head of a filter chain, so
 * a stage can mask its result against the untouched picture.
 */
public class MaskUtils extends TwoInputFilter {

    public MaskUtils(String fragmentShader) {
        super(fragmentShader);
    }

    /**
     * Sets the original frame as the second input; -1 with enable false clears it after a draw.
     * The texture belongs to the chain and is never deleted here.
     */
    public void setSourceTexture(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, boolean enable) {
        setSourceTexture2(enable ? textureId : -1, cubeBuffer, textureBuffer, false);
    }

    /** Releases the filter but not the chain's frame, which is only forgotten. */
    @Override
    public void release() {
        filterSourceTexture2 = -1;
        super.release();
    }

    /** Draws the frame through the mask with the original frame as the second input. */
    public void drawFrameToBuffer(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, boolean renderFbo) {
        if (renderFbo) {
            setSourceTexture(textureId, cubeBuffer, textureBuffer, true);
        }
        onDraw(textureId, cubeBuffer, textureBuffer);
    }
}
