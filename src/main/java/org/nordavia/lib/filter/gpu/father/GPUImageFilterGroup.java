/*
 * Runs several filters as one. prepare() initialises members, sizes them and keeps framebuffers
 * with colour textures for the current output size, rebuilding them when the size or the needed
 * count changes. onDraw sends the input through each enabled filter in list order, each stage
 * rendering into a framebuffer whose texture feeds the next, and draws the last enabled filter
 * onto whatever framebuffer was bound when onDraw began. Access to the filter list is synchronized
 * on the list, so filters may be added from another thread.
 */
package org.nordavia.lib.filter.gpu.father;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * An ordered chain of filters: each filter draws into a framebuffer whose texture is the next
 * filter's input, and the last enabled filter draws onto the target bound when the chain began.
 */
public class GPUImageFilterGroup extends GPUImageFilter {
    /**
     * Full-viewport quad, the vertex positions used for every stage after the first.
     */
    static final float[] CUBE = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

    protected List<GPUImageFilter> filters;
    /** Framebuffer ids, one per stage (two when they are shared). */
    protected int[] outputTexture;
    /** The framebuffers' colour textures. */
    protected int[] textures;
    protected boolean pingPong;
    protected boolean singleFramebuffer;
    protected boolean debugEnabled;
    protected float[] backgroundColor = {0f, 0f, 0f, 1f};
    /**
     * Used once the input comes from a framebuffer: the texture coordinates are flipped vertically
     * because framebuffer rows are stored bottom first.
     */
    protected FloatBuffer flippedVertexBuffer;
    protected FloatBuffer flippedTextureBuffer;
    private int framebufferWidth;
    private int framebufferHeight;

    public GPUImageFilterGroup() {
        this(new ArrayList<GPUImageFilter>());
    }

    public GPUImageFilterGroup(List<? extends GPUImageFilter> filters) {
        // The list is copied, so later changes to the caller's list do not affect the chain.
        this.filters = filters == null ? new ArrayList<GPUImageFilter>() : new ArrayList<GPUImageFilter>(filters);
        flippedVertexBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        flippedVertexBuffer.put(CUBE).position(0);
        float[] flipTexture = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
        flippedTextureBuffer = ByteBuffer.allocateDirect(flipTexture.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        flippedTextureBuffer.put(flipTexture).position(0);
    }

    public void addFilter(GPUImageFilter filter) {
        if (filter == null) {
            return;
        }
        synchronized (filters) {
            filters.add(filter);
        }
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }

    /** With exclusive set, all stages share two framebuffers used in turn. */
    public void setExclusive(boolean exclusive) {
        singleFramebuffer = exclusive;
    }

    public void setBackgroundColor(float red, float green, float blue, float alpha) {
        backgroundColor = new float[]{red, green, blue, alpha};
    }

    @Override
    public void onInit() {
        super.onInit();
        // Members are initialised after the group's own program, inside the same init call.
        synchronized (filters) {
            for (GPUImageFilter filter : filters) {
                filter.init();
            }
        }
    }

    @Override
    public void release() {
        // Framebuffers go first, then every member's program and objects, then the base hook.
        destroyFramebuffers();
        synchronized (filters) {
            for (GPUImageFilter filter : filters) {
                filter.destroy();
            }
        }
        super.release();
    }

    /** Destroys the filters of the chain and empties it. */
    public void releaseFilters() {
        synchronized (filters) {
            for (GPUImageFilter filter : filters) {
                filter.destroy();
            }
            // The group's own program and framebuffers stay; only the member list is emptied.
            filters.clear();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        synchronized (filters) {
            for (GPUImageFilter filter : filters) {
                filter.onOutputSizeChanged(width, height);
            }
        }
    }

    /**
     * Makes the framebuffers for the current output size (the viewport's when no size was given)
     * and initialises new filters.
     */
    protected void prepare() {
        if (!isInitialized) {
            init();
        }
        // Without a size the current viewport is used, so a 1080x1920 viewport gives framebuffers
        // of 1080x1920.
        if (outputWidth <= 0 || outputHeight <= 0) {
            int[] viewport = new int[4];
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
            if (viewport[2] > 0 && viewport[3] > 0) {
                onOutputSizeChanged(viewport[2], viewport[3]);
            }
        }
        synchronized (filters) {
            for (GPUImageFilter filter : filters) {
                // Filters added after init are set up here, on the GL thread, with the group's
                // size.
                if (!filter.isInitialized()) {
                    filter.init();
                    filter.onOutputSizeChanged(outputWidth, outputHeight);
                }
            }
            // Exclusive mode always needs two; otherwise one per filter but the last, so four
            // filters need three and one filter needs none.
            int count = singleFramebuffer ? 2 : Math.max(filters.size() - 1, 0);
            // Existing framebuffers are kept while the count and size still match, so steady
            // drawing allocates nothing.
            if (outputTexture != null && outputTexture.length == count
                    && framebufferWidth == outputWidth && framebufferHeight == outputHeight) {
                return;
            }
            destroyFramebuffers();
            // Still no size: nothing is allocated and outputTexture stays null, so onDraw skips
            // every stage but the last.
            if (outputWidth <= 0 || outputHeight <= 0) {
                return;
            }
            outputTexture = new int[count];
            textures = new int[count];
            for (int i = 0; i < count; i++) {
                GLES20.glGenFramebuffers(1, outputTexture, i);
                GLES20.glGenTextures(1, textures, i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
                // Allocates storage at the output size with no pixel data; each draw fills it.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, outputWidth, outputHeight, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputTexture[i]);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, textures[i], 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                // Unbinds both so no framebuffer or texture stays bound when setup ends.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
            framebufferWidth = outputWidth;
            framebufferHeight = outputHeight;
        }
    }

    private void destroyFramebuffers() {
        if (textures != null) {
            GLES20.glDeleteTextures(textures.length, textures, 0);
            textures = null;
        }
        if (outputTexture != null) {
            GLES20.glDeleteFramebuffers(outputTexture.length, outputTexture, 0);
            outputTexture = null;
        }
    }

    /** Index of the last enabled filter, or -1. */
    protected int findLastEnabledFilterIndex() {
        // Disabled and null entries are skipped, so earlier stages still render when the last
        // filter is turned off.
        for (int i = filters.size() - 1; i >= 0; i--) {
            GPUImageFilter filter = filters.get(i);
            if (filter != null && filter.isEnabled()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The last pass draws into the target bound now: the screen, the encoder, or the
        // framebuffer of an outer group's stage.
        int[] target = new int[1];
        // Captured before prepare(), which binds framebuffer 0 while creating framebuffers.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        prepare();
        // Puts the captured target back after prepare() may have unbound it.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
        runPendingOnDrawTasks();
        if (!isInitialized || filters == null) {
            return;
        }
        synchronized (filters) {
            int last = findLastEnabledFilterIndex();
            int previousTexture = textureId;
            boolean drawnToFramebuffer = false;
            int stage = 0;
            // Every enabled filter before the last draws into a framebuffer; disabled ones are
            // skipped and, outside exclusive mode, leave their slot unused.
            for (int i = 0; i < last; i++) {
                GPUImageFilter filter = filters.get(i);
                if (filter == null || !filter.isEnabled() || outputTexture == null) {
                    continue;
                }
                // Exclusive mode alternates by stage count: stages 0, 1, 2 use slots 0, 1, 0, so
                // each stage reads the texture the previous stage wrote to the other slot.
                int slot = singleFramebuffer ? (stage % 2) : i;
                if (slot >= outputTexture.length) {
                    return;
                }
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputTexture[slot]);
                GLES20.glClearColor(backgroundColor[0], backgroundColor[1], backgroundColor[2], backgroundColor[3]);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                // Only the first stage gets the caller's buffers and an unflipped flag; later
                // stages read framebuffer textures and get the flipped texture coordinates.
                filter.setFlipped(drawnToFramebuffer);
                if (drawnToFramebuffer) {
                    filter.onDraw(previousTexture, flippedVertexBuffer, flippedTextureBuffer);
                } else {
                    filter.onDraw(previousTexture, cubeBuffer, textureBuffer);
                }
                // Rebinding the target after each stage leaves it bound when the last filter
                // draws.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
                // The texture just written becomes the next stage's input.
                previousTexture = textures[slot];
                drawnToFramebuffer = true;
                stage++;
            }
            // With no enabled filter nothing is drawn; otherwise the last enabled one reads the
            // previous stage's texture, or the original input if no stage ran.
            if (last >= 0) {
                GPUImageFilter filter = filters.get(last);
                filter.setFlipped(drawnToFramebuffer);
                if (drawnToFramebuffer) {
                    filter.onDraw(previousTexture, flippedVertexBuffer, flippedTextureBuffer);
                } else {
                    filter.onDraw(previousTexture, cubeBuffer, textureBuffer);
                }
            }
        }
    }
}
