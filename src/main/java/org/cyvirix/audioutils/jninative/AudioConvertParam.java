/*
 * A plain holder. outputSampleFmt is read as bytes per sample, 1 to 4, and a durationMs of 0 or
 * less leaves the length uncapped.
 */
package org.cyvirix.audioutils.jninative;

import java.util.List;

/**
 * A composition job for AudioNativeUtils: the items, the length and the output WAV format.
 */
public class AudioConvertParam {
    public List<AudioComposeItem> audioList;
    public int durationMs;
    public int inputSampleFmt;
    public int outputSampleFmt;
    public int outputSampleRate;
    public int outputChannels;
    public String outputFileName;
}
