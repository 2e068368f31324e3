package org.cynefen.lib.filter.gpu.funcfilter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

/**
 * A filter that draws into its own framebuffer texture, which later stages read instead of the
 * input. Once locked, the texture keeps the first frame drawn into it (a frozen frame).
 */
public class FrameBufferFilter extends GPUImageFilter {
    private final GPUImageFilter filter;
    private final int[] framebuffer = {-1};
    private final int[] texture = {-1};
    private int width;
    private int height;
    private boolean locked;
    private boolean hasFrame;

    /** Draws through a pass-through filter. */
    public FrameBufferFilter() {
        this(new GPUImageFilter());
    }

    public FrameBufferFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    @Override
    public void onInit() {
        super.onInit();
        filter.init();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        filter.onOutputSizeChanged(width, height);
    }

    /** The texture holding this filter's output, or -1 before the first draw. */
    public int getOutputTextureId() {
        return texture[0];
    }

    /** While locked the output keeps its frame and new input is not drawn. */
    public void setLockState(boolean locked) {
        this.locked = locked;
    }

    /** Draws the input into the output texture (when renderFbo, and unless a locked frame exists). */
    public void drawToTexture(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, boolean renderFbo) {
        if (!renderFbo || (locked && hasFrame) || outputWidth <= 0 || outputHeight <= 0) {
            return;
        }
        int[] previous = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        if (texture[0] == -1 || width != outputWidth || height != outputHeight) {
            release();
            width = outputWidth;
            height = outputHeight;
            GLES20.glGenFramebuffers(1, framebuffer, 0);
            GLES20.glGenTextures(1, texture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture[0], 0);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        filter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
        hasFrame = true;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        drawToTexture(textureId, cubeBuffer, textureBuffer, true);
    }

    @Override
    public void release() {
        if (texture[0] != -1) {
            GLES20.glDeleteTextures(1, texture, 0);
            GLES20.glDeleteFramebuffers(1, framebuffer, 0);
            texture[0] = -1;
            framebuffer[0] = -1;
        }
        hasFrame = false;
    }
}
