/*
 * Music bar of the editor: chooses a soundtrack from a built-in horizontal list, from a picker
 * screen whose result arrives as a MusicEvent on EventBus, or clears it with a none button. Each
 * choice sets the volume pair to 0 and 100, plays the new audio on a loop and replays the video.
 * The none button removes the audio and sets the pair back to 100 and 0. setVideoInfo connects the
 * play-time listener and the seek bar, which follows playback and seeks the video when dragged.
 * reset and onDetach unregister and drop the play-time listener.
 */
package com.prirara.video.editor.effect.weights.widget.opbar;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.R;
import com.prirara.video.editor.effect.adapter.MusicAdapter;
import com.prirara.video.editor.effect.adapter.decoration.SpaceItemDecoration;
import com.prirara.video.editor.effect.data.cache.DataHolder;
import com.prirara.video.editor.effect.music.MusicCatalog;
import com.prirara.video.editor.effect.util.EventLogger;
import com.prirara.video.editor.effect.ui.music.MVMusicActivity;
import com.prirara.video.editor.effect.ui.music.MusicEvent;
import com.prirara.video.editor.effect.weights.widget.MVPreViewSeekBar;
import com.dorvaTro.videoeditor.material.store.music.MusicEntity;
import com.dorvaTro.videoeditor.material.store.music.MusicCache;
import com.dorvaTro.videoeditor.resouce.InputRes;
import com.dorvaTro.videoeditor.widget.VideoImageShowView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.nordavia.lib.util.ScreenUtil;

public class MVMusicOpBar extends MVNormalOpBar implements VideoImageShowView.PlayTimeListener, MusicAdapter.MusicSelectListener, View.OnClickListener {

    private MVPreViewSeekBar seekBar;
    private VideoImageShowView videoView;
    private RecyclerView musicList;
    private MusicAdapter musicAdapter;
    private View noneButton;
    private TextView noneLabel;
    private View noneBackground;
    private FrameLayout fullTool;

    /**
     * Last track chosen from either the list or the picker; showEditPanel reads its name and time.
     * Pressing the none button does not clear it.
     */
    private MusicEntity music;

    public MVMusicOpBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MVMusicOpBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Same mapping as the magic bar's listener: the fraction is multiplied by the trimmed length,
     * falling back to the full duration when end minus start is not positive. For example, 0.5 of
     * a 0 to 6000 ms trim seeks to 3000. Playback pauses first.
     */
    private MVPreViewSeekBar.SeekBarActionListener seekListener = new MVPreViewSeekBar.SeekBarActionListener() {
        @Override
        public void onSeek(float percent, boolean isUser) {
            if (videoView != null && videoView.getInputOperator() != null) {
                if (videoView == null) {
                    return;
                }

                if (videoView.isPlaying()) {
                    videoView.pause();
                }

                InputRes res = videoView.getInputOperator().getInputRes(0);
                if (res != null) {
                    long total = res.endTime - res.startTime;

                    if (total <= 0) {
                        total = res.duration;
                    }

                    if (isUser) {
                        videoView.seekTo((int) (percent * total), true);
                    } else {
                        videoView.seekTo((int) (percent * total), false);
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

    /**
     * Teardown removes listeners and releases the seek bar; audio that is already set is left on
     * the video view.
     */
    @Override
    public void reset() {
        unregister();
        releaseListener();
    }

    @Override
    protected void onDetach() {
        unregister();
        releaseListener();
    }

    /**
     * Uses videoView without a null check, so setVideoInfo must have been called first.
     */
    private void releaseListener() {
        videoView.setPlayTimeListener(null);

        if (seekBar != null) {
            seekBar.release();
        }
    }


    /**
     * Inflates the layout and fills the list from the MusicCatalog instance; the adapter also
     * receives the RecyclerView itself. The none button, background and label are found here so
     * that setNoneView can restyle them.
     */
    @Override
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(2131493212, this, true);

        seekBar = (MVPreViewSeekBar) findViewById(2131297087);

        noneBackground = findViewById(2131297157);
        noneLabel = (TextView) findViewById(2131297158);

        noneButton = findViewById(R.id.none);
        noneButton.setOnClickListener(this);

        musicList = (RecyclerView) findViewById(2131297070);
        musicList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        int space = ScreenUtil.dip2px(getContext(), 15);
        musicList.addItemDecoration(new SpaceItemDecoration(space, space, space));
        musicAdapter = new MusicAdapter(getContext(), MusicCatalog.getInstance().getMusicList(), musicList);
        musicList.setAdapter(musicAdapter);

        initCommonViews();
    }

    /**
     * Builds a title panel for the current music and slides it in over the parent. When nothing
     * has been chosen yet, the panel gets no title or duration.
     */
    @Override
    public void showEditPanel() {
        MusicTitlePanel panel = new MusicTitlePanel(getContext());

        if (music != null) {
            panel.setTitle(music.getName());
            panel.setMusicDuration(music.getTime());
        }

        panel.setVideoInfo(videoView);

        showPanel(panel);
    }

    /**
     * Adds the panel to this bar's parent at full size, then slides it up over 300 ms from an
     * offset equal to this bar's height. For example, on a 400 px bar it starts 400 px lower. With
     * no parent, the panel is never shown.
     */
    private void showPanel(View panel) {
        if (getParent() != null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) getParent()).addView(panel, params);
            Animation animation = new TranslateAnimation(0, 0, getHeight(), 0);
            animation.setDuration(300);

            panel.startAnimation(animation);
        }
    }

    @Override
    public void unregister() {
        super.unregister();
        // Matches the EventBus subscription for MusicEvent so the bar stops getting events
        // after teardown.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles picker results on the main thread; events without music are ignored. The music is
     * stored in DataHolder, the list selection moves to it, and the audio is set with the event's
     * own action and duration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnMessageEvent(MusicEvent refreshMusic) {

        if (refreshMusic != null && refreshMusic.music != null) {

            music = refreshMusic.music;

            DataHolder.getInstance().put(18, music);

            if (musicAdapter != null) {
                musicAdapter.clearSelection();
                musicAdapter.setSelected(1, refreshMusic.music);
            }
            if (videoView != null) {
                videoView.setVolume(0, 100);
                videoView.setAudio(refreshMusic.music.getUrl(), refreshMusic.action, refreshMusic.duration);
                videoView.setCycleAudio(true);
                videoView.replay();
            }
        }
    }

    /**
     * Converts milliseconds to a 0..1 fraction with float division: 1500 of 6000 gives 0.25. A
     * total of 0 yields infinity or NaN, which is passed on unchanged.
     */
    public void setProgress(int playTime, int totalTime) {
        if (seekBar != null) {
            seekBar.setSeekBarPosition(playTime * 1f / totalTime);
        }
    }

    @Override
    protected String getTile() {
        return getContext().getResources().getString(2131820857);
    }

    /**
     * Progress reports from the adapter are ignored here.
     */
    @Override
    public void onMusicProgress(int progress, MusicEntity music, int currentMs, int totalMs) {

    }

    /**
     * Type 35 entries play directly from their URL; any other type goes through MusicCache to get
     * a local path. The track time is multiplied by 1000 for setAudio, so a time of 30 gives
     * 30000. Audio starts from offset 0 and loops.
     */
    @Override
    public void onMusicSelected(int seletedIndex, MusicEntity mMusic) {
        if (mMusic != null) {
            music = mMusic;

            setNoneView(false);

            String path;

            if (mMusic.getType() == 35) {
                path = mMusic.getUrl();
            } else {
                MusicCache fileHelper = new MusicCache(getContext());
                path = fileHelper.getLocalPath(mMusic);
            }

            if (videoView != null) {
                videoView.setVolume(0, 100);
                videoView.setAudio(path, 0, mMusic.getTime() * 1000);
                videoView.setCycleAudio(true);
                videoView.replay();
            }
            EventLogger.logEvent(getContext(), "Magic", "Music", mMusic.getName());
        }
    }


    /**
     * The play time is captured, but the duration is read inside the posted runnable, when it
     * runs.
     */
    @Override
    public void onPlayTime(int curPlayTimeMs) {
        if (videoView != null && videoView.getInputOperator() != null) {
            final int cur = curPlayTimeMs;

            post(new Runnable() {
                @Override
                public void run() {
                    setProgress(cur, videoView.getInputOperator().getDuration());
                }
            });
        }
    }

    /**
     * Resets the none button's look and opens the picker screen, whose choice returns through
     * OnMessageEvent. A failed launch is caught and its stack trace printed.
     */
    @Override
    public void openMusicPicker() {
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

    /**
     * Handles only the none button, and only once the adapter exists. It clears the selection,
     * highlights none, removes the audio with a length of -1 and sets the volume to 100 and 0.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.none) {
            if (musicAdapter != null) {
                musicAdapter.clearSelection();
                setNoneView(true);
                if (videoView != null) {
                    videoView.setAudio(null, 0, -1);
                    videoView.setVolume(100, 0);
                }
            }
        }
    }

    public void setDefaultSeekBallPosition(float position) {
        if (seekBar != null) {
            seekBar.setSeekBarPosition(position);
        }
    }

    public void setFullTool(FrameLayout fullTool) {
        this.fullTool = fullTool;
    }

    /**
     * true gives the none option its highlighted background and text color, false its plain ones.
     * onMusicSelected and openMusicPicker pass false, and the none click passes true.
     */
    public void setNoneView(boolean select) {
        if (noneBackground != null && noneLabel != null) {
            if (select) {
                noneBackground.setBackgroundResource(2131623976);
                noneLabel.setTextColor(0xFFFF1199);
            } else {
                noneBackground.setBackgroundResource(2131623975);
                noneLabel.setTextColor(0xFF333333);
            }
        }
    }

    /**
     * Wires the view only when it has an input operator and initView has created the seek bar. The
     * seek-bar preview is set only for a first input of type 0.
     */
    public void setVideoInfo(VideoImageShowView videoView) {
        this.videoView = videoView;

        if (videoView != null && videoView.getInputOperator() != null && seekBar != null) {
            videoView.setPlayTimeListener(this);
            seekBar.setActionListener(seekListener);
            InputRes res = videoView.getInputOperator().getInputRes(0);
            if (res != null && res.type == 0) {
                seekBar.setPreviewSource(res.path, res.duration);
            }
        }
    }
}
