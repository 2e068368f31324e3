/*
 * Hosts a video editor preview: it inflates a layout holding a GPU video surface and a sticker
 * canvas, builds a PlayController that drives playback, and passes editing calls for filters,
 * finger tracks, audio, range and stickers on to it. The controller reports back through the
 * PlayListener methods, and the view posts any resulting UI work to a Handler. The fields
 * fitState, containerSize, rateW:rateH, blurSize, blurEnabled and bgColor are shared by the layout
 * paths applyFitState and applyContainerSize. Both paths work out an output frame size and an
 * on-screen display size, resize the surface and the sticker canvas, and push the result to the
 * controller. getOutputParam later reads that output size and copies the fit, blur and background
 * into every resource of the timeline.
 */
package com.dorvaTro.videoeditor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.slideshow.playback.PlayController;
import app.slideshow.playback.SlideShowController;
import app.slideshow.playback.StickerController;

import com.dorvaTro.slideshow.res.sticker.GifStickerCanvasView;
import com.dorvaTro.videoeditor.resouce.InputRes;

import media.decoder.core.info.MediaInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cyvirix.slideshow.save.VideoConvertParam;
import org.nordavia.lib.filter.gpu.display.GpuDisplayConfig.ScaleType;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import org.nordavia.lib.res.group.base.ResOption;
import org.nordavia.lib.sticker.drawonview.DMStickerCanvasView;
import org.nordavia.lib.image.sticker.ImageHandle;
import org.nordavia.lib.stickers.core.StickerItem;
import org.nordavia.lib.sticker.output.ImageItem;
import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterWrapper;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrack;
import org.cynefen.lib.filter.gpu.magicfinger.model.TrackFilterManager;
import org.cynefen.lib.filter.gpu.video.GPUVideoView;
import org.cynefen.slideshow.effect.model.EffectManager2;
import org.cynefen.slideshow.res.filter.effect.SpecialEffectResList;
import org.cynefen.slideshow.utils.ToastUtils;
import org.bridazo.musicvideo.slideshowtemp.R;

public class VideoImageShowView extends RelativeLayout implements PlayController.PlayListener {

    /**
     * Bound to the looper of the thread that builds the view. updateProgress, updateStickerTime,
     * updateStickers, updatePlayButton and showMessage post their view changes through it, so
     * callbacks from the controller change views only on that thread.
     */
    private Handler handler = new Handler();

    private FrameLayout showVideoLayout;

    /**
     * Sticker canvas drawn over the video. The layout paths give it the same display size as the
     * surface and rescale each sticker's translation to match.
     */
    private GifStickerCanvasView stickerView;
    /**
     * Set to null by release(). That is why almost every method checks it before use, and why the
     * layout paths return early once it is gone.
     */
    private GPUVideoView videoTexture;
    /**
     * Created in initView with this view as its listener. release() releases it but does not clear
     * the field.
     */
    PlayController playController = null;

    StickerController stickerController = null;

    private Context context;

    private ImageView playButton;
    private ImageView backButton;
    private ImageView magicSizeButton;
    private ProgressBar progressBar;
    private TextView runTimeView;

    /**
     * Output frame size in pixels, 720x720 until a layout path rewrites it. getOutputParam and the
     * getmOutput getters read it.
     */
    int outputWidth = 720;
    int outputHeight = 720;

    /**
     * A copy-on-write list lets updateProgress walk the listeners while setPlayTimeListener adds
     * one, with no lock.
     */
    private List<PlayTimeListener> playTimeListeners = new CopyOnWriteArrayList<>();

    private VideoViewListener videoViewListener;

    private BackListener barCommonCallback;
    private MagicSizeListener magicOpListener;

    /**
     * While true, updateProgress skips the play-time listeners. play() clears it.
     */
    boolean paused = false;

    /**
     * Layout mode read by applyFitState. 1 takes the size of a single video resource, 2 crops to
     * fill, 5 and 6 use 1280x720, and 3 with a stored ratio goes through applyContainerSize. It
     * starts at 3 and is copied into each resource's scale by getOutputParam.
     */
    private int fitState = 3;
    /**
     * Blur radius given to PlayController.setBlur and copied into each resource's blurRadius.
     */
    private int blurSize = 16;
    private int bgColor = Color.BLACK;
    private boolean blurEnabled = true;
    /**
     * Side in pixels of the square area the display must fit. The longer display side is set to
     * this value, so while it is 0 the display size works out to 0x0.
     */
    private int containerSize;
    /**
     * rateW and rateH hold the aspect ratio stored by applyContainerSize for fit state 3. Zero
     * means no ratio is set, and updateBlur checks for that.
     */
    private int rateW;
    private int rateH;

    /**
     * updateStickers posts work only when this manager holds at least one item.
     */
    EffectManager2 stickerManager;

    /**
     * initView must finish before any other method is used, because every child view and the
     * controller come from it.
     */
    public VideoImageShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public VideoImageShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * Runs after inflation, because the canvas it wraps comes from the inflated layout.
     */
    private void initStickerView() {
        stickerView = (GifStickerCanvasView) findViewById(R.id.sticker_view);
        stickerController = new StickerController(stickerView);
    }

    /**
     * The layout is inflated before any findViewById call so the children exist. The listener is
     * registered before initPlayer, so this view is already attached when the player is set up.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_image_show, this, true);
        videoTexture = findViewById(R.id.video_texture);
        showVideoLayout = findViewById(R.id.fl_show_video);
        videoTexture.setCleanBeforeDraw(false);
        playController = new PlayController(getContext());
        playController.setListener(this);
        playController.initPlayer();
        progressBar = (ProgressBar) findViewById(R.id.video_progress);
        initStickerView();
        initListeners();
        initExtras();
    }

    private void initListeners() {
    }

    private void initExtras() {
    }

    /**
     * Does nothing if no controller exists. The same guard wraps most forwarding methods below.
     */
    public void addFuncFilter(FunctionFilterWrapper filter) {
        if (playController != null) {
            playController.addFilter(filter);
        }
    }

    /**
     * Takes the filter added last off the preview.
     */
    public void removeLastFilter() {
        if (playController != null) {
            playController.removeLastFilter();
        }
    }

    /**
     * The sticker is sized to the container dimensions from getStickerContainerViewWidth and
     * getStickerContainerViewHeight. Returns null when there is no sticker controller.
     */
    public ImageHandle addSticker(int resId, String filePath) {
        int w = getStickerContainerViewWidth();
        int h = getStickerContainerViewHeight();
        ImageHandle sticker = stickerController != null ? stickerController.addStickerFromFile(getContext(), resId, filePath, w, h) : null;
        return sticker;
    }

    public void addParticleTrack(ParticleTrack track) {
        if (playController != null) {
            playController.addTrack(track);
        }
    }

    /**
     * Moves playback to the given time of the timeline.
     */
    public void seekTo(int timeMs, boolean fromUser) {
        if (playController != null) {
            playController.seekTo(timeMs, fromUser);
        }
    }

    /**
     * Mix of the video sound and the music, each in percent.
     */
    public void setVolume(int videoPercent, int musicPercent) {
        if (playController != null) {
            playController.setVolume(videoPercent, musicPercent);
        }
    }

    /**
     * Redraws with the current special effects.
     */
    public void refreshEffects() {
        if (playController != null) {
            playController.refreshEffects();
        }
    }

    /**
     * Removes the last finger track from the preview.
     */
    public void undoParticleTrack() {
        if (playController != null) {
            playController.removeLastTrack();
        }
    }

    /**
     * Resetting the audio means muting it, not unmuting it.
     */
    public void resetAudioState() {
        setAudioMuted(true);
    }

    public void setAudioMuted(boolean muted) {
        if (playController != null) {
            playController.setMuted(muted);
        }
    }

    /**
     * Returns null for a null or recycled bitmap, and no sticker is added in that case.
     */
    public ImageHandle addStickerFromBitmap(Bitmap bitmap) {
        int w = getStickerContainerViewWidth();
        int h = getStickerContainerViewHeight();
        ImageHandle sticker = null;
        if (stickerController != null && bitmap != null && !bitmap.isRecycled()) {
            sticker = stickerController.addStickerFromBitmap(bitmap, w, h);
        }
        return sticker;
    }

    /**
     * Turns finger input on the surface on or off. Nothing else about the texture changes.
     */
    public void setTextureEnabled(boolean enabled) {
        if (videoTexture != null) {
            videoTexture.setFingerEnabled(enabled);
        }
    }

    public void refreshPlayer() {
        if (playController != null) {
            playController.refresh();
        }
    }

    /**
     * After this, videoTexture is null, so surface calls and both layout paths become no-ops.
     * Player calls still reach the released controller.
     */
    public void release() {
        if (playController != null) {
            playController.release();
        }

        if (videoTexture != null) {
            // The surface is removed from its parent only if it is really a child there, and then
            // its rendering is reset.
            ViewGroup parentGroup = (ViewGroup) videoTexture.getParent();
            if (parentGroup != null) {
                int index = parentGroup.indexOfChild(videoTexture);
                if (index >= 0) {
                    parentGroup.removeView(videoTexture);
                }
            }
            videoTexture.resetRendering();
            videoTexture = null;
        }
    }

    public boolean isPlaying() {
        return playController != null ? playController.isPlaying() : false;
    }

    public void pause() {
        if (playController != null) {
            playController.pausePlayer();
        }
    }

    public void play() {
        // Clears the paused flag so progress again reaches the play-time listeners.
        paused = false;
        if (playController != null) {
            playController.start();
        }
    }

    public void stop() {
        if (playController != null) {
            playController.stop();
        }
    }

    public void startRecording() {
        if (playController != null) {
            playController.startRecording();
        }
    }

    public void stopRecording() {
        if (playController != null) {
            playController.stopRecording();
        }
    }

    /**
     * Puts a plain GPUImageFilter on the surface and redraws at once, then resets the filter state
     * held by the controller.
     */
    public void setDefaultFilter() {
        if (videoTexture != null) {
            videoTexture.setFilter(new GPUImageFilter());
            videoTexture.requestRender();
        }
        if (playController != null) {
            playController.resetFilter();
        }
    }

    /**
     * Returns null when there is no sticker canvas. Otherwise the canvas builds the list from the
     * given path and sizes.
     */
    public List<ImageItem> createStickerList(Context context, String basePath, String topDirectory, int stickerWidth, int stickerHeight, int index, ResOption option) {
        return stickerView != null ? stickerView.loadStickerList(context, basePath, topDirectory, stickerWidth, stickerHeight, index, option) : null;
    }

    public void setFilterBackVisibility(int visibility) {
        if (backButton != null) backButton.setVisibility(visibility);
    }

    public void setEffectBackVisibility(int visibility) {
        if (backButton != null) backButton.setVisibility(visibility);
    }

    /**
     * Each button stays null until setbackBtn or setMagicSizeBtn attaches it, and the null checks
     * skip it until then.
     */
    public void setBackAndMagicSizeVisibility(int backVisibility, int magicSizeVisibility) {
        if (backButton != null) backButton.setVisibility(backVisibility);
        if (magicSizeButton != null) magicSizeButton.setVisibility(magicSizeVisibility);
    }

    /**
     * Play-time listeners are called at once on the calling thread. The progress bar and the time
     * text are updated later on the handler thread. Example: timeMs 30000, total 60000 and a bar
     * maximum of 100 give progress 100 * 0.5 = 50.
     */
    @Override
    public void updateProgress(final int timeMs) {
        if (playTimeListeners != null && !paused) {
            for (PlayTimeListener listener : playTimeListeners) {
                listener.onPlayTime(timeMs);
            }
        }
        handler.post(new Runnable() {
            public void run() {
                if (progressBar != null && getInputOperator() != null) {
                    int time = timeMs;
                    // A time past the timeline's total is clamped to the total, so the bar stops
                    // at full and the text at the end time.
                    if (time > getInputOperator().updateTotalDuration()) time = getInputOperator().updateTotalDuration();
                    progressBar.setProgress((int) ((float) progressBar.getMax() *
                            ((float) time / getInputOperator().updateTotalDuration())));
                    if (runTimeView != null) {
                        // Formatted as minutes:seconds, and minutes do not wrap at 60. For
                        // example, 125000 ms shows "02:05" and 3725000 ms shows "62:05".
                        runTimeView.setText(String.format("%02d:%02d", (time / 1000) / 60, (time / 1000) % 60));
                    }
                }
            }
        });
        // The sticker canvas gets every tick, whether or not paused is set.
        updateStickerTime(timeMs);
    }

    /**
     * Posts the time to the canvas on the handler thread, so the canvas is touched only there.
     */
    private void updateStickerTime(final int timeMs) {
        handler.post(new Runnable() {
            public void run() {
                stickerView.setTime(timeMs);
            }
        });
    }

    /**
     * Reached through updateStickersFromPlayer. It skips posting when there is no manager or it is
     * empty, and it gives the controller both the current time and the total time.
     */
    private void updateStickers(final int timeMs) {
        if (stickerManager != null && stickerManager.getTotalCount() > 0) {
            handler.post(new Runnable() {
                public void run() {
                    if (stickerController != null && playController != null) {
                        stickerController.updateStickers(timeMs, playController.getTotalTimeMs());
                    }
                }
            });
        }
    }

    /**
     * true enables the given video-volume mode on the controller, and false disables it.
     */
    public void setVideoVolumeMode(int videoVolumeMode, boolean enable) {
        if (playController != null) {
            if (enable) {
                playController.enableVideoVolume(videoVolumeMode);
            } else {
                playController.disableVideoVolume(videoVolumeMode);
            }
        }
    }

    public void setAudioSource(String filePath, int startTime, int endTime) {
        if (playController != null) {
            playController.setAudioSource(filePath, startTime, endTime);
        }
    }


    /**
     * Nothing is pushed when neither value changes.
     */
    public void updateBgColor(int bgColor, boolean blurEnabled) {
        // When a value changes, both are stored, then the surface background is set and the
        // controller gets the colour together with the blur flag.
        if (bgColor != this.bgColor || blurEnabled != this.blurEnabled) {
            this.bgColor = bgColor;
            this.blurEnabled = blurEnabled;
            if (videoTexture != null) {
                videoTexture.setBackgroundColor(this.bgColor);
            }
            if (playController != null) {
                playController.setBackgroundColorWithBlur(bgColor, blurEnabled);
            }
        }
    }

    public void setBgColor(int bgColor) {
        // Always passes blurEnabled false. A call that keeps the colour still applies the change
        // when blur was on, and it turns blur off.
        updateBgColor(bgColor, false);
    }

    /**
     * Fit state 3 with a stored ratio is re-applied through the stored container size and ratio.
     * Every other state, and the opening state 3 with no ratio yet, goes through applyFitState,
     * which rebuilds the output size from the state.
     */
    public void updateBlur(int newBlurSize, boolean blurEnabled) {
        // The fields are stored before applying, because both apply paths read blurSize and
        // blurEnabled from the fields. Example: state 3 with rateW 16 and rateH 9 re-applies
        // through applyContainerSize, while state 3 with rateW 0 goes to applyFitState(3) and gets
        // a 720x720 output.
        this.blurSize = newBlurSize;
        this.blurEnabled = blurEnabled;
        if (fitState != 3 || rateW == 0 || rateH == 0) {
            applyFitState(fitState);
        } else {
            applyContainerSize(fitState, containerSize, rateW, rateH);
        }
    }

    public void setBlurSize(int blurSize) {
        // Always enables blur.
        updateBlur(blurSize, true);
    }

    // fit state 3 sizes the output by the rateW:rateH ratio; other states go through setFitState
    public synchronized void applyContainerSize(int fitState, int containerSize, int rateW, int rateH) {
        // With a zero ratio it returns before storing anything. With a state other than 3 it hands
        // off to setFitState, which also returns when the state is unchanged, and the ratio and
        // container size are not stored.
        if (rateW == 0 || rateH == 0) {
            return ;
        }
        if (videoTexture == null) {
            return ;
        }
        if (fitState != 3) {
            setFitState(fitState);
            return ;
        }
        this.fitState = fitState;
        this.rateH = rateH;
        this.rateW = rateW;
        this.containerSize = containerSize;
        if (playController == null) {
            return ;
        }
        // Playback is paused before the sizes change. The method ends with refreshDisplay and does
        // not restart playback.
        playController.pausePlayer();
        playController.setBackgroundColor(bgColor);
        videoTexture.setScaleTypeWithoutRender(ScaleType.CENTER_INSIDE);
        MediaInfo mediaInfo = playController.getMediaInfo();
        // The base size is 720x720, unless the controller has media info and the timeline holds
        // exactly one resource, of type 0. In that case the video's own size is used.
        int width = 720;
        int height = 720;
        if (mediaInfo != null) {
            SlideShowController operator = playController.getSlideShowController();
            if (operator != null && operator.getResourceCount() == 1) {
                int rotate;
                InputRes res = operator.getResource(0);
                if (res != null && res.type == 0) {
                    width = (int) mediaInfo.getWidth();
                    height = (int) mediaInfo.getHeight();
                    rotate = (int) mediaInfo.getRotation();
                    // The resource and media rotations are added and divided by 90, and an odd
                    // quarter-turn count swaps the sides. Example: 1920x1080 with media rotation
                    // 90 and resource rotation 0 gives 1, so the size becomes 1080x1920.
                    rotate = (res.rotation + rotate) / 90;
                    if (rotate % 2 > 0) {
                        width = (int) mediaInfo.getHeight();
                        height = (int) mediaInfo.getWidth();
                    }
                    // The longer side is capped at 1280 and the ratio kept. 1080x1920 becomes
                    // width (int)(1280*1080/1920) = 720 with height 1280, and 1920x1080 becomes
                    // 1280 with tmp = 720.
                    if (width > 1280 || height > 1280) {
                        int tmp = (int) (1280 * height * 1.0F / width);
                        if (width < height) {
                            width = (int) (1280 * width * 1.0F / height);
                            height = 1280;
                        } else {
                            width = 1280;
                            height = tmp;
                        }
                    }
                }
            }
        }
        // The output keeps the base width for wide ratios or the base height for tall ones.
        // Example: a 720x720 base with ratio 2:1 gives rate 2.0, so the output is 720x360. Ratio
        // 1:2 gives 360x720.
        float rate = rateW * 1.0F / rateH;
        if (rate >= 1) {
            outputWidth = width;
            outputHeight = (int) (width / rate);
        } else {
            outputHeight = height;
            outputWidth = (int) (height * rate);
        }

        // The longer display side equals containerSize. With containerSize 1000 and rate 2.0 the
        // display is 1000x500. A rate of exactly 1 gives a square of containerSize on either
        // branch.
        int displayWidth = 0;
        int displayHeight = 0;
        if (rate <= 1) {
            displayHeight = this.containerSize;
            displayWidth = (int) (displayHeight * rate);
        } else {
            displayWidth = this.containerSize;
            displayHeight = (int) (displayWidth / rate);
        }
        // Layout params are reset only when the size really differs. Unlike applyFitState, this
        // path does not call videoViewListener.onSizeChanged.
        FrameLayout.LayoutParams glParam = (FrameLayout.LayoutParams) videoTexture.getLayoutParams();
        int oldWidth = glParam.width;
        int oldHeight = glParam.height;
        if (oldWidth != displayWidth || oldHeight != displayHeight) {
            glParam.width = displayWidth;
            glParam.height = displayHeight;
            videoTexture.setLayoutParams(glParam);
        }

        //调整sticker 位置
        FrameLayout.LayoutParams stickerViewParams = (FrameLayout.LayoutParams) stickerView.getLayoutParams();
        // The canvas size is read before it is overwritten, because the sticker rescale below
        // needs the old values.
        int oldStickerWidth = stickerViewParams.width;
        int oldStickerHeight = stickerViewParams.height;

        //如果sticker 的宽和高变了, 同时更新sticker的坐标
        if (oldStickerWidth != displayWidth || oldStickerHeight != displayHeight) {
            //更新sticker宽高
            stickerViewParams.width = displayWidth;
            stickerViewParams.height = displayHeight;
            // The canvas is centred so that it sits on top of the resized surface.
            stickerViewParams.gravity = Gravity.CENTER;

            stickerView.setLayoutParams(stickerViewParams);
            //修改sticker 坐标
            List<StickerItem> stickers = stickerView.getStickers();
            if (stickers != null && stickers.size() > 0) {
                for (StickerItem sticker : stickers) {

                    Matrix matrix = sticker.getMatrix();
                    float[] v = new float[16];
                    matrix.getValues(v);
                    float oldStickerTranX = v[2];
                    float oldStickerTranY = v[5];
                    // Sticker translations are scaled by the new/old width and height ratio so
                    // stickers keep their relative position. If the old width or height is 0 or a
                    // negative layout constant, the translation on that axis is kept as it is. The
                    // matrix values occupy indices 0 to 8, so v[2] and v[5] are the X and Y
                    // translation.
                    float newStickerTranX = oldStickerWidth > 0 ? oldStickerTranX / oldStickerWidth * displayWidth : oldStickerTranX;
                    float newStickerTranY = oldStickerHeight > 0 ? oldStickerTranY / oldStickerHeight * displayHeight : oldStickerTranY;

                    // A translation of the difference is applied. Example: old width 1000, new
                    // width 500 and a translation of 250 give a new translation of 125, so a
                    // translation of -125 is applied.
                    Matrix newMatrix = new Matrix();
                    newMatrix.postTranslate(newStickerTranX - oldStickerTranX, newStickerTranY - oldStickerTranY);
                    sticker.applyMatrix(newMatrix);
                }
            }
        }
        // Settings go to the controller in this order: display size, output size, fit mode, blur.
        // refreshDisplay then redraws with all of them.
        playController.setDisplaySize(displayWidth, displayHeight);
        playController.setOutputSize(outputWidth, outputHeight);
        playController.setFitMode(this.fitState);
        playController.setBlur(blurSize, blurEnabled);
        if (videoTexture != null) {
            videoTexture.setAutoCleanBeforeDraw(true);
        }
        playController.refreshDisplay();
    }

    /**
     * Used by refresh to retry a failed surface refresh after 500 ms.
     */
    Handler delayHandler = new Handler();


    /**
     * Unlike setFitState, this runs even when the state is unchanged, and it stores fitState
     * before checking the controller. It ignores rateW:rateH and takes the output size from the
     * state alone.
     */
    private synchronized void applyFitState(int fitState) {
        if (videoTexture == null) {
            return ;
        }
        this.fitState = fitState;
        if (playController == null) {
            return ;
        }
        playController.pausePlayer();
        playController.setBackgroundColor(bgColor);
        int width = 720;
        int height = 720;
        // State 1 uses the same single-video sizing as applyContainerSize: a quarter-turn swaps
        // the sides and the longer side is capped at 1280.
        if (fitState == 1) {
            videoTexture.setScaleTypeWithoutRender(ScaleType.CENTER_INSIDE);
            MediaInfo mediaInfo = playController.getMediaInfo();
            if (mediaInfo != null) {
                SlideShowController operator = playController.getSlideShowController();
                if (operator != null && operator.getResourceCount() == 1) {
                    InputRes res = operator.getResource(0);
                    if (res != null && res.type == 0) {
                        width = (int) mediaInfo.getWidth();
                        height = (int) mediaInfo.getHeight();
                        int rotate = (int) mediaInfo.getRotation();
                        rotate = (res.rotation + rotate) / 90;

                        if (rotate % 2 > 0) {
                            width = (int) mediaInfo.getHeight();
                            height = (int) mediaInfo.getWidth();
                        }

                        if (width > 1280 || height > 1280) {
                            int tmp = (int) (1280 * height * 1.0F / width);
                            if (width < height) {
                                width = (int) (1280 * width * 1.0F / height);
                                height = 1280;
                            } else {
                                width = 1280;
                                height = tmp;
                            }
                        }
                    }
                }
            }
        }
        // States 2, 3 and 4 keep the 720x720 base. States 5 and 6 force 1280x720. Any other value
        // except 1 keeps 720x720 and does not change the scale type.
        if (fitState == 2) {
            videoTexture.setScaleTypeWithoutRender(ScaleType.CENTER_CROP);
        } else if (fitState == 3) {
            videoTexture.setScaleTypeWithoutRender(ScaleType.CENTER_INSIDE);
        } else if (fitState == 4) {
            videoTexture.setScaleTypeWithoutRender(ScaleType.CENTER_INSIDE);
        } else if (fitState == 5) {
            videoTexture.setScaleTypeWithoutRender(ScaleType.CENTER_INSIDE);
            width = 1280;
            height = 720;
        } else if (fitState == 6) {
            videoTexture.setScaleTypeWithoutRender(ScaleType.CENTER_INSIDE);
            width = 1280;
            height = 720;
        }
        outputWidth = width;
        outputHeight = height;
        // The display fits the output ratio into containerSize. Example: 1280x720 with
        // containerSize 1000 gives rate about 1.78 and a display of 1000x562. A square output
        // gives containerSize by containerSize.
        float rate = width * 1.0F / height;
        int displayWidth = 0;
        int displayHeight = 0;
        if (rate <= 1) {
            displayHeight = containerSize;
            displayWidth = (int) (displayHeight * rate);
        } else {
            displayWidth = containerSize;
            displayHeight = (int) (displayWidth / rate);
        }
        FrameLayout.LayoutParams glParam = (FrameLayout.LayoutParams) videoTexture.getLayoutParams();
        int oldWidth = glParam.width;
        int oldHeight = glParam.height;
        if (oldWidth != displayWidth || oldHeight != displayHeight) {
            glParam.width = displayWidth;
            glParam.height = displayHeight;
            videoTexture.setLayoutParams(glParam);
            // The size listener is told only from this path, and only when the surface size really
            // changed.
            if (videoViewListener != null) {
                videoViewListener.onSizeChanged(glParam.width, glParam.height);
            }
        }

        //调整sticker 位置
        FrameLayout.LayoutParams stickerViewParams = (FrameLayout.LayoutParams) stickerView.getLayoutParams();
        int oldStickerWidth = stickerViewParams.width;
        int oldStickerHeight = stickerViewParams.height;

        //如果sticker 的宽和高变了, 同时更新sticker的坐标
        if (oldStickerWidth != displayWidth || oldStickerHeight != displayHeight) {
            //更新sticker宽高
            stickerViewParams.width = displayWidth;
            stickerViewParams.height = displayHeight;
            stickerViewParams.gravity = Gravity.CENTER;

            stickerView.setLayoutParams(stickerViewParams);
            //修改sticker 坐标
            List<StickerItem> stickers = stickerView.getStickers();
            if (stickers != null && stickers.size() > 0) {
                for (StickerItem sticker : stickers) {
                    Matrix matrix = sticker.getMatrix();
                    float[] v = new float[16];
                    matrix.getValues(v);
                    float oldStickerTranX = v[2];
                    float oldStickerTranY = v[5];

                    float newStickerTranX = oldStickerWidth > 0 ? oldStickerTranX / oldStickerWidth * displayWidth : oldStickerTranX;
                    float newStickerTranY = oldStickerHeight > 0 ? oldStickerTranY / oldStickerHeight * displayHeight : oldStickerTranY;

                    Matrix newMatrix = new Matrix();
                    newMatrix.postTranslate(newStickerTranX - oldStickerTranX, newStickerTranY - oldStickerTranY);
                    sticker.applyMatrix(newMatrix);
                }
            }
        }
        playController.setDisplaySize(displayWidth, displayHeight);
        playController.setOutputSize(outputWidth, outputHeight);
        playController.setFitMode(this.fitState);
        playController.setBlur(blurSize, blurEnabled);
        if (videoTexture != null) {
            videoTexture.setAutoCleanBeforeDraw(true);
        }
        playController.refreshDisplay();
    }

    /**
     * Sets where the music starts, forwarded to the controller. setmAudioEndTime sets where it
     * ends.
     */
    public void setAudioStartTime(int startTime) {
        if (playController != null)
            playController.setAudioStartTime(startTime);
    }

    /**
     * Music volume as a float. getAudioVolume returns 1 when there is no controller.
     */
    public void setAudioVolume(float volume) {
        if (playController != null)
            playController.setAudioVolume(volume);
    }

    public void setmAudioEndTime(int mAudioEndTime) {
        if (playController != null) playController.setAudioEndTime(mAudioEndTime);
    }

    /**
     * Returns the sticker canvas through its DMStickerCanvasView type. It is null only if the
     * layout had no sticker view.
     */
    public DMStickerCanvasView getSfcView_faces() {
        return stickerView;
    }

    public void setCurSelSticker(ImageHandle sticker) {
        if (stickerController != null) {
            stickerController.setCurrentSticker(sticker);
        }
    }

    /**
     * Returns -1 when there is no sticker controller. Otherwise it returns the selected index the
     * controller reports.
     */
    public int getCurSelStickerId() {
        if (stickerController != null) {
            return stickerController.getSelectedIndex();
        } else {
            return -1;
        }
    }

    /**
     * Returns 0 when there is no sticker controller.
     */
    public int getStickerCount() {
        if (stickerController != null) {
            return stickerController.getStickersCount();
        } else {
            return 0;
        }
    }

    /**
     * Stored only. The back button's click handler reads it at click time, so it may be set before
     * or after setbackBtn.
     */
    public void setBarCommonCallback(BackListener barCommonCallback) {
        this.barCommonCallback = barCommonCallback;
    }

    public void setMagicOpListener(MagicSizeListener magicOpListener) {
        this.magicOpListener = magicOpListener;
    }

    /**
     * Passed to the controller as its loop-audio setting.
     */
    public void setCycleAudio(boolean cycleAudio) {
        if (playController != null) playController.setLoopAudio(cycleAudio);
    }

    /**
     * The audio and video volume getters return 1 when there is no controller.
     */
    public float getAudioVolume() {
        return playController != null ? playController.getAudioVolume() : 1;
    }

    public float getVideoVolume() {
        return playController != null ? playController.getVideoVolume() : 1;
    }

    /**
     * Returns null for the audio path and 0 for the start time when there is no controller.
     */
    public String getmAudioPath() {
        return playController != null ? playController.getAudioPath() : null;
    }

    public int getmAudioStartTime() {
        return playController != null ? playController.getAudioStartTime() : 0;
    }

    public void setOnStickerChangedListener(StickerController.StickerListener listener) {
        if (stickerController != null) stickerController.setListener(listener);
    }

    /**
     * The slide show controller lives inside the PlayController, and updateProgress and
     * getOutputParam read it through this getter.
     */
    public SlideShowController getInputOperator() {
        return playController != null ? playController.getSlideShowController() : null;
    }

    public void setInputOperator(SlideShowController inputOperator) {
        if (playController != null) {
            playController.setSlideShowController(inputOperator);
        }
    }

    /**
     * This and the next three getters always return 0 and read no state.
     */
    public int getStartTime() {
        return 0;
    }

    public int getEndTime() {
        return 0;
    }

    public int getDuringTime() {
        return 0;
    }

    public int getVideoCutDuration() {
        return 0;
    }

    /**
     * The range is held by the controller only and is not kept in this view.
     */
    public void setVideoRange(int st, int et) {
        if (playController != null) {
            playController.setRange(st, et);
        }
    }

    /**
     * Called by the controller to ask the surface for a new frame. It does nothing after
     * release().
     */
    @Override
    public void requestRender() {
        if (videoTexture != null) {
            videoTexture.requestRender();
        }
    }

    /**
     * Returns 0 for both position getters when there is no controller.
     */
    public int getCurPlayMs() {
        return playController != null ? playController.getCurPlayMs() : 0;
    }

    public int getCurPlayIndex() {
        return playController != null ? playController.getCurPlayIndex() : 0;
    }


    /**
     * The finger-track manager is stored in the controller, so this returns null when there is no
     * controller.
     */
    public TrackFilterManager getMagicFingerManager() {
        return playController != null ? playController.getTrackFilterManager() : null;
    }

    public void setMagicFingerManager(TrackFilterManager magicFingerManager) {
        if (playController != null) {
            playController.setTrackFilterManager(magicFingerManager);
        }
    }

    /**
     * Goes to the surface, so a listener set after release() is dropped.
     */
    public void setOnFingerClickListener(GPUVideoView.OnFingerClickListener listener) {
        if (videoTexture != null) videoTexture.setOnFingerClickListener(listener);
    }

    @Override
    public void setPreserveSurface(boolean preserve) {
        if (videoTexture != null) videoTexture.setPreserveSurface(preserve);
    }


    /**
     * The button must be non-null, because its click listener is attached right away. Clicks reach
     * magicOpListener only if one is set at click time.
     */
    public void setMagicSizeBtn(ImageView magicSizeBtn) {
        this.magicSizeButton = magicSizeBtn;

        this.magicSizeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (magicOpListener != null) {
                    magicOpListener.onMagicSizeClick();
                }
            }
        });
    }

    /**
     * The button must be non-null. A click toggles between pause() and play() based on
     * isPlaying(), and updatePlayButton sets the icon's selected state.
     */
    public void setBtn_play(ImageView play) {
        this.playButton = play;
        this.playButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        });
    }

    /**
     * The button must be non-null. Clicks reach barCommonCallback if one is set at click time.
     */
    public void setbackBtn(ImageView back) {
        this.backButton = back;

        this.backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (barCommonCallback != null) {
                    barCommonCallback.onBackClick();
                }
            }
        });
    }

    /**
     * updateProgress writes "mm:ss" into this view. It stays unset until this is called.
     */
    public void setRunTime(TextView runTime) {
        this.runTimeView = runTime;
    }

    /**
     * Returns 0 when there is no controller.
     */
    public int getTotalTimeMs() {
        return playController != null ? playController.getTotalTimeMs() : 0;
    }


    /**
     * Only one listener is kept, and a later call replaces it.
     */
    public void setOnVideoViewListener(VideoViewListener listener) {
        videoViewListener = listener;
    }


    /**
     * Stored for updateStickers, which checks its item count, and also handed to the sticker
     * controller as its list.
     */
    public void setStickerManager(EffectManager2 stickerManager) {
        this.stickerManager = stickerManager;
        if (this.stickerController != null) {
            this.stickerController.setStickerList(stickerManager);
        }
    }


    public EffectManager2 getStickerManager() {
        return this.stickerManager;
    }

    public SpecialEffectResList getSpecialEffectShowManager() {
        return playController != null ? playController.getSpecialEffectList() : null;
    }

    public void setSpecialEffectShowManager(SpecialEffectResList specialEffectShowManager) {
        if (playController != null) {
            playController.setSpecialEffectList(specialEffectShowManager);
        }
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        if (videoTexture != null) {
            videoTexture.setSurfaceSize(width, height);
        }
    }

    /**
     * Returns the stored layout mode. A layout path may have updated it even if the controller
     * then returned early.
     */
    public int getFitState() {
        return fitState;
    }

    /**
     * Does nothing when the state is unchanged or the surface is gone. To re-apply the same state
     * after a change in size or blur, use setContainerWidthAndHeight or updateBlur.
     */
    public void setFitState(int fitState) {
        if (videoTexture == null) {
            return ;
        }
        if (this.fitState == fitState) {
            return ;
        }
        applyFitState(fitState);
    }

    /**
     * One value serves as both width and height of the square container. The method always
     * re-applies through applyFitState, so a stored rateW:rateH is not used here.
     */
    public void setContainerWidthAndHeight(int size) {
        this.containerSize = size;
        applyFitState(this.fitState);
    }

    /**
     * Falls back in steps: the canvas width if it is 0 or more, then the surface width, then
     * containerSize. A negative value such as MATCH_PARENT triggers the fallback. Without a canvas
     * and a surface the result is -1.
     */
    public int getStickerContainerViewWidth() {
        int stickerViewWidth = stickerView != null ? stickerView.getLayoutParams().width : -1;
        if (stickerViewWidth < 0) {
            if (videoTexture != null) {
                stickerViewWidth = videoTexture.getLayoutParams().width;
                if (stickerViewWidth < 0) {
                    stickerViewWidth = containerSize;
                }
            }
        }
        return stickerViewWidth;
    }

    /**
     * Same fallback as the width: canvas height, then surface height, then containerSize. It
     * returns -1 when there is neither a canvas nor a surface.
     */
    public int getStickerContainerViewHeight() {
        int height = stickerView != null ? stickerView.getLayoutParams().height : -1;
        if (height < 0) {
            if (videoTexture != null) {
                height = videoTexture.getLayoutParams().height;
                if (height < 0) {
                    height = containerSize;
                }
            }
        }
        return height;
    }

    /**
     * The controller getters return objects built in initView, which callers can drive directly.
     */
    public StickerController getStickerController() {
        return stickerController;
    }

    public PlayController getPlayController() {
        return playController;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getBlurSize() {
        return blurSize;
    }

    /**
     * Returns -1 for the end time when there is no controller, where the start time getter returns
     * 0.
     */
    public int getmAudioEndTime() {
        return playController != null ? playController.getAudioEndTime() : -1;
    }

    /**
     * Returns 0 until applyContainerSize stores a ratio.
     */
    public int getRateH() {
        return rateH;
    }

    public int getRateW() {
        return rateW;
    }

    /**
     * Besides building the parameter, it changes state: the current fit, blur and background are
     * written onto every resource of the timeline. The output size comes from the last layout path
     * that ran, and the controller fills in the rest.
     */
    public VideoConvertParam getOutputParam() {
        VideoConvertParam param = new VideoConvertParam();
        param.backgroundType = 0;
        int totalTime = getTotalTimeMs();
        param.repeatCount = param.musicVolume = totalTime;
        param.hasAudio = false;
        param.width = outputWidth;
        param.height = outputHeight;
        if (playController != null) {
            playController.fillOutputParam(param);
        }
        // The exporter reads the fit, blur and background of the frame from each resource.
        if (getInputOperator() != null) {
            for (InputRes res : getInputOperator().getResources()) {
                res.scale = fitState;
                res.blurRadius = blurSize;
                res.blurBackground = blurEnabled;
                res.backgroundColor = bgColor;
            }
        }
        return param;
    }

    /**
     * Returns the last size a layout path computed, 720x720 if none has run.
     */
    public int getmOutputWidth() {
        return outputWidth;
    }

    public int getmOutputHeight() {
        return outputHeight;
    }

    /**
     * Its callbacks run on the caller's thread and are not posted. onPlayStateChanged comes from
     * updatePlayButton, onProgress from onProgress, and onSizeChanged from applyFitState only.
     */
    public interface VideoViewListener {

        void onPlayStateChanged(boolean playing);

        void onProgress(int timeMs);


        void onVideoParamsChanged(int newWidth, int newHeight, int totalTimeMs, int index, String textureMode, float mTextureWidth, float mTextureHeight);

        void onSizeChanged(int width, int height);
    }

    /**
     * Any number can be registered through setPlayTimeListener, and nothing here removes them.
     */
    public interface PlayTimeListener {

        void onPlayTime(int timeMs);
    }

    /**
     * Called when the button given to setbackBtn is clicked.
     */
    public interface BackListener {

        void onBackClick();
    }

    /**
     * Called when the button given to setMagicSizeBtn is clicked.
     */
    public interface MagicSizeListener {

        void onMagicSizeClick();
    }

    @Override
    public void pauseRendering() {
        // Does nothing after release().
        if (videoTexture != null) {
            videoTexture.pauseRendering();
        }
    }

    /**
     * The surface refresh is queued on the surface's event queue. If it throws, one retry is
     * posted 500 ms later on delayHandler, and a second failure is swallowed.
     */
    @Override
    public void refresh() {
        if (videoTexture != null) {
            videoTexture.queueEvent(new Runnable() {
                                        public void run() {
                                            if (videoTexture != null) {
                                                try {
                                                    videoTexture.refresh();
                                                } catch (Exception ex) {
                                                    delayHandler.postDelayed(new Runnable() {
                                                        public void run() {
                                                            try {
                                                                videoTexture.refresh();
                                                            } catch (Exception ex) {
                                                            }
                                                        }
                                                    }, 500);
                                                }
                                            }
                                        }
                                    }
            );
        }

    }

    @Override
    public void updateStickersFromPlayer(int timeMs) {
        // Player callback that goes to updateStickers, which posts only when the sticker manager
        // has items.
        updateStickers(timeMs);
    }

    @Override
    public void updatePlayButton(final boolean paused) {
        // Selected means playing, so the icon is selected when paused is false. The change is
        // posted, while the listener below is called at once on the calling thread.
        handler.post(new Runnable() {
            public void run() {
                if (playButton != null) {
                    if (paused) {
                        playButton.setSelected(false);
                    } else {
                        playButton.setSelected(true);
                    }
                }
            }
        });
        if (videoViewListener != null) {
            videoViewListener.onPlayStateChanged(!paused);
        }
    }

    @Override
    public void onProgress(final int timeMs) {
        if (videoViewListener != null) {
            videoViewListener.onProgress(timeMs);
        }
    }

    @Override
    public void showBitmap(Bitmap bitmap) {
        // A usable bitmap first clears rotation and flips and keeps the surface.
        // setImageWithOutRender is still called for a null or recycled bitmap.
        if (videoTexture != null) {
            if (bitmap != null && !bitmap.isRecycled()) {
                videoTexture.setRotate(Rotation.NORMAL);
                videoTexture.setFlipHorizontally(false);
                videoTexture.setFlipVertically(false);
                videoTexture.setPreserveSurface(true);
            }
            videoTexture.setImageWithOutRender(bitmap);
        }
    }

    @Override
    public void setupSurfaceTexture(boolean force) {
        // Acts only when force is true and both the surface and the controller exist.
        if (force && videoTexture != null && playController != null)
            videoTexture.setUpSurfaceTexture(playController);
    }

    @Override
    public void setVideoBackgroundColor(int backgroundColor) {
        if (videoTexture != null) {
            videoTexture.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public void applyRotationAndFlip(int rotation, boolean hflip, boolean vflip) {
        if (videoTexture != null) {
            // The angle is normalised to the range 0 to 359. For example, -90 becomes 270 and 450
            // becomes 90. Any angle that is not a multiple of 90, such as 45, falls to NORMAL.
            while (rotation < 0) {
                rotation += 360;
            }
            rotation = rotation % 360;
            switch (rotation) {
                case 90:
                    videoTexture.setRotate(Rotation.ROTATION_90);
                    break;
                case 180:
                    videoTexture.setRotate(Rotation.ROTATION_180);
                    break;
                case 270:
                    videoTexture.setRotate(Rotation.ROTATION_270);
                    break;
                default:
                    videoTexture.setRotate(Rotation.NORMAL);
                    break;
            }
            videoTexture.setFlipHorizontally(hflip);
            videoTexture.setFlipVertically(vflip);
        }
    }

    @Override
    public void setScaleMode(int fitMode) {
        if (videoTexture != null) {
            if (fitMode < 3) {
                videoTexture.setScaleTypeWithoutRender(ScaleType.CENTER_CROP);
            } else {
                videoTexture.setScaleTypeWithoutRender(ScaleType.CENTER_INSIDE);
            }
        }
    }

    @Override
    public void showMessage(final String message) {
        // The toast is posted to the handler thread and uses the context stored at construction.
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    ToastUtils.showToast(context, message, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    @Override
    public void onVideoParamsChanged(int newWidth, int newHeight, int rotation, int index, String stickerId, float mTextureWidth, float mTextureHeight) {
        if (videoViewListener != null) {
            videoViewListener.onVideoParamsChanged(newWidth, newHeight, rotation, index, stickerId, mTextureWidth, mTextureHeight);
        }
    }

    @Override
    public void enableAutoClean() {
        if (videoTexture != null) {
            videoTexture.setAutoCleanBeforeDraw(true);
        }
    }

    @Override
    public void setFilterNoRender(GPUImageFilter filter) {
        if (videoTexture != null) {
            videoTexture.setFilterNotRecycleNotRender(filter);
        }
    }

    /**
     * A null listener is ignored. Adding the same listener twice makes it receive each tick twice.
     */
    public void setPlayTimeListener(PlayTimeListener playTimeListener) {
        if (playTimeListener != null) {
            playTimeListeners.add(playTimeListener);
        }
    }

}
