/*
 * An operation bar for editing background music. One seek bar balances video volume against music
 * volume, and a clip view picks the music range as fractions of its length. Volume changes reach
 * the VideoImageShowView at once. The range is only stored and shown in the time labels until
 * confirm converts it to milliseconds and writes it. setMusicDuration must be called before
 * setVideoInfo, because the saved range is turned back into fractions using the duration.
 */
package com.prirara.video.editor.effect.weights.widget.opbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.utils.ToastUtils;
import com.prirara.video.editor.effect.weights.widget.MVMusicClipView;
import com.prirara.video.editor.effect.weights.widget.MVMusicClipView.RangeChangeListener;
import com.dorvaTro.videoeditor.widget.VideoImageShowView;

public class MVMusicEditBar  extends MVNormalOpBar implements SeekBar.OnSeekBarChangeListener, RangeChangeListener {
    private VideoImageShowView videoView;
    private SeekBar volumeSeekBar;

    private MVMusicClipView clipView;
    private View clipContainer;
    private TextView startText;
    private TextView endText;

    /**
     * Music length in milliseconds; zero until setMusicDuration is called.
     */
    private int durationMs;
    private boolean clipChanged = false;
    /**
     * The last range reported by the clip view, as fractions from 0 to 1 of durationMs.
     */
    private float startRatio = 0f;
    private float endRatio = 1f;


    public MVMusicEditBar(Context context) {
        super(context);
    }

    /**
     * Runs from the base constructor, before this class's field initializers. The fields set here
     * have no initializers, so they keep their values; adding an initializer to one would
     * overwrite it.
     */
    @Override
    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mv_opbar_album_edit_layout, this, true);
        volumeSeekBar = findViewById(R.id.video_volume_sb);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        clipView = findViewById(R.id.clip_view);
        clipView.setListener(this);
        clipContainer = findViewById(R.id.clip_container);
        startText = findViewById(R.id.music_start_time);
        endText = findViewById(R.id.music_end_time);
        bindViews();
    }


    /**
     * Formats whole seconds as mm:ss with no hours field and drops leftover milliseconds, e.g.
     * 75000 ms gives "01:15" and 3723000 ms gives "62:03".
     */
    private String formatTime(int progressMs) {
        int totalSeconds = progressMs / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        StringBuilder sb = new StringBuilder();
        String minStr = minutes < 10 ? ("0" + minutes + ":") : (minutes + ":");
        sb.append(minStr);
        String secStr = seconds < 10 ? ("0" + seconds) : ("" + seconds);
        sb.append(secStr);
        return sb.toString();
    }

    private void layoutTimeLabels(float start, float end) {
        if (clipContainer == null || startText == null || endText == null) {
            return;
        }
        // The start label's left edge sits at the start fraction of the width, and the end label's
        // right edge sits at the end fraction.
        int leftEnd = (int) (clipContainer.getWidth() * start);
        int rightStart = (int) (clipContainer.getWidth() * end);

        int rightX = rightStart - endText.getWidth();

        // Overlap is checked against the end label's position before this call moves it. Example:
        // width 1000, fractions 0.2 and 0.25, labels 100 wide, end label at 280. leftEnd goes from
        // 200 to 170, then rightX goes from 150 to 280.
        if (leftEnd + startText.getWidth() >= endText.getX()) {
            leftEnd = (int) (endText.getX() - startText.getWidth() - 10);
        }
        if (rightX <= startText.getWidth() + leftEnd) {
            rightX = startText.getWidth() + leftEnd + 10;
        }

        startText.setX(leftEnd);
        endText.setX(rightX);

        // Label times use the same fractions, e.g. 0.2 and 0.25 of 60000 ms read "00:12" and
        // "00:15".
        final int startMs = (int) (durationMs * start);
        final int endMs = (int) (durationMs * end);

        startText.setText(formatTime(startMs));
        endText.setText(formatTime(endMs));
    }

    @Override
    protected void onCancel() {
        // Dismisses without writing the range, so range edits are dropped.
        dismiss();
        resetPlayback();
    }

    @Override
    public void  onConfirm(){
        // Rejects ranges under one second and leaves the bar open; e.g. 30000 ms from 0.50 to 0.52
        // is 600 ms.
        if (durationMs * (endRatio - startRatio) < 1000f) {
            ToastUtils.showToast(getContext(),"The music too short", Toast.LENGTH_SHORT);
            return;
        }
        if (videoView != null) {
            videoView.setmAudioEndTime((int) (durationMs * endRatio));
            videoView.setAudioStartTime((int) (durationMs * startRatio));
        }
        // Playback stops only when the range was edited, so a volume-only confirm leaves it
        // running.
        if (clipChanged && videoView != null) {
            videoView.stop();
        }
        dismiss();
        resetPlayback();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags apply, so the setProgress call in setVideoInfo does not push volumes
        // back.
        if (fromUser) {
            int videoVolume = 100;
            int musicVolume;
            // At or below the midpoint, video scales up while music stays full; above it, music
            // scales down while video stays full. For example, 30 gives 60 and 100, 50 gives 100
            // and 100, and 80 gives 100 and 40.
            if (progress <= 50) {
                videoVolume = 2 * progress;
                musicVolume = 100;
            } else {
                musicVolume = 100 - 2 * (progress - 50);
            }
            if (videoView != null) {
                videoView.setVolume(videoVolume, musicVolume);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Starts playback when a drag begins so the balance can be heard.
        if (videoView != null) {
            if (!videoView.isPlaying()) {
                videoView.play();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setMusicDuration(int musicDuration) {
        // Converts seconds to milliseconds, e.g. 45 becomes 45000.
        durationMs = musicDuration * 1000;
    }


    @Override
    protected String  getTile(){
       return getContext().getResources().getString(R.string.mv_music_edit);
    }

    public void setVideoInfo(VideoImageShowView videoView) {
        this.videoView = videoView;
        if (videoView != null) {
            float videoDefaultValue = videoView.getVideoVolume();
            float musicDefaultValue = videoView.getAudioVolume();
            int barLevel;
            // The inverse of the seek-bar mapping: video 1 with music 0.4 gives 50 + 30 = 80, and
            // video 0.6 gives 60 / 2 = 30.
            if (videoDefaultValue == 1f) {
                barLevel = (int) (50 + (1f - musicDefaultValue) * 100 / 2f);
            } else {
                barLevel = (int) (videoDefaultValue * 100) / 2;
            }
            if (volumeSeekBar != null) {
                volumeSeekBar.setProgress(barLevel);
            }

            int startTime = videoView.getmAudioStartTime();
            int endTime = videoView.getmAudioEndTime();
            // With no duration, the clip view keeps its current range; otherwise 15000 to 45000 of
            // 60000 ms becomes 0.25 to 0.75.
            if (durationMs != 0) {
                float rangeStart = startTime * 1.0f / durationMs;
                float rangeEnd = endTime * 1.0f / durationMs;
                clipView.setRange(rangeStart, rangeEnd);
            }

        }
    }

    @Override
    public void onRangeChanged(float startRatio, float endRatio, boolean dragging) {
        this.startRatio = startRatio;
        this.endRatio = endRatio;
        // Marks the range as edited so that onConfirm stops playback.
        clipChanged = true;
        if (videoView != null && videoView.isPlaying()) {
            // Pauses playback while the range is being changed.
            videoView.pause();
        }
        layoutTimeLabels(startRatio, endRatio);
    }

    private void resetPlayback() {
    }
}
