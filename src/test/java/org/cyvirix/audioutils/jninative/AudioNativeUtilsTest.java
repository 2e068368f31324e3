/*
 * Builds small 16-bit WAV files in a temporary folder, runs composeAudio on items that refer to
 * them and reads the output's samples back to check the mix value by value. The output is fixed at
 * 1000 Hz mono, so a sample index equals a millisecond and each expected value can be worked out
 * by hand. composeAudio is expected to return 0 on success and -1 when it composes nothing.
 */
package org.cyvirix.audioutils.jninative;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

import app.audio.compose.WavUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The composer's rules: each item is cut, scaled, converted to the output's rate and channels,
 * placed at its start and added to the others; the output ends with the last item or at the
 * duration. A missing file or a stop composes nothing.
 */
public class AudioNativeUtilsTest {
    /**
     * Each test gets a fresh folder, removed afterwards, for its inputs and its output.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 16-bit WAV of the interleaved samples. */
    private String wav(int rate, int channels, short[] samples) throws Exception {
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The data size is given in bytes, two per 16-bit sample.
            out.write(WavUtils.buildWavHeader(samples.length * 2, rate, channels, 16));
            for (short s : samples) {
                // write(int) keeps only the low eight bits, so these two writes store each sample
                // little-endian.
                out.write(s);
                out.write(s >> 8);
            }
        }
        return f.getPath();
    }

    /**
     * The tests pass a cutEndMs of -1 to ask for an item to run to its end.
     */
    private static AudioComposeItem item(String wav, int composeStartMs, int cutStartMs, int cutEndMs, float volume) {
        AudioComposeItem item = new AudioComposeItem();
        item.wavFileName = wav;
        item.composeStartMs = composeStartMs;
        item.mCutStartMs = cutStartMs;
        item.mCutEndMs = cutEndMs;
        item.audioVolume = volume;
        return item;
    }

    /** A 1000 Hz mono 16-bit output, so a frame is a millisecond. */
    private AudioConvertParam param(int durationMs, AudioComposeItem... items) throws Exception {
        AudioConvertParam param = new AudioConvertParam();
        // A mutable copy of the items.
        param.audioList = new ArrayList<>(Arrays.asList(items));
        param.durationMs = durationMs;
        param.outputSampleRate = 1000;
        param.outputChannels = 1;
        param.outputSampleFmt = 2;
        // Every call uses the same output path, so a second compose overwrites the first one's
        // file.
        param.outputFileName = new File(tmp.getRoot(), "out.wav").getPath();
        return param;
    }

    private static short[] output(AudioConvertParam param) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(param.outputFileName, "r")) {
            // The sample count is the file length past the header, halved.
            short[] s = new short[(int) (f.length() - WavUtils.HEADER_SIZE) / 2];
            f.seek(WavUtils.HEADER_SIZE);
            for (int i = 0; i < s.length; i++) {
                // Java evaluates left to right, so the first byte read is the low one; the short
                // cast restores the sign.
                s[i] = (short) (f.read() | (f.read() << 8));
            }
            return s;
        }
    }

    @Test
    public void itemsAreCutScaledConvertedPlacedAndMixedUpToTheDuration() throws Exception {
        // 2000 Hz stereo, 1000 on both sides for 400 ms; its 100..300 ms at half volume from 0 ms
        short[] loud = new short[2000 * 2 * 4 / 10];
        Arrays.fill(loud, (short) 1000);
        // 500 Hz mono, 400 ms rising by 100 a frame, whole from 150 ms
        short[] ramp = new short[200];
        for (int i = 0; i < ramp.length; i++) {
            ramp[i] = (short) (100 * i);
        }
        // 1600 values are 800 stereo frames at 2000 Hz, so 400 ms; the cut from 100 to 300 ms
        // lasts 200 ms, and half volume turns 1000 into 500.
        AudioComposeItem first = item(wav(2000, 2, loud), 0, 100, 300, 0.5f);
        // 200 samples at 500 Hz last 400 ms and start at 150 ms, so with durationMs 0 the mix
        // lasts 150 + 400 = 550 ms.
        AudioComposeItem second = item(wav(500, 1, ramp), 150, 0, -1, 1f);

        AudioConvertParam whole = param(0, first, second);
        assertEquals(0, new AudioNativeUtils().composeAudio(whole));
        short[] out = output(whole);
        assertEquals(550, out.length);
        assertEquals(500, out[0]);
        assertEquals(500, out[149]);
        assertEquals(500, out[150]);
        // 153 ms is 3 ms into the ramp, between its samples 100 and 200, which gives 150 on top of
        // 500.
        assertEquals(650, out[153]);
        // By 350 ms the cut item has ended at 200 ms; 200 ms into the ramp is sample 100, worth
        // 10000.
        assertEquals(10000, out[350]);
        assertEquals(19900, out[549]);

        // durationMs 300 cuts the same mix off at 300 frames.
        AudioConvertParam capped = param(300, first, second);
        assertEquals(0, new AudioNativeUtils().composeAudio(capped));
        assertEquals(300, output(capped).length);
    }

    @Test
    public void aMissingFileOrAStopComposesNothing() throws Exception {
        AudioNativeUtils utils = new AudioNativeUtils();
        // A wav that does not exist gives -1.
        assertEquals(-1, utils.composeAudio(param(0, item(new File(tmp.getRoot(), "none.wav").getPath(), 0, 0, -1, 1f))));

        AudioConvertParam param = param(0, item(wav(1000, 1, new short[500]), 0, 0, -1, 1f));
        // A stop requested before composeAudio still makes the next compose on that instance
        // return -1.
        utils.stopRun(0);
        assertEquals(-1, utils.composeAudio(param));
    }
}
