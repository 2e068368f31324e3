/*
 * Two sources feed the filter. One is a SurfaceTexture over an external OES texture, copied each
 * frame into a 2D texture by an internal program. The other is a bitmap uploaded as an ordinary
 * texture, and useImageTexture picks between them. GL work asked for from other threads is queued
 * in runOnDraw and run at the start of the next onDrawFrame, on the thread that owns the context.
 * Geometry setters rewrite the shared cube and texture buffers through updateTextureCoordinates.
 * In record mode requestRender stands in for the GLSurfaceView loop: it replays surface setup
 * once, then draws one frame per call and hands it to the sink.
 */
package org.cynefen.lib.filter.gpu.video;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.audio.transcode.FrameSink;
import app.blur.RectBlurFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;
import org.nordavia.lib.filter.gpu.display.GpuDisplayConfig;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageFilterGroup;

/**
 * Draws either a video frame (an external texture fed through a SurfaceTexture) or a still bitmap
 * through a GPUImageFilter, fitted into the surface by the scale type, rotation and flips. On
 * screen it is the renderer of a GLSurfaceView; in record mode it draws on the calling thread into
 * the input surface of a FrameSink.
 */
public class GPUVideoRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    /**
     * Receives the SurfaceTexture that a video decoder draws into, and each new decoded frame.
     */
    public interface SurfaceTextureCallback {
        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);

        void onFrameAvailable();
    }

    /**
     * A full-screen quad in normalised device coordinates, in triangle-strip order: bottom-left,
     * bottom-right, top-left, top-right.
     */
    static final float[] CUBE = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

    /**
     * Samples the external texture after applying the SurfaceTexture's transform matrix, which
     * maps the coordinates onto the valid, correctly oriented part of the decoded buffer.
     */
    private static final String OES_FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "uniform mat4 textureTransform;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_FragColor = texture2D(inputImageTexture, (textureTransform * vec4(textureCoordinate, 0.0, 1.0)).xy);\n"
            + "}";

    /**
     * Passes position and texture coordinate through unchanged.
     */
    private static final String OES_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    /**
     * Replaced only by setFilter's queued task on the GL thread; read on every frame.
     */
    private GPUImageFilter filter;
    /**
     * Tasks queued from any thread and run in order at the start of each onDrawFrame; access is
     * synchronised on the list itself.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();

    /**
     * cubeBuffer and textureBuffer carry the fitted geometry handed to the filter; they are
     * rewritten under the cubeBuffer lock.
     */
    private final FloatBuffer cubeBuffer;
    private final FloatBuffer textureBuffer;
    /**
     * The plain buffers are the unrotated full quad, used only for the external-to-2D copy, so the
     * copy keeps the whole video frame and fitting happens later in the filter draw.
     */
    private final FloatBuffer plainTextureBuffer;
    private final FloatBuffer plainCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(CUBE);

    private int imageTexture = OpenGlUtils.NO_TEXTURE;
    private int videoTexture = OpenGlUtils.NO_TEXTURE;
    private SurfaceTexture surfaceTexture;
    /**
     * Filled by getTransformMatrix after each updateTexImage; identity until the first frame.
     */
    private final float[] textureTransform = new float[16];

    private int oesProgram;
    /**
     * The off-screen target, imageWidth x imageHeight, that the video frame is copied into; -1
     * means not made yet, and it is rebuilt after setSurfaceSize or reset.
     */
    private int frameBuffer = -1;
    private int frameTexture = OpenGlUtils.NO_TEXTURE;

    /**
     * The surface size is the output (view or encoder surface); the image size is the source
     * frame, used both for fitting and for the copy target.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private int imageWidth;
    private int imageHeight;

    private Rotation rotation = Rotation.NORMAL;
    private boolean flipHorizontally;
    private boolean flipVertically;
    private GpuDisplayConfig.ScaleType scaleType = GpuDisplayConfig.ScaleType.CENTER_INSIDE;

    private float backgroundRed = 0f;
    private float backgroundGreen = 0f;
    private float backgroundBlue = 0f;
    private float backgroundAlpha = 1f;

    /**
     * If either flag is set, the target is cleared to the background colour before each frame.
     */
    private boolean autoClean;
    private boolean cleanBeforeDraw = true;
    /**
     * true draws imageTexture; false draws the copy of the video frame.
     */
    private boolean useImageTexture;
    /**
     * While paused, frames still run queued tasks and clear; only the filter draw is skipped.
     */
    private boolean paused;
    /**
     * Set by onFrameAvailable on the SurfaceTexture's callback thread and consumed on the GL
     * thread, always under this object's lock.
     */
    private boolean frameAvailable;

    private SurfaceTextureCallback surfaceTextureCallback;
    /** The last group whose video blur got the external texture. */
    private GPUImageFilterGroup videoTextureGroup;

    private FrameSink sink;
    /**
     * recordMode enables requestRender; recordReady records that the GL setup has already been
     * done on the sink's context.
     */
    private boolean recordMode;
    private boolean recordReady;

    /**
     * On-screen renderer drawing through the given filter.
     */
    public GPUVideoRenderer(GPUImageFilter filter) {
        // The sizes are still 0 here, so the updateTextureCoordinates call below leaves the full,
        // unscaled quad until a size is known.
        this.filter = filter;
        cubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        cubeBuffer.put(CUBE).position(0);
        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        plainTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        plainTextureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
        // Identity, so a copy made before any frame arrives uses untransformed coordinates.
        android.opengl.Matrix.setIdentityM(textureTransform, 0);
        updateTextureCoordinates();
    }

    /**
     * Off-screen renderer for export: frames of imageWidth x imageHeight are drawn into the sink's
     * input surface of surfaceWidth x surfaceHeight.
     */
    public GPUVideoRenderer(FrameSink sink, GPUImageFilter filter, int imageWidth, int imageHeight,
                            int surfaceWidth, int surfaceHeight) {
        // this(filter) has already fitted with zero sizes; fitting is redone by onSurfaceChanged
        // during the first requestRender.
        this(filter);
        this.sink = sink;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.surfaceWidth = surfaceWidth;
        this.surfaceHeight = surfaceHeight;
        // A sink that also implements SurfaceTextureCallback is told about the video
        // SurfaceTexture and about each new frame.
        if (sink instanceof SurfaceTextureCallback) {
            surfaceTextureCallback = (SurfaceTextureCallback) sink;
        }
    }

    /**
     * In record mode each requestRender draws one frame into the sink on the calling thread, the
     * thread that holds the sink's EGL context (the exporter's worker, the saver's thread): the
     * exporter also updates the video SurfaceTexture there.
     */
    public void setRecordMode(boolean recordMode) {
        this.recordMode = recordMode;
    }

    public void setEncoder(FrameSink sink) {
        this.sink = sink;
    }

    /**
     * Record mode: draws one frame into the sink's surface and tells the sink. The GL state is
     * set up on the first frame.
     */
    public void requestRender() {
        // Read once into a local, so a concurrent setEncoder cannot switch sinks halfway through a
        // frame.
        FrameSink current = sink;
        if (!recordMode || current == null || !current.hasEncoder()) {
            return;
        }
        // Called every frame: the sink creates its input surface the first time and makes it
        // current each time, so the GL calls below go to the sink's surface.
        current.createInputSurface();
        if (!recordReady) {
            // The GLSurfaceView callbacks are replayed by hand once, with null GL arguments that
            // those methods do not use.
            recordReady = true;
            onSurfaceCreated(null, null);
            onSurfaceChanged(null, surfaceWidth, surfaceHeight);
        }
        // The sink is told only after the whole frame has been drawn, so it submits a finished
        // frame.
        onDrawFrame(null);
        current.onFrameDrawn();
    }

    /**
     * Frees the record-mode textures and the filter, on the calling (GL) thread.
     */
    public void release() {
        // Acts only after record-mode setup, leaving an on-screen renderer to its GLSurfaceView;
        // clearing recordReady makes a later requestRender redo the full setup.
        if (recordReady) {
            recordReady = false;
            deleteTextures();
            if (filter != null) {
                filter.destroy();
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // A new EGL context invalidates all earlier GL objects, so their ids are forgotten rather
        // than deleted, and the SurfaceTexture is released and made again.
        GLES20.glClearColor(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        oesProgram = OpenGlUtils.loadProgram(OES_VERTEX_SHADER, OES_FRAGMENT_SHADER);
        if (filter != null) {
            filter.init();
        }
        frameBuffer = -1;
        frameTexture = OpenGlUtils.NO_TEXTURE;
        imageTexture = OpenGlUtils.NO_TEXTURE;
        videoTexture = OpenGlUtils.NO_TEXTURE;
        videoTextureGroup = null;
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        // The external texture is made on the next onDrawFrame through the queue, and the callback
        // then reconnects the decoder to the new SurfaceTexture.
        prepareSurfaceTexture();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
        if (filter != null) {
            GLES20.glUseProgram(filter.getProgram());
            filter.onOutputSizeChanged(width, height);
        }
        // Fitting depends on the surface size, so it is redone for the new one.
        updateTextureCoordinates();
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        // Queued GL work runs first, so a new filter, image or SurfaceTexture is already used in
        // this frame.
        runAll(runOnDraw);
        if (cleanBeforeDraw || autoClean) {
            GLES20.glClearColor(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }
        // Paused or filter-less frames show only the cleared background, or whatever was left if
        // clearing is off.
        if (paused || filter == null) {
            return;
        }
        int texture;
        if (useImageTexture) {
            texture = imageTexture;
        } else {
            texture = drawVideoToTexture();
        }
        // Nothing is drawn until a source exists, e.g. before the first bitmap upload or while the
        // video frame size is still 0.
        if (texture == OpenGlUtils.NO_TEXTURE) {
            return;
        }
        if (filter instanceof GPUImageFilterGroup) {
            GPUImageFilterGroup group = (GPUImageFilterGroup) filter;
            // The group's stages clear to the colour the frame is drawn on.
            group.setBackgroundColor(backgroundRed, backgroundGreen, backgroundBlue, backgroundAlpha);
            // Only the first frame drawn with a given group hands it the video texture; comparing
            // references avoids walking its stages on every frame.
            if (!useImageTexture && group != videoTextureGroup) {
                videoTextureGroup = group;
                setVideoTexture(group, videoTexture);
            }
        }
        // The viewport is set back to the whole surface, because drawVideoToTexture left it at the
        // frame size.
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        // The filter draws with the fitted buffers, so scaling, rotation and flips apply here and
        // not in the copy.
        filter.onDraw(texture, cubeBuffer, textureBuffer);
    }

    /**
     * A video clip's blur (RectBlurFilter) draws the clip itself from the external texture; a
     * group being dropped gets NO_TEXTURE first, so its release leaves the texture alone.
     */
    private static void setVideoTexture(GPUImageFilter filter, int texture) {
        if (filter instanceof GPUImageFilterGroup) {
            for (GPUImageFilter stage : ((GPUImageFilterGroup) filter).getFilters()) {
                // Only the group's direct stages are scanned for a RectBlurFilter.
                if (stage instanceof RectBlurFilter) {
                    ((RectBlurFilter) stage).setSourceTexture2(texture, null, null, false);
                }
            }
        }
    }

    /**
     * Copies the latest video frame from the external texture into a 2D texture the filters read.
     */
    private int drawVideoToTexture() {
        // There is nothing to copy without the SurfaceTexture, its texture, or a known frame size.
        if (surfaceTexture == null || videoTexture == OpenGlUtils.NO_TEXTURE || imageWidth <= 0 || imageHeight <= 0) {
            return OpenGlUtils.NO_TEXTURE;
        }
        // The flag is read and cleared under the same lock that onFrameAvailable sets it with, and
        // updateTexImage runs here on the GL thread. Without a new frame, the previous contents
        // are copied again.
        synchronized (this) {
            if (frameAvailable) {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(textureTransform);
                frameAvailable = false;
            }
        }
        // The copy target is built lazily at the current frame size; setSurfaceSize and reset
        // delete it so that a new size gets a new texture.
        if (frameBuffer == -1) {
            int[] fb = new int[1];
            int[] tex = new int[1];
            GLES20.glGenFramebuffers(1, fb, 0);
            GLES20.glGenTextures(1, tex, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, imageWidth, imageHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, tex[0], 0);
            frameBuffer = fb[0];
            frameTexture = tex[0];
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        // The viewport matches the copy target so the whole frame fills it, e.g. 1920 x 1080 for a
        // 1080p clip, whatever the surface size.
        GLES20.glViewport(0, 0, imageWidth, imageHeight);
        GLES20.glUseProgram(oesProgram);
        // Attribute and uniform locations are looked up on every frame instead of being cached.
        int position = GLES20.glGetAttribLocation(oesProgram, "position");
        int coordinate = GLES20.glGetAttribLocation(oesProgram, "inputTextureCoordinate");
        plainCubeBuffer.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, plainCubeBuffer);
        GLES20.glEnableVertexAttribArray(position);
        plainTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, plainTextureBuffer);
        GLES20.glEnableVertexAttribArray(coordinate);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(oesProgram, "textureTransform"), 1, false, textureTransform, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(oesProgram, "inputImageTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
        // Binds framebuffer 0 again, the current EGL surface: the view on screen or the sink's
        // surface in record mode.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return frameTexture;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        // Only raises the flag, since the SurfaceTexture calls this on its own thread; the texture
        // update happens in drawVideoToTexture.
        synchronized (this) {
            frameAvailable = true;
        }
        if (surfaceTextureCallback != null) {
            surfaceTextureCallback.onFrameAvailable();
        }
    }

    /**
     * Makes the external texture and its SurfaceTexture (on the GL thread) and hands it to the
     * callback, which connects the video decoder to it.
     */
    public void prepareSurfaceTexture() {
        // Queued, so nothing happens until the next onDrawFrame; if a SurfaceTexture already
        // exists by then, the task does nothing.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (surfaceTexture != null) {
                    return;
                }
                int[] tex = new int[1];
                GLES20.glGenTextures(1, tex, 0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex[0]);
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                videoTexture = tex[0];
                surfaceTexture = new SurfaceTexture(videoTexture);
                surfaceTexture.setOnFrameAvailableListener(GPUVideoRenderer.this);
                if (surfaceTextureCallback != null) {
                    surfaceTextureCallback.onSurfaceTextureCreated(surfaceTexture);
                }
            }
        });
    }

    /**
     * Shows a still bitmap; the texture is uploaded on the next frame.
     */
    public void setImage(final Bitmap bitmap, final boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The sizes are taken now, so fitting is already right on the frame where the texture
        // first appears.
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        updateTextureCoordinates();
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Checked again at upload, since the bitmap may be recycled between this call and
                // the next frame.
                if (bitmap.isRecycled()) {
                    return;
                }
                // Passing the current id lets loadTexture reuse that texture; with recycle true
                // the bitmap is recycled after the upload.
                imageTexture = OpenGlUtils.loadTexture(bitmap, imageTexture, recycle);
                // The source switches to the image only once it is uploaded, so the previous
                // source stays until then.
                useImageTexture = true;
            }
        });
    }

    public void setFilter(final GPUImageFilter newFilter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The swap runs on the GL thread; the old filter is destroyed only when it is a
                // different object, so setting the same filter again just initialises it again.
                GPUImageFilter old = filter;
                filter = newFilter;
                if (old != null && old != newFilter) {
                    setVideoTexture(old, OpenGlUtils.NO_TEXTURE);
                    old.destroy();
                }
                if (filter != null) {
                    filter.init();
                    GLES20.glUseProgram(filter.getProgram());
                    filter.onOutputSizeChanged(surfaceWidth, surfaceHeight);
                }
            }
        });
    }

    /**
     * Size of the video frames; it decides how the frame is fitted into the surface.
     */
    public void setSurfaceSize(int width, int height) {
        // Unchanged sizes do nothing; a new size queues deletion of the copy target, so
        // drawVideoToTexture rebuilds it at that size, and fitting is redone at once.
        if (width != imageWidth || height != imageHeight) {
            imageWidth = width;
            imageHeight = height;
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    deleteFrameBuffer();
                }
            });
            updateTextureCoordinates();
        }
    }

    /**
     * ROTATION_90 and ROTATION_270 swap the frame's width and height in the fitting.
     */
    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
        updateTextureCoordinates();
    }

    public void setFlipHorizontally(boolean flip) {
        flipHorizontally = flip;
        updateTextureCoordinates();
    }

    public void setFlipVertically(boolean flip) {
        flipVertically = flip;
        updateTextureCoordinates();
    }

    public boolean isFlipHorizontally() {
        return flipHorizontally;
    }

    public boolean isFlipVertically() {
        return flipVertically;
    }

    public void setScaleType(GpuDisplayConfig.ScaleType scaleType) {
        this.scaleType = scaleType;
        updateTextureCoordinates();
    }

    /**
     * Used by the next clear and, for a filter group, passed on to the group every frame.
     */
    public void setBackgroundColor(float red, float green, float blue, float alpha) {
        backgroundRed = red;
        backgroundGreen = green;
        backgroundBlue = blue;
        backgroundAlpha = alpha;
    }

    public void setAutoClean(boolean autoClean) {
        this.autoClean = autoClean;
    }

    public void setCleanBeforeDraw(boolean clean) {
        cleanBeforeDraw = clean;
    }

    /**
     * True keeps drawing the still image instead of the video texture.
     */
    public void setPreserveSurface(boolean preserve) {
        // Unlike setImage this uploads nothing; true with no image uploaded yet makes frames draw
        // nothing.
        useImageTexture = preserve;
    }

    public void setSurfaceTextureCallback(SurfaceTextureCallback callback) {
        surfaceTextureCallback = callback;
        // A callback set after the SurfaceTexture exists is told at once, so it never misses the
        // creation.
        if (surfaceTexture != null && callback != null) {
            callback.onSurfaceTextureCreated(surfaceTexture);
        }
    }

    /**
     * Stops drawing until the next refresh.
     */
    public void pause() {
        paused = true;
    }

    public void refresh() {
        paused = false;
        // Fitting is recomputed so settings changed while paused take effect on the next frame.
        updateTextureCoordinates();
    }

    /**
     * Drops the image and the frame buffer so the next frame starts from the current settings.
     */
    public void reset() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (imageTexture != OpenGlUtils.NO_TEXTURE) {
                    GLES20.glDeleteTextures(1, new int[]{imageTexture}, 0);
                    imageTexture = OpenGlUtils.NO_TEXTURE;
                }
                deleteFrameBuffer();
            }
        });
        // GL deletion is queued, but the switch back to video happens at once, so the next frame
        // already draws the video copy.
        useImageTexture = false;
    }

    private void deleteFrameBuffer() {
        if (frameBuffer != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
            GLES20.glDeleteTextures(1, new int[]{frameTexture}, 0);
            frameBuffer = -1;
            frameTexture = OpenGlUtils.NO_TEXTURE;
        }
    }

    private void deleteTextures() {
        // Frees the copy target, the image texture and the SurfaceTexture; it is called from
        // release.
        deleteFrameBuffer();
        if (imageTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{imageTexture}, 0);
            imageTexture = OpenGlUtils.NO_TEXTURE;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    /**
     * Fits the frame into the surface: the cube is shrunk for CENTER_INSIDE, the texture
     * coordinates are cropped for CENTER_CROP; rotation and flips come from the library's table.
     */
    private void updateTextureCoordinates() {
        // CENTER_INSIDE example with a 1920x1080 frame on a 1080x1920 surface: ratio = min(0.5625,
        // 1.778) = 0.5625, giving ratioWidth 1080/1080 = 1 and ratioHeight round(607.5) = 608 /
        // 1920 ≈ 0.317. The quad's y therefore spans ±0.317, with bars above and below.
        // CENTER_CROP on the same sizes: ratio = 1.778 and ratioWidth = 3413/1080 ≈ 3.16, so 0.342
        // is cut from each side and x runs from 0.342 to 0.658.
        float[] cube = CUBE.clone();
        float[] coords = TextureRotationUtil.getRotation(rotation, flipHorizontally, flipVertically);
        if (surfaceWidth > 0 && surfaceHeight > 0 && imageWidth > 0 && imageHeight > 0) {
            float w = imageWidth;
            float h = imageHeight;
            // A quarter turn puts the frame's height along the surface's width, so the two are
            // swapped before fitting.
            if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
                w = imageHeight;
                h = imageWidth;
            }
            float ratio = scaleType == GpuDisplayConfig.ScaleType.CENTER_CROP
                    ? Math.max(surfaceWidth / w, surfaceHeight / h)
                    : Math.min(surfaceWidth / w, surfaceHeight / h);
            // The fitted image size as a share of the surface, rounded to whole pixels first.
            float ratioWidth = Math.round(w * ratio) / (float) surfaceWidth;
            float ratioHeight = Math.round(h * ratio) / (float) surfaceHeight;
            if (scaleType == GpuDisplayConfig.ScaleType.CENTER_CROP) {
                // For cropping, the share of the texture cut from each side is (1 - 1/ratio) / 2.
                float distHorizontal = (1 - 1 / ratioWidth) / 2;
                float distVertical = (1 - 1 / ratioHeight) / 2;
                // After a quarter turn, texture x runs along the screen's vertical, so the two cut
                // amounts swap.
                if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
                    float t = distHorizontal;
                    distHorizontal = distVertical;
                    distVertical = t;
                }
                coords = new float[]{
                        addDistance(coords[0], distHorizontal), addDistance(coords[1], distVertical),
                        addDistance(coords[2], distHorizontal), addDistance(coords[3], distVertical),
                        addDistance(coords[4], distHorizontal), addDistance(coords[5], distVertical),
                        addDistance(coords[6], distHorizontal), addDistance(coords[7], distVertical)};
            } else {
                // Any scale type other than CENTER_CROP shrinks the quad instead, leaving the
                // background visible as bars.
                for (int i = 0; i < cube.length; i += 2) {
                    cube[i] = cube[i] * ratioWidth;
                    cube[i + 1] = cube[i + 1] * ratioHeight;
                }
            }
        }
        // Locked on cubeBuffer so two setters on different threads cannot interleave their
        // rewrites of the buffers.
        synchronized (cubeBuffer) {
            cubeBuffer.clear();
            cubeBuffer.put(cube).position(0);
            textureBuffer.clear();
            textureBuffer.put(coords).position(0);
        }
    }

    /**
     * The coordinates here are 0 or 1: 0 moves in to distance and 1 to 1 - distance, so with
     * distance 0.25, 0 becomes 0.25 and 1 becomes 0.75.
     */
    private static float addDistance(float coordinate, float distance) {
        return coordinate == 0.0f ? distance : 1 - distance;
    }

    private void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.add(runnable);
        }
    }

    private void runAll(LinkedList<Runnable> queue) {
        // The lock is reentrant, so a task that queues another task on the GL thread has it run in
        // the same drain; other threads block until the drain ends.
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }
}
