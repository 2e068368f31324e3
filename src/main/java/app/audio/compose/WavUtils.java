package app.audio.compose;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Helpers for the 16-bit PCM WAV files the audio composer works on: sizes, the 44-byte header,
 * volume, mixing and copying a time slice into a larger file.
 */
public class WavUtils {
    public static final int HEADER_SIZE = 44;

    /**
     * Bytes of PCM data for durationMs at the given rate, bytes per sample and channel count.
     */
    public static int durationToBytes(int durationMs, int sampleRate, int sampleFmt, int channels) {
        long frames = (long) durationMs * sampleRate / 1000;
        return (int) Math.min(Integer.MAX_VALUE, frames * sampleFmt * channels);
    }

    /**
     * The canonical 44-byte RIFF/WAVE header for dataBytes of PCM data.
     */
    public static byte[] buildWavHeader(int dataBytes, int sampleRate, int channels, int bitsPerSample) {
        int byteRate = sampleRate * channels * bitsPerSample / 8;
        byte[] h = new byte[HEADER_SIZE];
        putAscii(h, 0, "RIFF");
        putInt(h, 4, dataBytes + 36);
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);
        putShort(h, 20, 1);
        putShort(h, 22, channels);
        putInt(h, 24, sampleRate);
        putInt(h, 28, byteRate);
        putShort(h, 32, channels * bitsPerSample / 8);
        putShort(h, 34, bitsPerSample);
        putAscii(h, 36, "data");
        putInt(h, 40, dataBytes);
        return h;
    }

    /**
     * Writes a copy of the WAV in to out with every sample scaled by volume.
     */
    public static boolean applyVolume(String in, String out, float volume) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(in);
            fos = new FileOutputStream(out);
            byte[] header = new byte[HEADER_SIZE];
            if (readFully(fis, header) < HEADER_SIZE) {
                return false;
            }
            fos.write(header);
            byte[] buf = new byte[8192];
            int read;
            while ((read = fis.read(buf)) > 0) {
                int even = read & ~1;
                for (int i = 0; i < even; i += 2) {
                    putSample(buf, i, getSample(buf, i) * volume);
                }
                fos.write(buf, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(fis);
            close(fos);
        }
    }

    /**
     * Mixes loopWav, repeated from its start as often as needed, into targetWav in place over the
     * first durationMs of the target (44100 Hz stereo 16 bit), each side scaled by its volume.
     */
    public static boolean mixWavFiles(String loopWav, float loopVolume, String targetWav, float targetVolume, int durationMs) {
        RandomAccessFile loop = null;
        RandomAccessFile target = null;
        try {
            loop = new RandomAccessFile(loopWav, "r");
            target = new RandomAccessFile(targetWav, "rw");
            long loopData = loop.length() - HEADER_SIZE;
            long targetData = Math.min(target.length() - HEADER_SIZE, durationToBytes(durationMs, 44100, 2, 2));
            if (loopData < 2 || targetData < 2) {
                return false;
            }
            byte[] tb = new byte[8192];
            byte[] lb = new byte[8192];
            long pos = 0;
            long loopPos = 0;
            while (pos < targetData) {
                int len = (int) Math.min(tb.length, targetData - pos) & ~1;
                if (len <= 0) {
                    break;
                }
                target.seek(HEADER_SIZE + pos);
                target.readFully(tb, 0, len);
                int filled = 0;
                while (filled < len) {
                    int part = (int) Math.min(len - filled, loopData - loopPos);
                    loop.seek(HEADER_SIZE + loopPos);
                    loop.readFully(lb, filled, part);
                    filled += part;
                    loopPos = (loopPos + part) % (loopData & ~1L);
                }
                for (int i = 0; i < len; i += 2) {
                    putSample(tb, i, getSample(tb, i) * targetVolume + getSample(lb, i) * loopVolume);
                }
                target.seek(HEADER_SIZE + pos);
                target.write(tb, 0, len);
                pos += len;
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(loop);
            close(target);
        }
    }

    /**
     * Copies the PCM of in from cutStartMs to cutEndMs (-1 = to its end) into out at
     * composeStartMs. out already has its header and full length; nothing is written past it.
     * Several threads may write distinct parts of one out file at once.
     */
    public static boolean trimWav(String in, String out, int cutStartMs, int cutEndMs, int composeStartMs,
                                  int sampleRate, int channels, int bitsPerSample) {
        RandomAccessFile src = null;
        RandomAccessFile dst = null;
        try {
            int frameSize = channels * bitsPerSample / 8;
            src = new RandomAccessFile(in, "r");
            dst = new RandomAccessFile(out, "rw");
            long srcStart = HEADER_SIZE + (long) cutStartMs * sampleRate / 1000 * frameSize;
            long srcEnd = src.length();
            if (cutEndMs >= 0) {
                srcEnd = Math.min(srcEnd, HEADER_SIZE + (long) cutEndMs * sampleRate / 1000 * frameSize);
            }
            long dstPos = HEADER_SIZE + (long) composeStartMs * sampleRate / 1000 * frameSize;
            long dstEnd = dst.length();
            byte[] buf = new byte[8192];
            long pos = srcStart;
            while (pos < srcEnd && dstPos < dstEnd) {
                int len = (int) Math.min(buf.length, Math.min(srcEnd - pos, dstEnd - dstPos));
                src.seek(pos);
                src.readFully(buf, 0, len);
                dst.seek(dstPos);
                dst.write(buf, 0, len);
                pos += len;
                dstPos += len;
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(src);
            close(dst);
        }
    }

    private static int readFully(FileInputStream in, byte[] b) throws IOException {
        int n = 0;
        while (n < b.length) {
            int r = in.read(b, n, b.length - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        return n;
    }

    private static float getSample(byte[] b, int i) {
        return (short) ((b[i] & 0xff) | (b[i + 1] << 8));
    }

    private static void putSample(byte[] b, int i, float v) {
        int s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v)));
        b[i] = (byte) s;
        b[i + 1] = (byte) (s >> 8);
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    public static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
