/*
 * Runs the video exporter's audio compose step directly on the test thread, starting from the
 * convert parameter the editor's save button produces. Music files are written as real WAVs and
 * registered with Robolectric's media extractor and metadata shadows, so the exporter reads them
 * as tracks of known type and length. Samples of the mixed stereo WAV are then read at chosen
 * milliseconds to check resampling, placement and silence after the music ends.
 */
package app.audio.transcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.dorvaTro.videoeditor.widget.VideoImageShowView;
import com.prirara.video.editor.effect.AppStart;
import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.ui.activitys.MVVideoEditActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import app.audio.compose.WavUtils;
import org.cyvirix.slideshow.save.VideoConvertParam;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The export's sound: the exporter's compose step (the body of the thread startAudioMix starts)
 * mixes the music of a photo slideshow into a 44100 Hz stereo 16-bit WAV as long as the
 * slideshow, and reports 279; with no music it reports 280.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoExporterAudioTest {

    /**
     * One second of 22050 Hz mono 16-bit music: 1000 in its first half, -2000 in its second; its
     * extractor track has the given type.
     */
    private static File music(String name, String mime) throws Exception {
        // Kept in the Camera folder, which the media library provider lists, so the file is
        // reachable as the app's other media is.
        File wav = AppStart.camera(name);
        byte[] pcm = new byte[22050 * 2];
        for (int i = 0; i < 22050; i++) {
            // 11025 of 22050 samples is exactly 500 ms, so the value switches at the half-second
            // mark.
            short v = (short) (i < 11025 ? 1000 : -2000);
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(WavUtils.buildWavHeader(pcm.length, 22050, 1, 16));
            out.write(pcm);
        }
        // The extractor gets the raw PCM under the given mime, so the exporter sees a track of
        // that type; the duration metadata matches 22050 samples at 22050 Hz.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(wav.getPath()),
                MediaFormat.createAudioFormat(mime, 22050, 1), pcm);
        ShadowMediaMetadataRetriever.addMetadata(wav.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        return wav;
    }

    /** The exporter as MVConvertService creates it, after its compose step. */
    private static VideoExporter composed(VideoConvertParam param) {
        VideoExporter exporter = new VideoExporter(RuntimeEnvironment.getApplication().getApplicationContext(), param);
        // Both fields are set here because composeAudio is called without startAudioMix; calling
        // the private method through reflection keeps the work on the test thread.
        exporter.audioMixAborted = false;
        exporter.audioState = 0;
        ReflectionHelpers.callInstanceMethod(exporter, "composeAudio");
        return exporter;
    }

    /** The sample of the stereo 44100 Hz WAV at ms on channel (0 left, 1 right). */
    private static short sample(RandomAccessFile wav, int ms, int channel) throws Exception {
        wav.seek(WavUtils.HEADER_SIZE + (long) ms * 44100 / 1000 * 4 + 2 * channel);
        // Java evaluates the left read first, so the low byte is read before the high one, as
        // WAV's little-endian order needs.
        return (short) (wav.read() | (wav.read() << 8));
    }

    /** The param that the editor's save hands on, for a photo slideshow with the music. */
    private static VideoConvertParam saved(File music) throws Exception {
        MVVideoEditActivity editor = AppStart.editorOnPhoto();
        VideoImageShowView preview = editor.findViewById(R.id.video_view);
        preview.setAudioSource(music.getPath(), 0, -1);
        // With cycling off, the asserts below expect silence once the one-second music ends.
        preview.setCycleAudio(false);
        editor.findViewById(R.id.btn_right).performClick();
        AppStart.idle();
        // The save starts its next activity with the VideoConvertParam under the extra "param";
        // reading it here gives the parameter the save hands on.
        return shadowOf(editor).getNextStartedActivity().getParcelableExtra("param");
    }

    @Test
    public void photosWithMusicMixTheSlideshowsLengthOfSoundAndWithoutMusicGoSilent() throws Exception {
        VideoConvertParam param = saved(music("music.wav", "audio/raw"));

        VideoExporter exporter = composed(param);
        assertTrue("the mixed file is ready", exporter.handler.hasMessages(279));
        // The expected WAV length follows the slideshow's duration, not the music's one second.
        int durationMs = exporter.slideShowController.updateTotalDuration();
        try (RandomAccessFile wav = new RandomAccessFile(exporter.mixedAudioPath, "r")) {
            assertEquals(WavUtils.HEADER_SIZE + WavUtils.durationToBytes(durationMs, 44100, 2, 2), wav.length());
            // The 22050 Hz mono music comes out on both channels at 44100 Hz with its values
            // intact and the step from 1000 to -2000 at 500 ms.
            assertEquals(1000, sample(wav, 0, 0));
            assertEquals(1000, sample(wav, 0, 1));
            assertEquals(1000, sample(wav, 499, 0));
            assertEquals(-2000, sample(wav, 500, 1));
            assertEquals(-2000, sample(wav, 999, 0));
            // From 1000 ms to the end of the slideshow the mix is silent, since the music is not
            // cycled.
            assertEquals(0, sample(wav, 1000, 0));
            assertEquals(0, sample(wav, durationMs - 1, 1));
        }

        // With no audio path the compose step reports the silent case instead of a mixed file.
        param.audioPath = null;
        assertTrue("silence", composed(param).handler.hasMessages(280));
    }

    /** Music that is decoded (not raw PCM) keeps its end: the decoded PCM is whole when converted. */
    @Test
    public void decodedMusicIsMixedToItsEnd() throws Exception {
        // The mpeg decoder copies each input buffer to output, so decoding yields the same PCM and
        // only the decode path differs from the raw case.
        ShadowMediaCodec.addDecoder("audio/mpeg", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        VideoExporter exporter = composed(saved(music("music.mp3", "audio/mpeg")));
        assertTrue("the mixed file is ready", exporter.handler.hasMessages(279));
        try (RandomAccessFile wav = new RandomAccessFile(exporter.mixedAudioPath, "r")) {
            assertEquals(1000, sample(wav, 0, 0));
            // -2000 at 999 ms shows the last samples of the decoded data reached the mix.
            assertEquals(-2000, sample(wav, 999, 1));
        }
    }
}
