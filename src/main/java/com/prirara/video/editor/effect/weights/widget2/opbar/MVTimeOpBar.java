/*
 * Lets the user pick one display duration, from 0 to 10 seconds in 100 ms steps, and applies it to
 * every non-null resource of type 1 in the video view's slide-show controller. Moving the seek bar
 * updates the shown time and the projected total. Releasing it writes the duration, seeks to the
 * intro duration and plays. The first write to each resource records its old durationMs in
 * originalDurations, which cancel writes back and confirm discards. setVideoInfo seeds the bar
 * from the longest type-1 duration and must come after inflateLayout, and confirm and cancel both
 * need the view it stored to be non-null.
 */
package com.prirara.video.editor.effect.weights.widget2.opbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.slideshow.playback.SlideShowController;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.weights.widget.opbar.MVNormalOpBar;
import com.dorvaTro.videoeditor.resouce.InputRes;
import com.dorvaTro.videoeditor.widget.VideoImageShowView;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class MVTimeOpBar extends MVNormalOpBar {

    /**
     * Starting point for setVideoInfo, which only raises it to the longest type-1 resource
     * duration, so it stays at least 3000 ms.
     */
    private int defaultDuration = 3 * 1000;
    private SeekBar seekBar;
    /**
     * Last duration chosen on the seek bar, in ms; confirm applies this value.
     */
    private int currentTimeMs = 3 * 1000;
    private TextView progressTimeView;
    private TextView startTimeView;
    private TextView totalTimeView;
    private FrameLayout fullToolLayout;
    private VideoImageShowView videoImageShowView;
    private TextView minDurationView;
    private TextView maxDurationView;
    private TextView midDurationView;
    /**
     * Number of progress steps across maxDuration: 10000 / 100 gives 100 ms per step.
     */
    private int progressMax = 100;
    private int midDuration = 5 * 1000;
    private int maxDuration = 10 * 1000;
    private int seekBarMax = 100;
    /**
     * Keyed by identity, so each resource object is tracked on its own whatever its equals does.
     * Only the first value seen before any change is kept.
     */
    private final Map<InputRes, Integer> originalDurations = new IdentityHashMap<>();

    public MVTimeOpBar(@NonNull Context context) {
        super(context);
    }

    public MVTimeOpBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MVTimeOpBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onConfirm() {
        // Confirm applies the duration the seek bar shows.
        applyDurationToStickers(currentTimeMs);
        // Clearing the saved durations makes the change stick, because a later cancel then finds
        // nothing to restore.
        originalDurations.clear();
        clearListeners();
        dismiss();
    }

    @Override
    protected void onCancel() {
        // Undoes every write made since the bar opened, including the preview writes made when the
        // seek bar was released.
        restoreDurations();
        clearListeners();
        dismiss();
    }

    @Override
    protected void inflateLayout(Context context) {
        resetDefaults();
        LayoutInflater.from(context).inflate(R.layout.layout_duration_op_bar, this, true);
        seekBar = findViewById(R.id.seek_bar);
        seekBar.setMax(seekBarMax);
        minDurationView = findViewById(R.id.normal_t);
        maxDurationView = findViewById(R.id.max_t);
        midDurationView = findViewById(R.id.mid_t);
        progressTimeView = findViewById(R.id.progress_time);
        startTimeView = findViewById(R.id.start_time);
        totalTimeView = findViewById(R.id.total_time);
        // Labels come from the defaults: 100 / 1000f gives 0.1s, 10000 / 1000 gives 10s and 5000 /
        // 1000 gives 5s.
        minDurationView.setText(String.valueOf(progressMax / 1000f) + "s");

        maxDurationView.setText(String.valueOf(maxDuration / 1000) + "s");
        midDurationView.setText(String.valueOf(midDuration / 1000) + "s");
        startTimeView.setText("00:" + "00");
        totalTimeView.setText("00:" + "00");
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Clamps progress to 100 so the time never passes maxDuration. Progress 30 gives
                // 30 * 10000 / 100 = 3000 ms.
                if(progress>100){
                    progress = 100;
                }
                currentTimeMs = (progress * maxDuration /progressMax);
                updateProgressTime(currentTimeMs);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Writes the duration on release rather than on every progress step, so resources
                // are touched and playback restarted once per drag.
                applyDurationToStickers(currentTimeMs);
            }
        });
        updateTimeText(currentTimeMs);
        bindViews();
    }

    /**
     * Resets the default sticker duration values.
     */
    private void resetDefaults() {
        // Sets the same values the field initializers use, before the views are built from them.
        defaultDuration = 3 * 1000;
        progressMax = 100;
        midDuration = 5 * 1000;
        maxDuration = 10 * 1000;
        seekBarMax = 100;
    }

    /**
     * Puts back the durations held before the bar changed them and restarts playback.
     */
    private void restoreDurations() {
        if (originalDurations.isEmpty()) {
            return;
        }
        for (Map.Entry<InputRes, Integer> entry : originalDurations.entrySet()) {
            // Writes back the pre-change durationMs of each tracked resource; resources that were
            // never changed were never recorded.
            entry.getKey().durationMs = entry.getValue();
        }
        originalDurations.clear();
        if (videoImageShowView == null) {
            return;
        }
        SlideShowController operator = videoImageShowView.getInputOperator();
        if (operator == null) {
            return;
        }
        // Runs pending controller work, then seeks to the intro duration and plays, in the same
        // order applyDurationToStickers uses.
        operator.runPendingTasks();
        videoImageShowView.seekTo(operator.getIntroDuration(), false);
        videoImageShowView.play();
    }

    /**
     * Clears the play-time listener and the bar callback on the video view.
     */
    private void clearListeners() {
        // Needs setVideoInfo to have stored a non-null view.
        videoImageShowView.setPlayTimeListener(null);
        videoImageShowView.setBarCommonCallback(null);
    }

    private void updateTimeText(int time) {
        StringBuilder time_ = new StringBuilder();
        time_.append("00:");
        // Formats the time as 00:SS.t. For example, 3450 ms gives remainder 450 and 3 seconds, so
        // 00:03.4, and 800 ms gives 00:00.8. Seconds are not split into minutes, and within the
        // bar's 10 s range they stay below 60.
        int totalWeight = time % 1000;
        if (time < 1000) {
            time_.append("00.");
        } else {
            int yushu_ = ((time - totalWeight) / 1000);
            if (yushu_ < 10) {
                time_.append(0).append(yushu_).append(".");
            } else {
                time_.append(yushu_).append(".");
            }
        }
        time_.append(totalWeight / 100);
        progressTimeView.setText(time_.toString());
    }

    private void updateProgressTime(int time) {
        updateTimeText(time);
        updateTotalTime(time);
    }

    /**
     * Applies the selected duration to the matching input resources and restarts playback.
     *
     * @param durationMs new duration in milliseconds
     */
    private void applyDurationToStickers(int durationMs) {
        if (videoImageShowView == null) {
            return;
        }
        SlideShowController operator = videoImageShowView.getInputOperator();
        if (operator == null) {
            return;
        }
        List<InputRes> resources = operator.getResources();
        if (resources != null) {
            for (InputRes res : resources) {
                if (res == null) {
                    continue;
                }
                if (res.type == 1) {
                    // Only the first value is saved, so after repeated drags cancel still restores
                    // the duration from before the bar changed anything.
                    if (!originalDurations.containsKey(res)) {
                        originalDurations.put(res, res.durationMs);
                    }
                    res.durationMs = durationMs;
                }
            }
        }
        // Runs pending controller work, then seeks to the intro duration and plays.
        operator.runPendingTasks();
        int totalMs = videoImageShowView.getInputOperator().getIntroDuration();
        videoImageShowView.seekTo(totalMs, false);
        videoImageShowView.play();
    }

    public void updateTotalTime(int timeRes) {
        // Projects a total by adding each type-1 resource's startMs to the candidate duration.
        // Starts of 0 and 3000 with 2000 ms give 2000 + 5000 = 7000, shown as 00:07. Without a
        // view or controller it shows 00:00.
        int totalTime = 0;
        if (videoImageShowView != null) {
            SlideShowController inputOperator = videoImageShowView.getInputOperator();
            if (inputOperator != null) {
                List<InputRes> currentInputResources = inputOperator.getResources();
                if (currentInputResources != null) {
                    for (InputRes res : currentInputResources) {
                        if (res == null){
                            continue;
                        }
                        if (res.type == 1) {
                            totalTime += res.startMs + timeRes;
                        }
                    }
                }
            }

        }
        totalTimeView.setText(String.format("%02d:%02d", totalTime / 1000 / 60, (totalTime / 1000) % 60));
    }

    @Override
    protected String getTile() {
        return getContext().getResources().getString(R.string.vs_sticker_duration);
    }

    public void setFullTool(FrameLayout fullToolLayout) {
        this.fullToolLayout = fullToolLayout;
    }

    public void setVideoInfo(VideoImageShowView videoImageShowView) {
        this.videoImageShowView = videoImageShowView;
        if (videoImageShowView != null && videoImageShowView.getInputOperator() != null) {
            List<InputRes> currentInputResources = videoImageShowView.getInputOperator().getResources();
            if (currentInputResources != null) {
                for (InputRes res : currentInputResources) {
                    // Reads the duration field, not durationMs, and keeps the largest value above
                    // the 3000 ms default.
                    if (res != null && res.type == 1 && defaultDuration < res.duration) {
                        defaultDuration = res.duration;
                    }
                }
            }
            // Progress is the duration divided by the 100 ms step, so 3000 gives 30. Integer
            // division drops the rest, so 3050 also gives 30.
            updateTimeText(currentTimeMs = defaultDuration);
            seekBar.setProgress(currentTimeMs / (maxDuration / progressMax));
            // The total label here comes from the controller's updateTotalDuration, not from the
            // projection that updateTotalTime makes.
            int totalTime = videoImageShowView.getInputOperator().updateTotalDuration();
            totalTimeView.setText(String.format("%02d:%02d", totalTime / 1000 / 60, (totalTime / 1000) % 60));
        }
    }
}
