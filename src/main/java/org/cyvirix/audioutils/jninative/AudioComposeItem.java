/*
 * A plain holder read by composeAudio: wavFileName is the file it opens, the cut and start are in
 * ms, and audioVolume scales each sample.
 */
package org.cyvirix.audioutils.jninative;

/**
 * One audio source of a composition: its file, its cut, where it starts and its volume.
 */
public class AudioComposeItem {
    public String fileName;
    public String wavFileName;
    public int composeStartMs;
    public int mCutStartMs;
    /**
     * -1 means to the end of the file.
     */
    public int mCutEndMs = -1;
    public int mAudioDurationMs;
    public int sampleChannels;
    public int sampleFormat;
    public int sampleRate;
    public float audioVolume = 1.0f;
    public boolean isRepeat;
}
