package app.audio.transcode;

/**
 * Progress of an encoder's audio pass (EffectView muxing the music after the frames).
 */
public class AudioTranscoder {

    public interface ProgressListener {
        /**
         * @param progress 0..1 of the audio written
         */
        void onProgress(float progress);
    }
}
