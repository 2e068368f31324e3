/*
 * Renders one bitmap through a filter without any view. getFilteredBitmap makes a private ES 2
 * context and a pbuffer the size of the bitmap, initialises the filter there, draws the bitmap as
 * a texture, reads the pixels back into a new bitmap and then tears the EGL objects down.
 */
package org.nordavia.lib.filter.gpu.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

/**
 * How a picture is fitted into the display (ScaleType), and a one-shot renderer that applies a
 * filter to a bitmap in an off-screen EGL pbuffer.
 */
public class GpuDisplayConfig {
    /** CENTER_CROP fills the view and crops; CENTER_INSIDE shows the whole picture. */
    public enum ScaleType {CENTER_CROP, CENTER_INSIDE}

    /**
     * Full-viewport quad in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] CUBE = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    /** Texture coordinates that read a bitmap upright into glReadPixels' bottom-up rows. */
    private static final float[] TEXTURE = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

    private final Context context;
    /**
     * Defaults to the pass-through filter until setFilter replaces it.
     */
    private GPUImageFilter filter = new GPUImageFilter();

    public GpuDisplayConfig(Context context) {
        this.context = context;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** Draws the bitmap through the filter off screen and returns the result. */
    public Bitmap getFilteredBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The same array receives the major and minor version at indexes 0 and 1.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new IllegalStateException("eglInitialize failed");
        }
        // 8-bit RGBA, ES 2 rendering and pbuffer support, matching the RGBA read-back below.
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, numConfigs, 0);
        // EGL_NO_CONTEXT means nothing is shared with other contexts, so the filter's program and
        // textures must be made in this context.
        EGLContext eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        // Binds the context to the calling thread; every GL call below depends on it.
        EGL14.eglMakeCurrent(display, surface, surface, eglContext);
        try {
            filter.init();
            // Output size and viewport both match the bitmap, so the quad covers it pixel for
            // pixel.
            filter.onOutputSizeChanged(width, height);
            GLES20.glViewport(0, 0, width, height);
            int texture = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // onDraw also runs the filter's queued uniform updates before drawing.
            filter.onDraw(texture, asBuffer(CUBE), asBuffer(TEXTURE));
            IntBuffer pixels = IntBuffer.allocate(width * height);
            // Rows come back bottom row first, four bytes per pixel in RGBA order.
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            filter.destroy();
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The RGBA bytes are copied unchanged into the ARGB_8888 bitmap.
            result.copyPixelsFromBuffer(pixels);
            return result;
        } finally {
            // Runs on success and on exceptions: the context is released from the thread before
            // the surface and context are destroyed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            // The default display is shared with the app's GL views, so it is not terminated.
            EGL14.eglDestroyContext(display, eglContext);
        }
    }

    private static FloatBuffer asBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
