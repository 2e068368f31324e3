/*
 * Builds constant-valued stereo 16-bit WAV files, cuts a clip into a silent output at a set time,
 * then mixes short music over it, reading single left-channel samples to check where sound lands
 * and how volumes scale.
 */
package app.audio.compose;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The export's music mix: clips are cut into the output WAV at their start time and the looping
 * music is mixed over the whole length (44100 Hz, stereo, 16 bit).
 */
public class WavUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File wav(String name, int durationMs, short value) throws Exception {
        int data = WavUtils.durationToBytes(durationMs, 44100, 2, 2);
        File f = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(WavUtils.buildWavHeader(data, 44100, 2, 16));
        byte[] pcm = new byte[data];
        // Writes the same little-endian 16-bit value into every sample of both channels, low byte
        // first.
        for (int i = 0; i < data; i += 2) {
            pcm[i] = (byte) value;
            pcm[i + 1] = (byte) (value >> 8);
        }
        out.write(pcm);
        out.close();
        return f;
    }

    private short sampleAtMs(File f, int ms) throws Exception {
        RandomAccessFile r = new RandomAccessFile(f, "r");
        // One frame is 4 bytes (two 16-bit channels), so 500 ms lands 22050 frames, 88200 bytes,
        // past the header.
        r.seek(WavUtils.HEADER_SIZE + (long) ms * 44100 / 1000 * 4);
        int lo = r.read();
        int hi = r.read();
        r.close();
        // Casting to short restores the sign of negative samples.
        return (short) ((hi << 8) | lo);
    }

    @Test
    public void clipLandsAtItsStartAndLoopingMusicIsMixedOverAll() throws Exception {
        File out = wav("out.wav", 1000, (short) 0);
        File clip = wav("clip.wav", 200, (short) 1000);
        File music = wav("music.wav", 10, (short) 100);

        WavUtils.trimWav(clip.getPath(), out.getPath(), 100, -1, 500, 44100, 2, 16);
        // The asserts show 100 ms of the 200 ms clip landing at 500 to 599 ms while the output
        // keeps its one-second length.
        assertEquals(0, sampleAtMs(out, 499));
        assertEquals(1000, sampleAtMs(out, 500));
        assertEquals(1000, sampleAtMs(out, 599));
        assertEquals(0, sampleAtMs(out, 600));
        assertEquals(44100 * 4 + WavUtils.HEADER_SIZE, out.length());

        WavUtils.mixWavFiles(music.getPath(), 0.5f, out.getPath(), 1.0f, 1000);
        // Each mixed sample is music times 0.5 plus output times 1.0: 100 * 0.5 = 50 over silence
        // and 1000 + 50 = 1050 under the clip; 50 at 999 ms shows the 10 ms music repeats across
        // the whole second.
        assertEquals(50, sampleAtMs(out, 0));
        assertEquals(1050, sampleAtMs(out, 550));
        assertEquals(50, sampleAtMs(out, 999));
    }
}
