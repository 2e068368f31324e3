/*
 * Lets the user paint particle effects onto a playing video with a finger and records each stroke
 * as a colored span on a timeline strip. setVideoInfo registers this bar as the video view's
 * listener for play time, finger and button events. Picking an item in the list sets magicBean and
 * scale. On finger down a ParticleTrack and a cover item are created, on move the track grows, and
 * on up both are closed. particleTrack and currentCover are shared by these callbacks, by
 * onPlayTime and by the cover Runnables, and are set only from finger down to finger up. release
 * runs on confirm or cancel, and it copies the drawn covers into coverContainer before clearing
 * the view.
 */
package com.prirara.video.editor.effect.weights.widget2.opbar;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.adapter.EffectMenuAdapter;
import com.prirara.video.editor.effect.adapter.decoration.SpaceItemDecoration;
import com.prirara.video.editor.effect.adapter.MVMagicOpAdapter;
import com.prirara.video.editor.effect.utils.AnalyticsLogger;
import com.prirara.video.editor.effect.utils.EffectItemStore;
import com.prirara.video.editor.effect.utils.TipPrefs;
import com.prirara.video.editor.effect.weights.widget.MVColorCoverView;
import com.prirara.video.editor.effect.weights.widget.MVMagicEffectSizeBar;
import com.prirara.video.editor.effect.weights.widget.opbar.MVNormalOpBar;
import com.prirara.video.editor.effect.weights.widget2.MVPreViewSeekBar2;
import com.prirara.video.editor.effect.weights.widget2.ResourceItemFactory;
import com.prirara.video.editor.effect.weights.widget2.tips.MVMagicTipOne;
import com.prirara.video.editor.effect.weights.widget2.tips.MVMagicTipTwo;
import com.dorvaTro.videoeditor.widget.VideoImageShowView;

import java.util.List;

import org.nordavia.lib.bitmap.BitmapTransformUtils;
import com.prirara.video.editor.effect.libads.DisplayUtils;
import org.cynefen.lib.filter.gpu.magicfinger.magic.MagicRes;
import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrack;
import org.cynefen.lib.filter.gpu.magicfinger.model.TrackFilterManager;
import org.cynefen.lib.filter.gpu.video.GPUVideoView;

public class MVMagicOpBar2 extends MVNormalOpBar implements VideoImageShowView.PlayTimeListener, GPUVideoView.OnFingerClickListener,
		VideoImageShowView.MagicSizeListener, MVPreViewSeekBar2.VisibleListener,
		MVMagicEffectSizeBar.EffectSizeListener, VideoImageShowView.BackListener,
		MVMagicTipOne.MVMagicTipDismissListener {

	private MVPreViewSeekBar2 seekBar;
	private MVColorCoverView coverView;
	private ParticleTrack particleTrack;
	private VideoImageShowView videoView;
	private MagicBean magicBean;
	private MVMagicEffectSizeBar sizeBar;
	/**
	 * Size given to each new ParticleTrack; replaced by a MagicRes item's own scale when one is
	 * picked, and by size-bar values in the range 0 to 1.
	 */
	private float scale = 0.5f;
	/**
	 * Must be set through setCoverContainer before release runs, because release writes the covers
	 * into it.
	 */
	private EffectItemStore coverContainer;
	private MVColorCoverView.CoverItem currentCover;
	private FrameLayout fullTool;
	/**
	 * Set by onFingerUp when the finished stroke had exactly one track segment.
	 */
	private boolean fingerWasDown = false;
	/**
	 * Maps a seek-bar fraction to milliseconds, for example 0.25 of 8000 ms gives seekTo(2000);
	 * playback is paused first.
	 */
	private MVPreViewSeekBar2.ActionListener seekListener = new MVPreViewSeekBar2.ActionListener() {
		@Override
		public void onProgressChanged(float progress, boolean fromSeek) {
			if (videoView != null && videoView.getInputOperator() != null) {
				if (videoView != null) {
					if (videoView.isPlaying()) {
						videoView.pause();
					}
					long duration = videoView.getTotalTimeMs();
					if (fromSeek) {
						videoView.seekTo(((int) (progress * duration)), true);
					} else {
						videoView.seekTo(((int) (progress * duration)), false);
					}
				}
			}
		}

		@Override
		public void onProgressStart() {
			if (videoView != null) {
				if (videoView.isPlaying()) {
					videoView.pause();
				}
			}
		}
	};
	/**
	 * Marks that the near-end handling in onPlayTime has run for the current pass; it is cleared
	 * once playback moves back away from the end.
	 */
	boolean tipShown = false;

	public MVMagicOpBar2(Context context) {
		super(context);
	}

	public MVMagicOpBar2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MVMagicOpBar2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onPlayTime(final int playTimeMs) {
		if (!isAttachedToWindow()) {
			return;
		}
		if (videoView == null || videoView.getInputOperator() == null) {
			return;
		}
		final int totalTime = videoView.getInputOperator().updateTotalDuration();
		// The seek-bar update is posted to mainHandler rather than done inline.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				updateSeekBar(playTimeMs, totalTime);
			}
		});
		// True within 200 ms of the end, e.g. total 10000 and position 9850 gives 10050 >= 10000.
		boolean last = playTimeMs + 200 >= totalTime;
		if (!last && tipShown) {
			tipShown = false;
		}
		if (last && !tipShown) {
			if (particleTrack != null) {
				// A lifeTime of -1 marks a stroke still open; it is closed at the total time and
				// the cover switches from the periodic update to finishCoverTask, which stretches
				// it to the end.
				if (particleTrack.lifeTime == -1.0) {
					particleTrack.lifeTime = totalTime;
					mainHandler.removeCallbacks(updateCoverTask);
					mainHandler.post(finishCoverTask);
				}
			}
			tipShown = true;
		}
	}

	@Override
	public void onBitmapsReady() {
		if (coverView != null)
			coverView.invalidate();
	}

	@Override
	public void onConfirm() {
		release();
		dismiss();
	}


	@Override
	protected void onCancel() {
		release();
		dismiss();
	}

	/**
	 * 资源释放
	 */
	private void release() {
		videoView.setPlayTimeListener(null);
		videoView.setBarCommonCallback(null);
		if (seekBar != null) {
			seekBar.clearBitmaps();
		}
		videoView.setTextureEnabled(false);
		videoView.refreshPlayer();
		videoView.setOnFingerClickListener(null);
		coverContainer.addItems(coverView.getCovers(), EffectMenuAdapter.EffectType.MAGIC, true);
		coverView.clear();
		videoView.setBackAndMagicSizeVisibility(View.GONE, View.GONE);
		mainHandler.removeCallbacksAndMessages(null);
		if (sizeBar != null && sizeBar.getVisibility() == View.VISIBLE)
			sizeBar.hideAnimated();
	}

	@Override
	protected void inflateLayout(Context context) {
		LayoutInflater.from(context).inflate(2131493154, this, true);
		seekBar = (MVPreViewSeekBar2) findViewById(2131296891);
		RecyclerView magicList = (RecyclerView) findViewById(2131296888);
		magicList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		int spacing = DisplayUtils.dip2px(getContext(), 15);
		magicList.addItemDecoration(new SpaceItemDecoration(spacing, spacing, spacing));
		adapter = new MVMagicOpAdapter(getContext());
		adapter.setOnMagicSelectedListener(new MVMagicOpAdapter.OnMagicSelectedListener() {
			@Override
			public void onMagicSelected(MagicBean magic) {
				// Texture is enabled on every selection, even when magic is null.
				videoView.setTextureEnabled(true);
				if (magic != null) {
					magicBean = magic;
					// MagicRes items carry their own scale and show the size button; other items
					// hide it.
					if (magicBean instanceof MagicRes) {
						scale = ((MagicRes) magicBean).scale;
						videoView.setBackAndMagicSizeVisibility(View.VISIBLE, View.VISIBLE);
					} else {
						videoView.setBackAndMagicSizeVisibility(View.VISIBLE, View.GONE);
					}
					AnalyticsLogger.logEvent(getContext(), "Magic", "Magic", magicBean.getMagicName());
				}
				// Called on every selection; showMagicTip returns early once the preference is
				// set.
				showMagicTip();
			}
		});
		magicList.setAdapter(adapter);
		coverView = (MVColorCoverView) findViewById(2131296509);
		bindViews();
	}

	// Shows the first-use tip once
	private void showMagicTip() {
		if (TipPrefs.isTipShown(getContext(), "tip_key_magic")) {
			return;
		}
		// The preference is only written when fullTool is set, so without setFullTool the tip is
		// tried again on the next selection.
		if (fullTool != null) {
			MVMagicTipOne magicTipOne = new MVMagicTipOne(getContext());
			magicTipOne.setListener(this);
			fullTool.addView(magicTipOne);
			TipPrefs.setTipShown(getContext(), "tip_key_magic");
		}
	}

	public void setFullTool(FrameLayout fullTool) {
		this.fullTool = fullTool;
	}

	public void setDefaultSeekBallPosition(float position) {
		if (seekBar != null)
			seekBar.setSeekBarPosition(position);
	}

	/**
	 * Replaces the covers on screen with the stored MAGIC covers; a null list leaves the view
	 * empty.
	 */
	public void setCoverContainer(EffectItemStore coverContainer) {
		this.coverContainer = coverContainer;
		if (coverView != null) {
			coverView.clear();
			List<MVColorCoverView.CoverItem> items = this.coverContainer.getItems(EffectMenuAdapter.EffectType.MAGIC);
			if (items == null) {
				return;
			}
			for (MVColorCoverView.CoverItem coverItem : items) {
				coverView.addCover(coverItem);
			}
		}
	}


	@Override
	protected void onTouchDown() {
		super.onTouchDown();
		if (sizeBar != null && sizeBar.getVisibility() == VISIBLE) {
			sizeBar.hideAnimated();
		}
	}

	public void updateSeekBar(int position, int totalTime) {
		if (seekBar != null) {
			seekBar.setSeekBarPosition(((float) position) / totalTime);
		}
	}

	public void refreshAdapter() {
		if (adapter != null) {
			adapter.refreshMagics();
		}
	}

	private MVMagicOpAdapter adapter;

	@Override
	protected String getTile() {
		return getContext().getResources().getString(2131689801);
	}

	@Override
	public void onFingerDown(float fDownX, float fDownY) {
		if (videoView != null) {
			// Each press starts a new track with the current scale and the current play time as
			// its start.
			particleTrack = new ParticleTrack(magicBean);
			particleTrack.setScale(scale);
			particleTrack.progress = videoView.getCurPlayMs();
			if (!videoView.isPlaying()) {
				videoView.play();
			}
			// The first segment starts and ends at the touch point.
			particleTrack.appendTrack(new ParticleTrack.Track(new PointF(fDownX, fDownY), new PointF(fDownX, fDownY), videoView.getCurPlayMs()));
			final ParticleTrack track = particleTrack;
			if (fingerWasDown) {
				// addParticleTrack runs through the input operator's queue, and requestRender
				// makes it draw.
				videoView.getInputOperator().enqueue(new Runnable() {
					@Override
					public void run() {
						videoView.addParticleTrack(track);
					}
				});
				videoView.getInputOperator().requestRender();
			} else {
				videoView.getInputOperator().enqueue(new Runnable() {
					@Override
					public void run() {
						videoView.addParticleTrack(track);
					}
				});
				videoView.getInputOperator().requestRender();
			}

			currentCover = new MVColorCoverView.CoverItem(getRandomColor());
			// Position as a fraction of the video, e.g. 3000 of 12000 ms gives 0.25; endRatio
			// starts equal and grows while the finger is down.
			currentCover.startRatio = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
			currentCover.endRatio = currentCover.startRatio;
			if (coverView != null) {
				coverView.addCover(currentCover);
				coverView.invalidate();
			}
			mainHandler.post(updateCoverTask);
			if (sizeBar != null && sizeBar.getVisibility() == VISIBLE) {
				sizeBar.hideAnimated();
			}
		}
	}

	/**
	 * Every 100 ms while attached, moves the open cover's end to the current play fraction, but
	 * never below its start; it is stopped by onFingerUp, the near-end case in onPlayTime, and
	 * release.
	 */
	private Runnable updateCoverTask = new Runnable() {
		@Override
		public void run() {
			if (currentCover != null) {
				float progress = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
				if (currentCover.startRatio <= progress)
					currentCover.endRatio = progress;
			}
			coverView.invalidate();
			if (isAttachedToWindow())
				mainHandler.postDelayed(updateCoverTask, 100);
		}
	};
	/**
	 * Stretches the open cover to the end of the timeline; removing itself only clears any other
	 * queued copy.
	 */
	private Runnable finishCoverTask = new Runnable() {
		@Override
		public void run() {
			if (currentCover != null) {
				float progress = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
				if (currentCover.startRatio <= progress)
					currentCover.endRatio = 1;
			}
			if (coverView != null)
				coverView.invalidate();
			mainHandler.removeCallbacks(finishCoverTask);
		}
	};

	@Override
	public void onFingerMove(float fDownX, float fDownY, float fTouchX, float fTouchY) {
		if (videoView != null) {
			if (!videoView.isPlaying()) {
				videoView.play();
			}
			if (particleTrack != null) {
				particleTrack.appendTrack(new ParticleTrack.Track(new PointF(fDownX, fDownY), new PointF(fTouchX, fTouchY), videoView.getCurPlayMs()));
			}
		}
	}

	@Override
	public void onFingerUp() {
		if (particleTrack != null) {
			if (particleTrack.lifeTime == -1.0) {
				particleTrack.lifeTime = videoView.getCurPlayMs();
			}
		}
		if (coverView != null) {
			// A zero-length cover is widened by 0.02 of the timeline so a tap stays visible, e.g.
			// 0.40 becomes 0.42.
			if (currentCover.startRatio == currentCover.endRatio) {
				currentCover.endRatio = currentCover.startRatio + 0.02f;
				coverView.invalidate();
			}
		}
		// A one-segment stroke has its last point nudged by 0.01 in x and y, so start and end
		// differ.
		if (particleTrack != null && particleTrack.getTrackCount() == 1) {
			PointF point = particleTrack.getTracks().get(0).lastPoint;
			point.x += 0.01f;
			point.y += 0.01f;
			fingerWasDown = true;
		} else fingerWasDown = false;
		mainHandler.removeCallbacks(updateCoverTask);

		// Cleared so later onPlayTime calls leave the finished stroke alone.
		particleTrack = null;
		currentCover = null;
	}


	@Override
	public void onMagicSizeClick() {
		if (videoView != null) {
			if (sizeBar == null) {
				sizeBar = (MVMagicEffectSizeBar) videoView.findViewById(2131296887);
				sizeBar.setEffectSizeBarListener(this);
			}

			if (sizeBar != null) {
				sizeBar.setSeekbarScalar(scale);
				if (sizeBar.getVisibility() == View.VISIBLE)
					sizeBar.hideAnimated();
				else
					sizeBar.showAnimated();
			}
		}
	}

	// 滤镜参数的进度
	@Override
	public void onScalarChanged(float scalar) {
		// Values outside 0 to 1 are ignored.
		if (scalar >= 0 && scalar <= 1) {
			scale = scalar;
		}
	}

	@Override
	public void onBackClick() {
		if (videoView.getMagicFingerManager() != null && videoView.getMagicFingerManager().getTrackCount() > 0) {
			if (videoView != null && coverView != null) {
				videoView.undoParticleTrack();
				coverView.undo();
			}
		}
	}


	/**
	 * The view is stored even when the method returns early; binding needs an input operator and
	 * an inflated seekBar, and it installs the shared TrackFilterManager when none is set.
	 */
	public void setVideoInfo(VideoImageShowView videoView) {
		this.videoView = videoView;
		if (this.videoView == null || this.videoView.getInputOperator() == null || seekBar == null)
			return;
		if (this.videoView.getMagicFingerManager() == null) {
			TrackFilterManager trackFilterManager = TrackFilterManager.getInstance();
			this.videoView.setMagicFingerManager(trackFilterManager);
		}
		this.videoView.setPlayTimeListener(this);
		this.videoView.setOnFingerClickListener(this);
		this.videoView.setBackAndMagicSizeVisibility(View.VISIBLE, View.GONE);
		this.videoView.setMagicOpListener(this);
		this.videoView.setBarCommonCallback(this);
		seekBar.setActionListener(seekListener);
		seekBar.setVisibleListener(this);
		seekBar.setData(ResourceItemFactory.create().buildItems(
				videoView.getInputOperator()), videoView.getTotalTimeMs());
	}

	@Override
	public void onDismissed() {
		if (fullTool != null) {
			MVMagicTipTwo magicTipTwo = new MVMagicTipTwo(getContext());
			if (magicBean instanceof MagicRes) {
				if (((MagicRes) magicBean).resType == 0) {
					magicTipTwo.setResource(BitmapTransformUtils.loadAssetBitmap(getContext().getResources(),
							((MagicRes) magicBean).tip));
				} else {
					magicTipTwo.setResource(android.graphics.BitmapFactory.decodeFile(
							((MagicRes) magicBean).tip));
				}
			}
			fullTool.addView(magicTipTwo);
		}
	}
}
