/*
 * Sticker editing bar for a video preview: picking an animated sticker from a horizontal list adds
 * it to the video at the current play position, starts playback, and opens a colored cover on the
 * timeline that grows with playback until the add ends or playback reaches the end. A
 * self-reposting runnable widens the open cover every 100 ms, while play-time callbacks move the
 * seek bar and detect completion. setVideoInfo binds the listeners only for a video with an input
 * operator, and a cover container must be set before a sticker is added. On back or apply, the
 * covers are saved into the container under the sticker type and sticker-change notifications go
 * back to the main bar.
 */
package com.prirara.video.editor.effect.weights.widget2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.framework.common.event.StickerEvents;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.adapter.MagicCoverType;
import com.prirara.video.editor.effect.adapter.StickerAdapter;
import com.prirara.video.editor.effect.adapter.decoration.SpaceItemDecoration;
import com.prirara.video.editor.effect.cover.CoverContainer;
import com.prirara.video.editor.effect.weights.widget.MVColorCoverView;
import com.prirara.video.editor.effect.weights.widget.opbar.MVNormalOpBar;
import com.prirara.video.editor.effect.weights.widget2.opbar.MVVideoMainOpBar2;
import com.dorvaTro.videoeditor.widget.VideoImageShowView;

import java.util.List;

import org.nordavia.lib.util.DensityUtil;
import org.cynefen.lib.filter.gpu.gifsticker.GifStickerRepository;
import org.cynefen.lib.filter.gpu.gifsticker.PlusGifRes;
import org.cynefen.slideshow.model.sticker.StickerItem;
import org.cynefen.slideshow.model.sticker.StickerManager;
import org.nordavia.lib.resource.sticker.StickerRes;

public class MVStickerOpBar2 extends MVNormalOpBar implements MVPreViewSeekBar2.VisibleListener, VideoImageShowView.PlayTimeListener, StickerAdapter.OnItemClickListener, StickerEvents.StickerChangedListener {
    private MVVideoMainOpBar2 mainOpBar;
    private MVPreViewSeekBar2 seekBar;
    private MVColorCoverView coverView;
    private StickerManager stickerManager;
    private CoverContainer coverContainer;
    private RecyclerView recyclerView;
    /**
     * Pauses playback, then maps the fractional seek position to milliseconds; for example,
     * position 0.25 on a 40000 ms video seeks to 10000 ms, with fromUser passed through unchanged.
     */
    private MVPreViewSeekBar2.SeekActionListener seekListener = new MVPreViewSeekBar2.SeekActionListener() {
        @Override
        public void onSeek(float position, boolean fromUser) {
            if (videoView != null && videoView.getInputOperator() != null) {
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                    long totalSize = videoView.getTotalTimeMs();
                    if (fromUser) {
                        videoView.seekTo((int) (totalSize * position), true);
                    } else {
                        videoView.seekTo((int) (totalSize * position), false);
                    }
                }
            }
        }

        @Override
        public void onSeekStart() {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
            }
        }
    };
    private VideoImageShowView videoView;
    private MVColorCoverView.CoverEntry currentCover;
    private StickerItem currentSticker;
    /**
     * While a cover is open, this moves its end to the current play fraction only when that
     * fraction is not before its start, so the cover never gets a negative width. It reposts
     * itself every 100 ms until removeCallbacks is called in onAddEnd, in releaseResources or on
     * completion.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentCover != null) {
                float p = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
                if (currentCover.start <= p) {
                    currentCover.end = p;
                }
            }
            coverView.invalidate();
            postDelayed(progressRunnable, 100);
        }
    };
    /**
     * Runs once when playback completes and stretches the open cover to 1f rather than to the play
     * fraction, because completion is declared up to 200 ms before the true end.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentCover != null) {
                float p = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
                if (currentCover.start <= p) {
                    currentCover.end = 1f;
                }
            }
            if (coverView != null) {
                coverView.invalidate();
            }
            removeCallbacks(finishRunnable);
        }
    };
    /**
     * Set back to false whenever a play time short of the end arrives, and checked together with
     * completion in onPlayTime.
     */
    boolean finishing = false;

    public MVStickerOpBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MVStickerOpBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rebuilds the cover view from the container's sticker track instead of patching it, so the
     * view matches the container after adds and deletes; with no sticker track the view is left
     * empty.
     */
    private void refreshCovers(boolean invalidate) {
        if (coverView != null) {
            coverView.clearCovers();
            List<MVColorCoverView.CoverEntry> track = coverContainer.getCovers(MagicCoverType.CoverType.STICKER);
            if (track == null) {
                return;
            }

            for (MVColorCoverView.CoverEntry entry : track) {
                coverView.addCover(entry);
            }

            if (invalidate) {
                coverView.invalidate();
            }
        }
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.sticker_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // 15 dp is converted to pixels once and used for all three spacing arguments.
        int spaceSize = DensityUtil.dip2px(getContext(), 15f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spaceSize, spaceSize, spaceSize));

        // Clicks on these repository stickers arrive in onItemClick through this bar as the
        // listener.
        StickerAdapter stickerAdapter = new StickerAdapter(getContext(), GifStickerRepository.getInstance().getStickers(getContext()));
        stickerAdapter.setItemClickListener(this);
        recyclerView.setAdapter(stickerAdapter);
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onStickerChanged() {
        if (coverView != null) {
            coverView.invalidate();
        }
    }

    @Override
    public void onBack() {
        hideBar();
        releaseResources();
    }

    /**
     * Needs videoView, coverContainer and coverView to be set. It detaches this bar as a listener
     * and, when a main bar is set, hands sticker-change notifications back to it.
     */
    private void releaseResources() {
        videoView.setPlayTimeListener(null);

        videoView.setOnStickerChangedListener(null);

        if (mainOpBar != null) {
            videoView.setOnStickerChangedListener(mainOpBar);
        }

        if (seekBar != null) {
            seekBar.reset();
        }

        // Saving must come before clearCovers, or an empty list would be written back to the
        // container.
        coverContainer.saveCovers(coverView.getCovers(), MagicCoverType.CoverType.STICKER, true);
        coverView.clearCovers();
        removeCallbacks(progressRunnable);
    }

    @Override
    protected void onApply() {
        hideBar();
        releaseResources();
    }

    @Override
    protected String getTile() {
        return getContext().getResources().getString(R.string.sticker);
    }

    @Override
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.op_bar_sticker2, this, true);
        seekBar = findViewById(R.id.seek_bar);
        coverView = findViewById(R.id.cover_view2);
        initRecyclerView();
        initCommon();
    }

    /**
     * Converts milliseconds to the seek bar's 0..1 position; for example, 5000 of 20000 gives
     * 0.25. Float division means a total of zero yields Infinity or NaN instead of throwing.
     */
    public void setSeekProgress(int curPlayMillis, int totalMillis) {
        if (seekBar != null) {
            float duration = totalMillis * 1.0f;
            seekBar.setSeekBarPosition(curPlayMillis / duration);
        }
    }

    /**
     * The total comes from the input operator's duration, and the seek bar update is posted to
     * this view's message queue rather than applied inside the callback.
     */
    @Override
    public void onPlayTime(final int curPlayMs) {
        if (videoView != null) {
            if (videoView.getInputOperator() == null) {
                return;
            }
            final int totalMs = videoView.getInputOperator().getDurationMs();
            post(new Runnable() {
                @Override
                public void run() {
                    setSeekProgress(curPlayMs, totalMs);
                }
            });
            // playback within 200 ms of the end counts as complete
            boolean complete = curPlayMs + 200 >= totalMs;
            // Example: with a total of 30000 ms, a play time of 29850 gives 30050 >= 30000, so it
            // counts as complete, while 29700 does not.
            if (complete == false) {
                if (finishing) {
                    finishing = false;
                }
            }
            if (currentSticker != null) {
                // On completion with a sticker still open, the sticker is closed at 1 (the full
                // length) and cleared so this runs once, progress updates stop, and finishRunnable
                // stretches the cover to the end.
                if (complete == true && finishing == false) {
                    currentSticker.end = 1;
                    currentSticker = null;

                    removeCallbacks(progressRunnable);
                    post(finishRunnable);
                    finishing = false;
                }
            }
        }
    }

    @Override
    public void onScrollTo(int playResult) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(playResult + 1);
        }
    }

    /**
     * Removes the sticker from the manager and the cover at the same index from the container,
     * then rebuilds the cover view from the container.
     */
    @Override
    public void onStickerDeleted(int pos) {
        if (stickerManager != null) {
            stickerManager.removeSticker(pos);
        }
        if (coverContainer != null) {
            coverContainer.removeCover(pos);
        }
        refreshCovers(true);
    }

    @Override
    public void onAddEnd() {
        if (coverView != null && currentCover != null) {
            // give a zero-length cover a minimal visible width
            if (currentCover.start == currentCover.end) {
                // Example: a cover with start and end both at 0.4 ends at 0.42.
                currentCover.end += 0.02f;
                coverView.invalidate();
            }
        }
        removeCallbacks(progressRunnable);
        currentCover = null;

        if (currentSticker != null) {
            currentSticker.end = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
            currentSticker = null;
        }
    }

    @Override
    public void onStickerTranslate(int translate) {

    }

    /**
     * Only stores the reference unless the video has an input operator and the seek bar is
     * inflated. In that case it registers the listeners, binds preview data to the seek bar and
     * makes sure the video view has a sticker manager, falling back to the StickerManager
     * instance.
     */
    public void setVideoInfo(VideoImageShowView videoView) {
        this.videoView = videoView;
        if (videoView != null) {
            if (videoView.getInputOperator() != null) {
                if (seekBar != null) {
                    videoView.setPlayTimeListener(this);
                    videoView.setOnStickerChangedListener(this);
                    seekBar.setActionListener(seekListener);
                    seekBar.setVisibleListener(this);

                    seekBar.bindVideo(PreviewDataProvider.getInstance().load(videoView.getInputOperator()), videoView.getTotalTimeMs());

                    stickerManager = videoView.getStickerManager();
                    if (stickerManager == null) {
                        stickerManager = StickerManager.getInstance();
                        videoView.setStickerManager(stickerManager);
                    }
                }
            }
        }
    }

    public void setMainOpBar(MVVideoMainOpBar2 mainOpBar) {
        this.mainOpBar = mainOpBar;
    }

    /**
     * Reloads the covers from the new container without forcing a redraw.
     */
    public void setCoverContainer(CoverContainer coverContainer) {
        this.coverContainer = coverContainer;
        refreshCovers(false);
    }

    @Override
    public void onItemClick(PlusGifRes res) {
        if (videoView != null) {
            if (res == null) {
                return;
            }
            StickerRes sticker = videoView.addSticker(res.getResType(), res.getDataPath());
            if (stickerManager != null) {
                if (sticker != null) {
                    currentSticker = new StickerItem();
                    currentSticker.start = videoView.getCurPlayMs() * 1f / videoView.getTotalTimeMs();
                    currentSticker.id = sticker.id;
                    currentSticker.res = sticker;
                    currentSticker.type = 3;
                    stickerManager.addSticker(currentSticker);
                }
            }

            if (!videoView.isPlaying()) {
                videoView.play();
            }

            // currentSticker is set only when addSticker returned a sticker and a manager exists.
            // Otherwise no cover is added.
            if (stickerManager == null || sticker == null) {
                return;
            }
            // The cover gets a random color and zero width at the play position, is registered
            // under the new sticker's id, and is then widened by progressRunnable.
            currentCover = new MVColorCoverView.CoverEntry(getRandomColor());
            currentCover.start = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
            currentCover.end = currentCover.start;
            coverContainer.addCover(currentSticker.id, currentCover);
            refreshCovers(true);
            post(progressRunnable);
        }
    }

    /**
     * v is a 0..1 fraction of the video, the same scale setSeekProgress produces.
     */
    public void setDefaultSeekBallPosition(float v) {
        if (seekBar != null) {
            seekBar.setSeekBarPosition(v);
        }
    }
}
