/*
 * Previews a slideshow timeline. A 40 ms main-thread tick adds real elapsed time to curPlayMs and
 * passes it to moveTo. moveTo shows the resource at that time: a photo as a framed bitmap loaded
 * through a callback, or a video clip through an ExoPlayer drawing into a Surface over the
 * renderer's SurfaceTexture. It then moves the function filters, special effects and particles and
 * asks the listener to render. A MediaPlayer plays the music and is re-seeked to follow the
 * timeline. Any change to filters, effects, tracks or blur rebuilds one GPUImageFilterGroup for
 * the listener. An exporter drives the same state through the export methods instead of the tick.
 */
package app.slideshow.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import app.bitmap.loader.ImageRequest;
import app.blur.RectBlurFilter;

import com.dorvaTro.videoeditor.resouce.InputRes;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.util.Rotation;
import media.decoder.core.info.MediaInfo;

import org.cyvirix.slideshow.save.VideoConvertParam;
import org.nordavia.lib.effect.blur.util.BlurUtils;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageFilterGroup;
import org.nordavia.lib.filter.gpu.blend.NormalBlendFilter;
import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterHelper;
import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterWrapper;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrack;
import org.cynefen.lib.filter.gpu.magicfinger.model.TrackFilterManager;
import particle.MagicParticleFilter;
import org.cynefen.lib.filter.gpu.video.GPUVideoRenderer;
import org.cynefen.slideshow.res.filter.effect.MVSpecialEffectRes;
import org.cynefen.slideshow.res.filter.effect.SpecialEffectResList;

/**
 * Plays the timeline of a SlideShowController in the editor preview: a clock walks through the
 * resources, photos are handed to the view as bitmaps, video clips are decoded into the
 * renderer's SurfaceTexture, the chosen music plays alongside, and the time-ranged filters and
 * effects are kept in one filter group.
 */
public class PlayController implements GPUVideoRenderer.SurfaceTextureCallback {

    /**
     * What the player asks of the view that shows it.
     */
    public interface PlayListener {
        void updateProgress(int timeMs);

        void requestRender();

        void setPreserveSurface(boolean preserve);

        void setSurfaceSize(int width, int height);

        void pauseRendering();

        void refresh();

        void updateStickersFromPlayer(int timeMs);

        void updatePlayButton(boolean paused);

        void onProgress(int timeMs);

        void showBitmap(Bitmap bitmap);

        void setupSurfaceTexture(boolean force);

        void setVideoBackgroundColor(int color);

        void applyRotationAndFlip(int rotation, boolean hflip, boolean vflip);

        void setScaleMode(int fitMode);

        void showMessage(String message);

        void onVideoParamsChanged(int newWidth, int newHeight, int rotation, int index, String stickerId, float textureWidth, float textureHeight);

        void enableAutoClean();

        void setFilterNoRender(GPUImageFilter filter);
    }

    /**
     * Tick period, about 25 ticks a second. The clock adds the measured time between ticks, so a
     * late tick moves the timeline further rather than slowing it down.
     */
    private static final int FRAME_MS = 40;

    private final Context context;
    /**
     * The tick and the work of the surface callback run on the main looper through this handler,
     * the same looper the ExoPlayer is built on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayListener listener;
    private SlideShowController slideShowController;

    private boolean playing;
    private boolean recording;
    private int curPlayMs;
    /**
     * -1 means nothing is shown yet, so the next moveTo always shows its resource;
     * setSlideShowController resets it to -1.
     */
    private int curIndex = -1;
    /**
     * Uptime of the last clock step; start and seekTo reset it so that time spent paused or
     * seeking is not added.
     */
    private long lastTick;
    private int rangeStart = 0;
    /**
     * Zero or below means the end of the timeline; getRangeEnd decides which end applies.
     */
    private int rangeEnd = -1;

    private int displayWidth;
    private int displayHeight;
    private int outputWidth = 720;
    private int outputHeight = 720;
    /**
     * Modes above 2 make frameOf frame photos and blursVideo draw video clips over a blur; 2 and
     * below leave fitting to the view.
     */
    private int fitMode = 3;
    private int blurSize = 16;
    private boolean blurEnabled = true;
    private int backgroundColor = 0xFF000000;

    private String audioPath;
    private int audioStartTime;
    /**
     * While there is no end above the start, the tick does not keep the music inside a window and
     * seekMusic does not wrap it.
     */
    private int audioEndTime = -1;
    private float audioVolume = 1f;
    private boolean loopAudio = true;
    private boolean muted;
    private float videoVolume = 1f;
    private MediaPlayer musicPlayer;

    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private ExoPlayer exoPlayer;
    private final VideoPlayer videoPlayer = new VideoPlayer();
    private String videoPath;
    private MediaInfo mediaInfo;
    /**
     * Cache for infoOf, keyed by the clip's path; mediaInfo is the separate cache of getMediaInfo.
     */
    private MediaInfo clipInfo;

    private final List<FunctionFilterWrapper> filters = new ArrayList<>();
    private SpecialEffectResList specialEffectList = new SpecialEffectResList();
    private TrackFilterManager trackFilterManager = TrackFilterManager.getInstance();
    /** The blur the current video clip is drawn over, when the group has one. */
    private RectBlurFilter videoBlur;

    /**
     * One clock step: with curPlayMs 1000 and 43 ms since the last step, the next time is 1043.
     * Reaching the range end clamps the time to it and pauses, which also stops the reposting.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A step that was already queued when playback paused ends here without moving the
            // time.
            if (!playing) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            int next = curPlayMs + (int) (now - lastTick);
            lastTick = now;
            int end = getRangeEnd();
            if (next >= end) {
                moveTo(end, false);
                pausePlayer();
                return;
            }
            moveTo(next, false);
            // Looping music that has a window is pulled back when it runs outside [audioStartTime,
            // audioEndTime); seekMusic puts it at the timeline's offset within that window.
            if (musicPlayer != null && loopAudio && audioEndTime > audioStartTime) {
                int pos = musicPlayer.getCurrentPosition();
                if (pos >= audioEndTime || pos < audioStartTime) {
                    seekMusic();
                }
            }
            // Reposted only while playing; pausePlayer removes any pending step.
            handler.postDelayed(this, FRAME_MS);
        }
    };

    public PlayController(Context context) {
        this.context = context;
    }

    public void setListener(PlayListener listener) {
        this.listener = listener;
    }

    /**
     * Wraps the video decoder so that its controls run on its own looper.
     */
    public void initPlayer() {
        // Clearing videoPath after the clip ends makes the next openVideo of the same file set the
        // media item and prepare again, instead of reusing the ended player.
        videoPlayer.setOnEndedListener(new VideoPlayer.OnEndedListener() {
            @Override
            public void onEnded() {
                videoPath = null;
            }
        });
    }

    public void setSlideShowController(SlideShowController controller) {
        // Pausing first stops the tick and the players before the controller changes; curIndex and
        // mediaInfo are cleared so nothing from the previous slideshow is reused.
        pausePlayer();
        this.slideShowController = controller;
        curIndex = -1;
        mediaInfo = null;
        curPlayMs = 0;
        if (controller != null) {
            // Pending tasks run and the duration is updated before moveTo(0, true), so the first
            // frame is shown from the final timeline.
            controller.runPendingTasks();
            controller.updateTotalDuration();
            moveTo(0, true);
        }
    }

    public SlideShowController getSlideShowController() {
        return slideShowController;
    }

    public int getTotalTimeMs() {
        // updateTotalDuration runs on every read, so the total follows edits; without a controller
        // it is 0.
        return slideShowController != null ? slideShowController.updateTotalDuration() : 0;
    }

    public int getCurPlayMs() {
        return curPlayMs;
    }

    public int getCurPlayIndex() {
        return curIndex;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Plays from the current time; at the end of the range it starts again from the beginning.
     */
    public void start() {
        // Does nothing when already playing, without a slideshow, or when the timeline is empty.
        if (slideShowController == null || getTotalTimeMs() <= 0 || playing) {
            return;
        }
        slideShowController.runPendingTasks();
        // When the time is at or past the range end, play starts again from rangeStart instead of
        // ending at once.
        if (curPlayMs >= getRangeEnd()) {
            moveTo(rangeStart, true);
        }
        playing = true;
        // Set just before the first step is posted, so the first step adds only the real delay.
        lastTick = SystemClock.uptimeMillis();
        videoPlayer.play();
        startMusic();
        if (listener != null) {
            listener.updatePlayButton(false);
        }
        handler.postDelayed(tick, FRAME_MS);
    }

    public void pausePlayer() {
        if (!playing) {
            return;
        }
        playing = false;
        handler.removeCallbacks(tick);
        videoPlayer.pause();
        if (musicPlayer != null && musicPlayer.isPlaying()) {
            musicPlayer.pause();
        }
        if (listener != null) {
            listener.updatePlayButton(true);
        }
    }

    /**
     * Pauses and goes back to the start of the range.
     */
    public void stop() {
        pausePlayer();
        moveTo(rangeStart, true);
    }

    /**
     * Moves the timeline to the given time and shows the frame there.
     */
    public void seekTo(int timeMs, boolean fromUser) {
        if (slideShowController == null) {
            return;
        }
        slideShowController.runPendingTasks();
        int total = getTotalTimeMs();
        // Clamped to the whole timeline, not to the range: seekTo(-50) shows 0, and a time past
        // the total shows the total.
        if (timeMs > total) {
            timeMs = total;
        }
        if (timeMs < 0) {
            timeMs = 0;
        }
        lastTick = SystemClock.uptimeMillis();
        moveTo(timeMs, true);
        if (musicPlayer != null) {
            // The music follows the new position; seekMusic does the wrapping.
            seekMusic();
        }
    }

    /**
     * Limits playback to [start, end] of the timeline; end below 0 means up to the end.
     */
    public void setRange(int start, int end) {
        // Only the start is clamped; getRangeEnd checks the end on every use.
        rangeStart = Math.max(0, start);
        rangeEnd = end;
    }

    private int getRangeEnd() {
        int total = getTotalTimeMs();
        // The end counts only when it is above 0 and below the total. With a total of 10000,
        // rangeEnd 4000 gives 4000, while 0, -1 or 12000 give 10000.
        return rangeEnd > 0 && rangeEnd < total ? rangeEnd : total;
    }

    private void moveTo(int timeMs, boolean force) {
        curPlayMs = timeMs;
        if (slideShowController == null) {
            return;
        }
        int index = slideShowController.getIndexAtTime(timeMs);
        // A negative index falls back to the last resource whenever there are any, so such a time
        // still shows a picture.
        if (index < 0 && slideShowController.getResourceCount() > 0) {
            index = slideShowController.getResourceCount() - 1;
        }
        InputRes res = slideShowController.getResource(index);
        // The resource is shown again only when force is set or the index changes; between those
        // calls the running clip or shown photo carries on.
        if (res != null && (force || index != curIndex)) {
            curIndex = index;
            showResource(res, timeMs);
        }
        // The filters, effects, particles and the listener's progress, stickers and render request
        // follow every time step, whether or not the resource changed.
        for (FunctionFilterWrapper filter : filters) {
            filter.setPosition(timeMs);
        }
        updateSpecialEffects(timeMs);
        updateParticles(timeMs);
        if (listener != null) {
            listener.updateProgress(timeMs);
            listener.onProgress(timeMs);
            listener.updateStickersFromPlayer(timeMs);
            listener.requestRender();
        }
    }

    /**
     * A photo goes to the view as a bitmap; a video clip is opened in the decoder, which draws
     * into the renderer's SurfaceTexture.
     */
    private void showResource(final InputRes res, int timeMs) {
        if (listener == null) {
            return;
        }
        // Scale mode and background are set first; blurFilterOf, reached through applyFilters
        // below, can then override the scale mode with 2.
        listener.setScaleMode(fitMode);
        listener.setVideoBackgroundColor(backgroundColor);
        // The group is rebuilt when the new resource needs a blur or the previous one had one, so
        // the blur is made for this clip or dropped. moveTo has already set curIndex, which
        // addEffectFilters reads.
        if (blursVideo(res) || videoBlur != null) {
            applyFilters();
        }
        // Type 0 is handled as a video clip; every other type is loaded as a picture.
        if (res.type == 0) {
            listener.setPreserveSurface(false);
            listener.setupSurfaceTexture(true);
            MediaInfo info = infoOf(res);
            if (info != null) {
                listener.setSurfaceSize((int) info.getWidth(), (int) info.getHeight());
                // The file's rotation and the resource's own rotation add up: 90 in the file plus
                // 90 set on the resource give 180.
                listener.applyRotationAndFlip((int) info.getRotation() + res.rotation, res.flipHorizontal, res.flipVertical);
            } else {
                listener.applyRotationAndFlip(res.rotation, res.flipHorizontal, res.flipVertical);
            }
            openVideo(res);
            seekVideo(res, timeMs);
            // videoPath stays null when openVideo returned early for lack of a surface;
            // onSurfaceTextureCreated then opens and starts the clip later.
            if (videoPath != null && playing) {
                videoPlayer.play();
            }
        } else {
            // A photo replaces the clip, so the decoder is paused.
            videoPlayer.pause();
            slideShowController.loadResBitmap(context, res, new ImageRequest.ImageLoadListener() {
                @Override
                public void onImageReady(Bitmap bitmap, InputRes mediaItem, String path) {
                    // The image arrives later and is dropped unless it is still for the resource
                    // at curIndex, so a late image for a resource already left behind is never
                    // shown.
                    if (listener != null && mediaItem == res && bitmap != null
                            && slideShowController != null && slideShowController.getResource(curIndex) == res) {
                        bitmap = frameOf(bitmap, res.rotation);
                        listener.showBitmap(bitmap);
                        listener.setSurfaceSize(bitmap.getWidth(), bitmap.getHeight());
                        listener.applyRotationAndFlip(res.rotation, res.flipHorizontal, res.flipVertical);
                        listener.requestRender();
                    }
                }
            }, false);
        }
    }

    private void openVideo(InputRes res) {
        // Without a surface nothing can be drawn yet; onSurfaceTextureCreated calls this again
        // once there is one.
        if (surface == null || res.mediaPath == null) {
            return;
        }
        if (exoPlayer == null) {
            // One ExoPlayer, built on the main looper on first use, serves every clip; VideoPlayer
            // receives its events and controls it.
            exoPlayer = new ExoPlayer.Builder(context).setLooper(Looper.getMainLooper()).build();
            exoPlayer.addListener(videoPlayer.getEventListener());
            videoPlayer.setPlayer(exoPlayer);
        }
        exoPlayer.setVideoSurface(surface);
        // The media is set and prepared only when the path changes, so two resources cut from the
        // same file share the prepared player and only seek.
        if (!res.mediaPath.equals(videoPath)) {
            videoPath = res.mediaPath;
            exoPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(res.mediaPath)));
            exoPlayer.prepare();
        }
        // Silent when the resource or the whole player is muted; otherwise videoVolume.
        videoPlayer.setVolume(res.muted || muted ? 0f : videoVolume);
    }

    private void seekVideo(InputRes res, int timeMs) {
        if (exoPlayer == null || slideShowController == null) {
            return;
        }
        int start = slideShowController.getStartTime(res);
        // File position is the resource's start in its file plus the time since the resource
        // starts on the timeline. A resource starting at 5000 on the timeline and trimmed from
        // 2000 in the file gives 3500 at timeline 6500; before the resource's start the position
        // stays at res.startTime.
        videoPlayer.seekTo(res.startTime + Math.max(0, timeMs - start));
    }

    @Override
    public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
        // A new Surface is made only for a new texture, or when there is none yet.
        if (surfaceTexture != this.surfaceTexture || surface == null) {
            this.surfaceTexture = surfaceTexture;
            this.surface = new Surface(surfaceTexture);
        }
        // The clip is reopened on the main looper, where the ExoPlayer was built, using the
        // resource and time that are current when the task runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (slideShowController != null) {
                    InputRes res = slideShowController.getResource(curIndex);
                    if (res != null && res.type == 0) {
                        openVideo(res);
                        seekVideo(res, curPlayMs);
                        if (playing) {
                            videoPlayer.play();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onFrameAvailable() {
        // Every decoded frame asks the view to draw.
        if (listener != null) {
            listener.requestRender();
        }
    }

    /**
     * Size and rotation of the single video clip, read from its file.
     */
    public MediaInfo getMediaInfo() {
        // Read from the first video resource only and kept until setSlideShowController clears it;
        // null when there is no video resource.
        if (mediaInfo == null && slideShowController != null) {
            for (InputRes res : slideShowController.getResources()) {
                if (res != null && res.type == 0) {
                    mediaInfo = MediaInfo.read(res.mediaPath);
                    break;
                }
            }
        }
        return mediaInfo;
    }

    public void refresh() {
        if (listener != null) {
            listener.refresh();
        }
    }

    /**
     * Shows the current frame again with the current display settings.
     */
    public void refreshDisplay() {
        // Forcing moveTo shows the current resource again, so a photo is re-framed with the
        // current fit mode, blur and background.
        if (slideShowController != null && curIndex >= 0) {
            moveTo(curPlayMs, true);
        }
        if (listener != null) {
            listener.refresh();
            listener.requestRender();
        }
    }

    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setFitMode(int fitMode) {
        this.fitMode = fitMode;
        // Only the view is told; a photo that is already framed keeps its frame until it is shown
        // again, for example by refreshDisplay.
        if (listener != null) {
            listener.setScaleMode(fitMode);
        }
    }

    public void setBlur(int blurSize, boolean enabled) {
        // Stored only; it is used the next time a resource is shown or the group is rebuilt.
        this.blurSize = blurSize;
        this.blurEnabled = enabled;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        if (listener != null) {
            listener.setVideoBackgroundColor(color);
        }
    }

    public void setBackgroundColorWithBlur(int color, boolean blur) {
        // The flag is set before refreshDisplay so the re-shown frame uses it.
        blurEnabled = blur;
        setBackgroundColor(color);
        refreshDisplay();
    }

    /**
     * A photo as the output shows it at fit modes above 2: fitted in the middle of a frame of the
     * output's shape (turned with the photo's quarter turns), over a blurred copy of itself, as
     * BitmapLoader3 mats a square, or over the background colour. Below that the view crops or
     * fits the photo itself.
     */
    private Bitmap frameOf(Bitmap photo, int rotation) {
        if (fitMode <= 2 || photo.isRecycled()) {
            return photo;
        }
        // For odd quarter turns the frame takes the output's shape turned, and the view's rotation
        // turns it back: an output of 720x1280 at rotation 90 gives a 1280x720 frame.
        boolean turned = rotation % 180 != 0;
        int width = turned ? outputHeight : outputWidth;
        int height = turned ? outputWidth : outputHeight;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (blurEnabled) {
            // The blur runs on a copy at most 200 px long that covers the frame, then is drawn
            // over the whole frame.
            float small = Math.min(1f, 200f / Math.max(width, height));
            // For a 1280x720 frame, small is 200/1280 = 0.15625 and the copy is 200x113 (112.5
            // rounded); Math.max keeps each side at least 1.
            Bitmap copy = Bitmap.createBitmap(Math.max(1, Math.round(width * small)),
                    Math.max(1, Math.round(height * small)), Bitmap.Config.ARGB_8888);
            new Canvas(copy).drawBitmap(photo, null, fit(photo, copy.getWidth(), copy.getHeight(), true), paint);
            canvas.drawBitmap(BlurUtils.blur(copy, blurSize, true), null, new Rect(0, 0, width, height), paint);
        } else {
            canvas.drawColor(backgroundColor);
        }
        // The whole photo goes on top, fitted inside, so the blur or the colour shows only in the
        // margins.
        canvas.drawBitmap(photo, null, fit(photo, width, height, false), paint);
        return frame;
    }

    /**
     * The photo's place centred in width x height: covering it all, or all of it inside.
     */
    private static RectF fit(Bitmap photo, int width, int height, boolean cover) {
        float scaleX = width / (float) photo.getWidth();
        float scaleY = height / (float) photo.getHeight();
        // Cover takes the larger scale and inside takes the smaller. A 400x300 photo in 200x200
        // scales by 0.667 to cover (266.7x200 at x -33.3) and by 0.5 to fit inside (200x150 at y
        // 25).
        float scale = cover ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        float w = photo.getWidth() * scale;
        float h = photo.getHeight() * scale;
        return new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
    }

    public void startRecording() {
        recording = true;
        start();
    }

    public void stopRecording() {
        recording = false;
        pausePlayer();
    }

    // Music track

    public void setAudioSource(String path, int startTime, int endTime) {
        // The old player is released so the next startMusic builds one for the new path; if the
        // timeline is playing, the new music starts at once.
        releaseMusic();
        audioPath = path;
        audioStartTime = startTime;
        audioEndTime = endTime;
        if (playing) {
            startMusic();
        }
    }

    public void setAudioStartTime(int startTime) {
        // Stored only; a running player uses it at the next seekMusic.
        audioStartTime = startTime;
    }

    public void setAudioEndTime(int endTime) {
        audioEndTime = endTime;
    }

    public void setAudioVolume(float volume) {
        audioVolume = volume;
        applyMusicVolume();
    }

    public void setLoopAudio(boolean loop) {
        // Looping is set on a MediaPlayer only when startMusic builds it; the tick and seekMusic
        // read the flag every time.
        loopAudio = loop;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        applyMusicVolume();
        // Mutes or restores both the music and the video sound.
        videoPlayer.setVolume(muted ? 0f : videoVolume);
    }

    public String getAudioPath() {
        return audioPath;
    }

    public int getAudioStartTime() {
        return audioStartTime;
    }

    public int getAudioEndTime() {
        return audioEndTime;
    }

    public float getAudioVolume() {
        return audioVolume;
    }

    public float getVideoVolume() {
        return videoVolume;
    }

    /**
     * Video sound at the given percent.
     */
    public void enableVideoVolume(int volume) {
        // Percent becomes gain: 50 gives 0.5.
        videoVolume = volume / 100f;
        videoPlayer.setVolume(muted ? 0f : videoVolume);
    }

    /**
     * Silences the video sound.
     */
    public void disableVideoVolume(int volume) {
        videoVolume = 0f;
        videoPlayer.setVolume(0f);
    }

    /**
     * Mix of the video sound and the music, each in percent.
     */
    public void setVolume(int videoPercent, int musicPercent) {
        enableVideoVolume(videoPercent);
        setAudioVolume(musicPercent / 100f);
    }

    private void startMusic() {
        if (audioPath == null) {
            return;
        }
        try {
            // The player is built and prepared synchronously, once per path; later starts reuse
            // it.
            if (musicPlayer == null) {
                musicPlayer = new MediaPlayer();
                musicPlayer.setDataSource(audioPath);
                musicPlayer.setLooping(loopAudio);
                musicPlayer.prepare();
            }
            applyMusicVolume();
            // Each start re-seeks the music to the timeline's current offset.
            seekMusic();
            musicPlayer.start();
        } catch (Exception e) {
            // Any failure, such as a path that cannot be read or prepared, drops the player so a
            // later start tries again.
            releaseMusic();
        }
    }

    private void seekMusic() {
        if (musicPlayer == null) {
            return;
        }
        // The wrap window: start 10000 and end 40000 give 30000, so curPlayMs 45000 with looping
        // seeks to 10000 + 15000 = 25000. Without looping or a window, the seek is the start plus
        // curPlayMs.
        int length = audioEndTime > audioStartTime ? audioEndTime - audioStartTime : 0;
        int offset = length > 0 && loopAudio ? curPlayMs % length : curPlayMs;
        try {
            // A player in a state that rejects seeking is left where it is.
            musicPlayer.seekTo(audioStartTime + offset);
        } catch (IllegalStateException ignored) {
        }
    }

    private void applyMusicVolume() {
        if (musicPlayer != null) {
            float v = muted ? 0f : audioVolume;
            try {
                musicPlayer.setVolume(v, v);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    private void releaseMusic() {
        if (musicPlayer != null) {
            try {
                musicPlayer.release();
            } catch (Exception ignored) {
            }
            // Set to null so startMusic builds a fresh player.
            musicPlayer = null;
        }
    }

    // Filters, effects and finger tracks

    public void addFilter(FunctionFilterWrapper filter) {
        if (filter != null) {
            filters.add(filter);
            // The position is set before the group is rebuilt, so the filter starts on or off
            // correctly for the current time.
            filter.setPosition(curPlayMs);
            applyFilters();
        }
    }

    /**
     * Drops the filter added last.
     */
    public void removeLastFilter() {
        if (!filters.isEmpty()) {
            filters.remove(filters.size() - 1);
            applyFilters();
        }
    }

    public void resetFilter() {
        filters.clear();
        applyFilters();
    }

    /**
     * The view draws one group: a pass-through filter, a video clip's blur, then every function
     * filter, the filter of every special effect and the particle filter of every finger stroke.
     */
    public void refreshEffects() {
        applyFilters();
        if (listener != null) {
            listener.requestRender();
        }
    }

    private void applyFilters() {
        if (listener == null) {
            return;
        }
        // A new group is made on every call. setFilterNoRender hands it over without drawing, so
        // callers that need a frame request a render, as refreshEffects does. Without a listener
        // nothing changes, videoBlur included.
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        group.addFilter(new GPUImageFilter());
        addEffectFilters(group);
        // Particle filters from addTrack are added last, over every effect.
        for (MagicParticleFilter filter : particleFilters) {
            group.addFilter(filter);
        }
        listener.setFilterNoRender(group);
    }

    /**
     * A video clip's blurred background, the function filters, then the special effects: what the
     * preview and the export both draw.
     */
    private void addEffectFilters(GPUImageFilterGroup group) {
        InputRes clip = slideShowController != null ? slideShowController.getResource(curIndex) : null;
        // Recomputed from the resource at curIndex on every rebuild, so it follows the clip being
        // shown and is null for photos.
        videoBlur = blursVideo(clip) ? blurFilterOf(clip) : null;
        group.addFilter(videoBlur);
        for (FunctionFilterWrapper filter : filters) {
            group.addFilter(filter);
        }
        if (specialEffectList != null) {
            for (int i = 0; i < specialEffectList.size(); i++) {
                MVSpecialEffectRes res = specialEffectList.get(i);
                // Only effects that have a filter join the group; updateSpecialEffects turns them
                // on and off by time.
                if (res != null && res.getFilter() != null) {
                    group.addFilter(res.getFilter());
                }
            }
        }
    }

    /** A video clip with blur on is drawn over its blurred copy at fit modes above 2. */
    private boolean blursVideo(InputRes clip) {
        return clip != null && clip.type == 0 && blurEnabled && fitMode > 2;
    }

    /** The clip's size and rotation, read from its file once while it stays the clip shown. */
    private MediaInfo infoOf(InputRes clip) {
        // Read again only when the path differs from the cached one, so the same clip is read once
        // however often it is shown.
        if (clipInfo == null || !clipInfo.getPath().equals(clip.mediaPath)) {
            clipInfo = MediaInfo.read(clip.mediaPath);
        }
        return clipInfo;
    }

    /**
     * A video clip over its blurred copy, as frameOf frames a photo: the view fills the output
     * with the clip, which the filter blurs, and the filter draws the clip itself from the
     * renderer's video texture in the rectangle the clip fits in. The filter measures x and y in
     * output heights.
     */
    private RectBlurFilter blurFilterOf(InputRes res) {
        RectBlurFilter blur = RectBlurFilter.createFilter(blurSize);
        MediaInfo info = infoOf(res);
        // Quarter turns from the file's rotation plus the resource's: 90 + 180 gives 3. The (turns
        // + 4) % 4 below keeps a negative count from a negative rotation in 0..3, so -1 becomes
        // 270 degrees.
        int turns = ((info != null ? (int) info.getRotation() : 0) + res.rotation) / 90 % 4;
        float width = info != null && info.getWidth() > 0 ? info.getWidth() : outputWidth;
        float height = info != null && info.getHeight() > 0 ? info.getHeight() : outputHeight;
        // An odd turn swaps the sides, so the fit uses the clip as it is seen.
        if (turns % 2 != 0) {
            float turned = width;
            width = height;
            height = turned;
        }
        float aspect = outputWidth / (float) outputHeight;
        // For an output of 720x1280 and a clip of 1920x1080, aspect is 0.5625 and scale is
        // 0.375/1280, so the clip spans 0.5625 by 0.316. The rectangle runs x 0..0.5625 and y
        // 0.342..0.658: the full width across the middle third.
        float scale = Math.min(outputWidth / width, outputHeight / height) / outputHeight;
        blur.setRectangle((aspect - width * scale) / 2, (1 - height * scale) / 2,
                (aspect + width * scale) / 2, (1 + height * scale) / 2);
        blur.setRotation(Rotation.fromInt((turns + 4) % 4 * 90), res.flipHorizontal, res.flipVertical);
        if (listener != null) {
            // Mode 2 is set after the fit mode that showResource set, so it replaces it while this
            // blur is in use.
            listener.setScaleMode(2);
        }
        return blur;
    }

    public void addTrack(ParticleTrack track) {
        if (trackFilterManager != null && track != null) {
            // Filters from the track manager go into particleFilters, the same list that
            // createFilterGroup clears and refills for export.
            MagicParticleFilter filter = trackFilterManager.addTrack(context, track);
            if (filter != null) {
                particleFilters.add(filter);
                applyFilters();
            }
        }
    }

    /**
     * Drops the last finger track.
     */
    public void removeLastTrack() {
        if (trackFilterManager != null) {
            MagicParticleFilter filter = trackFilterManager.removeLastTrack();
            // The group is rebuilt only if the removed filter was in this player's list.
            if (filter != null && particleFilters.remove(filter)) {
                applyFilters();
            }
        }
    }

    public void setTrackFilterManager(TrackFilterManager manager) {
        trackFilterManager = manager;
    }

    public TrackFilterManager getTrackFilterManager() {
        return trackFilterManager;
    }

    public void setSpecialEffectList(SpecialEffectResList list) {
        specialEffectList = list;
        // The new effects join the group at once; updateSpecialEffects sets their visibility by
        // time.
        applyFilters();
    }

    public SpecialEffectResList getSpecialEffectList() {
        return specialEffectList;
    }

    /**
     * The music and the output frame settings go into the export parameters.
     */
    public void fillOutputParam(VideoConvertParam param) {
        param.audioPath = audioPath;
        param.musicStart = audioStartTime;
        param.musicEnd = audioEndTime;
        param.musicRepeat = loopAudio ? 1 : 0;
        // Gain becomes a rounded percent: 0.604 gives 60.
        param.musicVolume = Math.round(audioVolume * 100);
        // True when there is music or the video sound is above 0.
        param.hasAudio = audioPath != null || videoVolume > 0f;
        param.width = outputWidth;
        param.height = outputHeight;
        // 1 for a blurred background, 0 for the plain colour.
        param.backgroundType = blurEnabled ? 1 : 0;
    }

    public void release() {
        pausePlayer();
        // Also drops a pending surface-callback task, so nothing reopens the clip after release.
        handler.removeCallbacksAndMessages(null);
        releaseMusic();
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Only the reference is dropped; the Surface made from it is released above.
        surfaceTexture = null;
    }

    // Export: VideoExporter drives the player frame by frame on its own thread.

    private InputRes exportRes;
    /**
     * Blend of the next resource's picture, made by prepareTransition and cleared by
     * setCurrentIndex, so each resource starts without one.
     */
    private NormalBlendFilter transitionFilter;
    private ArrayList<ParticleTrack> particleTracks;
    /**
     * Shared by the preview, through addTrack and applyFilters, and by the export, where
     * createFilterGroup refills it.
     */
    private final List<MagicParticleFilter> particleFilters = new ArrayList<>();

    /**
     * A player for export (save true): it never plays by itself; the exporter sets each resource
     * and moves the time.
     */
    public PlayController(Context context, boolean save) {
        this(context);
    }

    public void setParticleTracks(ArrayList<ParticleTrack> tracks) {
        particleTracks = tracks;
    }

    /**
     * The function filters of the export, each made from its helper.
     */
    public void setFuncFilters(List<FunctionFilterHelper> helpers) {
        // Replaces every filter; the group is not rebuilt here, and createFilterGroup picks the
        // filters up.
        filters.clear();
        if (helpers != null) {
            for (FunctionFilterHelper helper : helpers) {
                if (helper != null) {
                    filters.add(helper.createWrapper(context));
                }
            }
        }
    }

    /**
     * Moves to the output time, in ms, at which the current resource starts.
     */
    public void setTimeOffset(int timeOffset) {
        // Only the time is set; nothing is shown again as moveTo would do.
        curPlayMs = timeOffset;
    }

    /**
     * The resource the export shows next: the one at index of the slideshow.
     */
    public void setCurrentIndex(int index) {
        curIndex = index;
        // The previous resource's transition is dropped, so a new one has to be prepared.
        transitionFilter = null;
        exportRes = slideShowController != null ? slideShowController.getResource(index) : null;
    }

    public void setResource(InputRes res) {
        // Sets only the resource; curIndex, which prepareTransition reads, stays unchanged.
        exportRes = res;
    }

    /**
     * Loads the current photo and shows it as the preview does; false when it cannot be loaded.
     */
    public boolean prepareImage() {
        if (exportRes == null || slideShowController == null || listener == null) {
            return false;
        }
        // Loaded synchronously, so the picture is ready before this returns.
        Bitmap bitmap = slideShowController.getResImageSync(context, exportRes);
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        // Framed by the same frameOf as the preview, so export and preview match; no render is
        // requested here.
        bitmap = frameOf(bitmap, exportRes.rotation);
        listener.showBitmap(bitmap);
        listener.setSurfaceSize(bitmap.getWidth(), bitmap.getHeight());
        listener.applyRotationAndFlip(exportRes.rotation, exportRes.flipHorizontal, exportRes.flipVertical);
        return true;
    }

    /**
     * The transition out of the current resource fades into the next one: the next resource's
     * picture is blended over the frame, more with the progress; false when there is no next
     * picture.
     */
    public boolean prepareTransition() {
        // The next resource is curIndex + 1, so this relies on setCurrentIndex having been called.
        InputRes next = slideShowController != null ? slideShowController.getResource(curIndex + 1) : null;
        if (exportRes == null || next == null) {
            return false;
        }
        Bitmap bitmap = slideShowController.getResImageSync(context, next);
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        transitionFilter = new NormalBlendFilter();
        // The next picture is framed, then turned and flipped, because the blend draws it as a
        // plain bitmap over the current frame.
        transitionFilter.setBitmap(turnedOf(frameOf(bitmap, next.rotation), next));
        // A mix of 0 shows only the current picture at first; updateProgress raises it.
        transitionFilter.setMix(0f);
        return true;
    }

    /** The picture turned and flipped as the view shows the resource. */
    private static Bitmap turnedOf(Bitmap picture, InputRes res) {
        Matrix matrix = new Matrix();
        // Flips are applied first, then the turn; createBitmap moves the result back to the
        // origin, so a 90 degree turn swaps the bitmap's width and height.
        matrix.postScale(res.flipHorizontal ? -1 : 1, res.flipVertical ? -1 : 1);
        matrix.postRotate(res.rotation);
        return Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
    }

    /**
     * The group the export draws through: as the preview's (a pass-through filter, a video clip's
     * blur, the function filters, the special effects), then a particle filter for each finger
     * track.
     */
    public GPUImageFilterGroup createFilterGroup() {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        group.addFilter(new GPUImageFilter());
        // The transition sits right after the pass-through, so the blur, function filters and
        // effects apply over the blended picture.
        if (transitionFilter != null) {
            group.addFilter(transitionFilter);
        }
        addEffectFilters(group);
        // Particle filters are rebuilt from particleTracks on every call, one filter per valid
        // track; invalid tracks are skipped.
        particleFilters.clear();
        if (particleTracks != null) {
            for (ParticleTrack track : particleTracks) {
                if (ParticleTrack.isValid(track)) {
                    MagicParticleFilter filter = new MagicParticleFilter(context, track.getBaseBean());
                    filter.addTrack(track);
                    particleFilters.add(filter);
                    group.addFilter(filter);
                }
            }
        }
        return group;
    }

    /**
     * progress runs 0..1 over the current clip; timeMs is the output time.
     */
    public void updateProgress(float progress, int timeMs) {
        if (transitionFilter != null) {
            // A progress of 0.5 gives an even blend of the two pictures.
            transitionFilter.setMix(progress);
        }
        curPlayMs = timeMs;
    }

    /**
     * Function filters show only inside their time range.
     */
    public void updateTime(int timeMs) {
        curPlayMs = timeMs;
        // Only the function filters move here; updateSpecialEffects and updateParticles are
        // separate calls, and moveTo makes all three in the preview.
        for (FunctionFilterWrapper filter : filters) {
            filter.setPosition(timeMs);
        }
    }

    /**
     * Particle filters draw the track points up to this time.
     */
    public void updateParticles(int timeMs) {
        for (MagicParticleFilter filter : particleFilters) {
            filter.setStrength(timeMs);
        }
    }

    /**
     * A special effect shows between its start and end position, fractions of the whole length.
     */
    public void updateSpecialEffects(int timeMs) {
        int total = getTotalTimeMs();
        // Without a total no position can be computed, so the effects keep their state.
        if (specialEffectList == null || total <= 0) {
            return;
        }
        // The time as a fraction of the whole length: 5000 of 20000 gives 0.25, which shows an
        // effect running from 0.2 to 0.5. Both bounds count.
        float position = timeMs * 1.0f / total;
        for (int i = 0; i < specialEffectList.size(); i++) {
            MVSpecialEffectRes res = specialEffectList.get(i);
            if (res != null && res.getFilter() != null) {
                res.getFilter().setEnabled(position >= res.getStartShowPosition() && position <= res.getEndShowPosition());
            }
        }
    }
}
