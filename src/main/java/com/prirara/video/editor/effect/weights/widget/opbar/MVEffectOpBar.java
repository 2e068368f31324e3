/*
 * Lets the user paint special effects onto a playing video and records each effect's span as a
 * colored cover over the timeline. addEffect starts playback, opens a cover and an effect copy at
 * the current play fraction, and posts progressUpdater, which widens the cover every 100 ms.
 * finishCurrentEffect, or playback reaching the end in onPlayProgress, closes both. Play-time
 * callbacks move the seek bar, and seek bar drags seek the video. setVideoInfo must run first,
 * because addEffect returns early while videoView is null; setCoverContainer restores saved covers
 * and clearEffect saves them.
 */
package com.prirara.video.editor.effect.weights.widget.opbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.adapter.EffectListAdapter;
import com.prirara.video.editor.effect.adapter.MagicCoverType;
import com.prirara.video.editor.effect.adapter.decoration.SpaceItemDecoration;
import com.prirara.video.editor.effect.helper.CoverContainer;
import com.prirara.video.editor.effect.helper.EventLogger;
import com.prirara.video.editor.effect.helper.TipPrefs;
import com.prirara.video.editor.effect.weights.widget.MVColorCoverView;
import com.prirara.video.editor.effect.weights.widget.MVPreViewSeekBar;
import com.prirara.video.editor.effect.weights.widget2.tips.MVToolTip;
import com.dorvaTro.videoeditor.resouce.InputRes;
import com.dorvaTro.videoeditor.widget.VideoImageShowView;

import java.util.List;

import org.nordavia.lib.bitmap.BitmapUtil;
import org.nordavia.lib.util.DensityUtil;
import org.cynefen.slideshow.res.filter.effect.MVSpecialEffectRes;
import org.cynefen.slideshow.res.filter.effect.SpecialEffectShowManager;

@Deprecated
public class MVEffectOpBar extends MVNormalOpBar implements VideoImageShowView.PlayTimeListener,
    MVPreViewSeekBar.SeekBarVisibleListener, EffectListAdapter.OnEffectSelectListener,
    VideoImageShowView.MagicOpListener {

  /**
   * Host for the one-time tooltip, supplied through setFullTool.
   */
  private FrameLayout tipContainer;
  /**
   * Holds covers between sessions: setCoverContainer reads the EFFECT covers from it and
   * clearEffect writes them back, so it must be set before clearEffect runs.
   */
  private CoverContainer coverManager;
  /**
   * Taken from the video view in setVideoInfo, or created and attached to it, so the effects added
   * and removed here belong to the view.
   */
  private SpecialEffectShowManager effectManager;
  private MVPreViewSeekBar seekBar;
  private MVColorCoverView coverView;
  private VideoImageShowView videoView;
  /**
   * Cover still being extended; non-null only between addEffect and finishCurrentEffect.
   */
  private MVColorCoverView.CoverEntry currentCover;

  /**
   * Effect being recorded, with start and end positions stored as fractions of total play time.
   */
  private MVSpecialEffectRes currentRes;

  public MVEffectOpBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private void initRecycler() {
    RecyclerView recyclerView = findViewById(R.id.effect_op_list);
    LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    recyclerView.setLayoutManager(llm);
    // The same 15 dp is passed for all three spacing arguments.
    int space = DensityUtil.dpToPx(getContext(), 15.0f);
    recyclerView.addItemDecoration(new SpaceItemDecoration(space, space, space));
    EffectListAdapter adapter = new EffectListAdapter(getContext());
    adapter.setOnEffectSelectListener(this);
    recyclerView.setAdapter(adapter);
  }

  /**
   * Maps the seek bar's 0..1 progress onto the first input's length in ms. For example, startTime
   * 1000 and endTime 6000 give 5000 ms, so progress 0.4 seeks to 2000.
   */
  private MVPreViewSeekBar.SeekBarActionListener seekListener = new MVPreViewSeekBar.SeekBarActionListener() {
    @Override
    public void onProgressChanged(float progress, boolean isUserSelect) {
      if (videoView == null || videoView.getInputOperator() == null) return;
      if (videoView == null) return;
      if (videoView.isPlaying()) {
        videoView.pause();
      }

      InputRes res = videoView.getInputOperator().getInputRes(0);
      if (res == null) return;
      long totalLength = res.endTime - res.startTime;
      // An empty or reversed trim range falls back to the full source duration.
      totalLength = totalLength > 0 ? totalLength : res.duration;
      if (isUserSelect) {
        videoView.seekTo((int) (totalLength * progress), true);
      } else {
        videoView.seekTo((int) (totalLength * progress), false);
      }
    }

    @Override
    public void onStartTouch() {
      if (videoView != null && videoView.isPlaying()) {
        videoView.pause();
      }
    }
  };

  /**
   * Detaches this bar from the video view, hides the back control, resets the seek bar, persists
   * the covers and stops the cover-growth loop.
   */
  private void clearEffect() {
    videoView.setPlayTimeListener((VideoImageShowView.PlayTimeListener) null);
    videoView.setBarCommonCallback(null);
    videoView.setEffectBackVisibility(GONE);
    if (seekBar != null) {
      seekBar.resetSeekBar();
    }
    // Covers are handed to the container ahead of clearCovers so a later setCoverContainer can
    // restore them.
    coverManager.saveCovers(coverView.getCovers(), MagicCoverType.CoverType.EFFECT, true);
    coverView.clearCovers();
    removeCallbacks(progressUpdater);
  }

  /**
   * Shown at most once per flag: once "tip_key_effect" is marked, later calls add nothing.
   */
  private void showTip() {
    if (!TipPrefs.isShown(getContext(), "tip_key_effect") && tipContainer != null) {
      MVToolTip toolTip = new MVToolTip(getContext());
      toolTip.setResource(BitmapUtil.getImageFromAssets(getContext().getResources(), "particle/glitch_1.jpg"));
      tipContainer.addView(toolTip);
      TipPrefs.markShown(getContext(), "tip_key_effect");
    }
  }

  @Override
  public void addEffect(MVSpecialEffectRes res) {
    if (videoView == null || res == null) return;
    // The back control appears when the first cover is added.
    if (coverView.getCovers().size() == 0) {
      videoView.setEffectBackVisibility(VISIBLE);
    }
    if (!videoView.isPlaying()) {
      videoView.play();
    }
    // The new cover starts with zero width at the current fraction. For example, 3000 ms into
    // 12000 ms gives start and end of 0.25.
    currentCover = new MVColorCoverView.CoverEntry(getRandomColor());
    currentCover.startProgress = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
    currentCover.endProgress = currentCover.startProgress;

    if (coverView != null) {
      coverView.addCover(currentCover);
      coverView.invalidate();
    }
    // Starts the 100 ms loop that stretches currentCover as playback advances.
    post(progressUpdater);
    // Positions are set on the result of copyRes rather than on res.
    currentRes = res.copyRes();
    currentRes.setStartShowPosition(videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs());
    if (effectManager != null) {
      effectManager.addEffect(currentRes);
    }
    videoView.refreshEffects();

    if (!videoView.isPlaying()) {
      videoView.play();
    }
    EventLogger.logEvent(getContext(), "Magic", "Effect", res.getName());
  }

  /**
   * Reposts itself every 100 ms until removed. The end only moves while playback is at or past the
   * cover's start, so seeking back before the start cannot give a negative width.
   */
  private Runnable progressUpdater = new Runnable() {
    @Override
    public void run() {
      if (currentCover != null) {
        float progress = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
        if (currentCover.startProgress <= progress) {
          currentCover.endProgress = progress;
        }
      }
      coverView.invalidate();
      postDelayed(progressUpdater, 100);
    }
  };

  /**
   * One-shot runnable posted when playback reaches the end; it stretches the open cover to the end
   * of the timeline.
   */
  private Runnable completeUpdater = new Runnable() {
    @Override
    public void run() {
      if (currentCover != null) {
        float progress = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
        if (currentCover.startProgress <= progress) {
          currentCover.endProgress = 1;
        }
      }
      if (coverView != null) {
        coverView.invalidate();
      }
      removeCallbacks(completeUpdater);
    }
  };

  @Override
  public void resetAll() {
    dismissBar();
    clearEffect();
  }

  @Override protected void onReset() {
    dismissBar();
    clearEffect();
  }

  @Override protected void initView(Context context) {
    LayoutInflater.from(context).inflate(R.layout.hb_effect_bottom_panel, this, true);
    seekBar = findViewById(R.id.top_seek_bar);
    coverView = findViewById(R.id.cover_view);
    initRecycler();
    initTitle();
  }

  public void updateSeekPosition(final int progress, final int total) {
    if (seekBar != null) {
      seekBar.setSeekBarPosition((float) progress / total);
    }
  }

  /**
   * Closes the recording. A cover that never grew is widened by 0.02 (0.25 becomes 0.27) so it
   * stays visible. The effect's end is set to the current play fraction.
   */
  @Override
  public void finishCurrentEffect() {
    if (coverView != null && currentCover != null) {
      if (currentCover.startProgress == currentCover.endProgress) {
        currentCover.endProgress = currentCover.startProgress + 0.02f;
        coverView.invalidate();
      }
    }
    removeCallbacks(progressUpdater);
    currentCover = null;
    if (currentRes != null) {
      currentRes.setEndShowPosition(videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs());
      currentRes = null;
    }
  }

  @Override protected String getTile() {
    return getContext().getString(R.string.text_overlay);
  }

  /**
   * Updates the seek bar and detects arrival at the end. The seek bar update is posted rather than
   * run directly.
   */
  @Override
  public void onPlayProgress(final int progress) {
    if (videoView == null || videoView.getInputOperator() == null) return;
    final int total = videoView.getInputOperator().getTotalDuration();
    post(new Runnable() {
      @Override public void run() {
        updateSeekPosition(progress, total);
      }
    });
    // treat the last 200 ms as the end of the video
    boolean reachEnd = progress + 200 >= total;
    // Once playback is back before the end window, the latch clears so a later arrival can close
    // an effect again.
    if (!reachEnd && reachedEnd) {
      reachedEnd = false;
    }
    // For example, with a total of 10000 ms, progress 9850 counts as the end because 9850 + 200 >=
    // 10000. The effect ends at 1, growth stops, and completeUpdater fills the cover to 1.
    // currentCover is not cleared here, which is what lets completeUpdater read it.
    if (currentRes != null && reachEnd && !reachedEnd) {
      currentRes.setEndShowPosition(1);
      currentRes = null;
      removeCallbacks(progressUpdater);
      post(completeUpdater);
      reachedEnd = true;
    }
  }

  /**
   * Latch that makes the end handling in onPlayProgress run once per arrival at the end.
   */
  boolean reachedEnd = false;


  @Override
  public void refreshCovers() {
    if (coverView != null) {
      coverView.invalidate();
    }
  }

  /**
   * Undoes the last cover and the last effect as two separate steps. The video view is refreshed
   * only when removeEffect returns non-null.
   */
  @Override
  public void undoLastCover() {
    if ((videoView != null)
        && (coverView != null)
        && coverView.getCovers().size() > 0) {
      coverView.removeLastCover();
      if (coverView.getCovers().size() <= 0) {
        // The back control hides again once no covers remain.
        videoView.setEffectBackVisibility(GONE);
      }
    }
    if ((videoView != null)
        && effectManager != null
        && effectManager.removeEffect(effectManager.getEffectCount() - 1) != null) {
      videoView.refreshEffects();
    }
  }

  /**
   * Replaces the view's covers with the saved EFFECT covers. A null list leaves the view empty.
   */
  public void setCoverContainer(CoverContainer manager) {
    this.coverManager = manager;
    if (coverView != null) {
      coverView.clearCovers();
      List<MVColorCoverView.CoverEntry> covers = coverManager.getCovers(
          MagicCoverType.CoverType.EFFECT);
      if (covers == null) return;
      for (MVColorCoverView.CoverEntry cover : covers) {
        coverView.addCover(cover);
      }
    }
  }

  public void setDefaultSeekBallPosition(float position) {
    if (seekBar != null) {
      seekBar.setSeekBarPosition(position);
    }
  }

  public void setFullTool(final FrameLayout containerFrame) {
    this.tipContainer = containerFrame;
    showTip();
  }

  /**
   * videoView is stored even when wiring is skipped because the view, its input operator or the
   * seek bar is missing.
   */
  public void setVideoInfo(VideoImageShowView magicShowView) {
    this.videoView = magicShowView;
    if (videoView == null
        || videoView.getInputOperator() == null
        || seekBar == null) return;
    videoView.setPlayTimeListener(this);
    videoView.setBarCommonCallback(this);
    seekBar.setActionListener(seekListener);
    seekBar.setVisibleListener((MVPreViewSeekBar.SeekBarVisibleListener)this);
    if (coverView != null && coverView.getCovers().size() > 0) {
      videoView.setEffectBackVisibility(VISIBLE);
    }
    InputRes res = videoView.getInputOperator().getInputRes(0);
    // The seek bar source and the effect manager are set up only when the first input's type is 0.
    if (res != null && res.type == 0) {
      seekBar.setVideoSource(res.path, res.duration);
      effectManager = videoView.getSpecialEffectShowManager();
      if (effectManager == null) {
        effectManager = new SpecialEffectShowManager();
        videoView.setSpecialEffectShowManager(effectManager);
      }
    }
  }

  public MVEffectOpBar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

}
