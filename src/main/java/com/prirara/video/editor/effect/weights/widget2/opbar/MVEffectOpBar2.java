/*
 * Records special effects on a video while the user holds an effect in a horizontal list, and
 * draws each recorded span as a colored cover over a preview seek bar. setVideoInfo needs the seek
 * bar found in inflateLayout, and it registers this bar as the video view's play-time and back
 * listener. onEffectSelected opens a span by creating currentCover and a copied effect resource at
 * the current play ratio. updateCoverRunnable stretches the cover every 100 ms until
 * onSelectionEnded or the end of playback closes the span. Back clicks undo the newest cover and
 * effect, and confirm or cancel saves all covers to the EffectItemStore before clearing.
 */
package com.prirara.video.editor.effect.weights.widget2.opbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.adapter.EffectAdapter;
import com.prirara.video.editor.effect.adapter.EffectMenuAdapter.EffectType;
import com.prirara.video.editor.effect.adapter.decoration.SpaceItemDecoration;
import com.prirara.video.editor.effect.utils.AnalyticsLogger;
import com.prirara.video.editor.effect.utils.EffectItemStore;
import com.prirara.video.editor.effect.utils.TipPrefs;
import com.prirara.video.editor.effect.weights.widget.MVColorCoverView;
import com.prirara.video.editor.effect.weights.widget.opbar.MVNormalOpBar;
import com.prirara.video.editor.effect.weights.widget2.MVPreViewSeekBar2;
import com.prirara.video.editor.effect.weights.widget2.ResourceItemFactory;
import com.prirara.video.editor.effect.weights.widget2.tips.MVToolTip;
import com.dorvaTro.videoeditor.widget.VideoImageShowView;

import java.util.List;

import org.nordavia.lib.bitmap.BitmapTransformUtils;
import com.prirara.video.editor.effect.libads.DisplayUtils;
import org.cynefen.slideshow.res.filter.effect.MVSpecialEffectRes;
import org.cynefen.slideshow.res.filter.effect.SpecialEffectResList;

/**
 * The implemented interfaces let the video view, the preview seek bar and the effect list call
 * back into this bar.
 */
public class MVEffectOpBar2
        extends MVNormalOpBar
        implements VideoImageShowView.PlayTimeListener, MVPreViewSeekBar2.VisibleListener, EffectAdapter.EffectSelectionListener, VideoImageShowView.BackListener {
    private MVPreViewSeekBar2 seekBar;
    private MVColorCoverView coverView;

    private VideoImageShowView videoView;

    /**
     * Dragging pauses playback and seeks to a fraction of the total length, e.g. 0.25 of 8000 ms
     * seeks to 2000 ms; fromSeeking is passed straight through to seekTo.
     */
    private MVPreViewSeekBar2.ActionListener seekListener = new MVPreViewSeekBar2.ActionListener() {

        @Override
        public void onProgressChanged(float percentage, boolean fromSeeking) {
            // Without an input operator there is no video to seek, so the drag is ignored.
            if (videoView == null || videoView.getInputOperator() == null) {
                return;
            }
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                long totalMills = videoView.getTotalTimeMs();

                if (fromSeeking) {
                    videoView.seekTo((int) (percentage * totalMills), true);
                } else {
                    videoView.seekTo((int) (percentage * totalMills), false);
                }
            }
        }

        @Override
        public void onProgressStart() {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
        }
    };
    /**
     * Stretches the open cover to the current play ratio, e.g. a cover started at 0.25 reaches
     * 0.30 at 30 percent of playback; a ratio below startRatio, as after seeking backwards, leaves
     * endRatio unchanged.
     */
    private Runnable updateCoverRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentCover != null) {
                float percent = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
                if (currentCover.startRatio <= percent) {
                    currentCover.endRatio = percent;
                }
            }
            coverView.invalidate();
            // Reposting every 100 ms stops once the bar is detached; onSelectionEnded, onPlayTime
            // and clearEffectState remove the runnable earlier.
            if (isAttachedToWindow()) {
                mainHandler.postDelayed(updateCoverRunnable, 100);
            }
        }
    };
    /**
     * Runs when playback reaches the end, extending the open cover to the full length instead of
     * the last sampled ratio.
     */
    private Runnable finishCoverRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentCover != null) {
                float percent = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
                if (currentCover.startRatio <= percent) {
                    currentCover.endRatio = 1.0f;
                }
            }
            if (coverView != null) {
                coverView.invalidate();
            }
            mainHandler.removeCallbacks(finishCoverRunnable);
        }
    };
    /**
     * Cover drawn for the effect being held; null between selections.
     */
    private MVColorCoverView.CoverItem currentCover;
    /**
     * Keeps covers across openings of this bar; read in setCoverContainer and written in
     * clearEffectState.
     */
    private EffectItemStore coverContainer;
    /**
     * Effect list shared with the video view; onEffectSelected appends and onBackClick removes the
     * newest entry.
     */
    private SpecialEffectResList effectShowManager;
    /**
     * Copy of the held effect whose end position is still open; cleared when the selection ends or
     * playback reaches the end.
     */
    private MVSpecialEffectRes currentRes;
    private FrameLayout fullToolContainer;
    /**
     * Marks that the end of playback was handled, so onPlayTime closes an effect only once per
     * pass through the end window.
     */
    boolean endReached = false;

    public MVEffectOpBar2(
            Context context) {
        super(context);
    }

    public MVEffectOpBar2(
            Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    public MVEffectOpBar2(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The same 15 dp spacing is passed for all three decoration arguments.
        int space = DisplayUtils.dip2px(getContext(), 15.0f);
        recyclerView.addItemDecoration(
                new SpaceItemDecoration(space, space, space));
        EffectAdapter adapter = new EffectAdapter(getContext());
        // The adapter reports effect selections back to this bar.
        adapter.setSelectionListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Detaches from the video view and saves the current covers under EFFECT before emptying the
     * cover view; clearing first would save nothing. videoView and coverContainer are used without
     * null checks, so setVideoInfo and setCoverContainer must have run.
     */
    private void clearEffectState() {
        videoView.setPlayTimeListener(null);
        videoView.setBarCommonCallback(null);
        videoView.setEffectBackVisibility(View.GONE);
        if (seekBar != null) {
            seekBar.clearBitmaps();
        }
        coverContainer.addItems(coverView.getCovers(), EffectType.EFFECT, true);
        coverView.clear();
        // Drops queued cover runnables so none runs after the bar closes.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Adds the tooltip only while the tip_key_effect flag is unset and a container was given
     * through setFullTool, then sets the flag.
     */
    private void showTip() {
        boolean scrollTipShown = TipPrefs.isTipShown(getContext(), "tip_key_effect");
        if (!scrollTipShown && fullToolContainer != null) {
            MVToolTip toolTip = new MVToolTip(getContext());
            toolTip.setResource(BitmapTransformUtils.loadAssetBitmap(getContext()
                    .getResources(), "particle/glitch_1.jpg"));
            fullToolContainer.addView(toolTip);
            TipPrefs.setTipShown(getContext(), "tip_key_effect");
        }
    }

    @Override
    public void onEffectSelected(
            MVSpecialEffectRes item) {
        if (videoView == null || item == null) {
            return;
        }
        // The first cover makes the undo button visible.
        if (coverView.getCovers().size() == 0) {
            videoView.setEffectBackVisibility(View.VISIBLE);
        }

        // Playback must run for the cover to grow.
        if (!videoView.isPlaying()) {
            videoView.play();
        }

        // Starts with zero width at the current ratio, e.g. 3000 ms of 12000 ms gives 0.25 for
        // both ends.
        currentCover = new MVColorCoverView.CoverItem(getRandomColor());
        currentCover.startRatio = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
        currentCover.endRatio = currentCover.startRatio;
        if (coverView != null) {
            coverView.addCover(currentCover);
            coverView.invalidate();
        }
        mainHandler.post(updateCoverRunnable);

        // The copy gets the start ratio and joins the shared list, then the video view redraws its
        // effects.
        currentRes = item.copyRes();
        currentRes.setStartShowPosition(videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs());

        if (effectShowManager != null) {
            effectShowManager.add(currentRes);
        }

        videoView.refreshEffects();
        if (!videoView.isPlaying()) {
            videoView.play();
        }

        AnalyticsLogger.logEvent(getContext(), "Magic", "Effect", item.getName());

    }

    @Override
    public void onConfirm() {
        // Confirm and cancel act alike: both keep the covers by saving them in clearEffectState.
        dismiss();
        clearEffectState();
    }

    @Override
    protected void onCancel() {
        dismiss();
        clearEffectState();
    }

    @Override
    protected void inflateLayout(
            Context context) {
        // Inflates into this bar; seekBar and coverView found here are what setVideoInfo and the
        // cover methods rely on.
        LayoutInflater.from(context).inflate(R.layout.mv_layout_effects_op_bar, this, true);
        seekBar = findViewById(R.id.seekBar);
        coverView = findViewById(R.id.coverView);
        initRecyclerView();
        bindViews();
    }

    /**
     * Places the ball at curPosition / duration; float division means a zero duration yields
     * infinity or NaN rather than an exception.
     */
    public void seekToPosition(
            int curPosition,
            int duration) {

        if (seekBar == null) {
            return;
        }
        seekBar.setSeekBarPosition(curPosition * 1.0f / duration);
    }

    @Override
    protected String getTile() {

        return getContext().getString(R.string.effect);
    }

    @Override
    public void onPlayTime(
            final int playTimeMs) {

        if (!isAttachedToWindow() || videoView == null ||
                videoView.getInputOperator() == null) {
            return;
        }

        // The total here comes from the input operator, not getTotalTimeMs as elsewhere.
        final int videoTotalTime = videoView.getInputOperator().updateTotalDuration();

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                seekToPosition(playTimeMs, videoTotalTime);
            }
        });

        // Within 200 ms of the end counts as having reached the end
        boolean endPlay = (playTimeMs + 200) >= videoTotalTime;

        // A play time outside the end window re-arms end handling, e.g. after playback restarts.
        if (!endPlay && endReached) {
            endReached = false;
        }

        // The first report inside the window closes the open effect at 1.0, e.g. 9850 ms of 10000
        // ms since 9850 + 200 >= 10000; currentCover stays set until onSelectionEnded clears it.
        if (currentRes != null && endPlay && !endReached) {
            currentRes.setEndShowPosition(1.0f);

            currentRes = null;
            mainHandler.removeCallbacks(updateCoverRunnable);
            mainHandler.post(finishCoverRunnable);
            endReached = true;
        }

    }

    @Override
    public void onSelectionEnded() {
        // A cover that never grew gets a width of 0.02 so it stays visible, e.g. 0.40 to 0.42.
        if (coverView != null && currentCover != null && currentCover.startRatio == currentCover.endRatio) {
            currentCover.endRatio = currentCover.startRatio + 0.02f;
            coverView.invalidate();
        }

        mainHandler.removeCallbacks(updateCoverRunnable);
        currentCover = null;

        if (currentRes != null) {
            // Ends the effect at the current ratio; skipped when the end of playback already
            // closed it.
            currentRes.setEndShowPosition(videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs());
            currentRes = null;
        }

        if (videoView != null) {
            videoView.pause();
        }

    }

    @Override
    public void onBitmapsReady() {
        if (coverView != null) {
            coverView.invalidate();
        }
    }

    @Override
    public void onBackClick() {
        if (videoView == null) {
            return;
        }
        if (coverView != null && coverView.getCovers().size() > 0) {
            coverView.undo();
            if (coverView.getCovers().size() <= 0) {
                videoView.setEffectBackVisibility(View.GONE);
            }
        }

        if (videoView != null && effectShowManager != null) {
            MVSpecialEffectRes res = effectShowManager.remove(effectShowManager.size() - 1);
            if (res != null) {
                // The video view redraws only when an effect was actually removed.
                videoView.refreshEffects();
            }
        }
    }

    public void setCoverContainer(
            EffectItemStore coverContainer) {
        this.coverContainer = coverContainer;
        if(coverView != null) {
            coverView.clear();
            List<MVColorCoverView.CoverItem> items = this.coverContainer.getItems(
                    EffectType.EFFECT);
            if (null == items) {
                return;
            }
            for (MVColorCoverView.CoverItem item: items) {
                coverView.addCover(item);
            }
        }
    }

    public void setDefaultSeekBallPosition(
            float percentage) {
        if (seekBar != null) {
            seekBar.setSeekBarPosition(percentage);
        }
    }

    public void setFullTool(
            FrameLayout fullTool) {
        fullToolContainer = fullTool;
        showTip();
    }

    public void setVideoInfo(VideoImageShowView videoView) {
        this.videoView = videoView;
        // The view is stored even when wiring is skipped, so later calls see it without any
        // listeners registered.
        if (videoView == null || videoView.getInputOperator() == null || seekBar == null) {
            return;
        }
        videoView.setPlayTimeListener(this);
        videoView.setBarCommonCallback(this);
        seekBar.setActionListener(seekListener);
        seekBar.setVisibleListener(this);
        // Restored covers can be undone, so the back button is shown.
        if (coverView != null && coverView.getCovers().size() > 0) {
            videoView.setEffectBackVisibility(View.VISIBLE);
        }
        seekBar.setData(ResourceItemFactory
                .create()
                .buildItems(videoView.getInputOperator()),
                videoView.getTotalTimeMs());
        // Reuses the view's effect list so recorded effects persist; one is created and attached
        // when the view has none.
        effectShowManager = videoView.getSpecialEffectShowManager();
        if (effectShowManager == null) {
            effectShowManager = new SpecialEffectResList();
            videoView.setSpecialEffectShowManager(effectShowManager);
        }
    }
}
