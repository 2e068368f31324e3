package app.audio.convert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import app.audio.compose.WavUtils;

/**
 * Wraps a raw 16-bit PCM file into a WAV file, reporting how much is copied.
 */
public class PcmConverter {

    public interface ProgressCallback {
        void onProgress(float progress);
    }

    private ProgressCallback callback;
    private volatile boolean released;

    public static PcmConverter create() {
        return new PcmConverter();
    }

    public void setProgressCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    /**
     * Writes wav: the header for the PCM's size, then the PCM in bufferSize chunks. Returns false
     * on an error or once release() has been called.
     */
    public boolean convert(String pcm, String wav, int sampleRate, int bufferSize, int channels) {
        File in = new File(pcm);
        long total = in.length();
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(in);
            fos = new FileOutputStream(wav);
            fos.write(WavUtils.buildWavHeader((int) total, sampleRate, channels, 16));
            byte[] buf = new byte[bufferSize > 0 ? bufferSize : 8192];
            long done = 0;
            int read;
            while (!released && (read = fis.read(buf)) > 0) {
                fos.write(buf, 0, read);
                done += read;
                ProgressCallback cb = callback;
                if (cb != null && total > 0) {
                    cb.onProgress(done * 1.0f / total);
                }
            }
            return !released;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops a conversion in progress.
     */
    public void release() {
        released = true;
        callback = null;
    }
}
