/*
 * Calls must come in this order. prepare keeps the music path, and start configures the encoder
 * and creates the muxer. For each frame the renderer calls createInputSurface, draws, then calls
 * onFrameDrawn. finish ends the stream and appends the music, and release frees everything. The
 * muxer cannot accept tracks once started, so its start waits until the video format is known and,
 * with music, until the transcoded AAC track has been added. The AAC file made then is what
 * writeAudio copies once all the video is written.
 */
package media.core.codec.video.output.encoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;

import app.audio.convert.AudioTranscoder.OutputFormat;
import app.audio.transcode.AudioTranscoder;
import app.audio.transcode.EglInputSurface;
import app.audio.transcode.FrameSink;

import org.cynefen.slideshow.saveVideo.VideoCodecConfig;

/**
 * The encoder VideoSaver renders a photo slideshow into: GPUVideoRenderer draws each frame into
 * its input surface (VideoCodecConfig size and frame rate, H.264), and finish() adds the music of
 * audioPath as AAC, cut to the video's length, and closes the MP4 at outputPath.
 */
public class EffectView extends FrameSink {
    private final String outputPath;
    private String audioPath;
    private MediaCodec encoder;
    private EglInputSurface inputSurface;
    private MediaMuxer muxer;
    /**
     * Muxer track of the video, set when the encoder first reports its output format; -1 until
     * then.
     */
    private int videoTrack = -1;
    /**
     * Once true, addTrack can no longer be called and samples may be written; also decides whether
     * finish copies audio and whether release calls stop.
     */
    private boolean muxerStarted;
    /**
     * Frames sent so far; it sets each frame's presentation time and the video length that the
     * music is cut to.
     */
    private long frameCount;
    /**
     * Reused for every dequeue; it holds the offset, size, time and flags of the current output
     * buffer.
     */
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private AudioTranscoder.ProgressListener progressListener;

    public EffectView(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * Keeps the music file (null for none). The other settings are the slideshow's (filter,
     * transition, timing, fade, effects): the player draws them into the frames, so the encoder
     * takes them as they are and does not use them.
     */
    public void prepare(String audioPath, int filterType, int transitionType, int durationMode, int fadeTime,
                        boolean loopAudio, boolean hasEffect) {
        this.audioPath = audioPath;
    }

    public void setProgressListener(AudioTranscoder.ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * True when the music file exists and has an audio track.
     */
    public boolean hasAudio() {
        // A null or missing path gives false without opening an extractor.
        if (audioPath == null || !new File(audioPath).exists()) {
            return false;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(audioPath);
            // Any track whose MIME type starts with audio/ counts, whatever its codec.
            return findTrack(extractor, "audio/") >= 0;
        } catch (Exception e) {
            return false;
        } finally {
            // The finally block runs on every path, including both returns above.
            extractor.release();
        }
    }

    /**
     * Creates the H.264 encoder and the muxer; the renderer makes the input surface current.
     */
    public void start() throws Exception {
        // The MIME type comes from the config instance, while size and frame rate are static
        // fields of the same class.
        MediaFormat format = MediaFormat.createVideoFormat(VideoCodecConfig.getInstance().mimeType,
                VideoCodecConfig.videoWidth, VideoCodecConfig.videoHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, 2130708361);
        // Bit rate is five times the pixel count: 1280 x 720 gives 4,608,000 bit/s, whatever the
        // frame rate.
        format.setInteger(MediaFormat.KEY_BIT_RATE, VideoCodecConfig.videoWidth * VideoCodecConfig.videoHeight * 5);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, VideoCodecConfig.frameRate);
        // One key frame is requested every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        encoder = MediaCodec.createEncoderByType(VideoCodecConfig.getInstance().mimeType);
        // The encoder is configured but not started here: its input surface must be created
        // between configure and start, so createInputSurface starts it.
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The muxer is created now but started later, in drain or startMuxerWithAudioTrack, once
        // its tracks are known.
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Reset so the timestamps of a new export begin at zero.
        frameCount = 0;
    }

    @Override
    public boolean hasEncoder() {
        return encoder != null;
    }

    @Override
    public boolean createInputSurface() {
        // The renderer calls this before every frame. Only the first call with an encoder creates
        // the surface and starts the encoder. Later calls just make the existing surface current
        // again and return false.
        if (encoder == null || inputSurface != null) {
            if (inputSurface != null) {
                inputSurface.makeCurrent();
            }
            return false;
        }
        // The Surface has to come after configure and before start, which is why start() left the
        // encoder unstarted.
        inputSurface = new EglInputSurface(encoder.createInputSurface());
        encoder.start();
        inputSurface.makeCurrent();
        return true;
    }

    /**
     * Stamps the drawn frame with its time at the configured frame rate and sends it.
     */
    @Override
    public void onFrameDrawn() {
        if (inputSurface == null) {
            return;
        }
        // Presentation time is in nanoseconds and must be set before swapBuffers submits the
        // frame. Frame n at 30 fps gets n * 1,000,000,000 / 30, so frame 3 is stamped 100,000,000
        // ns (0.1 s). The long product keeps long exports from overflowing.
        inputSurface.setPresentationTime(frameCount * 1000000000L / VideoCodecConfig.frameRate);
        inputSurface.swapBuffers();
        // Counted after the swap, so the first frame is stamped 0.
        frameCount++;
        // A non-blocking drain after each frame keeps encoded output from piling up in the encoder
        // while drawing goes on.
        drain(false);
    }

    /**
     * Ends the video stream, writes the music and closes the file.
     */
    public void finish() {
        // finish before start does nothing.
        if (encoder == null) {
            return;
        }
        // End of stream is signalled only if a surface was created; if no frame was ever drawn,
        // the encoder never started.
        if (inputSurface != null) {
            encoder.signalEndOfInputStream();
            // Blocking drain: it loops until the end-of-stream buffer has been taken out.
            drain(true);
        }
        if (muxerStarted) {
            // The music is copied after all the video, cut at the video length in microseconds: 90
            // frames at 30 fps gives 3,000,000 us.
            writeAudio(frameCount * 1000000L / VideoCodecConfig.frameRate);
        }
        if (progressListener != null) {
            // Reported as 1 at the end even when there was no music to copy.
            progressListener.onProgress(1.0f);
        }
    }

    /**
     * Works from any earlier state: each resource is freed only if present, and failures to stop
     * are printed and ignored, so it can follow a failed start or finish.
     */
    public void release() {
        try {
            if (encoder != null) {
                encoder.stop();
                encoder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        encoder = null;
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        try {
            if (muxer != null) {
                if (muxerStarted) {
                    // A muxer that never started is only released; stop is what completes the MP4.
                    muxer.stop();
                }
                muxer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        muxer = null;
        muxerStarted = false;
    }

    /**
     * With endOfStream false it returns as soon as no output is ready. With true it waits up to 10
     * ms per try and keeps looping until the end-of-stream buffer arrives.
     */
    private void drain(boolean endOfStream) {
        while (true) {
            int index = encoder.dequeueOutputBuffer(bufferInfo, endOfStream ? 10000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The video track is added when the encoder first reports its real format. Without
                // music the muxer starts at once. With music, startMuxerWithAudioTrack starts it
                // after adding the audio track.
                videoTrack = muxer.addTrack(encoder.getOutputFormat());
                if (!hasAudio()) {
                    muxer.start();
                    muxerStarted = true;
                }
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                // Codec config data already travels in the format given to addTrack, so it is
                // dropped by zeroing its size instead of being written as a sample.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size > 0 && data != null) {
                    // The first real sample starts the muxer if the format step did not; later
                    // calls return at once.
                    startMuxerWithAudioTrack();
                    // Position and limit frame this sample's bytes, which is the range
                    // writeSampleData reads.
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(videoTrack, data, bufferInfo);
                }
                // Every buffer goes back to the encoder, including empty and config ones, or its
                // output queue would run dry.
                encoder.releaseOutputBuffer(index, false);
                // Returns only after the end-of-stream buffer has been released.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Muxer track of the music; -1 when there is no music or transcoding gave no audio track.
     */
    private int audioTrack = -1;
    /**
     * Temporary AAC file beside the output; writeAudio deletes it after copying.
     */
    private String aacPath;

    /**
     * With music, the muxer needs the audio track before it starts: the music is transcoded to
     * AAC first and its track added.
     */
    private void startMuxerWithAudioTrack() {
        if (muxerStarted) {
            return;
        }
        // Named from the output path plus a suffix, e.g. movie.mp4 gives movie.mp4.music.aac.
        aacPath = outputPath + ".music.aac";
        // Written with the package name in full, since the imported AudioTranscoder name refers to
        // the transcode package's class used for the listener.
        app.audio.convert.AudioTranscoder transcoder = new app.audio.convert.AudioTranscoder(audioPath, aacPath,
                OutputFormat.OUT_PUT_AAC, false, 0, -1);
        // If transcoding fails, the muxer still starts with the video track only; audioTrack stays
        // -1 and writeAudio does nothing.
        if (transcoder.prepare() && transcoder.start()) {
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(aacPath);
                int track = findTrack(extractor, "audio/");
                if (track >= 0) {
                    audioTrack = muxer.addTrack(extractor.getTrackFormat(track));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                extractor.release();
            }
        }
        transcoder.release();
        // Started on every path, since the pending video sample needs a started muxer.
        muxer.start();
        muxerStarted = true;
    }

    /**
     * Copies the AAC music into the file up to the video's length.
     */
    private void writeAudio(long videoDurationUs) {
        // No audio track or no AAC file means there is nothing to copy.
        if (audioTrack < 0 || aacPath == null) {
            return;
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(aacPath);
            extractor.selectTrack(findTrack(extractor, "audio/"));
            // A 256 KiB buffer; each AAC sample is read into it from position 0.
            ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                int size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                // Stops at the end of the data or at the first sample starting after the video
                // ends; a sample starting exactly at the end is still written. With a 3,000,000 us
                // video, a sample at 3,000,000 is kept and one at 3,021,333 is not.
                if (size < 0 || time > videoDurationUs) {
                    break;
                }
                // Every audio sample is marked as a key frame, at offset 0 because readSampleData
                // wrote it at the start of the buffer.
                info.set(0, size, time, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                muxer.writeSampleData(audioTrack, buffer, info);
                if (progressListener != null && videoDurationUs > 0) {
                    // Progress is the sample time over the video length, e.g. 1,500,000 of
                    // 3,000,000 gives 0.5; the > 0 check avoids dividing by zero.
                    progressListener.onProgress(time * 1.0f / videoDurationUs);
                }
                extractor.advance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            extractor.release();
            // The AAC file is deleted even when copying failed.
            new File(aacPath).delete();
        }
    }

    /**
     * Returns the index of the first track whose MIME type starts with prefix, or -1; tracks
     * without a MIME string are skipped.
     */
    private static int findTrack(MediaExtractor extractor, String prefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }
}
