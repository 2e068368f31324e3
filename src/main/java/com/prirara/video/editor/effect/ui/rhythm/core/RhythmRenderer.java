/*
 * GLSurfaceView renderer that keeps one bitmap as a GL texture and draws it each frame through a
 * RhythmFilter over a full-screen quad. uploadBitmap only queues work, and onDrawFrame drains that
 * queue on the GL thread first, so textures are created where the context is current.
 * onSurfaceChanged records the view size and the current EGL display, context and draw surface.
 * After an optional FrameDrawer pass, onDrawFrame makes that captured state current again before
 * the filter draws.
 */
package com.prirara.video.editor.effect.ui.rhythm.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import com.prirara.video.editor.effect.ui.rhythm.filter.RhythmFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class RhythmRenderer implements GLSurfaceView.Renderer {
    /**
     * Full-screen quad in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] VERTEX_COORDS = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * Matched to the quad with v flipped, so the bitmap's top row appears at the top of the
     * screen.
     */
    private static final float[] TEXTURE_COORDS = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    private FrameDrawer drawer;
    private RhythmFilter filter;
    private RhythmFilter drawerFilter;
    private FloatBuffer textureBuffer;
    /**
     * -1 means no texture is loaded; onDrawFrame draws nothing while it holds.
     */
    private int textureId = -1;
    private FloatBuffer vertexBuffer;
    private EGL10 egl;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    private EGLDisplay eglDisplay;
    private MVRhythmSurfaceView surfaceView;
    /**
     * Defaults that apply until onSurfaceChanged reports the real size.
     */
    private int viewWidth = 720;
    private int viewHeight = 1280;
    private boolean needsDrawer = false;
    /**
     * Guarded by its own monitor: enqueue fills it from any thread, and only onDrawFrame drains
     * it.
     */
    private final LinkedList<Runnable> runnableQueue;


    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eGLConfig) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The view hook fires only for a positive size, but the size is still stored and applied
        // when it is zero.
        if (width > 0 && height > 0 && this.surfaceView != null) {
            this.surfaceView.onSurfaceReady();
        }
        this.viewWidth = width;
        this.viewHeight = height;
        if (this.filter != null) {
            this.filter.onOutputSizeChanged(width, height);
        }
        GLES20.glViewport(0, 0, width, height);
        // Captured here, on the GL thread with the context current, so the draw pass can restore
        // it.
        this.captureEglState();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Pending uploads run before drawing, so a texture queued since the last frame is used in
        // this one. Queued work waits until the next frame is drawn.
        synchronized (this.runnableQueue) {
            while (!this.runnableQueue.isEmpty()) {
                this.runnableQueue.poll().run();
            }
        }

        if (this.textureId != -1 && this.filter != null) {
            if (this.needsDrawer) {
                if (this.drawer != null) {
                    this.drawer.drawFrame(drawerFilter, 720, 1280, this.textureId, this.vertexBuffer, this.textureBuffer, Rotation.NORMAL, false, false);
                }
                // The drawer may leave another surface or viewport in place, so the captured EGL
                // state and the full view viewport are restored before the filter renders.
                if (this.egl != null) {
                    this.egl.eglMakeCurrent(this.eglDisplay, this.eglSurface, this.eglSurface, this.eglContext);
                }
                GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
            }
            this.filter.render(this.textureId, this.vertexBuffer, this.textureBuffer, (float) this.viewWidth, (float) this.viewHeight, false);
        }
    }


    /**
     * GLSurfaceView needs the client version set before setRenderer and the render mode set after
     * it.
     */
    public RhythmRenderer(MVRhythmSurfaceView effectSurfaceView) {
        if (effectSurfaceView != null) {
            effectSurfaceView.setEGLContextClientVersion(2);
            this.surfaceView = effectSurfaceView;
            this.surfaceView.setRenderer(this);
            this.surfaceView.setRenderMode(0);
        }
        this.runnableQueue = new LinkedList<>();
        // GL reads the coordinates from direct, native-order buffers; position is reset to 0 after
        // filling so reads start at the first vertex.
        this.vertexBuffer = ByteBuffer.allocateDirect(VERTEX_COORDS.length * 4 * 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.vertexBuffer.put(VERTEX_COORDS).position(0);
        this.textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4 * 2).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.textureBuffer.put(TEXTURE_COORDS).position(0);
    }

    private void captureEglState() {
        this.egl = (EGL10) EGLContext.getEGL();
        this.eglDisplay = this.egl.eglGetCurrentDisplay();
        this.eglContext = this.egl.eglGetCurrentContext();
        // 12377 is EGL_DRAW
        this.eglSurface = this.egl.eglGetCurrentSurface(12377);
    }

    private void enqueue(Runnable runnable) {
        synchronized (this.runnableQueue) {
            this.runnableQueue.add(runnable);
        }
    }


    /**
     * Null or already recycled bitmaps are ignored. The upload itself is deferred to the GL
     * thread, and recycle is forwarded to OpenGlUtils.loadTexture.
     */
    public void uploadBitmap(final Bitmap bitmap, final boolean recycle) {
        if (bitmap != null && !bitmap.isRecycled()) {
            this.enqueue(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the bitmap may be recycled between enqueue and the GL
                    // thread running this.
                    if (!bitmap.isRecycled()) {
                        Bitmap createBitmap;
                        // Odd widths are trimmed by one pixel before upload
                        if (bitmap.getWidth() % 2 == 1) {
                            // Example: a 721x1280 bitmap becomes a 720x1280 copy drawn at the
                            // origin, which drops the rightmost column. Even widths upload the
                            // original.
                            createBitmap = Bitmap.createBitmap(bitmap.getWidth() - 1, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(createBitmap);
                            canvas.drawARGB(0, 0, 0, 0);
                            if (!bitmap.isRecycled()) {
                                canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                            }
                        } else {
                            createBitmap = null;
                        }
                        // The previous texture is deleted and the id reset, so loadTexture is
                        // never handed a deleted name.
                        if (RhythmRenderer.this.textureId != -1) {
                            int[] textures = new int[]{RhythmRenderer.this.textureId};
                            GLES20.glDeleteTextures(1, textures, 0);
                            RhythmRenderer.this.textureId = -1;
                        }
                        RhythmRenderer.this.textureId = OpenGlUtils.loadTexture(createBitmap != null ? createBitmap : bitmap, RhythmRenderer.this.textureId, recycle);
                        // Only the temporary trimmed copy is recycled here; the caller's bitmap is
                        // left to the recycle flag.
                        if (!(createBitmap == null || createBitmap == bitmap)) {
                            createBitmap.recycle();
                        }
                    }
                }
            });
        }
    }


}
