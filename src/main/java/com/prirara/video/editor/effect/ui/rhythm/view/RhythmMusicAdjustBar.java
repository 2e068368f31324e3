/*
 * Bar for choosing which part of a music track to use. The clip view reports start and end ratios
 * of the track, and this bar stores them and moves and fills two time labels. On the cancel action
 * it reports the range in milliseconds, provided the range is long enough. setMusicDuration must
 * supply the track length in seconds for the labels and the range to be meaningful.
 */
package com.prirara.video.editor.effect.ui.rhythm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.utils.ToastUtils;
import com.prirara.video.editor.effect.weights.widget.MVMusicClipView;
import com.prirara.video.editor.effect.weights.widget.opbar.MVNormalOpBar;

/***
 * rhythm music adjust
 */
public class RhythmMusicAdjustBar extends MVNormalOpBar implements MVMusicClipView.RangeChangeListener {

    private MVMusicClipView clipView;
    private TextView startLabel;
    private TextView endLabel;
    private View clipContainer;
    private RangeSelectListener listener;
    private float startRatio = 0.0f;
    private float endRatio = 1.0f;
    /**
     * Track length in milliseconds, and zero until setMusicDuration is called.
     */
    private int duration;

    public RhythmMusicAdjustBar(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

    public RhythmMusicAdjustBar(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected String getTile() {
        return getContext().getResources().getString(R.string.title_music_adjust);
    }

    @Override
    public void onConfirm() {
        dismiss();
    }

    @Override
    protected void onCancel() {

        // Spans shorter than two seconds are refused and the bar stays open. For example, a 30s
        // track with ratios 0.2 and 0.25 gives 1500ms, so only the toast appears.
        if (duration * (endRatio - startRatio) < 2000.0f) {
            ToastUtils.showToast(getContext(), "The music too short", Toast.LENGTH_SHORT);
            return;
        }

        if (listener != null) {
            listener.onRangeSelected((int) (duration * startRatio), (int) (duration * endRatio));
        }
        dismiss();
    }

    @Override
    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_rhythm_adjust_music_layout, this, true);
        // clipView is used without a null check, so the layout must contain rhythm_clip.
        clipView = findViewById(R.id.rhythm_clip);
        clipView.setListener(this);
        clipContainer = findViewById(R.id.clip_container);
        startLabel = findViewById(R.id.label_music_start);
        endLabel = findViewById(R.id.label_music_end);
        bindViews();
    }

    public void setMusicAdjust(RangeSelectListener listener) {
        this.listener = listener;
    }

    public void setMusicDuration(int duration) {
        this.duration = duration * 1000;
    }

    @Override
    public void onRangeChanged(float startRatio, float endRatio, boolean isFillColor) {
        this.startRatio = startRatio;
        this.endRatio = endRatio;
        updateLabels(startRatio, endRatio);
    }

    private void updateLabels(float startRatio, float endRatio) {
        if (clipContainer == null || startLabel == null || endLabel == null) return;
        // The first overlap test below compares against endLabel's position from the previous
        // update, because that label is moved only at the end.
        int curLeft = (int) (clipContainer.getWidth() * startRatio);
        // The end label's right edge sits on the end position, so its width is subtracted.
        int curRight = (int) (clipContainer.getWidth() * endRatio) - endLabel.getWidth();

        // 检查label是否重叠
        if (curLeft + startLabel.getWidth() >= endLabel.getX()) {
            // 重叠了,把startLabel放到endLabel的左边去
            curLeft = (int) (endLabel.getX() - startLabel.getWidth() - 10);
        }

        if (curRight <= curLeft + startLabel.getWidth()) {
            // 重叠了,把endLabel放到startLabel的右边去
            curRight = curLeft + startLabel.getWidth() + 10;
        }

        startLabel.setX(curLeft);
        endLabel.setX(curRight);

        int unit = duration;

        startLabel.setText(formatTime((int) (unit * startRatio)));
        endLabel.setText(formatTime((int) (unit * endRatio)));
    }

    private String formatTime(int mills) {
        int total = mills / 1000;
        int minute = total / 60;
        int second = total % 60;
        // Example: 75500ms gives 75 whole seconds, shown as 01:15; minutes of 100 or more print
        // all their digits.
        return (minute < 10 ? "0" + minute : minute) + ":" + (second < 10 ? "0" + second : second);
    }

    public interface RangeSelectListener {
        void onRangeSelected(int start, int end);
    }
}
