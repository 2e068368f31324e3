/*
 * Lets the user choose a background music track for the video and keeps a seek strip in step with
 * playback. loadMusicList builds the list from MusicCatalog and registers with EventBus. A pick
 * from the list, or a MusicEvent sent back from the music store screen, sets the video view's
 * audio source. The None button clears that source and swaps the volume pair back. dismiss
 * unregisters from EventBus, and confirm or cancel also detach the play-time listener.
 */
package com.prirara.video.editor.effect.weights.widget2.opbar;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.base.R;
import com.prirara.video.editor.effect.adapter.MusicAdapter;
import com.prirara.video.editor.effect.adapter.decoration.SpaceItemDecoration;
import com.prirara.video.editor.effect.music.MusicCatalog;
import com.prirara.video.editor.effect.ui.music.MVMusicActivity;
import com.prirara.video.editor.effect.ui.music.MusicEvent;
import com.prirara.video.editor.effect.utils.AnalyticsLogger;
import com.prirara.video.editor.effect.weights.widget.opbar.MVMusicEditBar;
import com.prirara.video.editor.effect.weights.widget.opbar.MVNormalOpBar;
import com.prirara.video.editor.effect.weights.widget2.MVPreViewSeekBar2;
import com.prirara.video.editor.effect.weights.widget2.ResourceItemFactory;
import com.dorvaTro.videoeditor.material.store.music.MusicCache;
import com.dorvaTro.videoeditor.material.store.music.MusicEntity;
import com.dorvaTro.videoeditor.widget.VideoImageShowView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.prirara.video.editor.effect.libads.DisplayUtils;

public class MVMusicOpBar2 extends MVNormalOpBar implements VideoImageShowView.PlayTimeListener, MusicAdapter.OnMusicActionListener, View.OnClickListener {

	public MVMusicOpBar2(Context context) {
		super(context);
	}

	public MVMusicOpBar2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MVMusicOpBar2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private MusicAdapter adapter;
	private MVPreViewSeekBar2 seekBar;
	private RecyclerView musicList;
	private View noneBackground;
	private TextView noneText;
	private MusicEntity selectedMusic;
	private VideoImageShowView videoView;
	private View noneButton;
	private FrameLayout fullTool;
	/**
	 * Maps a seek-bar fraction to milliseconds, e.g. 0.5 of 6000 ms gives seekTo(3000), pausing
	 * playback first.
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
	 * Adds the view over the whole parent and slides it up from this bar's height to zero over 300
	 * ms; it does nothing when there is no parent.
	 */
	private void addViewWithAnimation(View view) {
		if (getParent() == null)
			return;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		((ViewGroup) getParent()).addView(view, params);

		TranslateAnimation animation = new TranslateAnimation(0, 0, getHeight(), 0);
		animation.setDuration(300);
		view.startAnimation(animation);
	}

	/**
	 * Only detaches the play-time listener and clears strip bitmaps; the chosen audio source stays
	 * on the video view.
	 */
	private void releasePlayer() {
		videoView.setPlayTimeListener(null);
		if (seekBar != null) {
			seekBar.clearBitmaps();
		}
	}

	@Override
	public void onSelectedAgain() {
		MVMusicEditBar musicEditBar = new MVMusicEditBar(getContext());
		if (selectedMusic != null) {
			musicEditBar.setTitle(selectedMusic.getName());
			musicEditBar.setMusicDuration(selectedMusic.getTime());
		}
		musicEditBar.setVideoInfo(videoView);
		addViewWithAnimation(musicEditBar);
	}

	@Override
	public void onConfirm() {
		dismiss();
		releasePlayer();
	}

	@Override
	protected void onCancel() {
		dismiss();
		releasePlayer();
	}

	@Override
	protected void inflateLayout(Context context) {
		LayoutInflater.from(context).inflate(2131493156, this, true);

		seekBar =  findViewById(2131296967);
		noneBackground =  findViewById(2131296994);
		noneText = (TextView) findViewById(2131296995);
		noneButton = findViewById(R.id.none);
		noneButton.setOnClickListener(this);

		musicList = (RecyclerView) findViewById(2131296950);

		musicList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		int spacing = DisplayUtils.dipToPx(getContext(), 15);
		musicList.addItemDecoration(new SpaceItemDecoration(spacing, spacing, spacing));

		bindViews();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		EventBus.getDefault().unregister(this);
	}

	public void loadMusicList() {
		List<MusicEntity> tempList = MusicCatalog.getInstance().getMusicList();
		// The catalog list is copied, so the insertion below changes only the copy.
		List<MusicEntity> musicList = new ArrayList<>();
		if (tempList != null)
			musicList.addAll(tempList);
		MusicEntity movieMusic = MusicCatalog.getInstance().getPinnedMusic(17);
		if (movieMusic != null) {
			// The pinned entry goes in second place, e.g. [A, B] becomes [A, P, B], or it stands
			// alone when the list is empty.
			if (musicList.size() > 0) {
				musicList.add(1, movieMusic);
			} else {
				musicList.add(movieMusic);
			}
		}
		// indexOf gives -1 when nothing is picked or the pick is not in the list.
		int selectedIndex = musicList.indexOf(selectedMusic);
		adapter = new MusicAdapter(getContext(), musicList, this.musicList);
		adapter.setSelectedPosition(selectedIndex);
		adapter.setListener(this);
		this.musicList.setAdapter(adapter);
		try {
			// Guarded because EventBus rejects a second register of the same subscriber.
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnMessageEvent(MusicEvent event) {
		if (event == null || event.music == null) {
			return;
		}
		selectedMusic = event.music;
		MusicCatalog.getInstance().pinMusic(17, selectedMusic);
		if (this.adapter != null) {
			this.adapter.clearSelection();
			this.adapter.placeMusic(1, event.music);
		}
		if (videoView != null) {
			// The opposite volume pair to the one the None button sets.
			videoView.setVolume(0, 100);
			videoView.setAudioSource(event.music.getUrl(), event.action, event.duration);
			videoView.setCycleAudio(true);
			videoView.stop();
		}

	}

	public void updateProgress(int position, int totalTime) {
		if (seekBar != null) {
			seekBar.setSeekBarPosition(((float) position) / totalTime);
		}
	}

	@Override
	protected String getTile() {
		return getContext().getResources().getString(2131689802);
	}

	@Override
	public void onStoreClick() {
		setNoneView(false);
		try {
			Context context = getContext();
			if (context != null) {
				context.startActivity(new Intent(context, MVMusicActivity.class));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onMusicSelected(int position, MusicEntity music) {
		if (music == null)
			return;
		setNoneView(false);
		selectedMusic = music;
		// Type 35 plays straight from its URL; any other type is played from its local cached
		// path.
		String musicUrl = music.getType() == 35 ? music.getUrl() :
				new MusicCache(getContext()).getLocalPath(music);
		if (videoView != null) {
			videoView.setVolume(0, 100);
			// getTime is multiplied by 1000 for the end position, e.g. 30 gives 30000.
			videoView.setAudioSource(musicUrl, 0, music.getTime() * 1000);
			videoView.setCycleAudio(true);
			videoView.stop();
		}
		AnalyticsLogger.logEvent(getContext(), "Magic", "Music", music.getName());
	}

	@Override
	public void onMusicTrimmed(int position, MusicEntity music, int ms, int msEnd) {

	}


	@Override
	public void onPlayTime(int playTimeMs) {
		if (!isAttachedToWindow()) {
			return;
		}
		if (videoView == null || videoView.getInputOperator() == null) {
			return;
		}
		// The total duration is read when the posted Runnable runs, not when the callback fires.
		post(new Runnable() {
			@Override
			public void run() {
				updateProgress(playTimeMs,
						videoView.getInputOperator().updateTotalDuration());
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.none) {
			if (this.adapter != null) {
				this.adapter.clearSelection();
				setNoneView(true);
				if (videoView != null) {
					// A null source with end -1 drops the music, and the volume pair is restored.
					videoView.setAudioSource(null, 0, -1);
					videoView.setVolume(100, 0);
				}
			}
		}
	}

	public void setDefaultSeekBallPosition(float position) {
		if (seekBar != null)
			seekBar.setSeekBarPosition(position);
	}

	public void setFullTool(FrameLayout fullTool) {
		this.fullTool = fullTool;
	}

	/**
	 * Sets the highlighted or the plain background and text color on the None button.
	 */
	public void setNoneView(boolean selected) {
		if (noneBackground != null && noneText != null) {
			if (selected) {
				noneBackground.setBackgroundResource(2131558440);
				noneText.setTextColor(0xffff1199);

			} else {
				noneBackground.setBackgroundResource(2131558439);
				noneText.setTextColor(0xff333333);
			}
		}
	}

	/**
	 * Stores the view even when returning early; the listener and strip data are bound only when
	 * the input operator and seekBar exist.
	 */
	public void setVideoInfo(VideoImageShowView videoView) {
		this.videoView = videoView;
		if (this.videoView == null || this.videoView.getInputOperator() == null || seekBar == null)
			return;
		this.videoView.setPlayTimeListener(this);
		seekBar.setActionListener(seekListener);
		seekBar.setData(ResourceItemFactory.create().buildItems(
				videoView.getInputOperator()), videoView.getTotalTimeMs());
	}

}
