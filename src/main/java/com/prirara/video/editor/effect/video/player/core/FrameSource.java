/*
 * Turns a video file into a stream of ordinary 2D textures for GPU filters. init opens the
 * extractor and decoder and builds two GL textures: an external OES texture fed by a
 * SurfaceTexture that receives the decoder's output, and an RGBA texture attached to a
 * framebuffer. Each nextFrame call feeds compressed samples to the decoder until one frame comes
 * out. It then waits for onFrameAvailable and redraws the OES texture into the RGBA texture
 * through a small shader. init, nextFrame and release must all run on the same GL thread with a
 * current context; only onFrameAvailable may come from elsewhere, which is why it meets the GL
 * thread through frameLock.
 */
package com.prirara.video.editor.effect.video.player.core;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * Decodes a video's frames one at a time on the GL thread and copies each into a 2D texture that
 * a filter can draw from. With loop set it starts again at the end.
 */
public class FrameSource implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Applies the SurfaceTexture's transform matrix to the quad's texture coordinates, so the
     * decoder's orientation and cropping are undone while copying.
     */
    private static final String VERTEX = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 texMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = (texMatrix * inputTextureCoordinate).xy;\n"
            + "}";
    /**
     * Decoder frames land in an external texture, which can only be read through
     * samplerExternalOES with this extension enabled.
     */
    private static final String FRAGMENT = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES oesTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(oesTexture, textureCoordinate);\n"
            + "}";
    /** A full-screen quad, as a triangle strip. */
    public static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /** Texture coordinates of the quad, upright. */
    public static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final Context context;
    private final String path;
    private final MediaSource.SourceType type;
    private final boolean loop;
    /**
     * Guards frameAvailable, which onFrameAvailable sets and copyFrame clears.
     */
    private final Object frameLock = new Object();
    private boolean frameAvailable;
    private MediaExtractor extractor;
    private MediaCodec decoder;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private int oesTexture;
    private int program;
    private int frameBuffer;
    /**
     * Stays NO_TEXTURE until init creates the RGBA texture that getTexture hands to filters.
     */
    private int texture = OpenGlUtils.NO_TEXTURE;
    private int width;
    private int height;
    private long durationUs;
    private long presentationTimeUs;
    /**
     * inputDone means the end-of-stream marker is queued to the decoder; outputDone means the
     * decoder has returned it and looping is off. Once outputDone is set, nothing here clears it,
     * so nextFrame returns false from then on.
     */
    private boolean inputDone;
    private boolean outputDone;
    private final float[] texMatrix = new float[16];
    private final FloatBuffer cubeBuffer = asBuffer(CUBE);
    private final FloatBuffer textureBuffer = asBuffer(TEXTURE);

    public FrameSource(Context context, String path, MediaSource.SourceType type, boolean loop) {
        this.context = context;
        this.path = path;
        this.type = type;
        this.loop = loop;
    }

    public static FloatBuffer asBuffer(float[] values) {
        // GL reads vertex data from native memory, so the buffer is direct and in native byte
        // order, with 4 bytes per float (8 floats take 32 bytes).
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound to 0 so glVertexAttribPointer reads from the first value.
        b.put(values).position(0);
        return b;
    }

    /**
     * Opens the video and the decoder; must run on the GL thread.
     */
    public void init() throws Exception {
        // The order matters: the track format gives the size for the RGBA texture and the mime
        // type for the decoder, so it is read before any GL or codec object is made.
        extractor = new MediaExtractor();
        MediaSource.setDataSource(context, extractor, path, type);
        int track = MediaSource.selectVideoTrack(extractor);
        if (track < 0) throw new IllegalArgumentException("no video track in " + path);
        MediaFormat format = extractor.getTrackFormat(track);
        width = format.getInteger(MediaFormat.KEY_WIDTH);
        height = format.getInteger(MediaFormat.KEY_HEIGHT);
        // A duration of 0 means the container gave none.
        durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;

        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        oesTexture = tex[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // The decoder renders into this SurfaceTexture, which updates oesTexture on
        // updateTexImage; the listener marks each new frame.
        surfaceTexture = new SurfaceTexture(oesTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);

        GLES20.glGenTextures(1, tex, 0);
        texture = tex[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Storage of the video's own size with no pixel data; every frame is drawn into it through
        // frameBuffer at this resolution.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        int[] fb = new int[1];
        GLES20.glGenFramebuffers(1, fb, 0);
        frameBuffer = fb[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        // Unbound again so that drawing after init goes to the window, not into the copy texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        program = OpenGlUtils.loadProgram(VERTEX, FRAGMENT);

        decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        // Passing the surface puts the codec in surface mode: decoded frames go to the
        // SurfaceTexture rather than into readable output buffers.
        decoder.configure(format, surface, null, 0);
        decoder.start();
    }

    /**
     * Decodes the next frame into the texture. False when the video has ended (never with loop).
     */
    public boolean nextFrame() {
        // The loop alternates feeding one sample and draining one output, each waiting up to 10
        // ms, until a frame with data is copied or the stream has ended without looping.
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (!outputDone) {
            if (!inputDone) {
                int in = decoder.dequeueInputBuffer(10000);
                if (in >= 0) {
                    ByteBuffer buf = decoder.getInputBuffer(in);
                    int size = extractor.readSampleData(buf, 0);
                    // A negative size means the extractor has no samples left, so an empty buffer
                    // carries the end-of-stream flag.
                    if (size < 0) {
                        decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        // Each sample keeps its own time stamp, which comes back as
                        // presentationTimeUs on the decoded frame.
                        decoder.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int out = decoder.dequeueOutputBuffer(info, 10000);
            if (out >= 0) {
                boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // Empty outputs, such as a bare end-of-stream buffer, are released without
                // rendering; a buffer with data is released with render true, which sends it to
                // the surface.
                boolean render = info.size > 0;
                decoder.releaseOutputBuffer(out, render);
                if (end) {
                    if (loop) {
                        // With loop set, the end of the stream rewinds, and the same call keeps
                        // decoding until the first frame of the next pass, so callers never see an
                        // end.
                        rewind();
                    } else {
                        outputDone = true;
                    }
                }
                if (render) {
                    presentationTimeUs = info.presentationTimeUs;
                    copyFrame();
                    return true;
                }
            }
        }
        // Reached only after outputDone, so a looping source never returns false.
        return false;
    }

    private void rewind() {
        // Seeks to the sync frame at or before 0, so the decoder restarts from a key frame; flush
        // drops samples queued from the old pass.
        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        decoder.flush();
        inputDone = false;
    }

    private void copyFrame() {
        synchronized (frameLock) {
            // Waits up to 500 ms in 50 ms slices for the frame just released to reach the
            // SurfaceTexture. After the timeout it still calls updateTexImage, which latches
            // whatever frame is latest; an interrupt returns without copying.
            long until = System.currentTimeMillis() + 500;
            while (!frameAvailable && System.currentTimeMillis() < until) {
                try {
                    frameLock.wait(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
            frameAvailable = false;
        }
        // Latches the new frame into oesTexture; this needs the GL context current on this thread.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        // The viewport matches the video, not the window; a caller drawing to screen afterwards
        // must set its own viewport.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        int pos = GLES20.glGetAttribLocation(program, "position");
        int coord = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "texMatrix"), 1, false, texMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "oesTexture"), 0);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(pos);
        GLES20.glDisableVertexAttribArray(coord);
        // Restores the default framebuffer so the caller's next draw goes to its own target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * SurfaceTexture calls this when a new frame is ready, possibly on another thread; notifyAll
     * wakes copyFrame's wait at once instead of at the end of its 50 ms slice.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (frameLock) {
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    public int getTexture() {
        return texture;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDurationUs() {
        return durationUs;
    }

    /**
     * The time stamp, in microseconds, of the last frame copied into the texture; on a loop it
     * starts again near 0.
     */
    public long getPresentationTimeUs() {
        return presentationTimeUs;
    }

    /**
     * Frees the decoder and the GL objects; must run on the GL thread.
     */
    public void release() {
        if (decoder != null) {
            try {
                // stop can throw in some codec states; the error is ignored so release still frees
                // the codec and the GL objects.
                decoder.stop();
            } catch (Exception ignored) {
            }
            decoder.release();
            decoder = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        if (surface != null) surface.release();
        if (surfaceTexture != null) surfaceTexture.release();
        // Deletes both textures, the framebuffer and the program; GL needs the same context
        // current as in init.
        GLES20.glDeleteTextures(2, new int[]{oesTexture, texture}, 0);
        GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
        GLES20.glDeleteProgram(program);
    }
}
