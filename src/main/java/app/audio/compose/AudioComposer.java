/*
 * Mixes and joins a list of audio clips into one WAV file at convertParam.outputFileName, and
 * reports progress and the outcome through ComposeListener. startCompose runs the whole job on the
 * calling thread. It drops clips whose source is missing or whose cut is 120 ms or shorter, fills
 * in cut ends and the total duration, and then decodes each clip that has neither a cached WAV nor
 * a raw-PCM source. Decoding goes through MediaExtractor and MediaCodec into a temporary PCM file,
 * which PcmConverter turns into the clip's WAV. composeAll then writes the output header, runs one
 * task per clip on a pool of up to five threads, trims normal clips into the output at their start
 * offsets and finally mixes the repeating clip over the result. convertParam and its items are
 * changed in place along the way, and the running and cancelled flags, set by startCompose and
 * cancel, stop the decode loop and turn the result into a failure.
 */
package app.audio.compose;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.audio.convert.PcmConverter;
import common.AppHolder;
import org.cyvirix.audioutils.jninative.AudioComposeItem;
import org.cyvirix.audioutils.jninative.AudioConvertParam;
import org.cyvirix.audioutils.jninative.AudioNativeUtils;

/**
 * 混音拼接类
 */
@SuppressWarnings("ALL")
public class AudioComposer {

    /**
     * Callbacks made from startCompose and the decode path. onProgress gets a fraction clamped to
     * 0..1 and fires only when its per-mille value has risen. onFinished receives
     * convertParam.outputFileName. onFailed covers an empty or fully filtered list, a negative
     * compose result, cancellation, and an output file of 102400 bytes or less.
     */
    public interface ComposeListener {
        void onProgress(float progress);

        void onFailed();

        void onFinished(String audioPath);
    }

    /**
     * Optional; when null, reportProgress computes nothing and the outcome is not reported on the
     * guarded paths.
     */
    private ComposeListener listener;

    /**
     * Set by cancel and cleared by startCompose. It is checked in the wav-path loop of
     * startCompose, at the start of composeAll and in the final outcome, where it forces onFailed.
     */
    private boolean cancelled = false;

    /**
     * True from startCompose until cancel. The decode loop in transcodeToWav exits as soon as it
     * is false, and the PCM-to-WAV step is then skipped, so the decode returns false.
     */
    private boolean running = false;

    /**
     * Holds the .data PCM temps and the cached clip WAVs; when null, startCompose uses the app
     * cache dir plus "/tmp".
     */
    private String cacheDir = null;

    private Context context;

    /**
     * These two weights are used only for progress types 3 and up, as repeatWeight + normalWeight
     * * progress. startCompose sets them to 0.6 and 0.4 when some clip needs decoding, and to 0
     * and 1 otherwise.
     */
    private float repeatWeight = 0.6f;

    private float normalWeight = 0.4f;

    /**
     * 解码阶段占单个音频进度的比重
     */
    private float fadeWeight = 0.8f;

    /**
     * 写 wav 阶段占单个音频进度的比重
     */
    private float fadeRatio = 0.2f;

    /**
     * 每首歌占总进度的份额
     */
    private float[] itemProgressShares = null;

    /**
     * Describes both input and output. Its audioList is filtered and its items are rewritten
     * (wavFileName, cut ends, durations, and in the tasks start, volume and repeat flag);
     * durationMs is filled in when it is 0 or less.
     */
    AudioConvertParam convertParam = null;

    /**
     * Created in composeAll after initConfig and shared by every task; cancel stops it through
     * this field.
     */
    AudioNativeUtils nativeUtils = null;

    /**
     * Progress bookkeeping: the highest item index seen, the summed shares of items passed, and
     * the last reported per-mille value. resetProgress zeroes all three.
     */
    int maxProgressIndex = 0;
    float accumulatedProgress = 0.0f;
    int lastPercent = 0;

    /**
     * Only stores its arguments; no work happens until startCompose. cacheDir may be null.
     */
    public AudioComposer(Context context, AudioConvertParam param, String cacheDir) {
        this.context = context;
        this.convertParam = param;
        this.cacheDir = cacheDir;

    }

    //将所有节点的音频拼接起来
    private int composeAll() {
        // Runs after decoding, when each remaining item should have a WAV at wavFileName. It
        // returns 0 on success and -1 on failure, and it calls onFailed itself only in this early
        // exit.
        if (convertParam == null || convertParam.audioList == null
                || convertParam.audioList.size() == 0 || cancelled) {
            if (this.listener != null) {
                this.listener.onFailed();
            }
            return -1;
        }

        // Pads WAVs that are only a header with silence of the item's duration, and drops items
        // whose WAV does not exist, such as clips whose decoding failed.
        for (int i = 0; i < convertParam.audioList.size(); ++i) {
            AudioComposeItem item = convertParam.audioList.get(i);
            try {
                File outfile = new File(item.wavFileName);
                //文件存在
                if (outfile.exists()) {

                    //未进行解码过
                    if (outfile.length() < 45) {
                        // Opened in append mode, so the silence lands after the existing header
                        // bytes.
                        OutputStream out = new FileOutputStream(outfile, true);
                        // A wav of 44 bytes or less holds only a header, so silence of the item's
                        // duration is appended as 16-bit samples. Example: 2 ch * 44100 Hz * 1000
                        // ms * 16 / 1000 / 8 = 176400 bytes. The product is computed as a long.
                        int durationBytes = (int) ((long) item.sampleChannels * item.sampleRate * item.mAudioDurationMs * 16 / 1000 / 8);
                        // Silence is written in 1024-byte blocks, with the last block holding the
                        // remainder. Example: 176400 bytes gives 172 full blocks plus one of 272
                        // bytes (count 173). A multiple of 1024, such as 2048, makes residual
                        // 1024, so the last block is full. A total of 0 gives count 0 and writes
                        // nothing.
                        int minBufSize = 1024;
                        int count = durationBytes / minBufSize;
                        int residual = durationBytes % minBufSize;
                        if (residual != 0) {
                            ++count;
                        } else {
                            residual = minBufSize;
                        }

                        byte[] data = new byte[minBufSize];
                        while (count > 0) {
                            if (count == 1) {
                                out.write(new byte[residual]);
                            } else {
                                out.write(data);
                            }
                            --count;
                        }
                        out.close();
                    }
                } else {
                    // Removing an item shifts the later ones down, so the decrement makes the next
                    // pass read the item that moved into this slot.
                    --i;
                    convertParam.audioList.remove(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A previous output is deleted before the new header is written.
        if (convertParam.audioList.size() > 0) {
            try {
                File outfile = new File(convertParam.outputFileName);
                if (outfile.exists()) {
                    outfile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The last repeat item in the list supplies repeatVolume and repeatItem, and the last
        // non-repeat item supplies otherVolume; both volumes default to 1.0. Only this one repeat
        // item is mixed later.
        float otherVolume = 1.0f;
        float repeatVolume = 1.0f;
        AudioComposeItem repeatItem = null;
        for (AudioComposeItem item : convertParam.audioList) {
            if (item == null) {
                continue;
            }
            if (item.isRepeat) {
                repeatVolume = item.audioVolume;
                repeatItem = item;
            } else {
                otherVolume = item.audioVolume;
            }
        }

        RandomAccessFile outPcmFile = null;
        try {
            // The output is extended to its final length, header included, before any task writes
            // into it. The data length comes from durationMs in the output rate, format and
            // channel count.
            outPcmFile = new RandomAccessFile(convertParam.outputFileName, "rw");
            int dataBytes = WavUtils.durationToBytes(convertParam.durationMs, convertParam.outputSampleRate, convertParam.outputSampleFmt, convertParam.outputChannels);
            //写wav文件头:先用假大小占位
            dataBytes = Math.min(dataBytes, Integer.MAX_VALUE - 44);

            // Clamping dataBytes to Integer.MAX_VALUE - 44 keeps dataBytes + 44 from overflowing
            // int.
            outPcmFile.setLength(dataBytes + 44);

            // The header's bits per sample are outputSampleFmt times 8; for example, 2 gives 16.
            byte[] wavHeader = WavUtils.buildWavHeader(dataBytes, convertParam.outputSampleRate, convertParam.outputChannels, convertParam.outputSampleFmt * 8);
            outPcmFile.write(wavHeader);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outPcmFile != null) {
                    outPcmFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // Native setup happens before any task starts. The instance is kept in a field so cancel
        // can stop it while tasks run.
        AudioNativeUtils.initConfig(this.context);
        nativeUtils = new AudioNativeUtils();

        // One thread per item, capped at 5 and at least 1. For example, 3 items use 3 threads and
        // 8 items use 5.
        int threadNum = 5;
        if (convertParam.audioList.size() < 5) {
            threadNum = convertParam.audioList.size();
        }
        if (threadNum < 1) {
            threadNum = 1;
        }

        ExecutorService executor = Executors.newFixedThreadPool(threadNum);
        // Repeat items only have their own WAV normalized in place, while normal items are written
        // into the shared output file.
        for (AudioComposeItem item : convertParam.audioList) {
            if (item == null) {
                continue;
            }
            if (item.isRepeat) {
                executor.execute(new RepeatItemTask(nativeUtils, item, convertParam.durationMs));
            } else {
                executor.execute(new NormalItemTask(nativeUtils, item, convertParam.outputFileName));
            }
        }

        // shutdown lets the queued tasks finish but accepts no new ones. The loop spins until all
        // of them are done, so composeAll blocks until every task has returned.
        executor.shutdown();
        //等待所有任务都执行完
        while (true) {
            if (executor.isTerminated()) {
                break;
            }
        }

        if (repeatItem != null) {
            // With a repeat item as the only clip, its WAV becomes the output: applyVolume writes
            // it at repeatVolume, or at volume 1.0 it is renamed to the output path. The header
            // written above is not used, and a missing WAV gives -1.
            if (convertParam.audioList.size() == 1) {   //只有一个循环音频
                File file = new File(repeatItem.wavFileName);
                if (file.exists()) {
                    if (repeatVolume != 1.0f) {
                        WavUtils.applyVolume(repeatItem.wavFileName, convertParam.outputFileName, repeatVolume);
                    } else {
                        file.renameTo(new File(convertParam.outputFileName));
                    }
                    return 0;
                } else {
                    return -1;
                }
            }
            // Mixes the repeat WAV at repeatVolume with the output, which holds the trimmed normal
            // items, at otherVolume, over durationMs.
            WavUtils.mixWavFiles(repeatItem.wavFileName, repeatVolume, convertParam.outputFileName, otherVolume, convertParam.durationMs);
        }
        return 0;
    }

    /**
     * Places one non-repeating clip into the shared output file at its start offset, converting
     * its format first when needed. Each instance owns one item, but nativeUtils and the output
     * path are shared with the other tasks.
     */
    private static class NormalItemTask implements Runnable {
        private AudioNativeUtils nativeUtils;
        private AudioComposeItem item;
        private String outputPath;

        public NormalItemTask(AudioNativeUtils nativeUtils, AudioComposeItem item, String outputPath) {
            this.nativeUtils = nativeUtils;
            this.item = item;
            this.outputPath = outputPath;
        }

        @Override
        public void run() {
            // Read before the conversion branch sets composeStartMs to 0, so the clip still lands
            // at its own offset.
            int composeStartMs = item.composeStartMs;
            String inFile = item.wavFileName;
            int cutStartMs = item.mCutStartMs;
            int cutEndMs = item.mCutEndMs;

            // Items that need it are first converted by AudioNativeUtils into a 44100 Hz stereo wav
            // with format 2. trimWav then always writes at 44100 Hz, 2 channels, 16 bits.
            if (item.sampleChannels != 2 || item.sampleFormat == 2 || item.sampleRate != 44100) {
                //需要预转码
                AudioConvertParam codeParam = new AudioConvertParam();
                codeParam.outputSampleRate = 44100;
                codeParam.outputChannels = 2;
                codeParam.outputSampleFmt = 2;
                codeParam.durationMs = item.mCutEndMs - item.mCutStartMs;
                int endIndex = item.wavFileName.lastIndexOf('.');
                // The converted file is the WAV name with its extension replaced by "1.wav"; for
                // example, "a.wav" becomes "a1.wav".
                codeParam.outputFileName = item.wavFileName.substring(0, endIndex) + "1.wav";
                codeParam.audioList = new ArrayList<AudioComposeItem>();
                // The start is set to 0 and the volume to 1.0, so the converted file holds only
                // the clip from time 0 at unchanged level.
                item.composeStartMs = 0;
                item.audioVolume = 1.0f;
                codeParam.audioList.add(item);
                nativeUtils.composeAudio(codeParam);

                // The trim that follows reads the converted file from 0 up to the cut length.
                inFile = codeParam.outputFileName;
                cutStartMs = 0;
                cutEndMs = codeParam.durationMs;
            }

            // Copies the cutStartMs..cutEndMs range of inFile into the output at composeStartMs,
            // treating the data as 44100 Hz, 2 channels, 16 bits.
            WavUtils.trimWav(inFile, outputPath, cutStartMs, cutEndMs, composeStartMs, 44100, 2, 16);

            // Deletes inFile, which is either the item's WAV or its converted copy; the next block
            // also deletes the item's WAV when a copy was made. After this task the WAV path no
            // longer exists, so a later startCompose will not find it cached.
            try {
                File file = new File(inFile);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!inFile.equals(item.wavFileName)) {
                try {
                    File file = new File(item.wavFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Normalizes a repeating clip's WAV in place. When its format needs conversion, a
     * durationMs-long 44100 Hz stereo file replaces wavFileName; otherwise run does nothing.
     * composeAll mixes the result afterwards.
     */
    private static class RepeatItemTask implements Runnable {
        private AudioNativeUtils nativeUtils;
        private AudioComposeItem item;
        private int durationMs;

        public RepeatItemTask(AudioNativeUtils nativeUtils, AudioComposeItem item, int durationMs) {
            this.nativeUtils = nativeUtils;
            this.item = item;
            this.durationMs = durationMs;
        }

        @Override
        public void run() {
            String outputFile = item.wavFileName;

            if (item.sampleChannels != 2 || item.sampleFormat == 2 || item.sampleRate != 44100) {
                //需要预转码
                AudioConvertParam codeParam = new AudioConvertParam();
                codeParam.outputSampleRate = 44100;
                codeParam.outputChannels = 2;
                codeParam.outputSampleFmt = 2;
                // The target length is the whole output duration, and the cut range is reset to
                // 0..durationMs.
                codeParam.durationMs = durationMs;
                int endIndex = item.wavFileName.lastIndexOf('.');
                String outWavName = item.wavFileName.substring(0, endIndex) + "1.wav";
                // A stale converted file is removed first, so the rename below moves only this
                // run's result.
                File tmpFile = new File(outWavName);
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
                codeParam.outputFileName = outWavName;
                codeParam.audioList = new ArrayList<AudioComposeItem>();
                item.composeStartMs = 0;
                item.audioVolume = 1.0f;
                item.mCutStartMs = 0;
                item.mCutEndMs = durationMs;
                // The item is altered for the conversion, so it is seen as a plain 0..durationMs
                // clip.
                item.isRepeat = false;
                codeParam.audioList.add(item);
                nativeUtils.composeAudio(codeParam);

                // The old WAV is deleted and the converted file is renamed into its place, so
                // wavFileName keeps pointing at the item's data.
                File file = new File(outputFile);
                if (file.exists()) {
                    file.delete();
                }
                tmpFile.renameTo(file);
            }
        }
    }

    /**
     * Decodes one source file into item.wavFileName through transcodeToWav. It returns false when
     * the decoder cannot be created, configured or started, or when transcoding fails. The
     * extractor and codec are released on every path.
     */
    private boolean decodeItem(final AudioComposeItem item) {
        try {
            // The temp PCM file lives in cacheDir, so the directory is created first.
            File file = new File(cacheDir);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The temp name comes from the source path: "/music/song.mp3" gives "song_mp3". With no
        // dot after the last separator, the whole last segment is used. With a separator at index
        // 0 or none at all, the name is "temp". The same source always maps to the same temp path.
        String outFileName = null;
        int index = item.fileName.lastIndexOf(File.separator);
        int dotIndex = item.fileName.lastIndexOf(".");
        if (index > 0 && dotIndex > 0 && dotIndex > index) {
            outFileName = item.fileName.substring(index + 1, dotIndex);
            if (dotIndex + 1 < item.fileName.length()) {
                outFileName += "_" + item.fileName.substring(dotIndex + 1);
            }
        } else if (index > 0) {
            outFileName = item.fileName.substring(index + 1);
        } else {
            outFileName = "temp";
        }

        String tmpPCMFilePath = cacheDir + File.separator + outFileName + ".data";

        try {
            File file = new File(tmpPCMFilePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //MediaExtractor负责将音频文件各个帧分离
        MediaExtractor audioExtractor = new MediaExtractor();
        //MediaCodec 音频的编码和解码
        MediaCodec audioCodec = null;
        //音频格式
        MediaFormat inputFormat = null;

        //提取声音
        boolean extractorOk = false;
        try {
            // Takes the first track whose MIME starts with "audio/". extractorOk records only that
            // the source opened and its tracks were scanned; inputFormat stays null when no track
            // is audio.
            audioExtractor.setDataSource(item.fileName);
            for (int i = 0; i < audioExtractor.getTrackCount(); i++) {
                MediaFormat format = audioExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) {
                    //如果是音频
                    audioExtractor.selectTrack(i);
                    inputFormat = format;
                    break;
                }
            }
            extractorOk = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean decodeOK = extractorOk;

        if (extractorOk && inputFormat != null) {
            int audioSampleRate = 0;
            if (inputFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                audioSampleRate = inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            }
            int audioChannelCount = 0;
            if (inputFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                audioChannelCount = inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            }
            long dur = 0;
            if (inputFormat.containsKey(MediaFormat.KEY_DURATION)) {
                dur = inputFormat.getLong(MediaFormat.KEY_DURATION);
            }

            String audioDecodeMime = null;
            if (inputFormat.containsKey(MediaFormat.KEY_MIME)) {
                audioDecodeMime = inputFormat.getString(MediaFormat.KEY_MIME);
            }

            // When the track format has no duration, the metadata value in ms is converted to µs
            // to match KEY_DURATION.
            if (dur == 0) {
                dur = getAudioDurationMs(item.fileName);
                dur *= 1000;
            }

            decodeOK = audioDecodeMime != null && !TextUtils.isEmpty(audioDecodeMime) && audioDecodeMime.startsWith("audio/");

            if (decodeOK) {
                // "audio/ffmpeg" is replaced by the MPEG MIME in the format as well, so
                // createDecoderByType and configure see the same type.
                if ("audio/ffmpeg".equals(audioDecodeMime)) {
                    audioDecodeMime = MediaFormat.MIMETYPE_AUDIO_MPEG;
                    inputFormat.setString(MediaFormat.KEY_MIME, audioDecodeMime);
                }

                //解码器
                try {
                    // Configured with no surface, no crypto and flags 0, which makes it a decoder;
                    // any failure here sets decodeOK to false and skips transcoding.
                    audioCodec = MediaCodec.createDecoderByType(audioDecodeMime);
                    audioCodec.configure(inputFormat, null, null, 0);
                    audioCodec.start();
                } catch (Exception e) {
                    decodeOK = false;
                    e.printStackTrace();
                }

                if (decodeOK) {
                    decodeOK = transcodeToWav(audioExtractor, audioCodec, inputFormat, tmpPCMFilePath, item);
                }
            }
        }

        //释放
        try {
            // Each release sits in its own try, so a failure in one does not skip the other. The
            // codec is stopped before it is released.
            audioExtractor.release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            audioExtractor = null;
        }

        if (audioCodec != null) {
            try {
                audioCodec.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                audioCodec.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                audioCodec = null;
            }
        }

        return decodeOK;
    }

    //转码后合成一个wav音频文件
    private boolean transcodeToWav(MediaExtractor audioExtractor, MediaCodec audioCodec, MediaFormat inputFormat, String tmpPCMFileName, AudioComposeItem item) {
        // Decodes the selected track from the cut start into raw PCM at tmpPCMFileName, then
        // PcmConverter writes that PCM as a WAV to item.wavFileName. A normal item yields its cut
        // range; a repeat item plays the cut range over and over until durationMs is filled. It
        // returns true only when decoding finished while running and the conversion succeeded.
        if (item == null || audioExtractor == null || audioCodec == null || inputFormat == null) {
            return false;
        }
        // The item's position in audioList selects its progress share; -1 means it is no longer in
        // the list.
        int curDecodeIndex = this.convertParam.audioList.indexOf(item);
        if (curDecodeIndex == -1) {
            return false;
        }
        String outPCMFileName = item.wavFileName;
        int cutStartMs = item.mCutStartMs;
        int cutEndMs = item.mCutEndMs;
        int audioDurationMS = item.mAudioDurationMs;

        //部分音频处理只需要截取
        boolean isComposeRepeat = item.isRepeat;
        // The target length: durationMs for a repeat item, the cut length otherwise. It scales
        // progress and, in repeat mode, decides when to stop feeding input.
        int decodeDurationMS = this.convertParam.durationMs;
        int cutDurationMs = cutEndMs - cutStartMs;

        if (!isComposeRepeat) {
            decodeDurationMS = cutDurationMs;
        }

        boolean decodeDone = false;
        OutputStream decodeOutputStream = null;
        FileOutputStream fos = null;

        long firstSampleTime = 0;

        long cutOffsetTime = 0;
        // Cut start in µs; the 1000L keeps the product in long.
        cutOffsetTime = cutOffsetTime + cutStartMs * 1000L;

        boolean audioExtractorDone = false;
        long audioStartPosition = 0;
        try {
            firstSampleTime = audioExtractor.getSampleTime();

            if (firstSampleTime < 0) {
                firstSampleTime = 0;
            }

            // Seeks to the sync frame at or before the cut start, measured from the first sample,
            // so the position may land earlier than requested.
            audioStartPosition = firstSampleTime + cutOffsetTime;
            audioExtractor.seekTo(audioStartPosition, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

            // Walks forward until a sample is within 500 ms of the target, comparing in ms.
            // Example: target 10,000 ms and sync frame at 8,000 ms advance until a sample later
            // than about 9,500 ms. Running out of samples deletes the temp and fails.
            if (cutStartMs > 0) {
                while (!audioExtractorDone) {
                    long sampleTime = audioExtractor.getSampleTime();
                    long time = (audioStartPosition / 1000) - (sampleTime / 1000);
                    if (time < 500) {
                        break;
                    }
                    audioExtractorDone = !audioExtractor.advance();
                }
                if (audioExtractorDone) {
                    try {
                        File file = new File(tmpPCMFileName);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                File file = new File(tmpPCMFileName);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return false;
        }

        // Any leftover temp is removed, so the PCM written next starts from an empty file.
        try {
            File file = new File(tmpPCMFileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            fos = new FileOutputStream(new File(tmpPCMFileName));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                File file = new File(tmpPCMFileName);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return false;
        }

        try {
            // A 64 KiB buffer sits over fos; both are closed in finally.
            decodeOutputStream = new BufferedOutputStream(fos, 65536);

            // Uses the array buffer API, where buffers are looked up by index; the output array is
            // fetched again on INFO_OUTPUT_BUFFERS_CHANGED.
            ByteBuffer[] audioDecodeInputBuffers = audioCodec.getInputBuffers();
            ByteBuffer[] audioDecodeOutputBuffers = audioCodec.getOutputBuffers();

            MediaCodec.BufferInfo audioDecodeBufferInfo = new MediaCodec.BufferInfo();
            // Starts as the input format and is replaced when the decoder reports a format change;
            // its rate, channels and encoding drive the WAV conversion.
            MediaFormat outputFormat = inputFormat;

            boolean audioDecoderDone = false;
            // Counters of consecutive empty dequeues, reset whenever a buffer is used.
            int outputTryCount = 0;
            int inputTryCount = 0;
            int repeatCount = 0;

            long presentationTime = 0;
            //循环获取原音频的每一帧数据  给解码器进行解码
            while (!audioDecoderDone && running) {
                // Each pass feeds at most one input buffer, then drains at most one output buffer;
                // running going false ends the loop at either step.
                if (!audioExtractorDone && running) {
                    //获取下一个解码器输入缓冲区索引
                    int inBufIndex = audioCodec.dequeueInputBuffer(10000);
                    // The dequeue waits up to 10,000 µs; -1 means no buffer was free. After more
                    // than 100 misses in a row, the input side is marked finished.
                    if (inBufIndex == -1) {
                        inputTryCount++;
                        if (inputTryCount > 100) {
                            audioCodec.queueInputBuffer(inBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            audioExtractorDone = true;
                        }
                    } else {
                        ByteBuffer dstBuf = audioDecodeInputBuffers[inBufIndex];

                        //从要分离的音频轨道读取样本数据
                        int sampleSize = audioExtractor.readSampleData(dstBuf, 0);
                        presentationTime = audioExtractor.getSampleTime();
                        // Repeat mode rebases timestamps onto the output timeline in µs. Example:
                        // cut 2000..7000 ms (cutDurationMs 5000), repeatCount 1, sample at
                        // 3,000,000 µs, first sample 0 and offset 2,000,000 give 5,000,000 +
                        // 1,000,000 = 6,000,000 µs, which is 6000 ms.
                        if (isComposeRepeat) {
                            long playTime = cutDurationMs * repeatCount * 1000L + presentationTime - firstSampleTime - cutOffsetTime;
                            // Feeding stops 100 ms short of the target; with a target of 30,000
                            // ms, the last queued sample has a play time of at most 29,900 ms.
                            if (playTime / 1000 <= decodeDurationMS - 100) {
                                if (sampleSize >= 0) {
                                    audioCodec.queueInputBuffer(inBufIndex, 0, sampleSize, playTime, audioExtractor.getSampleFlags());
                                }
                                audioExtractor.advance();

                                presentationTime = audioExtractor.getSampleTime();

                                // Once the next sample passes cutEndMs - 50 or the clip's duration
                                // minus 150 ms, repeatCount grows and the extractor seeks back to
                                // the cut start, so later play times shift by one more cut length.
                                if (!((int) (presentationTime / 1000) <= cutEndMs - 50
                                        && (int) (presentationTime / 1000) <= audioDurationMS - 150)) {
                                    repeatCount = repeatCount + 1;
                                    audioExtractor.seekTo(audioStartPosition, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                                }

                                // After a seek, samples earlier than cutStartMs - 50 ms are
                                // skipped; running out of samples here marks the input finished.
                                while (!audioExtractorDone && presentationTime / 1000 < cutStartMs - 50) {
                                    presentationTime = audioExtractor.getSampleTime();
                                    audioExtractorDone = !audioExtractor.advance();
                                    Log.d("AudioCompose","while presentationTime:"+presentationTime+"  audioExtractorDone:"+audioExtractorDone+" cutStartMs:"+cutStartMs);
                                }
                                // The continue skips draining, so in repeat mode output is read
                                // only in passes where no input buffer was free or after input has
                                // finished.
                                outputTryCount = 0;
                                inputTryCount = 0;
                                // 循环音频继续填充输入，不读取输出
                                continue;
                            }
                            // The target length is reached, so end of stream is signalled and no
                            // more input is fed.
                            audioCodec.queueInputBuffer(inBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            audioExtractorDone = true;
                        } else {
                            // Normal mode keeps the source timestamps and feeds samples whose time
                            // from the first sample is under the cut end; with cutEndMs 7000, that
                            // is under 7,000,000 µs. -1 means no end, and an empty read ends the
                            // stream.
                            if (cutEndMs == -1 || presentationTime - firstSampleTime < cutEndMs * 1000L) {
                                if (sampleSize > 0) {
                                    audioCodec.queueInputBuffer(inBufIndex, 0, sampleSize, presentationTime, audioExtractor.getSampleFlags());
                                } else {
                                    audioCodec.queueInputBuffer(inBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                }
                                audioExtractor.advance();
                                outputTryCount = 0;
                            } else {
                                audioCodec.queueInputBuffer(inBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                audioExtractorDone = true;
                            }
                        }
                        // Any use of an input buffer resets the input miss count.
                        inputTryCount = 0;
                    }
                }

                if (!running) {
                    break;
                }

                if (!audioDecoderDone && running) {
                    // Waits up to 10,000 µs for output. Once input is finished, more than 50 empty
                    // waits in a row end decoding even without an end-of-stream flag.
                    int index = audioCodec.dequeueOutputBuffer(audioDecodeBufferInfo, 10000);
                    if (index == -1) {
                        outputTryCount++;
                        if (audioExtractorDone && outputTryCount > 50) {
                            audioDecoderDone = true;
                        }
                    } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        audioDecodeOutputBuffers = audioCodec.getOutputBuffers();
                        outputTryCount = 0;
                    } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        outputFormat = audioCodec.getOutputFormat();
                        outputTryCount = 0;
                    } else {
                        // Codec-config buffers are not written out. Data is copied from the
                        // buffer's valid range into a new array and appended to the temp PCM.
                        if ((audioDecodeBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                            int outSize = audioDecodeBufferInfo.size;
                            if (outSize > 0) {
                                ByteBuffer buf = audioDecodeOutputBuffers[index];
                                buf.position(audioDecodeBufferInfo.offset);
                                buf.limit(audioDecodeBufferInfo.offset + outSize);
                                byte[] chunk = new byte[outSize];
                                buf.get(chunk, 0, outSize);
                                buf.position(audioDecodeBufferInfo.offset);
                                try {
                                    decodeOutputStream.write(chunk, 0, chunk.length);
                                    // Progress type 1 uses the output time in ms over the target
                                    // length; in repeat mode that is the rebased play time, so
                                    // 15,000 ms of a 30,000 ms target gives 0.5.
                                    reportProgress(1, audioDecodeBufferInfo.presentationTimeUs / 1000f / decodeDurationMS, curDecodeIndex);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The end-of-stream flag ends the loop after this last chunk has been
                            // written.
                            if ((audioDecodeBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                audioDecoderDone = true;
                            }
                        }

                        // Every dequeued output buffer is handed back, including config buffers;
                        // false means it is not rendered.
                        audioCodec.releaseOutputBuffer(index, false);
                        outputTryCount = 0;
                    }
                }

            }


            // PCM is turned into a WAV only when decoding finished and the job was not cancelled.
            // The rate, channels and encoding default to 44100, 2 and 16-bit PCM when the output
            // format lacks them.
            if (audioDecoderDone && running) {
                int sampleSizeT = 44100;
                int channelCountT = 2;
                int pcmEncodingT = AudioFormat.ENCODING_PCM_16BIT;

                try {
                    if (outputFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        sampleSizeT = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (outputFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        channelCountT = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (outputFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                        pcmEncodingT = outputFormat.getInteger(MediaFormat.KEY_PCM_ENCODING);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // AudioRecord's minimum buffer size for these values is passed, with the rate and
                // channel count, to PcmConverter.convert.
                int minBufferSizeT = AudioRecord.getMinBufferSize(sampleSizeT, channelCountT, pcmEncodingT);

                // The converter's progress becomes progress type 2 for the same item; the final
                // copy is needed by the anonymous class.
                PcmConverter wavRecorder = PcmConverter.create();
                final int finalCurDecodeIndex = curDecodeIndex;
                wavRecorder.setProgressCallback(new PcmConverter.ProgressCallback() {
                    @Override
                    public void onProgress(float progress) {
                        reportProgress(2, progress, finalCurDecodeIndex);
                    }
                });

                // Flushed so the temp file holds all decoded PCM before convert reads it.
                decodeOutputStream.flush();
                decodeDone = wavRecorder.convert(tmpPCMFileName, outPCMFileName, sampleSizeT, minBufferSizeT, channelCountT);
                try {
                    File file = new File(tmpPCMFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            // Any exception gives false. The finally block closes both streams and deletes the
            // temp PCM on every path.
            decodeDone = false;
            e.printStackTrace();
        } finally {
            if (decodeOutputStream != null) {
                try {
                    decodeOutputStream.flush();
                    decodeOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                File file = new File(tmpPCMFileName);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return decodeDone;
    }

    /**
     * Reads METADATA_KEY_DURATION in ms. It returns 0 when the source cannot be opened or has no
     * duration, since parseInt then throws and the exception is caught. The retriever is released
     * either way.
     */
    private int getAudioDurationMs(String audioFile) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        int duration = 0;
        try {
            retriever.setDataSource(audioFile);
            //单位为毫秒
            duration = Integer.parseInt(retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * 构建临时 wav 文件名，以便于以后复用
     */
    private String buildTempWavPath(AudioComposeItem audioComposeItem) {
        // A null item gets a timestamped name under cacheDir/tmp. Otherwise the name depends only
        // on the source name, cut range and repeat flag, so a later run with the same settings
        // finds the WAV and skips decoding. Example: "/music/song.mp3", cut 1000..5000, not
        // repeating, gives "song_mp3_s1000_e5000_nc", which is passed through
        // FileNameEncoder.encode and then becomes cacheDir/Tmp_<encoded>.wav. A cut end of -1 is
        // written as "n".
        if (audioComposeItem == null) {
            return cacheDir + "/tmp/tmp_" + System.currentTimeMillis() + ".wav";
        }
        int index = audioComposeItem.fileName.lastIndexOf(File.separator);
        int dotIndex = audioComposeItem.fileName.lastIndexOf(".");

        String outFileName = "";

        if (index > 0 && dotIndex > 0 && dotIndex > index) {
            outFileName = audioComposeItem.fileName.substring(index + 1, dotIndex);
            if (dotIndex + 1 < audioComposeItem.fileName.length()) {
                outFileName += "_" + audioComposeItem.fileName.substring(dotIndex + 1);
            }
        } else if (index > 0) {
            outFileName = audioComposeItem.fileName.substring(index + 1);
        } else {
            outFileName = "temp";
        }

        outFileName += "_s" + audioComposeItem.mCutStartMs + "_e";
        if (audioComposeItem.mCutEndMs == -1) {
            outFileName += "n";
        } else {
            outFileName += audioComposeItem.mCutEndMs;
        }
        outFileName += audioComposeItem.isRepeat ? "_rc" : "_nc";

        outFileName = cacheDir + File.separator + "Tmp_" + FileNameEncoder.encode(outFileName);
        outFileName += ".wav";

        return outFileName;
    }


    /**
     * Returns false for a null or empty path, or when the check throws.
     */
    private boolean fileExists(String path) {
        if (path == null || TextUtils.isEmpty(path)) {
            return false;
        }

        boolean isExists = false;
        try {
            File file = new File(path);
            if (file.exists()) {
                isExists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isExists;
    }

    /**
     * The first track whose MIME starts with "audio" decides: the result is true only for
     * "audio/raw". A source that cannot be opened gives false.
     */
    private boolean isRawPcm(String path) {
        if (path == null || TextUtils.isEmpty(path)) {
            return false;
        }

        boolean isRaw = false;
        MediaExtractor audioExtractor = new MediaExtractor();
        try {
            audioExtractor.setDataSource(path);
        } catch (Exception e) {
            return false;
        }
        for (int i = 0; i < audioExtractor.getTrackCount(); i++) {
            MediaFormat format = audioExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("audio")) {
                if (mime.equals("audio/raw")) {
                    isRaw = true;
                }
                break;
            }
        }


        try {
            audioExtractor.release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            audioExtractor = null;
        }
        return isRaw;
    }

    /**
     * progressType 1 is decoding and 2 is the WAV write; both are scaled into the item's share,
     * while 3 and up use the repeat/normal weights. The overall value is clamped to 0..1 and
     * reported only when its per-mille value rises.
     */
    private void reportProgress(int progressType, float progress, int index) {
        if (listener != null) {
            float allProgress = 0;

            if (progressType < 3) {
                // When a higher index arrives, the share at index - 1 is added to
                // accumulatedProgress.
                if (index > maxProgressIndex) {
                    maxProgressIndex = index;
                    if ((maxProgressIndex - 1) >= 0 && (maxProgressIndex - 1) < itemProgressShares.length) {
                        accumulatedProgress += itemProgressShares[maxProgressIndex - 1];
                    }
                }
                if (index < itemProgressShares.length) {
                    allProgress = accumulatedProgress;

                    //1是代表解码音频，2是代表编码wav
                    if (progressType == 1) {
                        //解码音频占比 80%
                        allProgress += itemProgressShares[index] * fadeWeight * progress;
                    } else {

                        // The WAV write covers the last fifth of an item's share, so progress 0.5
                        // adds share * (0.8 + 0.1).
                        allProgress += itemProgressShares[index] * (fadeWeight + fadeRatio * progress);
                    }
                } else {
                    allProgress = 0;
                }
            } else {
                // Overwrites accumulatedProgress, so type 1 and 2 reports after this one build on
                // this value.
                allProgress = repeatWeight + normalWeight * progress;
                accumulatedProgress = allProgress;
            }
            allProgress = allProgress < 0 ? 0
                    : (allProgress > 1 ? 1 : allProgress);

            // A fraction of 0.5504 becomes 550; a later 0.5509 also gives 550 and is not reported.
            int precent = (int)(allProgress * 1000);
            if (precent > lastPercent) {

                lastPercent = precent;
                this.listener.onProgress(allProgress);
            }
        }


    }

    /**
     * Must run before a new job's progress; a lastPercent left from an earlier job would hold back
     * lower values.
     */
    private void resetProgress() {
        maxProgressIndex = 0;
        accumulatedProgress = 0f;
        lastPercent = 0;
    }

    public void setListener(ComposeListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the whole job synchronously and returns only after onFinished or onFailed. Steps:
     * filter items and fix their cut ranges, pick or reuse a WAV path per item, decode what is
     * missing, then call composeAll and check the output.
     */
    public void startCompose() {
        if (convertParam == null || convertParam.audioList == null || convertParam.audioList.size() == 0) {
            if (this.listener != null) {
                this.listener.onFailed();
            }
            return;
        }
        // Set before any work, so a cancel during this call stops the decode loop and fails the
        // result.
        this.cancelled = false;
        this.running = true;

        if (cacheDir == null) {
            // cacheDir is defaulted here because decodeItem and buildTempWavPath both build paths
            // from it.
            this.cacheDir = AppHolder.context.getCacheDir() + File.separator + "tmp";
        }

        int maxDuration = 0;
        // Items whose source file is missing are removed, with the decrement keeping the index on
        // the item that moved into the slot.
        for (int i = 0; i < convertParam.audioList.size(); ++i) {
            AudioComposeItem item = convertParam.audioList.get(i);
            if (!fileExists(item.fileName)) {
                --i;
                convertParam.audioList.remove(item);
                continue;
            }

            int cutDuration = item.mCutEndMs - item.mCutStartMs;
            // An unknown duration is read from metadata. A cut end of 0 or less becomes the
            // duration, and a cut end past the duration is clamped. Example: cut 0..-1 on a 5000
            // ms file becomes 0..5000; 0..8000 becomes 0..5000. If no duration is found, the cut
            // length comes out 0 or less.
            if (item.mAudioDurationMs <= 0) {
                item.mAudioDurationMs = getAudioDurationMs(item.fileName);
            }
            if (item.mCutEndMs <= 0) {
                if (item.mAudioDurationMs <= 0) {
                    cutDuration = 0;
                } else {
                    item.mCutEndMs = item.mAudioDurationMs;
                    cutDuration = item.mCutEndMs - item.mCutStartMs;
                }
            }

            if (item.mCutEndMs > item.mAudioDurationMs) {
                item.mCutEndMs = item.mAudioDurationMs;
                cutDuration = item.mCutEndMs - item.mCutStartMs;
            }
            // Cuts of 120 ms or less are dropped.
            if (cutDuration <= 120) {
                --i;
                convertParam.audioList.remove(item);
                continue;
            }

            // The item ends at its start offset plus its cut length. Example: 0..5000 starting at
            // 0 ends at 5000, and 1000..4000 starting at 3000 ends at 6000, so maxDuration is
            // 6000.
            int endDurationOffset = cutDuration + item.composeStartMs;
            if (maxDuration < endDurationOffset) {
                maxDuration = endDurationOffset;
            }

        }

        if (convertParam.audioList.size() <= 0) {
            if (this.listener != null) {
                this.listener.onFailed();
            }
            return;
        }

        // A durationMs of 0 or less takes the latest item end.
        if (convertParam.durationMs <= 0) {
            convertParam.durationMs = maxDuration;
        }

        //格式不适合需要解码的音频节点集合
        List<AudioComposeItem> decodeItems = new ArrayList<>();

        int itemTotalDuration = 0;
        for (int i = 0; i < convertParam.audioList.size(); ++i) {
            if (cancelled) {
                break;
            }
            AudioComposeItem item = convertParam.audioList.get(i);
            // An existing WAV at the built path is reused without decoding.
            item.wavFileName = buildTempWavPath(item);
            if (fileExists(item.wavFileName)) {
                continue;
            }

            // An uncut raw-PCM source serves as its own WAV and is not decoded.
            if (isRawPcm(item.fileName)
                    && item.mCutStartMs == 0
                    && (item.mCutEndMs == -1 || item.mCutEndMs == item.mAudioDurationMs)) {
                item.wavFileName = item.fileName;
                continue;
            }
            decodeItems.add(item);

            // Sums the lengths to be decoded: durationMs for a repeat item, the cut length for
            // others.
            if (item.isRepeat) {
                itemTotalDuration += convertParam.durationMs;
            } else {
                itemTotalDuration += item.mCutEndMs - item.mCutStartMs;
            }
        }
        resetProgress();

        // Shares are proportional to those lengths. Example: a repeat item with durationMs 30,000
        // and a normal cut of 10,000 give 0.75 and 0.25. Reused and raw items get 0.
        itemProgressShares = new float[convertParam.audioList.size()];
        for (int i = 0; i < convertParam.audioList.size(); ++i) {
            AudioComposeItem item = convertParam.audioList.get(i);
            if (item == null) {
                continue;
            }
            if (!decodeItems.contains(item)) {
                itemProgressShares[i] = 0;
                continue;
            }
            if (item.isRepeat) {
                itemProgressShares[i] = 1.0f * convertParam.durationMs / itemTotalDuration;
            } else {
                itemProgressShares[i] = 1.0f * (item.mCutEndMs - item.mCutStartMs) / itemTotalDuration;
            }
        }

        // Items are decoded one after another on this thread. A failed decode leaves no WAV, and
        // composeAll then drops that item.
        if (decodeItems.size() > 0) {
            repeatWeight = 0.6f;
            normalWeight = 0.4f;
            for (AudioComposeItem item : decodeItems) {
                decodeItem(item);
            }

        } else {
            repeatWeight = 0f;
            normalWeight = 1.0f;
        }

        decodeItems.clear();

        if (convertParam.audioList.size() <= 0) {
            if (this.listener != null) {
                this.listener.onFailed();
                return;
            }
        }
        AudioComposeItem composeItem = convertParam.audioList.get(0);
        if (composeItem == null) {
            this.listener.onFailed();
            return;
        }
        // Blocks until every compose task has finished.
        int composeResult = composeAll();

        if (this.listener != null) {
            boolean boolSuccess = false;
            // The output must exist and report more than 102400 bytes from available(); a smaller
            // output is deleted and counts as failure.
            try {
                File src = new File(convertParam.outputFileName);
                if (src.exists()) {
                    FileInputStream f = new FileInputStream(convertParam.outputFileName);
                    long len = f.available();
                    if (len <= 1024 * 100) {
                        f.close();
                        src.delete();
                    } else {
                        boolSuccess = true;
                        f.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Fails on a negative compose result, on cancellation, or when the size check did not
            // pass.
            if (composeResult < 0 || cancelled || !boolSuccess) {
                this.listener.onFailed();
            } else {
                this.listener.onFinished(convertParam.outputFileName);
            }
        }
    }

    /**
     * Stops decode loops through the running flag and stops the composer that composeAll
     * started, if any.
     */
    public void cancel() {
        this.cancelled = true;
        this.running = false;
        if (this.nativeUtils != null) {
            this.nativeUtils.stopRun(0);
        }
    }
}
