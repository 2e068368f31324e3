package app.audio.transcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.dorvaTro.slideshow.res.gif.save.VideoGif;
import com.dorvaTro.videoeditor.resouce.InputRes;

import app.audio.compose.AudioComposer;
import app.audio.compose.FileNameEncoder;
import common.AppHolder;
import app.blur.ImageListFilter;
import app.slideshow.playback.PlayController;
import app.slideshow.playback.SlideShowController;
import app.theme.loader.ThemeLoader;
import app.theme.filter.AssetFileReader;
import app.theme.model.EditorConfig;
import app.theme.model.TemplateConfig;
import lib.slideshow.sticker.gif.render.filter.GifFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.cyvirix.audioutils.jninative.AudioComposeItem;
import org.cyvirix.audioutils.jninative.AudioConvertParam;
import org.cyvirix.slideshow.save.VideoConvertParam;
import org.nordavia.lib.filter.gpu.display.GpuDisplayConfig;
import org.nordavia.lib.filter.gpu.core.GpuSharedState;
import org.nordavia.lib.filter.gpu.father.GPUImageFilterGroup;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterHelper;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrack;
import org.cynefen.lib.filter.gpu.video.GPUVideoRenderer;
import org.cynefen.slideshow.res.filter.effect.MVSpecialEffectRes;
import org.cynefen.slideshow.res.filter.effect.SpecialEffectResList;
import org.cynefen.slideshow.res.trans.MVTransRes;
import org.cynefen.slideshow.saveVideo.MVVideoImage;
import org.bridazo.musicvideo.slideshowtemp.R;

/**
 * Renders a slideshow (videos, images, transitions, effects) and its audio into an MP4 file.
 */
public class VideoExporter extends FrameSink implements GPUVideoRenderer.SurfaceTextureCallback {
    /**
     * Built lazily by addGifFilter, then appended to each new filter group, so one GifFilter
     * instance serves every resource until cleanup destroys it.
     */
    private GifFilter gifFilter;
    boolean audioMixAborted;
    /**
     * Gate for drainVideoEncoder; prepareEncoder sets it once the encoder is built, and
     * createDecoder clears it when a decoder cannot be created.
     */
    private boolean encoderReady;
    private String videoPath;
    private String outputPath;
    /**
     * Source clip bounds in milliseconds. clipEnd of -1 stands for the end of the file and is
     * replaced by videoDuration in prepareVideo, and clipDuration is clipEnd minus clipStart.
     */
    int videoDuration;
    int clipDuration;
    int clipStart;
    int clipEnd;
    private MediaExtractor extractor;
    private MediaCodec decoder;
    private MediaCodec videoEncoder;
    private MediaFormat decoderFormat;
    private MediaFormat videoFormat;
    private MediaCodec audioEncoder;
    private MediaFormat audioFormat;
    private MediaMuxer muxer;
    private boolean muxerStarted;
    private int videoTrack;
    /**
     * Muxer track indices, -1 until the matching encoder reports its output format and the track
     * is added.
     */
    private int audioTrack;
    /**
     * Texture the renderer creates and hands over through onSurfaceTextureCreated; the decoder
     * renders into a Surface wrapping it, so createDecoder can do nothing until this is set.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * EGL wrapper around the video encoder's input surface; GL drawing lands in the encoder only
     * while this is current.
     */
    private EglInputSurface inputSurface;
    private MediaCodec.BufferInfo videoBufferInfo;
    private MediaCodec.BufferInfo audioBufferInfo;
    /**
     * Held while tracks are added and the muxer is started, so the audio and video track setups
     * cannot interleave.
     */
    final Object muxerLock;
    /**
     * Volatile because cancel clears it from another thread; every render, decode and encode loop
     * checks it and turns a false value into an abort message.
     */
    volatile boolean running;
    /**
     * Set when every resource has been rendered; from then on the resource-step messages return
     * without acting, and audio progress starts being counted.
     */
    volatile boolean videoDone;
    /**
     * Decoder timestamp of the frame treated as time zero for the current clip, -1 until one is
     * found; currentFrameTimeUs minus this value gives the clip-local time.
     */
    long firstFrameTimeUs;
    long currentFrameTimeUs;
    GPUVideoRenderer renderer;
    List<GPUImageFilter> filters;
    GPUImageFilterGroup filterGroup;
    ImageListFilter imageListFilter;
    /**
     * Effects, images and the two lists below come straight from the convert parameters and are
     * applied to every frame through updateEffects.
     */
    ArrayList<MVSpecialEffectRes> specialEffects;
    ArrayList<MVVideoImage> videoImages;
    /**
     * Scratch list rebuilt by updateStickers with only the stickers whose time range covers the
     * current frame.
     */
    List<MVVideoImage> visibleImages;
    Context context;
    boolean hasAudio;
    /**
     * Number of audio sources found by prepareEncoder: one for a music file, or otherwise the
     * count of video resources that carry sound.
     */
    int audioSourceCount;
    /**
     * Music settings in milliseconds; musicVolume is a 0 to 1 factor and musicEnd of -1 means the
     * whole file.
     */
    String musicPath;
    int musicStart;
    int musicEnd;
    int musicLength;
    int musicDuration;
    float musicVolume;
    boolean musicRepeat;
    /**
     * Fit mode of the current resource; modes 3 to 7 make prepareVideo compute cropRect, and blur
     * is only allowed above 2.
     */
    int scaleMode;
    boolean blurEnabled;
    int blurRadius;
    int backgroundColor;
    ArrayList<InputRes> inputResList;
    SlideShowController slideShowController;
    VideoConvertParam convertParam;
    String themePath;
    int themeSource;
    ThemeLoader themeLoader;
    int videoWidth;
    int videoHeight;
    int videoRotation;
    int outputWidth;
    int outputHeight;
    private ExportListener exportListener;
    /**
     * Consecutive failed input-buffer requests in feedDecoder; past 50 the decoder input is
     * treated as finished.
     */
    int inputRetryCount;
    boolean inputDone;
    boolean outputDone;
    /**
     * Split of the reported progress: video gets all of it without audio, or 0.7 with audio taking
     * 0.3; audioMixShare is the part of the audio share given to composing rather than encoding.
     */
    float videoProgressWeight;
    float audioProgressWeight;
    float audioMixShare;
    /**
     * Count of decoded frames dropped after a seek, compared with framesToSkip. Image and
     * transition rendering set it to framesToSkip plus one so onFrameAvailable never waits on it.
     */
    int skippedFrames;
    /**
     * Left, top, right and bottom of the fitted picture, normalized to the output frame; starts as
     * the full frame.
     */
    float[] cropRect;
    int framesToSkip;
    boolean drawPaused;
    /**
     * Consecutive empty polls of the video encoder, shared by all drain calls and reset by the
     * render loops so each frame starts with a fresh budget.
     */
    int encoderIdleCount;
    /**
     * Presentation time of the last video sample written; audio past this time is not written, so
     * the audio track ends with the video.
     */
    long lastVideoTimeUs;
    int audioIdleCount;
    long lastAudioTimeUs;
    boolean audioDone;
    /**
     * onFrameDrawn submits a drawn frame to the encoder only while this is true.
     */
    boolean frameReady;
    private ArrayList<ParticleTrack> particleTracks;
    Handler handler;
    /**
     * Index of the resource being rendered; -1 before the first step so the first advance lands on
     * 0.
     */
    int currentIndex;
    /**
     * Time within the current resource; elapsedTimeUs is the sum of all earlier resources, and
     * their sum is the output presentation time.
     */
    long clipTimeUs;
    long elapsedTimeUs;
    PlayController playController;
    /**
     * 0 while a video clip plays, where clip time comes from decoder timestamps and each drawn
     * frame pulls the next decode; 1 for images and transitions, where loops advance clipTimeUs by
     * a fixed step.
     */
    int renderMode;
    boolean skipOutput;
    int redrawCount;
    float aspectRatio;
    boolean audioMixStarted;
    int silentFrameCount;
    int silentIdleCount;
    /**
     * -1 before composing starts, 0 while composing, 1 when silence must be encoded, 2 when the
     * mixed WAV at mixedAudioPath is ready.
     */
    volatile int audioState;
    String mixedAudioPath;
    /**
     * Guards the pairing of audioState with videoDone, so whichever of composing and video
     * rendering finishes second is the one that starts audio encoding.
     */
    Object audioLock;
    AudioComposer audioComposer;
    /**
     * Wall-clock times used to throttle progress callbacks.
     */
    long lastComposeProgressTime;
    long lastProgressTime;
    /**
     * Compose progress seen when the video finished; -1 until first set, used by reportProgress to
     * rescale the remaining compose progress.
     */
    float audioProgressStart;
    private List<FunctionFilterHelper> funcFilters;
    private List<VideoGif> videoGifs;
    /**
     * Percent of a larger job already complete before this export; see setStartStep.
     */
    private int startStep;

    /**
     * Copies the convert parameters, validates the music file and trims the music to the slideshow
     * length, then loads an optional theme and links its editor configs to the resources. With
     * null parameters only the defaults are set.
     */
    public VideoExporter(Context context, VideoConvertParam convertParam) {
        this.encoderReady = false;
        this.videoPath = null;
        this.outputPath = null;
        this.videoDuration = 0;
        this.clipDuration = 0;
        this.clipStart = 0;
        // -1 here means the clip runs to the end of the source.
        this.clipEnd = -1;
        this.extractor = null;
        this.decoder = null;
        this.videoEncoder = null;
        this.decoderFormat = null;
        this.videoFormat = null;
        this.audioEncoder = null;
        this.audioFormat = null;
        this.muxer = null;
        this.muxerStarted = false;
        this.videoTrack = -1;
        this.audioTrack = -1;
        this.surfaceTexture = null;
        this.inputSurface = null;
        this.videoBufferInfo = new MediaCodec.BufferInfo();
        this.audioBufferInfo = new MediaCodec.BufferInfo();
        this.muxerLock = new Object();
        this.running = false;
        this.videoDone = false;
        this.firstFrameTimeUs = -1L;
        this.currentFrameTimeUs = 0L;
        this.renderer = null;
        this.filters = null;
        this.filterGroup = null;
        this.imageListFilter = null;
        this.specialEffects = null;
        this.videoImages = null;
        this.visibleImages = null;
        this.context = null;
        this.hasAudio = false;
        this.audioSourceCount = 0;
        this.musicPath = null;
        this.musicStart = 0;
        this.musicEnd = 0;
        this.musicLength = 0;
        this.musicDuration = 0;
        this.musicVolume = 1.0f;
        this.musicRepeat = false;
        this.scaleMode = 1;
        this.blurEnabled = false;
        this.blurRadius = 20;
        this.backgroundColor = -16777216;
        this.inputResList = null;
        this.slideShowController = null;
        this.convertParam = null;
        this.themePath = null;
        this.themeSource = 0;
        this.themeLoader = null;
        this.videoWidth = 0;
        this.videoHeight = 0;
        this.videoRotation = 0;
        this.outputWidth = 0;
        this.outputHeight = 0;
        this.exportListener = null;
        this.inputRetryCount = 0;
        this.inputDone = false;
        this.outputDone = false;
        this.videoProgressWeight = 1.0f;
        this.audioProgressWeight = 0.0f;
        this.audioMixShare = 0.4f;
        this.skippedFrames = 0;
        this.cropRect = new float[]{0.0f, 0.0f, 1.0f, 1.0f};
        // Number of decoded frames dropped after each seek before frames are shown.
        this.framesToSkip = 2;
        this.drawPaused = false;
        this.encoderIdleCount = 0;
        this.lastVideoTimeUs = -1L;
        this.audioIdleCount = 0;
        this.lastAudioTimeUs = -1L;
        this.audioDone = false;
        this.frameReady = false;
        this.particleTracks = null;
        // Created with the no-argument constructor, so it uses the Looper of the thread that
        // builds this exporter; every step of the export runs there one message at a time.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                int what = message.what;
                // once the export is stopped every message ends it
                if (!VideoExporter.this.running) {
                    what = 277;
                }
                // Flow of a normal export: 272 sets up encoders and sends 273; 273 advances to the
                // next resource, which leads to 275 for video frames or straight to image
                // rendering; both end in 274 for the transition, which sends 273 again; after the
                // last resource 273 leads to 276, and the audio path ends in 281, then 288 and
                // 289.
                switch (what) {
                    case 272:
                        // set up the encoders and start with the first resource
                        VideoExporter.this.startEncoding();
                        break;
                    case 273:
                        // move on to the next resource
                        if (VideoExporter.this.videoDone) {
                            return;
                        }
                        VideoExporter.this.nextResource();
                        break;
                    case 274:
                        // render the transition of the current resource
                        if (VideoExporter.this.videoDone) {
                            return;
                        }
                        VideoExporter.this.renderTransition();
                        break;
                    case 275:
                        // decode the next video frame
                        if (VideoExporter.this.videoDone) {
                            return;
                        }
                        VideoExporter.this.decodeFrame();
                        break;
                    case 276:
                        // all resources rendered
                        if (VideoExporter.this.videoDone) {
                            return;
                        }
                        // With an audio encoder the export must also wait for composing to finish
                        // before audio can be encoded.
                        if (VideoExporter.this.audioFormat != null && VideoExporter.this.audioEncoder != null) {
                            VideoExporter.this.encoderIdleCount = 0;
                            // Passing true signals end of stream to the video encoder and drains
                            // what is left.
                            VideoExporter.this.drainVideoEncoder(true);
                            int state;
                            // Reading audioState and setting videoDone under the same lock as the
                            // compose-result cases means exactly one side sees both conditions met
                            // and sends 281.
                            synchronized (VideoExporter.this.audioLock) {
                                state = VideoExporter.this.audioState;
                                VideoExporter.this.videoDone = true;
                            }
                            // State 1 or 2 means the compose result already arrived, so audio
                            // encoding starts now; with 0 or -1 the compose-result case sends 281
                            // later because videoDone is now set.
                            if (state > 0) {
                                VideoExporter.this.videoDone = true;
                                VideoExporter.this.handler.sendEmptyMessage(281);
                            }
                            break;
                        }
                        // Without an audio encoder there is nothing to wait for, and the export
                        // finishes once the video encoder is drained.
                        VideoExporter.this.encoderIdleCount = 0;
                        VideoExporter.this.drainVideoEncoder(true);
                        VideoExporter.this.handler.sendEmptyMessage(289);
                        break;
                    case 277:
                        // stopped or failed
                        VideoExporter.this.cleanup();
                        if (VideoExporter.this.exportListener != null) {
                            VideoExporter.this.exportListener.onAborted();
                        }
                        break;
                    case 278:
                        // Sent by drainVideoEncoder once the muxer has started with an audio
                        // track.
                        VideoExporter.this.startAudioMix();
                        break;
                    case 279:
                        // mixed audio file is ready
                        synchronized (VideoExporter.this.audioLock) {
                            VideoExporter.this.audioState = 2;
                            if (VideoExporter.this.videoDone) {
                                VideoExporter.this.handler.sendEmptyMessage(281);
                            }
                            break;
                        }
                    case 280:
                        // no mixed audio, silence is encoded instead
                        synchronized (VideoExporter.this.audioLock) {
                            VideoExporter.this.audioState = 1;
                            if (VideoExporter.this.videoDone) {
                                VideoExporter.this.handler.sendEmptyMessage(281);
                            }
                            break;
                        }
                    case 281:
                        VideoExporter.this.encodeAudio();
                        break;
                    // Audio encoding finished; forwarded to the finish case.
                    case 288:
                        VideoExporter.this.handler.sendEmptyMessage(289);
                        break;
                    case 289:
                        // export finished
                        VideoExporter.this.cleanup();
                        if (VideoExporter.this.exportListener != null) {
                            VideoExporter.this.exportListener.onAudioMixed();
                        }
                        break;
                    case 291:
                        // retry with a smaller output size
                        if (VideoExporter.this.currentIndex < 1) {
                            VideoExporter.this.normalizeOutputSize();
                            // normalizeOutputSize can produce 0 by 0 when the long side is 640 or
                            // less, which fails this check and aborts.
                            if (VideoExporter.this.outputWidth > 10 && VideoExporter.this.outputHeight > 10) {
                                if (VideoExporter.this.currentIndex == 0) {
                                    VideoExporter.this.currentIndex = -1;
                                }
                                // Encoders, muxer and surface are torn down so that 272 can build
                                // them again at the new size.
                                VideoExporter.this.releaseAll();
                                VideoExporter.this.handler.sendEmptyMessage(272);
                                return;
                            }
                        }
                        VideoExporter.this.handler.sendEmptyMessage(277);
                        break;
                    default:
                        break;
                }
            }
        };
        this.currentIndex = 0;
        this.clipTimeUs = 0L;
        this.elapsedTimeUs = 0L;
        this.playController = null;
        this.renderMode = 0;
        this.skipOutput = false;
        this.redrawCount = 0;
        this.aspectRatio = 1.0f;
        this.audioMixStarted = false;
        this.silentFrameCount = 0;
        this.silentIdleCount = 0;
        this.audioState = -1;
        this.mixedAudioPath = null;
        this.audioLock = new Object();
        this.audioComposer = null;
        this.lastComposeProgressTime = -1L;
        this.lastProgressTime = 0L;
        this.audioProgressStart = -1.0f;
        this.context = context;
        this.convertParam = convertParam;
        if (convertParam == null) {
            return;
        }
        // The controller receives the resources first because the music trimming below needs its
        // total duration.
        this.inputResList = convertParam.inputResList;
        this.slideShowController = new SlideShowController();
        this.slideShowController.setResources(this.inputResList);
        this.videoPath = null;
        // The output MP4 path is taken from the inputPath field of the parameters.
        this.outputPath = convertParam.inputPath;
        this.clipStart = 0;
        this.clipEnd = -1;
        this.specialEffects = convertParam.effectResList;
        this.particleTracks = convertParam.particleTracks;
        this.funcFilters = convertParam.filterHelpers;
        this.encoderReady = false;
        this.videoImages = convertParam.videoImages;
        this.videoGifs = convertParam.gifList;
        this.outputWidth = convertParam.width;
        this.outputHeight = convertParam.height;
        this.musicPath = convertParam.audioPath;
        Log.e("tag", "  " + convertParam.audioPath + "  " + convertParam.musicStart + "  " + convertParam.musicEnd);
        // A missing music file is dropped, so the export continues without music rather than
        // failing.
        if (this.musicPath != null) {
            try {
                if (!new File(this.musicPath).exists()) {
                    this.musicPath = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.musicPath != null) {
                this.hasAudio = true;
            } else {
                this.hasAudio = false;
            }
            // Worked example: start 5000, end -1 and file duration 60000 give end 60000 and length
            // 55000; with a 30000 ms slideshow the end becomes 35000 and the length 30000.
            this.musicStart = convertParam.musicStart;
            this.musicEnd = convertParam.musicEnd;
            this.musicDuration = convertParam.musicDuration;
            // musicVolume is the music's mix level in percent.
            this.musicVolume = convertParam.musicVolume / 100.0f;
            this.musicRepeat = convertParam.musicRepeat == 1;
            if (this.musicEnd == -1) {
                this.musicEnd = this.musicDuration;
            }
            this.musicLength = this.musicEnd - this.musicStart;
            int totalDuration = this.slideShowController.updateTotalDuration();
            if (totalDuration > 1 && this.musicLength > totalDuration) {
                this.musicEnd = totalDuration + this.musicStart;
                this.musicLength = this.musicEnd - this.musicStart;
            }
            Log.e("tag", "  " + convertParam.audioPath + "  " + convertParam.musicStart + "  " + convertParam.musicEnd);
        }
        this.themePath = convertParam.themePath;
        this.themeSource = convertParam.themeSource;
        if (!TextUtils.isEmpty(this.themePath)) {
            // The theme is described by config.json inside the theme path; the themeSource test is
            // passed as the same boolean to the parser and the loader.
            TemplateConfig templateConfig = (TemplateConfig) AssetFileReader.parseJson(this.context, this.themePath + File.separator + "config.json", this.themeSource == 0, TemplateConfig.class);
            if (templateConfig != null) {
                // A theme needing a newer revision than this loader supports stops the constructor
                // here, so no theme is applied to the controller.
                if (ThemeLoader.SUPPORTED_REVISION < templateConfig.editRevision) {
                    return;
                }
                this.themeLoader = new ThemeLoader();
                this.themeLoader.load(this.context, templateConfig, this.themePath, this.themeSource == 0);
                TemplateConfig loadedConfig = this.themeLoader.themeInfo;
                if (loadedConfig != null) {
                    List<EditorConfig> editors = loadedConfig.editors;
                    if (editors != null) {
                        ArrayList<InputRes> list = this.inputResList;
                        if (list != null) {
                            // Each resource with a layerIndex gets the first editor config whose
                            // selectedIndex matches it, and its transition, when its rotation
                            // value is not negative, gets the first editor config whose
                            // selectedIndex equals that value.
                            for (InputRes res : list) {
                                if (res.layerIndex >= 0) {
                                    for (EditorConfig editor : editors) {
                                        if (res.layerIndex == editor.selectedIndex) {
                                            res.extra = editor;
                                            break;
                                        }
                                    }
                                }
                                MVTransRes transition = res.getTransition();
                                if (transition != null && transition.rotation >= 0) {
                                    for (EditorConfig editor : editors) {
                                        if (transition.rotation == editor.selectedIndex) {
                                            transition.tag = editor;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Theme configuration reaches the controller only when the config file parsed.
                this.slideShowController.setConfig(this.themeLoader);
            }
        }
    }

    /**
     * Counts the video resources whose metadata reports an audio stream; any value other than
     * "no", in any case, counts. Resources that fail to open are skipped without counting, and one
     * retriever is reused for all of them.
     */
    private int countAudioTracks() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int count = 0;
        for (int i = 0; i < this.slideShowController.getResourceCount(); i++) {
            InputRes res = this.slideShowController.getResource(i);
            if (res != null && res.type == 0) {
                try {
                    retriever.setDataSource(res.mediaPath);
                    String hasAudio = retriever.extractMetadata(16);
                    if (hasAudio != null && !"no".equalsIgnoreCase(hasAudio)) {
                        count++;
                    }
                } catch (Exception e) {
                }
            }
        }
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Prepares one video resource for decoding: releases the previous decoder, validates the file
     * and its metadata, sets the clip range, opens an extractor on the video track, computes
     * cropRect for fit modes 3 to 7 and sets the renderer rotation. Returns false for non-video
     * resources, a missing file, no video stream, zero duration or size, a clip shorter than 1 ms,
     * an extractor that cannot open the file or no video track; the caller then skips or aborts.
     */
    private boolean prepareVideo(InputRes res) {
        this.decoderFormat = null;
        MediaCodec oldDecoder = this.decoder;
        if (oldDecoder != null) {
            try {
                oldDecoder.stop();
                this.decoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.decoder = null;
            }
        }
        if (res != null && res.type == 0) {
            this.videoPath = res.mediaPath;
            if (!new File(this.videoPath).exists()) {
                return false;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(this.videoPath);
                String hasVideo = retriever.extractMetadata(17);
                if (hasVideo == null || "no".equalsIgnoreCase(hasVideo)) {
                    return false;
                }
                String duration = retriever.extractMetadata(9);
                if (duration != null && !TextUtils.isEmpty(duration)) {
                    this.videoDuration = Integer.parseInt(duration);
                } else {
                    this.videoDuration = 0;
                }
                String height = retriever.extractMetadata(19);
                if (height != null && !TextUtils.isEmpty(height)) {
                    this.videoHeight = Integer.parseInt(height);
                } else {
                    this.videoHeight = 0;
                }
                String width = retriever.extractMetadata(18);
                if (width != null && !TextUtils.isEmpty(width)) {
                    this.videoWidth = Integer.parseInt(width);
                } else {
                    this.videoWidth = 0;
                }
                String rotation = retriever.extractMetadata(24);
                if (rotation != null && !TextUtils.isEmpty(rotation)) {
                    this.videoRotation = Integer.parseInt(rotation);
                } else {
                    this.videoRotation = 0;
                }
                // Metadata that did not parse leaves these at 0, which rejects the clip here.
                if (this.videoDuration == 0 || this.videoWidth == 0 || this.videoHeight == 0) {
                    return false;
                }
                if (this.videoRotation < 0) {
                    this.videoRotation = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Resource times are milliseconds into the source file; example: startTime 2000 and
            // endTime -1 on a 10000 ms file give a clip of 8000 ms.
            this.clipStart = (int) res.startTime;
            this.clipEnd = (int) res.endTime;
            if (this.clipEnd == -1) {
                this.clipEnd = this.videoDuration;
            }
            this.clipDuration = this.clipEnd - this.clipStart;
            if (this.clipDuration < 1) {
                return false;
            }
            MediaExtractor oldExtractor = this.extractor;
            if (oldExtractor != null) {
                try {
                    oldExtractor.release();
                } catch (Exception e) {
                } finally {
                    this.extractor = null;
                }
            }
            MediaExtractor newExtractor = this.extractor = new MediaExtractor();
            try {
                newExtractor.setDataSource(this.videoPath);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    this.extractor.release();
                } catch (Exception e2) {
                    e2.printStackTrace();
                } finally {
                    this.extractor = null;
                }
            }
            if (this.extractor == null) {
                return false;
            }
            this.decoderFormat = null;
            // The format kept for the decoder is that of the last track in order whose MIME type
            // starts with video/.
            for (int i = 0; i < this.extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = this.extractor.getTrackFormat(i);
                if (trackFormat.getString("mime").startsWith("video/")) {
                    this.extractor.selectTrack(i);
                    this.decoderFormat = trackFormat;
                }
            }
            if (this.decoderFormat == null) {
                try {
                    this.extractor.release();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    this.extractor = null;
                }
                return false;
            }
            // Fits the rotated video into the output. Example: output 720 by 1280, video 1920 by
            // 1080 at rotation 0: the video is wider, so fitHeight is 1080*720/1920 = 405; top
            // becomes (1280-405+2)/2/1280, about 0.343, and bottom about 0.657; fitWidth equals
            // 720, so left is 0 and right 1.
            int mode = this.scaleMode;
            if (mode == 3 || mode == 4 || mode == 5 || mode == 6 || mode == 7) {
                int width = this.videoWidth;
                int height = this.videoHeight;
                // A 90 or 270 degree rotation means the displayed width and height are the stored
                // ones swapped.
                if (this.videoRotation == 90 || this.videoRotation == 270) {
                    height = this.videoWidth;
                    width = this.videoHeight;
                }
                int fitWidth = this.outputWidth;
                int fitHeight = this.outputHeight;
                if (width > height) {
                    fitHeight = (int) (height * fitWidth * 1.0f / width);
                } else if (height != width) {
                    fitWidth = (int) (width * fitHeight * 1.0f / height);
                }
                if (this.outputHeight != fitHeight) {
                    this.cropRect[1] = (this.outputHeight - fitHeight + 2) / 2.0f / this.outputHeight;
                } else {
                    this.cropRect[1] = 0.0f;
                }
                this.cropRect[3] = 1.0f - this.cropRect[1];
                if (this.scaleMode != 4 && this.scaleMode != 5) {
                    if (this.outputWidth != fitWidth) {
                        this.cropRect[0] = (this.outputWidth - fitWidth + 2) / 2.0f / this.outputWidth;
                    } else {
                        this.cropRect[0] = 0.0f;
                    }
                    this.cropRect[2] = 1.0f - this.cropRect[0];
                } else {
                    // Modes 4 and 5 express the horizontal edges in units of output height, so the
                    // right edge is the width-to-height ratio minus the left inset.
                    if (this.outputWidth != fitWidth) {
                        this.cropRect[0] = (this.outputWidth - fitWidth + 2) / 2.0f / this.outputHeight;
                    } else {
                        this.cropRect[0] = 0.0f;
                    }
                    this.cropRect[2] = (float) this.outputWidth / this.outputHeight - this.cropRect[0];
                }
            }
            // Rotations other than 90, 180 and 270 are drawn unrotated.
            if (this.videoRotation == 90) {
                this.renderer.setRotation(Rotation.ROTATION_90);
            } else if (this.videoRotation == 180) {
                this.renderer.setRotation(Rotation.ROTATION_180);
            } else if (this.videoRotation == 270) {
                this.renderer.setRotation(Rotation.ROTATION_270);
            } else {
                this.renderer.setRotation(Rotation.NORMAL);
            }
            return true;
        }
        return false;
    }

    /**
     * Shrinks the output to the next lower standard long side (1920, 1280, 720 or 640) while
     * keeping aspectRatio, then rounds both sides down to even. Example: 1080 by 1920 with ratio
     * 0.5625 has long side 1920, so size is 1280; height 1280/0.5625 = 2275 exceeds it, so width
     * becomes 720 and height 1280. A long side of 640 or less gives 0 by 0.
     */
    private void normalizeOutputSize() {
        int maxSide = this.outputWidth;
        if (maxSide <= this.outputHeight) {
            maxSide = this.outputHeight;
        }
        int size = 0;
        if (maxSide > 1920) {
            size = 1920;
        } else if (maxSide > 1280) {
            size = 1280;
        } else if (maxSide > 720) {
            size = 720;
        } else if (maxSide > 640) {
            size = 640;
        }
        float sizeF = size;
        int height = (int) (1.0f * sizeF / this.aspectRatio);
        int width;
        if (height > size) {
            width = (int) (sizeF * this.aspectRatio);
            height = size;
        } else {
            width = size;
        }
        this.outputWidth = width % 2 == 1 ? width - 1 : width;
        this.outputHeight = height % 2 == 1 ? height - 1 : height;
    }

    /**
     * Starts composing at most once per export, on a new thread so the handler thread keeps
     * rendering video. Without an audio encoder it reports that silence is to be used.
     */
    private void startAudioMix() {
        if (this.running) {
            if (this.audioFormat != null && this.audioEncoder != null) {
                this.audioDone = false;
                this.lastAudioTimeUs = -1L;
                if (!this.audioMixStarted) {
                    this.audioMixStarted = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            VideoExporter.this.audioMixAborted = false;
                            VideoExporter.this.audioState = 0;
                            VideoExporter.this.composeAudio();
                        }
                    }).start();
                }
            } else {
                this.handler.sendEmptyMessage(280);
            }
        }
    }

    /**
     * Uses the mixed WAV only when composing succeeded; every other state encodes silence.
     */
    private void encodeAudio() {
        if (this.audioState == 2) {
            encodeMixedAudio();
        } else {
            encodeSilentAudio();
        }
    }

    /**
     * Runs on the compose thread. Picks a temp directory, lists the music and the sound of every
     * video resource as compose items, and starts AudioComposer to write a 44100 Hz stereo WAV as
     * long as the slideshow. Results come back as handler messages: 279 with the file, 280 for
     * silence.
     */
    private void composeAudio() {
        ArrayList<InputRes> list = this.inputResList;
        if (list != null && list.size() > 0) {
            SlideShowController controller = this.slideShowController;
            if (controller != null && this.outputPath != null && controller.updateTotalDuration() > 0) {
                // The outputName field is used as the temp directory; otherwise a Temp folder
                // beside the output file, or a folder in the external cache when the output path
                // has no separator after its first character.
                String tempDir = this.convertParam.outputName;
                if (tempDir == null) {
                    int lastIndexOf = this.outputPath.lastIndexOf(File.separator);
                    if (lastIndexOf > 0) {
                        tempDir = this.outputPath.substring(0, lastIndexOf) + File.separator + "Temp";
                    } else {
                        tempDir = AppHolder.context.getExternalCacheDir().getAbsolutePath() + "/.tmp";
                    }
                }
                try {
                    File file = new File(tempDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ArrayList<AudioComposeItem> items = new ArrayList<>();
                // Music starts at time 0 of the mix and is cut to the trimmed range, repeating
                // when musicRepeat is set.
                if (this.musicPath != null) {
                    AudioComposeItem item = new AudioComposeItem();
                    item.fileName = this.musicPath;
                    item.composeStartMs = 0;
                    item.audioVolume = this.musicVolume;
                    item.mCutStartMs = this.musicStart;
                    item.mCutEndMs = this.musicEnd;
                    item.isRepeat = this.musicRepeat;
                    items.add(item);
                }
                for (InputRes res : this.inputResList) {
                    if (res != null && res.type == 0) {
                        AudioComposeItem item = new AudioComposeItem();
                        item.fileName = res.mediaPath;
                        // Each clip's sound is placed 10 ms before the clip's start in the
                        // slideshow, clamped at 0; its volume is taken from the speed field and
                        // its cut range from the clip's start and end.
                        if ((item.composeStartMs = this.slideShowController.getStartTime(res) - 10) < 0) {
                            item.composeStartMs = 0;
                        }
                        item.audioVolume = res.speed;
                        item.mCutStartMs = (int) res.startTime;
                        item.mCutEndMs = (int) res.endTime;
                        item.isRepeat = false;
                        items.add(item);
                    }
                }
                if (items.size() == 0) {
                    this.handler.sendEmptyMessage(280);
                    return;
                }
                this.mixedAudioPath = tempDir + File.separator + FileNameEncoder.encode("AudioDealTmp") + ".wav";
                AudioConvertParam param = new AudioConvertParam();
                param.outputFileName = this.mixedAudioPath;
                param.outputSampleRate = 44100;
                param.outputChannels = 2;
                param.outputSampleFmt = 2;
                param.audioList = items;
                param.durationMs = this.slideShowController.updateTotalDuration();
                this.audioComposer = new AudioComposer(this.context, param, tempDir);
                this.audioComposer.setListener(new AudioComposer.ComposeListener() {
                    @Override
                    public void onFailed() {
                        VideoExporter.this.audioComposer = null;
                        VideoExporter.this.handler.sendEmptyMessage(280);
                    }

                    @Override
                    public void onProgress(final float progress) {
                        long currentTimeMillis = System.currentTimeMillis();
                        // Compose progress is throttled to one update per 500 ms and posted to the
                        // handler thread as stage 1.
                        if (currentTimeMillis - VideoExporter.this.lastComposeProgressTime > 500L) {
                            VideoExporter.this.lastComposeProgressTime = currentTimeMillis;
                            VideoExporter.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    VideoExporter.this.reportProgress(1, progress);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFinished(String path) {
                        VideoExporter.this.mixedAudioPath = path;
                        VideoExporter.this.audioComposer = null;
                        VideoExporter.this.handler.sendEmptyMessage(279);
                    }
                });
                this.audioComposer.startCompose();
                return;
            }
        }
        this.handler.sendEmptyMessage(280);
    }

    /**
     * Feeds the mixed WAV into the AAC encoder on the handler thread, stopping once the audio time
     * passes the last video frame, then drains the encoder with end of stream. An IOException
     * aborts with 277; otherwise 288 finishes the export, including when the WAV or encoder is
     * missing.
     */
    private void encodeMixedAudio() {
        if (!this.running) {
            this.handler.sendEmptyMessage(277);
            return;
        }
        if (!TextUtils.isEmpty(this.mixedAudioPath) && this.audioFormat != null && this.audioEncoder != null && this.audioTrack != -1) {
            boolean failed = true;
            FileInputStream stream = null;
            try {
                this.audioDone = false;
                stream = new FileInputStream(this.mixedAudioPath);
                // Legacy buffer arrays are used, and each chunk is sized to the free space of the
                // input buffer it goes into.
                ByteBuffer[] inputBuffers = this.audioEncoder.getInputBuffers();
                new MediaCodec.BufferInfo();
                byte[] bytes = new byte[4096];
                // skip the WAV header
                int read = stream.read(new byte[44]);
                boolean endOfFile = read == -1;
                long presentationTimeUs = 0L;
                boolean finished = false;
                int idleCount = 0;
                int totalBytes = 0;
                boolean pastVideoEnd = false;
                while (!finished) {
                    int inputIndex = this.audioEncoder.dequeueInputBuffer(10000L);
                    if (inputIndex >= 0) {
                        ByteBuffer buffer = inputBuffers[inputIndex];
                        buffer.clear();
                        int remaining = buffer.remaining();
                        if (remaining != bytes.length) {
                            bytes = new byte[remaining];
                        }
                        if (!endOfFile && !pastVideoEnd) {
                            read = stream.read(bytes);
                            if (read == -1) {
                                endOfFile = true;
                            }
                        }
                        // The time passed with a buffer is that of its first sample, since the
                        // running total is updated after queueing. Example: after 176400 bytes the
                        // next time is 176400/2/2*1000000/44100 = 1000000 us.
                        if (!endOfFile && !pastVideoEnd) {
                            buffer.put(bytes, 0, read);
                            totalBytes += read;
                            this.audioEncoder.queueInputBuffer(inputIndex, 0, read, presentationTimeUs, 0);
                            // 16 bit stereo at 44100 Hz
                            presentationTimeUs = (long) (totalBytes / 2.0 / 2.0 * 1E06 / 44100);
                            // Once the audio reaches the video's end no more file data is read;
                            // the next free buffer carries end of stream.
                            if (presentationTimeUs > this.lastVideoTimeUs) {
                                pastVideoEnd = true;
                            }
                        } else {
                            this.audioEncoder.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            finished = true;
                            pastVideoEnd = true;
                        }
                        drainAudioEncoder(false);
                        idleCount = 0;
                        continue;
                    }
                    // After 50 consecutive failed input requests the loop gives up; every third
                    // miss drains output so the encoder can free input buffers.
                    if (++idleCount > 50) {
                        finished = true;
                    }
                    if (idleCount % 3 == 0) {
                        drainAudioEncoder(false);
                    }
                }
                drainAudioEncoder(true);
                failed = false;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (failed) {
                this.handler.sendEmptyMessage(277);
                return;
            }
        }
        this.handler.sendEmptyMessage(288);
    }

    /**
     * Used when no mixed audio exists but the muxer already has an audio track: queues two
     * 8192-byte entries at 100000 and 200000 us and then end of stream, so the audio track gets a
     * short valid stream. Ends with 288 when still running, or 277 on an exception.
     */
    private void encodeSilentAudio() {
        if (!this.running) {
            this.handler.sendEmptyMessage(277);
            return;
        }
        if (this.audioFormat != null && this.audioEncoder != null && this.audioTrack != -1) {
            this.silentFrameCount = 0;
            this.audioDone = false;
            try {
                while (this.running && this.silentFrameCount < 3) {
                    int inputIndex = this.audioEncoder.dequeueInputBuffer(10000L);
                    if (inputIndex != -1) {
                        // the third buffer only marks the end of the stream
                        if (++this.silentFrameCount == 3) {
                            this.audioEncoder.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            continue;
                        }
                        this.silentIdleCount = 0;
                        byte[] silence = new byte[8192];
                        for (int i = 0; i < 8192; i++) {
                            silence[i] = 0;
                        }
                        ByteBuffer buffer = ByteBuffer.allocateDirect(8192).order(ByteOrder.nativeOrder());
                        buffer.put(silence).position(0);
                        buffer.limit(8192);
                        this.audioEncoder.queueInputBuffer(inputIndex, 0, 8192, this.silentFrameCount * 100000, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                        try {
                            Thread.sleep(10L);
                        } catch (Exception e) {
                        }
                        drainAudioEncoder(false);
                        continue;
                    }
                    // The encoder is drained every fifth empty poll, and 50 empty polls end the
                    // loop.
                    if (++this.silentIdleCount % 5 == 0) {
                        drainAudioEncoder(false);
                    }
                    if (this.silentIdleCount >= 50) {
                        break;
                    }
                }
                if (this.running) {
                    drainAudioEncoder(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("VideoUtils", "HandlerStop handlerAudioMixStop!");
                this.handler.sendEmptyMessage(277);
                return;
            }
            if (this.running) {
                Log.e("VideoUtils", "HandlerAudioFinish handlerAudioMixStop!");
                this.handler.sendEmptyMessage(288);
            }
        }
    }

    /**
     * Draws the current resource's transition into the next one, for every resource except the
     * last whose transition has a positive duration and is not trans_none. It continues the clip
     * time left by image rendering and steps it by one frame interval until it passes the
     * resource's duration; then it advances with 273.
     */
    private void renderTransition() {
        if (this.playController == null) {
            return;
        }
        this.frameReady = false;
        this.outputDone = false;
        InputRes res = this.slideShowController.getResource(this.currentIndex);
        if (res != null && this.currentIndex != this.slideShowController.getResourceCount() - 1) {
            MVTransRes transition = res.getTransition();
            if (transition != null && res.getTransitionDurationMs() > 0 && transition.getIndex() != R.string.trans_none) {
                this.skippedFrames = 0;
                // A transition that cannot be prepared is skipped rather than aborting the export.
                if (!this.playController.prepareTransition()) {
                    this.handler.sendEmptyMessage(273);
                    return;
                }
                this.filterGroup = this.playController.createFilterGroup();
                addOverlayFilters(false);
                updateEffects((int) ((this.elapsedTimeUs + this.clipTimeUs) / 1000L));
                this.renderer.setFilter(this.filterGroup);
                makeCurrent();
                // Image-mode markers: frames go to the encoder, and clip time comes from the loop
                // rather than from decoder timestamps.
                this.skippedFrames = this.framesToSkip + 1;
                this.renderMode = 1;
                this.frameReady = true;
                int transitionDuration = res.getTransitionDurationMs();
                int transitionStart = res.duration - transitionDuration;
                // Integer frame step: at 30 fps it is 33 ms, not 33.3.
                int frameTime = 1000 / this.convertParam.frameRate;
                float progress = 0.0f;
                while (this.running && progress <= 1.0f) {
                    // Example: duration 3000 ms and transition 1000 ms give transitionStart 2000;
                    // image rendering stops at the first step past 2000, 2013 ms at 30 fps, so
                    // progress starts at 0.013, and the loop runs until clip time passes 3003 ms.
                    progress = ((int) (this.clipTimeUs / 1000L) - transitionStart) * 1.0f / transitionDuration;
                    float clamped = progress < 0.0f ? 0.0f : progress;
                    if (clamped > 1.0f) {
                        clamped = 1.0f;
                    }
                    this.playController.updateProgress(clamped, (int) ((this.elapsedTimeUs + this.clipTimeUs) / 1000L));
                    this.encoderIdleCount = 0;
                    // Each request draws one frame, and onFrameDrawn stamps it with elapsedTimeUs
                    // plus clipTimeUs before the step below advances time.
                    this.renderer.requestRender();
                    if ((this.clipTimeUs += (long) (frameTime * 1000)) / 1000L > res.duration) {
                        break;
                    }
                }
                if (!this.running) {
                    this.handler.sendEmptyMessage(277);
                    return;
                }
            }
        }
        this.handler.sendEmptyMessage(273);
    }

    /**
     * Renders a still image for its duration minus its transition, with the same fixed frame step
     * as transitions, then hands over to the transition with 274. A failed prepareImage aborts
     * with 277, and a null resource is skipped with 273.
     */
    private void renderImage(InputRes res) {
        if (this.playController == null) {
            return;
        }
        if (res != null) {
            int type = res.type;
            if (type >= 1 || type <= 4) {
                this.skippedFrames = -1;
                if (!this.playController.prepareImage()) {
                    this.handler.sendEmptyMessage(277);
                    return;
                }
                this.filterGroup = this.playController.createFilterGroup();
                addOverlayFilters(false);
                updateEffects((int) ((this.elapsedTimeUs + this.clipTimeUs) / 1000L));
                this.playController.updateProgress(0.0f, (int) ((this.elapsedTimeUs + this.clipTimeUs) / 1000L));
                this.renderer.setFilter(this.filterGroup);
                makeCurrent();
                this.encoderIdleCount = 0;
                if (this.currentIndex == 0) {
                    this.firstFrameTimeUs = 0L;
                }
                this.skippedFrames = -1;
                this.frameReady = true;
                this.skippedFrames = this.framesToSkip + 1;
                this.renderMode = 1;
                // Clip time restarts at 0, so the warm-up frames below all carry the resource's
                // start time.
                this.clipTimeUs = 0L;
                // render until the encoder has produced its format and the muxer runs
                int warmupFrames = 0;
                while (!this.muxerStarted && warmupFrames < 10) {
                    warmupFrames++;
                    makeCurrent();
                    this.renderer.requestRender();
                }
                // Example: duration 3000 ms with a 1000 ms transition shows the image alone for
                // 2000 ms; progress goes 0 to 1 over that span.
                int showDuration = res.duration - res.getTransitionDurationMs();
                int frameTime = 1000 / this.convertParam.frameRate;
                float progress = 0.0f;
                while (this.running && progress <= 1.0f) {
                    progress = (int) (this.clipTimeUs / 1000L) * 1.0f / showDuration;
                    float clamped = progress < 0.0f ? 0.0f : progress;
                    if (clamped > 1.0f) {
                        clamped = 1.0f;
                    }
                    this.playController.updateProgress(clamped, (int) ((this.elapsedTimeUs + this.clipTimeUs) / 1000L));
                    this.encoderIdleCount = 0;
                    this.renderer.requestRender();
                    if ((this.clipTimeUs += (long) (frameTime * 1000)) / 1000L > showDuration) {
                        break;
                    }
                }
                if (this.running) {
                    this.handler.sendEmptyMessage(274);
                } else {
                    this.handler.sendEmptyMessage(277);
                }
                return;
            }
        }
        this.handler.sendEmptyMessage(273);
    }

    /**
     * Advances to the next resource: adds the finished clip time to elapsedTimeUs, releases the
     * previous decoder, applies the resource's fit, blur and background settings, and starts the
     * video or image path. Past the last resource it sends 276.
     */
    private void nextResource() {
        if (this.playController == null) {
            return;
        }
        this.outputDone = false;
        this.frameReady = false;
        this.currentIndex++;
        // For video, clipTimeUs holds the last drawn frame's offset set in onFrameDrawn; for
        // images and transitions it holds the loop time, so output times continue without a gap.
        this.elapsedTimeUs += this.clipTimeUs;
        this.clipTimeUs = 0L;
        releaseDecoder();
        this.playController.setTimeOffset((int) (this.elapsedTimeUs / 1000L) + 2);
        this.playController.setCurrentIndex(this.currentIndex);
        if (this.currentIndex < this.slideShowController.getResourceCount()) {
            InputRes res = this.slideShowController.getResource(this.currentIndex);
            if (res != null) {
                int mode = this.scaleMode = res.scale;
                this.blurRadius = res.blurRadius;
                // Blur background applies only to fit modes above 2 and only when the resource
                // asks for it.
                if (mode > 2 && res.isBlurBackground()) {
                    this.blurEnabled = true;
                } else {
                    this.blurEnabled = false;
                }
                this.backgroundColor = res.getBackgroundColor();
                this.playController.setFitMode(this.scaleMode);
                this.playController.setBlur(this.blurRadius, this.blurEnabled);
                this.playController.setBackgroundColor(this.backgroundColor);
                if (res.type == 0) {
                    String path = res.mediaPath;
                    if (path != null && !TextUtils.isEmpty(path)) {
                        startVideo(res);
                    } else {
                        this.handler.sendEmptyMessage(273);
                    }
                } else {
                    renderImage(res);
                }
            } else {
                this.handler.sendEmptyMessage(273);
            }
        } else {
            this.handler.sendEmptyMessage(276);
        }
    }

    /**
     * Builds the encoders and muxer, resets all timeline and frame-state fields, and queues the
     * first resource step. When called from start it runs on the caller's thread; from 272 it runs
     * on the handler thread. Aborts with 277 if the encoder, its format or the muxer is missing.
     */
    private void startEncoding() {
        prepareEncoder();
        if (this.videoFormat != null && this.videoEncoder != null && this.muxer != null) {
            this.frameReady = false;
            this.lastVideoTimeUs = -1L;
            this.audioMixShare = 0.4f;
            this.skipOutput = false;
            this.elapsedTimeUs = 0L;
            // -1 so that the first 273 advances to resource 0.
            this.currentIndex = -1;
            this.clipTimeUs = 0L;
            this.skippedFrames = -1;
            this.renderMode = 1;
            this.frameReady = true;
            this.frameReady = false;
            this.handler.sendEmptyMessage(273);
            return;
        }
        this.handler.sendEmptyMessage(277);
    }

    /**
     * Starts a video resource: prepares the extractor, creates the decoder, seeks to the clip
     * start, installs the resource's filters and background, and queues the first decode. A clip
     * that cannot be prepared aborts the export when it is the only resource and is skipped
     * otherwise.
     */
    private void startVideo(InputRes res) {
        if (this.playController != null && res != null) {
            if (prepareVideo(res)) {
                // Decoder creation failure goes to the listener's onFailed and returns.
                if (!createDecoder()) {
                    ExportListener listener = this.exportListener;
                    if (listener != null) {
                        listener.onFailed();
                    }
                    return;
                }
                if (this.extractor != null && this.videoEncoder != null && this.decoder != null) {
                    this.skippedFrames = -1;
                    this.renderMode = 1;
                    this.outputDone = false;
                    this.inputDone = false;
                    if (seekToStart()) {
                        // Video mode: time zero is found again from the first shown frame, and
                        // framesToSkip frames are dropped after the seek.
                        this.firstFrameTimeUs = -1L;
                        this.skippedFrames = 0;
                        this.renderMode = 0;
                        if (this.running) {
                            applyResource(res);
                            GPUVideoRenderer videoRenderer = this.renderer;
                            if (videoRenderer != null) {
                                int color = res.backgroundColor;
                                videoRenderer.setBackgroundColor(Color.red(color) * 1.0f / 255.0f, Color.green(color) * 1.0f / 255.0f,
                                        Color.blue(color) * 1.0f / 255.0f, Color.alpha(color) * 1.0f / 255.0f);
                            }
                            this.handler.sendEmptyMessage(275);
                        } else {
                            this.handler.sendEmptyMessage(277);
                        }
                        return;
                    }
                }
            }
            ArrayList<InputRes> list = this.inputResList;
            if (list != null && list.size() <= 1) {
                this.handler.sendEmptyMessage(277);
            } else {
                this.handler.sendEmptyMessage(273);
            }
        }
    }

    /**
     * Creates the H.264 encoder at the output size, the MP4 muxer on outputPath, the encoder input
     * surface and the renderer, then decides on audio and sets up the AAC encoder if needed. Any
     * exception runs cleanup and returns false, leaving startEncoding to abort.
     */
    private boolean prepareEncoder() {
        boolean prepared = false;
        try {
            int width = this.outputWidth;
            int height = this.outputHeight;
            this.videoFormat = MediaFormat.createVideoFormat("video/avc", width, height);
            this.videoFormat.setInteger("color-format", 2130708361);
            int configuredBitRate = this.convertParam.bitRate;
            // A configured bit rate of 0 or less is replaced by one computed from the frame size
            // and rate.
            int bitRate = configuredBitRate <= 0 ? computeBitRate(width, height) : configuredBitRate;
            this.videoFormat.setInteger("bitrate", bitRate);
            this.videoFormat.setInteger("frame-rate", this.convertParam.frameRate);
            this.videoFormat.setInteger("i-frame-interval", this.convertParam.iFrameInterval);
            this.videoEncoder = MediaCodec.createEncoderByType("video/avc");
            this.videoEncoder.configure(this.videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            this.muxer = new MediaMuxer(this.outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The input surface must be created after configure and before the encoder starts;
            // createInputSurface does both the creation and the start.
            createInputSurface();
            makeCurrent();
            this.filters = new ArrayList<>();
            this.filterGroup = new GPUImageFilterGroup(this.filters);
            new GpuSharedState();
            this.filterGroup.setExclusive(true);
            this.filterGroup.addFilter(new GPUImageFilter());
            // The renderer reports its SurfaceTexture back through onSurfaceTextureCreated, which
            // createDecoder needs later.
            this.renderer = new GPUVideoRenderer(this, this.filterGroup, this.videoWidth, this.videoHeight, width, height);
            // Each frame drawn goes into this exporter's input surface and back to onFrameDrawn.
            this.renderer.setRecordMode(true);
            this.renderer.setBackgroundColor(0.0f, 0.0f, 0.0f, 1.0f);
            // Mode 2 crops to fill; every other mode fits inside, and modes 3 to 6 also paint the
            // configured background colour behind the picture.
            if (this.scaleMode == 2) {
                this.renderer.setScaleType(GpuDisplayConfig.ScaleType.CENTER_CROP);
            } else if (this.scaleMode != 3 && this.scaleMode != 4 && this.scaleMode != 5 && this.scaleMode != 6) {
                this.renderer.setScaleType(GpuDisplayConfig.ScaleType.CENTER_INSIDE);
            } else {
                this.renderer.setScaleType(GpuDisplayConfig.ScaleType.CENTER_INSIDE);
                this.renderer.setBackgroundColor(Color.red(this.backgroundColor) * 1.0f / 255.0f, Color.green(this.backgroundColor) * 1.0f / 255.0f, Color.blue(this.backgroundColor) * 1.0f / 255.0f, 1.0f);
            }
            this.renderer.refresh();
            this.videoProgressWeight = 1.0f;
            this.audioProgressWeight = 0.0f;
            // With music, the clips' own sound is not counted; without it, each video resource
            // that has sound adds one.
            if (this.musicPath != null) {
                this.audioSourceCount++;
            }
            if (this.musicPath == null) {
                this.audioSourceCount += countAudioTracks();
            }
            if (this.audioSourceCount > 0) {
                this.hasAudio = true;
            } else {
                this.hasAudio = false;
            }
            if (this.hasAudio) {
                // With audio the video part of progress is capped at 0.7.
                this.videoProgressWeight = 0.7f;
                this.audioProgressWeight = 0.3f;
                this.audioFormat = new MediaFormat();
                this.audioFormat.setString("mime", "audio/mp4a-latm");
                this.audioFormat.setInteger("bitrate", 128000);
                this.audioFormat.setInteger("channel-count", 2);
                this.audioFormat.setInteger("sample-rate", 44100);
                this.audioFormat.setInteger("max-input-size", 65536);
                this.audioFormat.setInteger("aac-profile", 2);
                this.audioEncoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
                this.audioEncoder.configure(this.audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                this.audioEncoder.start();
            }
            this.encoderReady = true;
            this.renderer.requestRender();
            prepared = true;
        } catch (Exception e) {
            e.printStackTrace();
            cleanup();
        }
        if (prepared) {
            this.encoderReady = true;
        }
        return prepared;
    }

    /**
     * Makes the encoder's EGL surface current on the calling thread so GL drawing lands in the
     * encoder; failures are only printed.
     */
    private void makeCurrent() {
        EglInputSurface surface = this.inputSurface;
        if (surface != null) {
            try {
                surface.makeCurrent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pushes one timeline time in milliseconds to particles, the controller clock, special
     * effects, stickers and GIFs, so every overlay shows the state for the frame about to be
     * drawn.
     */
    private void updateEffects(int timeMs) {
        if (this.playController != null) {
            ArrayList<ParticleTrack> tracks = this.particleTracks;
            if (tracks != null && tracks.size() > 0) {
                this.playController.updateParticles(timeMs);
            }
        }
        PlayController controller = this.playController;
        if (controller != null) {
            controller.updateTime(timeMs);
        }
        if (this.playController != null) {
            ArrayList<MVSpecialEffectRes> effects = this.specialEffects;
            if (effects != null && effects.size() > 0) {
                this.playController.updateSpecialEffects(timeMs);
            }
        }
        ArrayList<MVVideoImage> images = this.videoImages;
        if (images != null && images.size() > 0) {
            updateStickers(timeMs);
        }
        updateGif(timeMs);
    }

    /**
     * Hands the resource to the controller, rebuilds its filter group with overlays appended,
     * brings effects to the current time and installs the group on the renderer; each resource
     * gets a fresh group.
     */
    private void applyResource(InputRes res) {
        PlayController controller = this.playController;
        if (controller == null) {
            return;
        }
        controller.setResource(res);
        this.filterGroup = this.playController.createFilterGroup();
        addOverlayFilters(false);
        updateEffects((int) ((this.elapsedTimeUs + this.clipTimeUs) / 1000L));
        this.renderer.setFilter(this.filterGroup);
    }

    /**
     * Stops and releases the decoder and extractor in separate try blocks, so a failure on one
     * still releases the other.
     */
    private void releaseDecoder() {
        this.decoderFormat = null;
        MediaCodec oldDecoder = this.decoder;
        if (oldDecoder != null) {
            try {
                oldDecoder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                this.decoder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.decoder = null;
        }
        MediaExtractor oldExtractor = this.extractor;
        if (oldExtractor != null) {
            try {
                oldExtractor.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.extractor = null;
        }
    }

    /**
     * Releases extractor, decoder, both encoders, the input surface and the muxer, ignoring every
     * exception, then resets formats, track ids and muxerStarted so prepareEncoder can start over.
     * Stopping the muxer is what finalizes the MP4 file.
     */
    private void releaseAll() {
        try {
            if (this.extractor != null) {
                this.extractor.release();
            }
        } catch (Exception e) {
        } finally {
            this.extractor = null;
        }
        try {
            if (this.decoder != null) {
                this.decoder.stop();
            }
        } catch (Exception e) {
        }
        try {
            if (this.decoder != null) {
                this.decoder.release();
            }
        } catch (Exception e) {
        } finally {
            this.decoder = null;
        }
        try {
            if (this.videoEncoder != null) {
                this.videoEncoder.stop();
            }
        } catch (Exception e) {
        }
        try {
            if (this.videoEncoder != null) {
                this.videoEncoder.release();
            }
        } catch (Exception e) {
        } finally {
            this.videoEncoder = null;
        }
        try {
            if (this.audioEncoder != null) {
                this.audioEncoder.stop();
            }
        } catch (Exception e) {
        }
        try {
            if (this.audioEncoder != null) {
                this.audioEncoder.release();
            }
        } catch (Exception e) {
        } finally {
            this.audioEncoder = null;
        }
        try {
            if (this.inputSurface != null) {
                this.inputSurface.release();
            }
        } catch (Exception e) {
        } finally {
            this.inputSurface = null;
        }
        try {
            if (this.muxer != null) {
                this.muxer.stop();
            }
        } catch (Exception e) {
        }
        try {
            if (this.muxer != null) {
                this.muxer.release();
            }
        } catch (Exception e) {
        } finally {
            this.muxer = null;
        }
        this.decoderFormat = null;
        this.videoFormat = null;
        this.audioFormat = null;
        this.muxerStarted = false;
        this.videoTrack = -1;
        this.audioTrack = -1;
    }

    /**
     * Advances the GIF overlays only when GIFs exist and their filter has been built.
     */
    private void updateGif(long timeMs) {
        List<VideoGif> gifs = this.videoGifs;
        if (gifs != null && this.gifFilter != null && gifs.size() > 0) {
            this.gifFilter.updateTime(timeMs);
        }
    }

    /**
     * Maps stage progress to one overall value from 0 to 1 and reports it, at most once per 300
     * ms. Stage 0 is video, stage 1 is audio composing and stage 2 is audio encoding; values are
     * first clamped to 0 to 1.
     */
    private void reportProgress(int stage, float progress) {
        if (this.exportListener != null) {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - this.lastProgressTime > 300L) {
                this.lastProgressTime = currentTimeMillis;
                float mixedShare = 0.0f;
                if (progress < 0.0f) {
                    progress = 0.0f;
                } else if (progress > 1.0f) {
                    progress = 1.0f;
                }
                float total;
                if (stage > 0) {
                    float base;
                    float part;
                    float weight;
                    if (stage == 1) {
                        // audio composing, only counted once the video is done
                        if (!this.videoDone) {
                            this.audioProgressStart = 0.0f;
                            return;
                        }
                        // Example: weights 0.7 and 0.3, compose at 0.5 when the video finished,
                        // now at 0.75: part is 0.25/0.5*0.4 = 0.2, so the total is 0.7+0.2*0.3 =
                        // 0.76.
                        if (this.audioProgressStart == 0.0f) {
                            this.audioProgressStart = progress;
                        }
                        float start = this.audioProgressStart;
                        base = this.videoProgressWeight;
                        part = (progress - start) / (1.0f - start) * this.audioMixShare;
                        weight = this.audioProgressWeight;
                    } else {
                        // audio encoding
                        float start = this.audioProgressStart;
                        // Composing that was partly done during video is credited up front.
                        // Example: start 0.5 gives mixedShare 0.2; encoding progress 0.5 gives
                        // part 0.6 and a total of 0.7+0.6*0.3 = 0.88.
                        if (start > 0.0f) {
                            mixedShare = this.audioMixShare * (1.0f - start);
                        }
                        base = this.videoProgressWeight;
                        part = progress * (1.0f - mixedShare) + mixedShare;
                        weight = this.audioProgressWeight;
                    }
                    total = base + part * weight;
                } else {
                    total = this.videoProgressWeight * progress;
                }
                // Progress runs from the start step already done to the end.
                total = this.startStep / 100.0f + total * (1.0f - this.startStep / 100.0f);
                this.exportListener.onProgress(total);
            }
        }
    }

    /**
     * Rebuilds the list of stickers visible at timeMs, inclusive at both ends, and gives each a
     * bitmap from the controller's cache or, failing that, decodes the sticker file and caches the
     * result. Stickers out of range lose their bitmap; the visible list then goes to the
     * image-list filter.
     */
    private void updateStickers(int timeMs) {
        if (this.visibleImages == null) {
            this.visibleImages = new ArrayList<>();
        }
        this.visibleImages.clear();
        ArrayList<MVVideoImage> images = this.videoImages;
        if (images != null && images.size() > 0 && this.slideShowController != null) {
            for (MVVideoImage image : this.videoImages) {
                if (image != null) {
                    String stickerName = image.stickerName;
                    if (stickerName != null && !stickerName.isEmpty()) {
                        float startTime = image.startTime;
                        float time = timeMs;
                        Bitmap bitmap = null;
                        if (startTime <= time && time <= image.endTime) {
                            this.visibleImages.add(image);
                            boolean decoded = false;
                            SlideShowController controller = this.slideShowController;
                            if (controller != null) {
                                bitmap = controller.getBitmapByPath(image.stickerName);
                            }
                            if (bitmap == null || bitmap.isRecycled()) {
                                try (FileInputStream stream = new FileInputStream(image.stickerName)) {
                                    bitmap = BitmapFactory.decodeStream(stream);
                                    decoded = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (bitmap != null && !bitmap.isRecycled()) {
                                image.bitmap = bitmap;
                                if (decoded) {
                                    SlideShowController cache = this.slideShowController;
                                    if (cache != null) {
                                        cache.cacheBitmap(image.stickerName, bitmap);
                                    }
                                }
                            }
                            continue;
                        }
                        image.bitmap = null;
                    }
                }
            }
            ImageListFilter filter = this.imageListFilter;
            if (filter != null) {
                filter.setImages(this.visibleImages);
            }
        }
    }

    /**
     * Seeks to the sync frame at or before the clip start; frames before clipStart are later
     * dropped in decodeFrame. A seek exception returns false, and with no extractor it returns
     * true.
     */
    private boolean seekToStart() {
        MediaExtractor currentExtractor = this.extractor;
        if (currentExtractor != null) {
            try {
                currentExtractor.seekTo(this.clipStart * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends the shared GIF filter to the current group, building it with the GIF list on first
     * use.
     */
    private void addGifFilter() {
        if (this.gifFilter == null) {
            this.gifFilter = new GifFilter(this.context);
            this.gifFilter.setGifs(this.videoGifs);
        }
        this.filterGroup.addFilter(this.gifFilter);
    }

    /**
     * Estimates a bit rate as pixels times frame rate times 0.07 times 5.8. Example: 1280 by 720
     * at 30 fps gives 27648000*0.406 = 11225088, a multiple of 64, returned as is; a nonzero
     * remainder is added to the value.
     */
    private int computeBitRate(int width, int height) {
        int pixels;
        int frameRate;
        if (Build.VERSION.SDK_INT >= 21) {
            pixels = width * height;
            frameRate = this.convertParam.frameRate;
        } else {
            pixels = width * height;
            frameRate = this.convertParam.frameRate;
        }
        int bitRate = (int) (pixels * frameRate * 1.0f * 0.07f * 5.8f);
        int remainder = bitRate % 64;
        return remainder != 0 ? bitRate + remainder : bitRate;
    }

    /**
     * Creates a decoder for the selected track that renders into the renderer's SurfaceTexture, so
     * decoded frames become GL textures. Requires that texture and no existing decoder; a failure
     * also clears encoderReady.
     */
    private boolean createDecoder() {
        if (this.surfaceTexture != null && this.decoder == null) {
            try {
                this.decoder = MediaCodec.createDecoderByType(this.decoderFormat.getString("mime"));
                this.decoder.configure(this.decoderFormat, new Surface(this.surfaceTexture), null, 0);
                this.decoder.start();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                this.decoder = null;
                this.encoderReady = false;
                return false;
            }
        }
        return false;
    }

    /**
     * Runs the decoder until one frame at or after the clip start has been latched into the
     * texture, or until output ends. Rendering that frame triggers onFrameAvailable and then
     * onFrameDrawn, which calls back here, so clip playback is a chain of one frame per call.
     * Output end without a frame moves on to the transition with 274; an exception skips to the
     * next resource with 273.
     */
    private void decodeFrame() {
        if (this.outputDone) {
            return;
        }
        if (this.extractor != null && this.decoderFormat != null && this.decoder != null) {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            boolean rendered = false;
            int idleCount = 0;
            try {
                while (this.running && !this.outputDone && !rendered) {
                    if (this.running && !this.inputDone) {
                        this.inputDone = feedDecoder(this.extractor, this.decoder);
                    }
                    if (!this.running) {
                        this.handler.sendEmptyMessage(277);
                        return;
                    }
                    if (!this.outputDone) {
                        int outputIndex = this.decoder.dequeueOutputBuffer(bufferInfo, 10000L);
                        if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            this.decoder.getOutputBuffers();
                            continue;
                        }
                        if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            continue;
                        }
                        // Each poll waits 10 ms, so over 30 consecutive empty polls ends the clip.
                        if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            if (idleCount > 30) {
                                this.outputDone = true;
                            }
                            idleCount++;
                            continue;
                        }
                        idleCount = 0;
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            this.decoder.releaseOutputBuffer(outputIndex, false);
                        } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            this.outputDone = true;
                            this.decoder.releaseOutputBuffer(outputIndex, false);
                        } else if (bufferInfo.size >= 0) {
                            long presentationTimeUs = bufferInfo.presentationTimeUs;
                            this.currentFrameTimeUs = presentationTimeUs;
                            // Frames before the clip start come from seeking to an earlier sync
                            // frame and are not shown.
                            if (presentationTimeUs >= this.clipStart * 1000L) {
                                if (this.firstFrameTimeUs == -1L) {
                                    this.firstFrameTimeUs = presentationTimeUs;
                                }
                                // the first frames after a seek are dropped
                                if (this.skippedFrames < this.framesToSkip) {
                                    this.skippedFrames++;
                                    this.firstFrameTimeUs = this.currentFrameTimeUs;
                                } else {
                                    // The first shown frame resets time zero, so clip time starts
                                    // at 0 on the frame that actually appears. Example with
                                    // framesToSkip 2: the first two frames at or after the clip
                                    // start are dropped and the third sets firstFrameTimeUs.
                                    if (this.skippedFrames == this.framesToSkip) {
                                        this.skippedFrames++;
                                        this.firstFrameTimeUs = this.currentFrameTimeUs;
                                    }
                                    this.frameReady = true;
                                    this.surfaceTexture.updateTexImage();
                                    rendered = true;
                                }
                            }
                            this.decoder.releaseOutputBuffer(outputIndex, true);
                        } else {
                            this.decoder.releaseOutputBuffer(outputIndex, false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.handler.sendEmptyMessage(273);
                return;
            }
            if (!rendered) {
                if (!this.running) {
                    this.handler.sendEmptyMessage(277);
                } else if (this.outputDone) {
                    this.handler.sendEmptyMessage(274);
                }
            }
            return;
        }
        this.handler.sendEmptyMessage(273);
    }

    /**
     * Moves encoded AAC to the muxer. Without end of stream it returns at the first empty poll;
     * with it, it gives up after more than 50 empty polls counted across calls. Samples are
     * written only while their time is after the last one written and not after the last video
     * frame, so audio stays in order and ends with the video.
     */
    private void drainAudioEncoder(boolean endOfStream) {
        if (this.audioDone) {
            return;
        }
        if (this.audioFormat != null) {
            MediaCodec encoder = this.audioEncoder;
            if (encoder != null) {
                try {
                    ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
                    boolean written = false;
                    int extraRounds = 0;
                    while (this.running && !this.audioDone) {
                        int outputIndex = this.audioEncoder.dequeueOutputBuffer(this.audioBufferInfo, 2000L);
                        if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            int idleCount = ++this.audioIdleCount;
                            if (!endOfStream) {
                                return;
                            }
                            if (idleCount > 50) {
                                this.audioDone = true;
                                return;
                            }
                        } else {
                            if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                                this.audioIdleCount = 0;
                                this.audioEncoder.getOutputBuffers();
                                return;
                            }
                            // The first format change adds the audio track; the muxer is started
                            // later by drainVideoEncoder, which waits for this track.
                            if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                this.audioIdleCount = 0;
                                if (this.muxerStarted) {
                                    return;
                                }
                                synchronized (this.muxerLock) {
                                    MediaFormat format = this.audioFormat = this.audioEncoder.getOutputFormat();
                                    this.audioTrack = this.muxer.addTrack(format);
                                    try {
                                        if (this.audioFormat != null) {
                                            synchronized (this.muxerLock) {
                                                this.muxerLock.notifyAll();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }
                            }
                            this.audioIdleCount = 0;
                            ByteBuffer buffer = outputBuffers[outputIndex];
                            if (buffer == null) {
                                return;
                            }
                            if ((this.audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                this.audioBufferInfo.size = 0;
                            }
                            long presentationTimeUs = this.audioBufferInfo.presentationTimeUs;
                            // audio is written only up to the end of the video
                            if (this.audioBufferInfo.size != 0 && presentationTimeUs <= this.lastVideoTimeUs && presentationTimeUs > this.lastAudioTimeUs) {
                                if (!this.muxerStarted) {
                                    return;
                                }
                                buffer.position(this.audioBufferInfo.offset);
                                buffer.limit(this.audioBufferInfo.offset + this.audioBufferInfo.size);
                                this.lastAudioTimeUs = presentationTimeUs;
                                this.muxer.writeSampleData(this.audioTrack, buffer, this.audioBufferInfo);
                                reportProgress(2, this.lastAudioTimeUs / 1000.0f / (this.lastVideoTimeUs / 1000.0f));
                                written = true;
                            } else if (this.audioBufferInfo.size != 0 && presentationTimeUs > this.lastVideoTimeUs) {
                                this.audioDone = true;
                            }
                            this.audioEncoder.releaseOutputBuffer(outputIndex, false);
                            if ((this.audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || this.audioDone) {
                                return;
                            }
                            // Without end of stream, up to 10 more samples are taken after a write
                            // before returning.
                            if (!endOfStream) {
                                if (written && extraRounds < 10) {
                                    extraRounds++;
                                    continue;
                                }
                                return;
                            }
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Moves encoded H.264 to the muxer, signalling end of stream first when asked. Empty polls are
     * retried only at end of stream, up to 30, or before the muxer starts, up to 10. Returns true
     * when the loop ends normally and false on the early exits.
     */
    private boolean drainVideoEncoder(boolean endOfStream) {
        if (this.encoderReady) {
            MediaCodec encoder = this.videoEncoder;
            if (encoder != null && this.videoFormat != null) {
                if (endOfStream) {
                    try {
                        encoder.signalEndOfInputStream();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ByteBuffer[] outputBuffers = this.videoEncoder.getOutputBuffers();
                boolean written = false;
                int extraRounds = 0;
                while (this.running) {
                    int outputIndex;
                    try {
                        outputIndex = this.videoEncoder.dequeueOutputBuffer(this.videoBufferInfo, 2000L);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        // An IllegalStateException is handled as an empty poll, since -1 equals
                        // INFO_TRY_AGAIN_LATER.
                        outputIndex = -1;
                    }
                    if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        if (endOfStream || !this.muxerStarted) {
                            int idleCount = ++this.encoderIdleCount;
                            if (endOfStream ? idleCount <= 30 : idleCount <= 10) {
                                continue;
                            }
                        }
                    } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        outputBuffers = this.videoEncoder.getOutputBuffers();
                        this.encoderIdleCount = 0;
                        if (this.running) {
                            continue;
                        }
                    } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        this.encoderIdleCount = 0;
                        if (this.muxerStarted) {
                            return false;
                        }
                        // The video format adds the video track; with an audio encoder present,
                        // the audio encoder is polled up to 20 times for its track before the
                        // muxer starts, since tracks cannot be added after start.
                        synchronized (this.muxerLock) {
                            MediaFormat format = this.videoFormat = this.videoEncoder.getOutputFormat();
                            this.videoTrack = this.muxer.addTrack(format);
                            if (this.audioFormat != null && this.audioEncoder != null) {
                                // wait for the audio track before starting the muxer
                                int tries = 0;
                                try {
                                    while (this.running && this.audioTrack == -1 && tries < 20) {
                                        try {
                                            drainAudioEncoder(false);
                                            tries++;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // If no audio track appeared the audio encoder is dropped and
                                    // the export becomes video-only, so case 276 later takes the
                                    // path without audio.
                                    if (this.audioTrack == -1) {
                                        this.audioFormat = null;
                                        try {
                                            this.audioEncoder.stop();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            this.audioEncoder.release();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        this.audioEncoder = null;
                                    }
                                    this.muxer.start();
                                    this.muxerStarted = true;
                                    if (this.audioTrack != -1) {
                                        // Composing starts only now, once the audio track exists
                                        // in the muxer.
                                        this.handler.sendEmptyMessage(278);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                this.muxer.start();
                                this.muxerStarted = true;
                            }
                        }
                        if (this.running) {
                            continue;
                        }
                    } else {
                        this.encoderIdleCount = 0;
                        ByteBuffer buffer = outputBuffers[outputIndex];
                        if (buffer == null) {
                            return false;
                        }
                        if ((this.videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            this.videoBufferInfo.size = 0;
                        }
                        if (this.videoBufferInfo.size != 0) {
                            if (!this.muxerStarted) {
                                return false;
                            }
                            if (!this.skipOutput) {
                                buffer.position(this.videoBufferInfo.offset);
                                buffer.limit(this.videoBufferInfo.offset + this.videoBufferInfo.size);
                                long presentationTimeUs = this.videoBufferInfo.presentationTimeUs;
                                // Samples that do not move time forward are released without being
                                // written.
                                if (presentationTimeUs > this.lastVideoTimeUs) {
                                    this.lastVideoTimeUs = presentationTimeUs;
                                    this.muxer.writeSampleData(this.videoTrack, buffer, this.videoBufferInfo);
                                }
                                // Video progress is the timeline position over the slideshow's
                                // total duration, for example 4500 ms of 9000 gives 0.5.
                                reportProgress(0, (float) (int) ((this.elapsedTimeUs + this.clipTimeUs) / 1000L) / this.slideShowController.updateTotalDuration());
                                this.videoEncoder.releaseOutputBuffer(outputIndex, false);
                                written = true;
                            } else {
                                this.videoEncoder.releaseOutputBuffer(outputIndex, false);
                                try {
                                    this.videoEncoder.flush();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            this.videoEncoder.releaseOutputBuffer(outputIndex, false);
                        }
                        if ((this.videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                            if (endOfStream) {
                                continue;
                            }
                            // Outside end of stream one extra sample is taken after a write, so
                            // each drawn frame costs few polls.
                            if (written && extraRounds < 1) {
                                extraRounds++;
                                continue;
                            }
                        }
                    }
                    break;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Reads samples from the extractor into free decoder input buffers and returns true once end
     * of stream has been queued. An empty request returns false, and after more than 50
     * consecutive ones the input is reported as finished.
     */
    private boolean feedDecoder(MediaExtractor extractor, MediaCodec codec) {
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        while (true) {
            if (!this.running) {
                return false;
            }
            int inputIndex = codec.dequeueInputBuffer(10000L);
            if (inputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (++this.inputRetryCount <= 50) {
                    return false;
                }
                codec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                return true;
            }
            this.inputRetryCount = 0;
            int sampleSize = extractor.readSampleData(inputBuffers[inputIndex], 0);
            long sampleTime = extractor.getSampleTime();
            if (codec != this.decoder) {
                continue;
            }
            int end = this.clipEnd;
            // Example: clipEnd 5000 stops at the first sample at or after 5000000 us, which gets
            // end of stream instead of data; -1 means no end limit.
            if (end == -1 || sampleTime < end * 1000L) {
                if (sampleSize >= 0) {
                    codec.queueInputBuffer(inputIndex, 0, sampleSize, sampleTime,
                            extractor.getSampleFlags());
                }
                // When the extractor has no further sample, end of stream is queued on the index
                // that the next call obtains, since this one already carries data.
                boolean done = !extractor.advance();
                if (done && sampleSize < 0) {
                    codec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
                return done && sampleSize < 0;
            }
            // past the end of the clip
            codec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return true;
        }
    }

    /**
     * Used as the gate for drawing into the encoder and for creating its input surface.
     */
    public boolean hasEncoder() {
        return this.videoEncoder != null;
    }

    /**
     * Releases all codecs and the muxer, recycles sticker bitmaps, destroys the GIF filter and
     * filter group, and releases the play controller. With the controller gone, the render and
     * resource-step methods return without acting.
     */
    public void cleanup() {
        releaseAll();
        ArrayList<MVVideoImage> images = this.videoImages;
        if (images != null) {
            for (MVVideoImage image : images) {
                Bitmap bitmap = image.bitmap;
                if (bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        image.bitmap.recycle();
                    }
                    image.bitmap = null;
                }
            }
        }
        GPUImageFilter gif = this.gifFilter;
        if (gif != null) {
            gif.destroy();
        }
        GPUImageFilter group = this.filterGroup;
        if (group != null) {
            group.destroy();
        }
        PlayController controller = this.playController;
        if (controller != null) {
            controller.release();
            this.playController = null;
        }
    }

    /**
     * Set before start so failure, progress and completion are reported.
     */
    public void setExportListener(ExportListener exportListener) {
        this.exportListener = exportListener;
    }

    /**
     * The percent of the job already done before this export starts; reported progress begins
     * there.
     */
    public void setStartStep(int startStep) {
        this.startStep = startStep;
    }

    /**
     * Checks that there are resources and a total duration of at least 1 ms, rounds the output
     * size down to even (721 becomes 720), builds the play controller and its renderer bridge, and
     * starts encoding directly or after a size pass by VideoProcessor. With nothing to render it
     * aborts with 277.
     */
    public void start() {
        int maxSize = 0;
        this.videoDone = false;
        SlideShowController controller = this.slideShowController;
        if (controller != null && controller.getResourceCount() > 0 && this.slideShowController.updateTotalDuration() >= 1) {
            if (this.outputWidth % 2 != 0) {
                this.outputWidth = this.outputWidth - 1;
            }
            if (this.outputHeight % 2 != 0) {
                this.outputHeight = this.outputHeight - 1;
            }
            this.slideShowController.setPreviewRange(this.outputWidth, this.outputHeight);
            this.playController = new PlayController(this.context, true);
            this.playController.setDisplaySize(this.outputWidth, this.outputHeight);
            this.playController.setSlideShowController(this.slideShowController);
            this.playController.setOutputSize(this.outputWidth, this.outputHeight);
            this.playController.setFitMode(this.scaleMode);
            this.playController.setBlur(this.blurRadius, this.blurEnabled);
            this.playController.setBackgroundColor(this.backgroundColor);
            // Bridges controller requests to the renderer; each one does nothing when no renderer
            // exists yet.
            this.playController.setListener(new PlayController.PlayListener() {
                @Override
                public void requestRender() {
                    GPUVideoRenderer videoRenderer = VideoExporter.this.renderer;
                    if (videoRenderer != null) {
                        videoRenderer.requestRender();
                    }
                }

                @Override
                public void setPreserveSurface(boolean use) {
                    GPUVideoRenderer videoRenderer = VideoExporter.this.renderer;
                    if (videoRenderer != null) {
                        videoRenderer.setPreserveSurface(use);
                    }
                }

                @Override
                public void showBitmap(Bitmap bitmap) {
                    if (VideoExporter.this.renderer != null) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            VideoExporter.this.renderer.setRotation(Rotation.NORMAL);
                            VideoExporter.this.renderer.setFlipHorizontally(false);
                            VideoExporter.this.renderer.setFlipVertically(false);
                            VideoExporter.this.renderer.setPreserveSurface(true);
                        }
                        VideoExporter.this.renderer.setImage(bitmap, false);
                    }
                }

                @Override
                public void refresh() {
                    GPUVideoRenderer videoRenderer = VideoExporter.this.renderer;
                    if (videoRenderer != null) {
                        videoRenderer.refresh();
                    }
                }

                @Override
                public void setVideoBackgroundColor(int color) {
                    GPUVideoRenderer videoRenderer = VideoExporter.this.renderer;
                    if (videoRenderer != null) {
                        videoRenderer.setBackgroundColor(Color.red(color) * 1.0f / 255.0f, Color.green(color) * 1.0f / 255.0f,
                                Color.blue(color) * 1.0f / 255.0f, Color.alpha(color) * 1.0f / 255.0f);
                    }
                }

                @Override
                public void applyRotationAndFlip(int rotation, boolean flipHorizontal, boolean flipVertical) {
                    if (VideoExporter.this.renderer != null) {
                        // Example: -90 becomes 270; any value other than 90, 180 or 270 after
                        // reduction draws unrotated.
                        while (rotation < 0) {
                            rotation += 360;
                        }
                        int degrees = rotation % 360;
                        if (degrees == 90) {
                            VideoExporter.this.renderer.setRotation(Rotation.ROTATION_90);
                        } else if (degrees == 180) {
                            VideoExporter.this.renderer.setRotation(Rotation.ROTATION_180);
                        } else if (degrees == 270) {
                            VideoExporter.this.renderer.setRotation(Rotation.ROTATION_270);
                        } else {
                            VideoExporter.this.renderer.setRotation(Rotation.NORMAL);
                        }
                        VideoExporter.this.renderer.setFlipHorizontally(flipHorizontal);
                        VideoExporter.this.renderer.setFlipVertically(flipVertical);
                    }
                }

                @Override
                public void setScaleMode(int mode) {
                    GPUVideoRenderer videoRenderer = VideoExporter.this.renderer;
                    if (videoRenderer != null) {
                        // Modes below 3 crop to fill; the others fit inside.
                        if (mode < 3) {
                            videoRenderer.setScaleType(GpuDisplayConfig.ScaleType.CENTER_CROP);
                        } else {
                            videoRenderer.setScaleType(GpuDisplayConfig.ScaleType.CENTER_INSIDE);
                        }
                    }
                }

                @Override
                public void setSurfaceSize(int width, int height) {
                    GPUVideoRenderer videoRenderer = VideoExporter.this.renderer;
                    if (videoRenderer != null) {
                        videoRenderer.setSurfaceSize(width, height);
                    }
                }

                @Override
                public void enableAutoClean() {
                    GPUVideoRenderer videoRenderer = VideoExporter.this.renderer;
                    if (videoRenderer != null) {
                        videoRenderer.setCleanBeforeDraw(true);
                    }
                }

                @Override
                public void updateStickersFromPlayer(int index) {
                }

                @Override
                public void onProgress(int timeMs) {
                }

                @Override
                public void updatePlayButton(boolean playing) {
                }

                @Override
                public void setupSurfaceTexture(boolean loading) {
                }

                @Override
                public void showMessage(String message) {
                }

                @Override
                public void onVideoParamsChanged(int x, int y, int width, int height, String text, float scale, float angle) {
                }

                @Override
                public void updateProgress(int duration) {
                }

                @Override
                public void setFilterNoRender(GPUImageFilter filter) {
                }

                @Override
                public void pauseRendering() {
                }
            });
            ArrayList<MVSpecialEffectRes> effects = this.specialEffects;
            if (effects != null && effects.size() > 0) {
                SpecialEffectResList effectList = new SpecialEffectResList();
                for (MVSpecialEffectRes res : this.specialEffects) {
                    effectList.add(res);
                }
                this.playController.setSpecialEffectList(effectList);
            }
            ArrayList<ParticleTrack> tracks = this.particleTracks;
            if (tracks != null && tracks.size() > 0) {
                this.playController.setParticleTracks(this.particleTracks);
            }
            PlayController player = this.playController;
            if (player != null) {
                player.setFuncFilters(this.funcFilters);
            }
            // Saved so normalizeOutputSize can keep the shape when shrinking.
            this.aspectRatio = this.outputWidth * 1.0f / this.outputHeight;
            this.running = true;
            this.audioMixStarted = false;
            if (!this.convertParam.needPreprocess) {
                startEncoding();
            } else {
                // the largest video decides the output size
                String largestPath = null;
                // Among video resources, the largest of filterIndex and orientation decides which
                // file is passed to VideoProcessor; with none, only the output size is processed.
                for (InputRes res : this.inputResList) {
                    if (res != null && res.type == 0) {
                        int size = res.filterIndex;
                        int height = res.orientation;
                        if (size <= height) {
                            size = height;
                        }
                        if (size > maxSize) {
                            largestPath = res.mediaPath;
                            maxSize = size;
                        }
                    }
                }
                VideoProcessor videoProcessor = new VideoProcessor();
                if (maxSize > 0 && largestPath != null) {
                    VideoConvertParam param = this.convertParam;
                    videoProcessor.processVideoPath(largestPath, this.outputWidth, this.outputHeight, param.frameRate, param.bitRate, param.iFrameInterval, new VideoProcessor.ExportCallback() {
                        @Override
                        public void onFailure() {
                            VideoExporter.this.handler.sendEmptyMessage(277);
                        }

                        @Override
                        public void onSuccess(int width, int height) {
                            // The processed size replaces the output size, and 272 then builds the
                            // encoders at that size on the handler thread.
                            VideoExporter.this.outputWidth = width;
                            VideoExporter.this.outputHeight = height;
                            VideoExporter.this.aspectRatio = width * 1.0f / height;
                            VideoExporter.this.playController.setOutputSize(width, height);
                            VideoExporter.this.handler.sendEmptyMessage(272);
                        }
                    });
                } else {
                    VideoConvertParam param = this.convertParam;
                    videoProcessor.processSourceSize(this.outputWidth, this.outputHeight, param.frameRate, param.bitRate, param.iFrameInterval, new VideoProcessor.ExportCallback() {
                        @Override
                        public void onFailure() {
                            VideoExporter.this.handler.sendEmptyMessage(277);
                        }

                        @Override
                        public void onSuccess(int width, int height) {
                            VideoExporter.this.outputWidth = width;
                            VideoExporter.this.outputHeight = height;
                            VideoExporter.this.aspectRatio = width * 1.0f / height;
                            VideoExporter.this.playController.setOutputSize(width, height);
                            VideoExporter.this.handler.sendEmptyMessage(272);
                        }
                    });
                }
            }
            return;
        }
        this.handler.sendEmptyMessage(277);
    }

    /**
     * Clears running so every loop and callback ends with an abort message, and cancels any
     * running compose.
     */
    public void cancel() {
        this.running = false;
        AudioComposer composer = this.audioComposer;
        if (composer != null) {
            composer.cancel();
            this.audioComposer = null;
        }
    }

    @Override
    public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    /**
     * Called when the decoder has a frame for the texture. Once the dropped frames are past,
     * progress is the clip-local time over clipDuration, clamped to 0 to 1; example: first 1000000
     * us, current 2500000 us and clipDuration 3000 give 0.5. Then a render is requested; when
     * stopped it aborts.
     */
    @Override
    public void onFrameAvailable() {
        if (this.renderer != null && this.running) {
            if (this.skippedFrames >= this.framesToSkip) {
                float elapsed = (int) ((this.currentFrameTimeUs - this.firstFrameTimeUs) / 1000L);
                float progress = elapsed * 1.0f / this.clipDuration;
                if (progress < 0.0f) {
                    progress = 0.0f;
                }
                if (progress > 1.0f) {
                    progress = 1.0f;
                }
                PlayController controller = this.playController;
                if (controller != null) {
                    controller.updateProgress(progress, (int) ((this.elapsedTimeUs + this.clipTimeUs) / 1000L));
                }
                this.renderer.requestRender();
            }
        } else {
            this.handler.sendEmptyMessage(277);
        }
    }

    @Override
    public synchronized void onFrameDrawn() {
        if (hasEncoder() && !this.drawPaused) {
            if (this.renderMode < 1) {
                this.clipTimeUs = this.currentFrameTimeUs - this.firstFrameTimeUs;
            }
            // Presentation time is in nanoseconds; example: elapsed 4000000 us plus clip 500000 us
            // gives 4500000000 ns.
            this.inputSurface.setPresentationTime((this.elapsedTimeUs + this.clipTimeUs) * 1000L);
            if (this.frameReady) {
                this.inputSurface.swapBuffers();
            }
            updateEffects((int) ((this.elapsedTimeUs + this.clipTimeUs) / 1000L));
            try {
                drainVideoEncoder(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When output is being skipped, up to 10 redraws are requested before normal flow
            // resumes.
            if (this.skipOutput && this.running && this.redrawCount < 10) {
                this.redrawCount++;
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoExporter.this.renderer.requestRender();
                    }
                });
                return;
            }
            this.redrawCount = 0;
            if (!this.running) {
                this.handler.sendEmptyMessage(277);
            } else if (this.renderMode < 1) {
                decodeFrame();
            }
        }
    }

    /**
     * Appends the sticker filter and the GIF filter to the end of the current filter group when
     * there is anything for them to draw.
     */
    public void addOverlayFilters(boolean refresh) {
        ArrayList<MVVideoImage> images = this.videoImages;
        if (images != null && images.size() > 0) {
            if (this.imageListFilter == null) {
                this.imageListFilter = new ImageListFilter();
            }
            this.filterGroup.addFilter(this.imageListFilter);
        }
        List<VideoGif> gifs = this.videoGifs;
        if (gifs != null && gifs.size() > 0) {
            addGifFilter();
        }
    }

    /**
     * Wraps the encoder's input surface in EGL, starts the encoder and makes the surface current.
     * Returns false when there is no encoder or a surface already exists; an exception runs
     * cleanup.
     */
    public boolean createInputSurface() {
        if (hasEncoder() && this.inputSurface == null) {
            try {
                this.inputSurface = new EglInputSurface(this.videoEncoder.createInputSurface());
                this.videoEncoder.start();
                System.nanoTime();
                this.inputSurface.setPresentationTime(0L);
                makeCurrent();
            } catch (Exception e) {
                e.printStackTrace();
                cleanup();
            }
            return true;
        }
        return false;
    }

    public void setQuality(int quality) {
    }

    /**
     * Export callbacks: onAudioMixed is sent when the whole export finishes, onAborted when it
     * stops or fails, onFailed when a video decoder cannot be created, and onProgress with an
     * overall value from 0 to 1.
     */
    public interface ExportListener {
        void onFailed();

        void onAudioMixed();

        void onProgress(float progress);

        void onAborted();
    }
}
