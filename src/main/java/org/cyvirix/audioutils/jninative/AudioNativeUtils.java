/*
 * Composing runs in Java on the calling thread, in three passes. First every item is opened as a
 * Source, and the output length is set from the latest end. Next the output is written as a header
 * followed by that many frames of silence. Last, each source is read back block by block and added
 * into what is already in the file, so sources sum in list order and writeSample clamps the sum.
 * Samples pass through floats in -1..1, so any integer or float input depth mixes into any integer
 * output depth.
 */
package org.cyvirix.audioutils.jninative;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import app.audio.compose.WavUtils;

/**
 * The audio composer: resamples and mixes the items of an AudioConvertParam into its output WAV.
 */
public class AudioNativeUtils {

    /**
     * Output frames handled at a time.
     */
    private static final int BLOCK_FRAMES = 4096;

    /**
     * Checked after the sources are opened and before each mix block; never reset.
     */
    private volatile boolean stopped = false;

    /**
     * Composing needs nothing but the files, so it is always ready.
     */
    public static boolean initConfig(Context context) {
        return true;
    }

    /**
     * Writes outputFileName anew: each item's WAV, cut to mCutStartMs..mCutEndMs (-1 = to its
     * end), scaled by audioVolume and converted to the output's rate, channels and bytes a sample,
     * mixed in at its composeStartMs. The output ends where the last item ends, at most at
     * durationMs when that is above 0. Returns 0, or -1 when no item could be read, the output
     * could not be written or stopRun was called.
     */
    public int composeAudio(AudioConvertParam param) {
        int rate = param.outputSampleRate;
        int channels = param.outputChannels;
        // Used as bytes per sample, so 2 means 16-bit output.
        int sampleBytes = param.outputSampleFmt;
        if (param.audioList == null || param.outputFileName == null || rate <= 0 || channels <= 0
                || sampleBytes <= 0 || sampleBytes > 4) {
            return -1;
        }
        List<Source> sources = new ArrayList<>();
        RandomAccessFile out = null;
        try {
            long endFrame = 0;
            for (AudioComposeItem item : param.audioList) {
                // An item that can't be opened is dropped; the rest of the job goes on.
                Source source = Source.open(item, rate);
                if (source != null) {
                    sources.add(source);
                    // The output ends where the latest source ends, in output frames.
                    endFrame = Math.max(endFrame, source.outStart + source.outFrames);
                }
            }
            if (sources.isEmpty() || stopped) {
                return -1;
            }
            if (param.durationMs > 0) {
                // E.g. durationMs 5000 at 44100 Hz caps the output at 220500 frames.
                endFrame = Math.min(endFrame, (long) param.durationMs * rate / 1000);
            }
            int frameBytes = channels * sampleBytes;
            long dataBytes = endFrame * frameBytes;
            out = new RandomAccessFile(param.outputFileName, "rw");
            // Cuts off any older file at this path, so no stale tail is left.
            out.setLength(0);
            // The data length is known before any sample is written, so the header is written
            // first with its final sizes.
            out.write(WavUtils.buildWavHeader((int) dataBytes, rate, channels, sampleBytes * 8));
            byte[] silence = new byte[BLOCK_FRAMES * frameBytes];
            // Silence goes through writeSample, so 8-bit output gets its unsigned midpoint 128
            // instead of zero bytes.
            for (int i = 0; i < silence.length; i += sampleBytes) {
                writeSample(silence, i, sampleBytes, 0f);
            }
            // Fills the data with silence so that mix can read back every frame it adds to; the
            // last write is cut to what is left.
            for (long left = dataBytes; left > 0; left -= silence.length) {
                out.write(silence, 0, (int) Math.min(silence.length, left));
            }
            // Each source adds onto the sum of the sources before it.
            for (Source source : sources) {
                if (!mix(source, out, endFrame, rate, channels, sampleBytes)) {
                    return -1;
                }
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            // Files are closed on every path, early returns included.
            for (Source source : sources) {
                WavUtils.close(source.file);
            }
            WavUtils.close(out);
        }
    }

    /**
     * Stops this composer: a composition in progress ends with -1, and so does any later one.
     */
    public void stopRun(int id) {
        stopped = true;
    }

    /**
     * Adds the source into out, block by block, interpolating between its frames linearly.
     */
    private boolean mix(Source s, RandomAccessFile out, long endFrame, int rate, int channels, int sampleBytes) throws IOException {
        int frameBytes = channels * sampleBytes;
        int inFrameBytes = s.channels * s.sampleBytes;
        // Input frames per output frame; e.g. 22050 Hz into 44100 Hz steps 0.5.
        double step = (double) s.rate / rate;
        byte[] outBuf = new byte[BLOCK_FRAMES * frameBytes];
        long end = Math.min(s.outStart + s.outFrames, endFrame);
        for (long k0 = s.outStart; k0 < end; k0 += BLOCK_FRAMES) {
            if (stopped) {
                return false;
            }
            // n is less than a full block only for the last block.
            int n = (int) Math.min(BLOCK_FRAMES, end - k0);
            long first = s.first + (long) ((k0 - s.outStart) * step);
            // The read covers the block plus extra frames ahead for interpolation, and never goes
            // past the cut end; e.g. at step 0.5, the first block of 4096 frames reads input
            // frames first up to first + 2049.
            long last = Math.min(s.last, s.first + (long) ((k0 + n - 1 - s.outStart) * step) + 2);
            byte[] in = new byte[(int) ((last - first) * inFrameBytes)];
            s.file.seek(s.dataStart + first * inFrameBytes);
            s.file.readFully(in);
            out.seek(WavUtils.HEADER_SIZE + k0 * frameBytes);
            // Reads back what the silence pass and earlier sources left, so this source adds on
            // top of it.
            out.readFully(outBuf, 0, n * frameBytes);
            for (int k = 0; k < n; k++) {
                // This output frame's position in input frames from the cut start: the whole part
                // picks frame a and the fraction weighs a against b; e.g. pos 1.5 lies halfway
                // between the cut's frames 1 and 2.
                double pos = (k0 + k - s.outStart) * step;
                long a = s.first + (long) pos;
                // b is held at the cut's last frame so the read never leaves the data; at the very
                // end, a and b can be the same frame.
                long b = Math.min(a + 1, s.last - 1);
                float frac = (float) (pos - (long) pos);
                for (int c = 0; c < channels; c++) {
                    float va = s.sample(in, (int) (a - first), c, channels);
                    float vb = s.sample(in, (int) (b - first), c, channels);
                    int o = (k * channels + c) * sampleBytes;
                    // The output is always integer PCM, so it is read back as non-float, and
                    // writeSample clamps the sum.
                    writeSample(outBuf, o, sampleBytes, readSample(outBuf, o, sampleBytes, false)
                            + (va + (vb - va) * frac) * s.volume);
                }
            }
            // readFully moved the file pointer past the block, so it is moved back before writing.
            out.seek(WavUtils.HEADER_SIZE + k0 * frameBytes);
            out.write(outBuf, 0, n * frameBytes);
        }
        return true;
    }

    /**
     * One sample as -1..1: 8 bits unsigned, else signed little-endian, or a float when isFloat.
     */
    private static float readSample(byte[] b, int off, int bytes, boolean isFloat) {
        if (bytes == 1) {
            // 8-bit WAV is unsigned, with 128 as zero.
            return ((b[off] & 0xff) - 128) / 128f;
        }
        int v = le(b, off, bytes);
        if (isFloat) {
            return Float.intBitsToFloat(v);
        }
        // Shifting left puts the sample's sign bit at bit 31, which sign-extends any width; e.g.
        // 16-bit 0x8000 becomes 0x80000000, which is -1.
        return (v << (32 - 8 * bytes)) / 2147483648f;
    }

    private static void writeSample(byte[] b, int off, int bytes, float value) {
        long max = 1L << (8 * bytes - 1);
        // Scales to the signed range and clamps, so a sum beyond full scale saturates instead of
        // wrapping; e.g. 16 bits gives -32768..32767.
        long s = Math.max(-max, Math.min(max - 1, Math.round((double) value * max)));
        if (bytes == 1) {
            // 8-bit output is stored unsigned around 128.
            s += 128;
        }
        for (int i = 0; i < bytes; i++) {
            // Little-endian, lowest byte first.
            b[off + i] = (byte) (s >> (8 * i));
        }
    }

    private static int le(byte[] b, int off, int bytes) {
        int v = 0;
        for (int i = 0; i < bytes; i++) {
            // For 4 bytes the result can come out negative; the chunk-size read masks it.
            v |= (b[off + i] & 0xff) << (8 * i);
        }
        return v;
    }

    /**
     * An item's WAV as its header gives it, with its cut in the file's frames and its place in
     * the output's frames.
     */
    private static class Source {
        RandomAccessFile file;
        long dataStart;
        int rate;
        int channels;
        int sampleBytes;
        boolean isFloat;
        /**
         * Input frames of the cut, with last exclusive.
         */
        long first;
        long last;
        /**
         * Place and length in output frames.
         */
        long outStart;
        long outFrames;
        float volume;

        /**
         * Null when the item's WAV can't be read as PCM or its cut holds no frame.
         */
        static Source open(AudioComposeItem item, int outRate) {
            if (item == null || item.wavFileName == null || outRate <= 0) {
                return null;
            }
            Source s = new Source();
            long dataBytes = 0;
            try {
                s.file = new RandomAccessFile(item.wavFileName, "r");
                dataBytes = s.readHeader();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Also rejects a file with no fmt chunk before its data, since rate, channels and
            // sampleBytes then stay 0.
            if (dataBytes <= 0 || s.rate <= 0 || s.channels <= 0 || s.sampleBytes <= 0 || s.sampleBytes > 4) {
                WavUtils.close(s.file);
                return null;
            }
            // Whole frames only; a trailing partial frame is ignored.
            long frames = dataBytes / (s.channels * s.sampleBytes);
            // Cut bounds in the file's own rate; e.g. 1500 ms at 44100 Hz is frame 66150.
            s.first = Math.max(0, (long) item.mCutStartMs * s.rate / 1000);
            // A cut end past the file is held to the file's length.
            s.last = item.mCutEndMs < 0 ? frames : Math.min(frames, (long) item.mCutEndMs * s.rate / 1000);
            s.outStart = Math.max(0, (long) item.composeStartMs * outRate / 1000);
            // Length after resampling; e.g. 88200 input frames at 44100 Hz into 48000 Hz give
            // 96000.
            s.outFrames = (s.last - s.first) * outRate / s.rate;
            s.volume = item.audioVolume;
            // A cut whose start is at or past its end gives 0 or less, and the item is dropped.
            if (s.outFrames <= 0) {
                WavUtils.close(s.file);
                return null;
            }
            return s;
        }

        /**
         * Reads the chunks up to "data": the format from "fmt ", and the data's offset. Returns
         * the data's length, or 0 when the file is no PCM WAV.
         */
        private long readHeader() throws IOException {
            byte[] b = new byte[40];
            // RIFF header: id, size and form type; the size is not checked.
            file.readFully(b, 0, 12);
            if (!"RIFF".equals(new String(b, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(b, 8, 4, "US-ASCII"))) {
                return 0;
            }
            long pos = 12;
            // Walks the chunks in order and stops at data, so fmt counts only when it comes first.
            while (pos + 8 <= file.length()) {
                file.seek(pos);
                file.readFully(b, 0, 8);
                String id = new String(b, 0, 4, "US-ASCII");
                // Masked so the 32-bit size is read unsigned.
                long size = le(b, 4, 4) & 0xffffffffL;
                pos += 8;
                if ("fmt ".equals(id)) {
                    // At most 40 bytes of fmt are read; the chunk step below skips the rest.
                    file.readFully(b, 0, (int) Math.min(size, b.length));
                    int tag = le(b, 0, 2);
                    // WAVE_FORMAT_EXTENSIBLE keeps the real format code in the first two bytes of
                    // its subformat, at offset 24.
                    if (tag == 0xFFFE && size >= 26) {
                        tag = le(b, 24, 2);
                    }
                    // Only integer PCM (1) and IEEE float (3) are accepted.
                    if (tag != 1 && tag != 3) {
                        return 0;
                    }
                    channels = le(b, 2, 2);
                    rate = le(b, 4, 4);
                    // Bits to bytes; e.g. 24 gives 3.
                    sampleBytes = le(b, 14, 2) / 8;
                    isFloat = tag == 3;
                } else if ("data".equals(id)) {
                    dataStart = pos;
                    // Held to what the file really holds when the stated size runs past its end.
                    return Math.min(size, file.length() - pos);
                }
                // Chunks are padded to an even length, so an odd size skips one byte more.
                pos += size + (size & 1);
            }
            return 0;
        }

        /**
         * Channel c of the given frame of in, for an output of outChannels: a mono output takes
         * the average of all channels, others channel c of the input, counted round.
         */
        float sample(byte[] in, int frame, int c, int outChannels) {
            int off = frame * channels * sampleBytes;
            if (outChannels == 1 && channels > 1) {
                float sum = 0;
                for (int i = 0; i < channels; i++) {
                    sum += readSample(in, off + i * sampleBytes, sampleBytes, isFloat);
                }
                return sum / channels;
            }
            // E.g. mono into stereo gives input channel 0 to both output channels.
            return readSample(in, off + (c % channels) * sampleBytes, sampleBytes, isFloat);
        }
    }
}
