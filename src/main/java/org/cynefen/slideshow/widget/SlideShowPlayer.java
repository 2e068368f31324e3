/*
 * The setters store the given references without copying them. saveVideo returns -1 at once unless
 * setSaveMode(true), a non-empty setImages and setPlayerCallback all came first. saveVideo takes
 * its frame count from getDuration and maps each frame time back to a photo with imageIndexAt,
 * which walks the same per-photo sums. For each frame the theme's intro or outro filter is chosen
 * first, and a special effect then overrides it; the callback hears only about changes. release
 * sets a volatile flag that the frame loop checks, so another thread may call it.
 */
package org.cynefen.slideshow.widget;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorvaTro.slideshow.res.gif.save.VideoGif;

import java.util.ArrayList;
import java.util.List;

import app.blur.ImageListFilter;
import lib.slideshow.sticker.gif.render.filter.GifFilter;

import org.cynefen.slideshow.res.filter.effect.MVSpecialEffectRes;
import org.cynefen.slideshow.res.filter.effect.SpecialEffectResList;
import org.cynefen.slideshow.saveVideo.MVVideoImage;
import org.cynefen.slideshow.saveVideo.VideoCodecConfig;
import org.cynefen.slideshow.theme.Theme;
import org.cynefen.slideshow.theme.ThemeInfo;
import org.cynefen.slideshow.utils.MVVideoImageRes;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageFilterGroup;

/**
 * Plays a photo slideshow (MVVideoImageRes list, optional Theme) frame by frame. In save mode
 * saveVideo() steps through every frame at VideoCodecConfig.frameRate on the calling thread and
 * hands each one to the callback: the photo when it changes, the filter when the theme's intro or
 * outro or a special effect starts or ends, then the frame itself, which the callback draws and
 * encodes. Stickers and GIF stickers are drawn by overlay filters added to the player's filter
 * group.
 */
public class SlideShowPlayer {

    /**
     * saveVideo calls only onPlayStarted, onFilterChanged, onImageChanged, onBitmapChanged,
     * onPlayProgress, onFrameAvailable and onPlayStopped; the rest are never called in save mode.
     */
    public interface PlayerCallback {
        void onPlayProgress(int currentTimeByMs);

        void onFilterChanged(GPUImageFilter filter);

        void onBitmapChanged(Bitmap bitmap);

        void onPlayStarted();

        void onImageChanged(int pos);

        void onPlayStopped();

        void onClipMoved(int oldStartMs, int oldEndMs, int newStartMs, int newEndMs, String tag, float fromX, float toX);

        void onPlayPaused();

        void onFrameAvailable();

        void onImageSelected(int pos);

        void onValueChanged(float value);
    }

    /**
     * Used only to build the GIF filter.
     */
    private final Context context;
    /**
     * The base filter: saveVideo adds the sticker and GIF overlays to it, and reports it for
     * frames that have no intro, outro or effect.
     */
    private final GPUImageFilterGroup filterGroup;
    private boolean saveMode;
    private List<MVVideoImageRes> images;
    private Theme theme;
    private SpecialEffectResList specialEffects;
    private ArrayList<MVVideoImage> videoImages;
    private ArrayList<VideoGif> gifs;
    private PlayerCallback callback;
    /**
     * Volatile, so a release from another thread is seen by the frame loop.
     */
    private volatile boolean released;

    public SlideShowPlayer(Context context, GPUImageFilterGroup filterGroup) {
        this.context = context;
        this.filterGroup = filterGroup;
    }

    public void setSaveMode(boolean saveMode) {
        this.saveMode = saveMode;
    }

    public void setImages(List<MVVideoImageRes> images) {
        this.images = images;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public void setSpecialEffects(SpecialEffectResList specialEffects) {
        this.specialEffects = specialEffects;
    }

    public void setVideoImages(ArrayList<MVVideoImage> videoImages) {
        this.videoImages = videoImages;
    }

    public void setGifs(ArrayList<VideoGif> gifs) {
        this.gifs = gifs;
    }

    public void setPlayerCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Length in ms: theme timings, then each photo's start, duration and transition, less the
     * last transition (the same sum VideoSaver makes in frames).
     */
    public int getDuration() {
        int duration = 0;
        if (images == null || images.isEmpty()) {
            return 0;
        }
        if (theme != null) {
            // With a theme, its timings are added on top of the photos' slots.
            duration += theme.inTime + theme.outDelay + theme.outTime + theme.outType;
        }
        for (MVVideoImageRes image : images) {
            duration += image.getStartMs() + image.getDurationMs() + image.getTransitionDurationMs();
        }
        // The last photo has no photo after it, so its transition time is taken off; e.g. two
        // photos of start 0, duration 3000 and transition 500, with no theme, give 7000 - 500 =
        // 6500.
        return duration - images.get(images.size() - 1).getTransitionDurationMs();
    }

    /**
     * Save mode: renders every frame through the callback and returns 0 when all are done, -1
     * without photos or outside save mode, -2 when released meanwhile.
     */
    public int saveVideo() {
        if (!saveMode || images == null || images.isEmpty() || callback == null) {
            return -1;
        }
        int total = getDuration();
        ImageListFilter stickerFilter = null;
        // The sticker overlay exists only when there are stickers; otherwise stickerFilter stays
        // null and the per-frame update is skipped.
        if (videoImages != null && !videoImages.isEmpty()) {
            stickerFilter = new ImageListFilter();
            filterGroup.addFilter(stickerFilter);
        }
        GifFilter gifFilter = null;
        if (gifs != null && !gifs.isEmpty()) {
            gifFilter = new GifFilter(context);
            // The GIF filter gets its own copy of the list, so later changes to gifs don't reach
            // it.
            gifFilter.setGifs(new ArrayList<VideoGif>(gifs));
            filterGroup.addFilter(gifFilter);
        }
        int intro = theme != null ? theme.inTime : 0;
        int outroStart = theme != null ? total - theme.outTime : total;
        // For the intro and for the outro, only the first ThemeInfo that has a filter is used.
        GPUImageFilter introFilter = themeFilter(theme != null ? theme.inFilters : null);
        GPUImageFilter outroFilter = themeFilter(theme != null ? theme.outFilters : null);

        callback.onPlayStarted();
        // The base group is reported first, so that shownFilter starts out matching what the
        // callback holds.
        callback.onFilterChanged(filterGroup);
        GPUImageFilter shownFilter = filterGroup;
        // -1 matches no photo, so the first frame always reports its photo.
        int shownIndex = -1;
        // Integer division; e.g. with total 6500 ms and a frameRate of 30 this is 195, and the
        // loop runs 196 times because frame 0 and frame 195 are both rendered.
        int frames = total * VideoCodecConfig.frameRate / 1000;
        for (int frame = 0; frame <= frames; frame++) {
            if (released) {
                return -2;
            }
            // Back to ms with the fraction dropped; e.g. at frameRate 30, frame 7 is 233 ms.
            int timeMs = frame * 1000 / VideoCodecConfig.frameRate;
            // Photo slots start after the intro, so its length is subtracted; during the intro the
            // negative time maps to the first photo.
            int index = imageIndexAt(timeMs - intro);
            if (index != shownIndex) {
                shownIndex = index;
                callback.onImageChanged(index);
                // The bitmap is loaded only when the photo changes, not on every frame.
                callback.onBitmapChanged(images.get(index).loadBitmap());
            }
            GPUImageFilter filter = filterGroup;
            if (timeMs < intro && introFilter != null) {
                filter = introFilter;
            } else if (timeMs >= outroStart && outroFilter != null) {
                filter = outroFilter;
            }
            // Effects are placed as fractions of the whole length; e.g. 1625 ms of 6500 is 0.25. A
            // total of 0 gives position 0.
            GPUImageFilter effect = effectFilterAt(total > 0 ? timeMs * 1.0f / total : 0f);
            if (effect != null) {
                filter = effect;
            }
            // Filters are compared by reference, and only a change is reported.
            if (filter != shownFilter) {
                shownFilter = filter;
                callback.onFilterChanged(filter);
            }
            if (stickerFilter != null) {
                // Every frame hands over a new list of the stickers whose window contains timeMs.
                stickerFilter.setImages(visibleStickers(timeMs));
            }
            if (gifFilter != null) {
                gifFilter.updateTime(timeMs);
            }
            callback.onPlayProgress(timeMs);
            // Signals that everything for timeMs is set; every step above must come before it.
            callback.onFrameAvailable();
        }
        callback.onPlayStopped();
        return 0;
    }

    /**
     * The photo shown at timeMs after the intro: each photo holds its start, duration and
     * transition time in turn; before 0 the first, past the end the last.
     */
    private int imageIndexAt(int timeMs) {
        // The running end of each photo's slot; e.g. with slots of 3500 ms, 3499 falls in photo 0
        // and 3500 in photo 1.
        int end = 0;
        for (int i = 0; i < images.size(); i++) {
            MVVideoImageRes image = images.get(i);
            end += image.getStartMs() + image.getDurationMs() + image.getTransitionDurationMs();
            if (timeMs < end) {
                return i;
            }
        }
        // Times past the last slot, such as during the outro, stay on the last photo.
        return images.size() - 1;
    }

    private List<MVVideoImage> visibleStickers(int timeMs) {
        List<MVVideoImage> visible = new ArrayList<>();
        for (MVVideoImage image : videoImages) {
            // Windows are inclusive at both ends, on the same ms clock as timeMs; null entries are
            // skipped.
            if (image != null && timeMs >= image.startTime && timeMs <= image.endTime) {
                visible.add(image);
            }
        }
        return visible;
    }

    /**
     * The filter of the first special effect shown at this fraction of the slideshow, or null.
     */
    private GPUImageFilter effectFilterAt(float position) {
        if (specialEffects != null) {
            for (int i = 0; i < specialEffects.size(); i++) {
                MVSpecialEffectRes res = specialEffects.get(i);
                // Both bounds are inclusive, and list order settles overlaps: the first match
                // wins.
                if (res != null && res.getFilter() != null && position >= res.getStartShowPosition()
                        && position <= res.getEndShowPosition()) {
                    return res.getFilter();
                }
            }
        }
        return null;
    }

    /**
     * The first ready filter of a theme's list, or null.
     */
    private static GPUImageFilter themeFilter(List<ThemeInfo> infos) {
        if (infos != null) {
            for (ThemeInfo info : infos) {
                if (info != null && info.filter != null) {
                    return info.filter;
                }
            }
        }
        return null;
    }

    /**
     * Stops a saveVideo in progress.
     */
    public void release() {
        // The flag is never cleared, so every later saveVideo that gets past its first checks
        // returns -2.
        released = true;
    }
}
