/*
 * Runs all GL work on its own HandlerThread: each public call stores its arguments on the caller's
 * thread and posts the GL work to that thread's queue, so GL calls never run elsewhere. start
 * creates the thread and a GlContext on the holder's surface, then initializes the filter and
 * opens a looping FrameSource. Each drawFrame decodes one frame and has the filter draw it to the
 * window. If setFilter or setVideoSource come before start, nothing is posted, and start's task
 * picks up the stored values instead.
 */
package com.prirara.video.editor.effect.video.player.core;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.SurfaceHolder;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

import java.nio.FloatBuffer;

/**
 * Plays a video in a loop onto a SurfaceView through a filter. Each drawFrame call (from the
 * caller's timer) decodes one frame and draws it on the player's own GL thread.
 */
public class VideoPlayer {
    private static final String TAG = "VideoPlayer";
    private final Context context;
    private final SurfaceHolder holder;
    private final FloatBuffer cubeBuffer = FrameSource.asBuffer(FrameSource.CUBE);
    /** The decoded frame is stored top row first, so the filter samples it flipped. */
    private final FloatBuffer textureBuffer = FrameSource.asBuffer(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});
    private HandlerThread thread;
    private Handler handler;
    private GlContext gl;
    private FrameSource source;
    private GPUImageFilter filter;
    private String path;
    private MediaSource.SourceType type;
    private int surfaceWidth;
    private int surfaceHeight;
    private volatile boolean paused;
    /**
     * True from the time a frame is queued until its task finishes, so a fast timer cannot pile up
     * frames in the queue.
     */
    private volatile boolean framePending;

    public VideoPlayer(Context context, SurfaceHolder holder) {
        this.context = context;
        this.holder = holder;
    }

    public SurfaceHolder getSurfaceHolder() {
        return holder;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        post(this::initFilter);
    }

    public void setVideoSource(String path, MediaSource.SourceType type) {
        this.path = path;
        this.type = type;
        post(this::openSource);
    }

    /**
     * Starts the GL thread and opens the window surface, the source and the filter there.
     */
    public void start() {
        // A second start while running does nothing; after release, thread is null and start
        // builds everything again.
        if (thread != null) return;
        framePending = false;
        thread = new HandlerThread("VideoPlayer");
        thread.start();
        handler = new Handler(thread.getLooper());
        post(() -> {
            try {
                gl = new GlContext(holder.getSurface(), false);
            } catch (Exception e) {
                Log.e(TAG, "no GL surface", e);
                return;
            }
            initFilter();
            openSource();
        });
    }

    /**
     * A new surface needs a new EGL window surface, so the source, the filter and the context are
     * all torn down and rebuilt on it; the filter and FrameSource own GL objects of the old
     * context.
     */
    public void onSurfaceCreated() {
        post(() -> {
            if (source != null) source.release();
            source = null;
            if (filter != null && filter.isInitialized()) filter.destroy();
            if (gl != null) gl.release();
            try {
                gl = new GlContext(holder.getSurface(), false);
            } catch (Exception e) {
                Log.e(TAG, "no GL surface", e);
                gl = null;
                return;
            }
            initFilter();
            openSource();
        });
    }

    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        post(() -> {
            if (filter != null && filter.isInitialized()) filter.onOutputSizeChanged(width, height);
        });
    }

    /**
     * Asks for the next frame; skipped while paused or while the last one is still being drawn.
     */
    public void drawFrame() {
        // All three checks run on the caller's thread, so while paused or between frames no task
        // is posted at all.
        if (paused || framePending || handler == null) return;
        framePending = true;
        post(() -> {
            try {
                // Any missing piece skips the frame quietly; with a looping source nextFrame
                // returns true as long as decoding works.
                if (gl == null || source == null || filter == null || !source.nextFrame()) return;
                // The viewport is set again because FrameSource left it at the video's size while
                // copying.
                GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
                GLES20.glClearColor(0f, 0f, 0f, 1f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                filter.onDraw(source.getTexture(), cubeBuffer, textureBuffer);
                gl.swapBuffers();
            } catch (Exception e) {
                Log.e(TAG, "drawFrame", e);
            } finally {
                // Cleared even after an exception, otherwise no frame would ever be asked for
                // again.
                framePending = false;
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * quitSafely still runs tasks already queued, so the clean-up posted just before runs before
     * the thread ends; handler is cleared only afterwards because post needs it.
     */
    public void release() {
        post(() -> {
            if (source != null) source.release();
            source = null;
            if (filter != null) filter.destroy();
            if (gl != null) gl.release();
            gl = null;
        });
        if (thread != null) thread.quitSafely();
        thread = null;
        handler = null;
    }

    private void initFilter() {
        if (gl == null || filter == null) return;
        filter.init();
        // Applies a surface size that arrived before the filter was ready; until setSurfaceSize
        // has run, the width stays 0 and the step is skipped.
        if (surfaceWidth > 0) filter.onOutputSizeChanged(surfaceWidth, surfaceHeight);
    }

    private void openSource() {
        if (gl == null || path == null) return;
        if (source != null) source.release();
        // The last argument turns looping on, so playback never ends by itself.
        source = new FrameSource(context, path, type, true);
        try {
            source.init();
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + path, e);
            // A failed open leaves source null, so drawFrame skips frames until a new source or
            // surface opens one.
            source = null;
        }
    }

    /**
     * Dropped when the thread isn't running; the values stored by the caller are used by the next
     * start.
     */
    private void post(Runnable r) {
        if (handler != null) handler.post(r);
    }
}
