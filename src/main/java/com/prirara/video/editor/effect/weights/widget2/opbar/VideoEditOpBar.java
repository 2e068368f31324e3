/*
 * Provides a cut panel over a VideoImageShowView for trimming, rotating and flipping every
 * resource, and for picking background color, blur and aspect ratio. setVideoInfo must run first:
 * it stores the view and feeds the seek bar, whose onClipChanged callbacks keep startRatio and
 * endRatio and move the time labels. onConfirm turns the ratios into times, drops whole resources
 * outside the range, shortens the boundary ones, then restarts playback and closes the panel.
 * Rotate and flip edit each InputRes of the SlideShowController in place, and ratio choices
 * rewrite the parent's ConstraintSet and adjust the fit state after a delay.
 */
package com.prirara.video.editor.effect.weights.widget2.opbar;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.slideshow.playback.SlideShowController;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.adapter.AspectRatioAdapter;
import com.prirara.video.editor.effect.adapter.ColorPickerAdapter;
import com.prirara.video.editor.effect.adapter.IconAdapter;
import com.prirara.video.editor.effect.adapter.decoration.SpaceItemDecoration;
import com.prirara.video.editor.effect.utils.ToastUtils;
import com.prirara.video.editor.effect.weights.widget.opbar.MVNormalOpBar;
import com.prirara.video.editor.effect.weights.widget2.MVPreViewSeekBar2;
import com.prirara.video.editor.effect.weights.widget2.ResourceItemFactory;
import com.dorvaTro.videoeditor.resouce.InputRes;
import com.dorvaTro.videoeditor.widget.VideoImageShowView;

import com.prirara.video.editor.effect.libads.DisplayUtils;

import java.util.Iterator;
import java.util.List;

public class VideoEditOpBar extends MVNormalOpBar implements MVPreViewSeekBar2.ClipListener, View.OnClickListener, AspectRatioAdapter.OnRatioSelectedListener, ColorPickerAdapter.OnColorSelectedListener, IconAdapter.OnIconSelectedListener {

    private VideoImageShowView videoView;
    private RadioGroup tabGroup;
    private RadioButton tabFirstButton;
    private RadioButton tabSecondButton;
    private MVPreViewSeekBar2 seekBar;
    private View rangeView;
    private TextView startTimeText;
    private TextView endTimeText;
    private LinearLayout firstPanel;
    private LinearLayout secondPanel;
    /**
     * These are the trim bounds as fractions of the total duration, 0 to 1, set by onClipChanged;
     * the defaults keep the whole video.
     */
    private float startRatio = 0f;
    private float endRatio = 1f;

    public VideoEditOpBar(Context c) {
        super(c);
    }


    /**
     * The blur size comes from the IconAdapter list built in initBlurList and is ignored until
     * setVideoInfo has set the view.
     */
    @Override
    public void onIconSelected(int blurSize) {
        if (videoView != null) {
            Log.d("MVEditOpBar2", "blur: " + blurSize);
            videoView.setBlurSize(blurSize);
        }
    }


    /**
     * This is called from onConfirm after the trim is applied and before playback resumes.
     */
    interface EditStateListener {
        void onEditStateChanged();
    }


    private EditStateListener editStateListener;

    public void setOnEditStateChangeListener(EditStateListener listener) {
        editStateListener = listener;
    }






    @Override
    public void onConfirm() {
        // The controller and total time are read without a null check, so setVideoInfo must have
        // been called before confirming.
        SlideShowController controller = videoView.getInputOperator();
        int duration = videoView.getTotalTimeMs();

        // For example, 10000 ms with ratios 0.2 and 0.8 gives 2000 and 8000 ms, a 6000 ms span
        // that passes the 1000 ms minimum.
        int startTime = (int) (startRatio * duration);
        int endTime = (int) (duration * endRatio);

        // A span under one second shows a toast and returns with the panel still open and nothing
        // changed.
        if (endTime - startTime < 1000) {
            ToastUtils.showToast(getContext(), "The video too short", Toast.LENGTH_SHORT);
            return;
        }

        int startIndex = controller.getIndexAtTime(startTime);
        int endIndex = controller.getIndexAtTime(endTime);
        InputRes startRes = controller.getResource(startIndex);
        InputRes endRes = controller.getResource(endIndex);
        List<InputRes> resources = controller.getResources();

        if (endRes != null) {
            long cutDuration = 0L;

            // The loop walks backwards from the last resource so each removal does not shift
            // indices still to be visited; only resources after endIndex are dropped, and their
            // durations are summed.
            for (int j = resources.size() - 1; j > endIndex; j--) {
                InputRes res = controller.getResource(j);
                if (res != null) {
                    cutDuration += res.duration;
                    resources.remove(j);
                }

            }

            // This is what remains to cut inside endRes: the total minus the kept end minus the
            // dropped tail. With 10000, 8000 and 1000 dropped, endCut is 1000.
            long endCut = duration - endTime - cutDuration;
            // Type 0 is trimmed by moving its endTime. Type 1 is trimmed through durationMs and
            // keeps startMs.
            if (endRes.type == 0) {
                // For example, endTime 6000 and startTime 2000 with endCut 1000 become endTime
                // 5000 and duration 3000; the clamp below keeps duration from going negative.
                endRes.endTime -= endCut;

                if (endRes.endTime <= endRes.startTime) {
                    endRes.endTime = endRes.startTime;
                }

                endRes.duration = (int) (endRes.endTime - endRes.startTime);
            } else if (endRes.type == 1) {
                // For example, durationMs 5000, endCut 1000 and startMs 500 give durationMs 4000
                // and duration 4500; a cut at or past durationMs leaves 0.
                int remainingMs = endRes.durationMs;

                if (remainingMs > endCut) {
                    remainingMs = (int) (remainingMs - endCut);
                } else {
                    remainingMs = 0;
                }
                endRes.durationMs = remainingMs;
                endRes.duration = remainingMs + endRes.startMs;
            }
        }
        // The tail is trimmed first, so removing the leading resources here cannot shift endIndex
        // before it has been used.
        if (startRes != null) {
            long cutDuration = 0L;
            // Every resource before startIndex is dropped, again from the highest index down, and
            // their durations are summed.
            for (int j = startIndex - 1; j >= 0; j--) {
                InputRes res = controller.getResource(j);
                if (res != null) {
                    cutDuration += res.duration;
                    resources.remove(j);
                }

            }
            // This is the part of the start time that lies inside startRes: with startTime 2000
            // and 1500 dropped ahead of it, startCut is 500.
            long startCut = startTime - cutDuration;
            if (startRes.type == 0) {
                startRes.startTime += startCut;

                // If the shift passes endTime, the start falls back to 0 and the duration is
                // recomputed from that.
                if (startRes.startTime > startRes.endTime) {
                    startRes.startTime = 0;
                }

                startRes.duration = (int) (startRes.endTime - startRes.startTime);
            } else if (startRes.type == 1) {

                int remainingMs = startRes.durationMs;

                // This is the same clamp as on the end side: a startCut at or over durationMs
                // leaves 0 ms.
                if (remainingMs > startCut) {
                    remainingMs = (int) (remainingMs - startCut);
                } else {
                    remainingMs = 0;
                }
                startRes.durationMs = remainingMs;
                startRes.duration = remainingMs + startRes.startMs;
            }
        }

        if (videoView != null) {
            // Pending controller tasks run before the intro duration is read and the listener is
            // told, then playback restarts from that point.
            controller.runPendingTasks();
            int currentDuration = videoView.getInputOperator().getIntroDuration();
            if (editStateListener != null) {
                editStateListener.onEditStateChanged();
            }
            videoView.seekTo(currentDuration, false);
            videoView.play();
        }
        // onCancel also calls dismiss and clearState, so both exits leave the panel the same way.
        dismiss();
        clearState();
    }

    private void clearState() {
    }

    @Override
    protected void inflateLayout(Context c) {
        LayoutInflater.from(c).inflate(R.layout.va_video_edit_cut_pannel, this, true);
        RecyclerView colorList = (RecyclerView) findViewById(R.id.cut_bottom_color_list);
        colorList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        ColorPickerAdapter adapter = new ColorPickerAdapter();
        adapter.setListener(this);
        colorList.setAdapter(adapter);
        tabGroup = (RadioGroup) findViewById(R.id.rg_cut_tab);
        tabFirstButton = (RadioButton) findViewById(R.id.cut_bottom_tab_first);
        tabSecondButton = (RadioButton) findViewById(R.id.cut_bottom_tab_second);
        firstPanel = (LinearLayout) findViewById(R.id.va_cut_ll_first);
        secondPanel = (LinearLayout) findViewById(R.id.va_cut_ll_second);
        seekBar = (MVPreViewSeekBar2) findViewById(R.id.va_cut_seek_bar);
        rangeView = findViewById(R.id.cut_time_range);
        startTimeText = (TextView) findViewById(R.id.cut_time_min);
        endTimeText = (TextView) findViewById(R.id.cut_time_max);
        View rotate = findViewById(R.id.cut_iv_rotate);
        View flip = findViewById(R.id.cut_iv_flip);
        rotate.setOnClickListener(this);
        flip.setOnClickListener(this);
        initAspectRatioList();
        initBlurList();
        bindViews();
        // Only one of the two panels is visible at a time; any other checked id leaves both as
        // they are.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                switch (checkId) {
                    case R.id.cut_bottom_tab_first:
                        firstPanel.setVisibility(View.VISIBLE);
                        secondPanel.setVisibility(View.GONE);
                        break;
                    case R.id.cut_bottom_tab_second:
                        secondPanel.setVisibility(View.VISIBLE);
                        firstPanel.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    private void initAspectRatioList() {

        RecyclerView list = (RecyclerView) findViewById(R.id.cut_bottom_effects_list);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The spacing values are given in dp and converted to pixels for the current display.
        list.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dip2px(getContext(), 15.0F), DisplayUtils.dip2px(getContext(), 15.0F), DisplayUtils.dip2px(getContext(), 30.0F)));
        AspectRatioAdapter aspectAdapter = new AspectRatioAdapter(getContext());
        aspectAdapter.setListener(this);
        list.setAdapter(aspectAdapter);
    }

    private void initBlurList() {
        // The list holds the blur icons that feed onIconSelected, despite its id.
        RecyclerView blurList = (RecyclerView) findViewById(R.id.cut_bottom_ratio_list);
        blurList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        blurList.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dip2px(getContext(), 10.0F), DisplayUtils.dip2px(getContext(), 10.0F), DisplayUtils.dip2px(getContext(), 15.0F)));
        IconAdapter adapter = new IconAdapter();
        adapter.setListener(this);
        blurList.setAdapter(adapter);
    }

    @Override
    public void onClipChanged(float begin, float end) {
        startRatio = begin;
        endRatio = end;
        updateTrimRange(begin, end);
    }

    private void updateTrimRange(float begin, float end) {
        if (rangeView != null && startTimeText != null && endTimeText != null) {
            // For example, a range width of 1000 px, begin 0.2, end 0.8 and an 80 px end label
            // give minX 200 and maxX 720, so the end label's right edge sits at 800.
            int minX = (int) ((float) rangeView.getWidth() * begin);
            int maxX = (int) ((float) rangeView.getWidth() * end) - endTimeText.getWidth();
            // This uses the end label's current X, before it is moved below; an overlap pulls the
            // start label left so it ends 10 px before that X.
            if (startTimeText.getWidth() + minX >= endTimeText.getX()) {
                minX = (int) (endTimeText.getX() - (float) startTimeText.getWidth() - 10.0F);
            }

            // The end label is then pushed right so it starts 10 px after the start label's right
            // edge.
            if (maxX <= minX + startTimeText.getWidth()) {
                maxX = minX + startTimeText.getWidth() + 10;
            }

            startTimeText.setX((float) minX);
            endTimeText.setX((float) maxX);
            // The label text needs videoView; before setVideoInfo only the positions change.
            if (videoView != null) {
                float duration = (float) videoView.getTotalTimeMs();
                String startTimeStr = this.formatTime((int) (begin * duration));
                String endTimeStr = this.formatTime((int) (end * duration));
                this.startTimeText.setText(startTimeStr);
                this.endTimeText.setText(endTimeStr);
            }
        }
    }

    /**
     * For example, 75500 ms gives 75 s, shown as 01:15; minutes are not wrapped into hours, so
     * 3725000 ms shows 62:05.
     */
    private String formatTime(int timeMs) {
        int timeSec = timeMs / 1000;
        int minute = timeSec / 60;
        int second = timeSec % 60;
        String minuteStr = (minute < 10 ? "0" : "") + minute + ":";
        String secondStr = (second < 10 ? "0" + second : String.valueOf(second));
        return minuteStr + secondStr;
    }

    /**
     * The clip listener and seek bar data are set only when the controller exists, so without it
     * no trim callbacks arrive.
     */
    public void setVideoInfo(VideoImageShowView videoView) {
        this.videoView = videoView;
        if (this.videoView != null && this.videoView.getInputOperator() != null) {
            seekBar.setClipListener(this);
            seekBar.setData(ResourceItemFactory.create().buildItems(videoView.getInputOperator()), videoView.getTotalTimeMs());
        }

    }


    @Override
    protected void onCancel() {
        dismiss();
        clearState();
    }

    @Override
    protected String getTile() {
        return getContext().getResources().getString(R.string.cut);
    }

    @Override
    public void onColorSelected(int color) {
        if (videoView != null) {
            videoView.setBgColor(color);
        }
    }

    @Override
    public void onClick(View v) {
        // The flip id is tested first; any id other than flip or rotate does nothing.
        int id = v.getId();
        if (id != R.id.cut_iv_flip) {
            if (id == R.id.cut_iv_rotate) {
                if (videoView == null) {
                    return;
                }

                // Playback is paused before the resources are edited in place.
                if (videoView.isPlaying()) {
                    videoView.pause();
                }

                SlideShowController controller = videoView.getInputOperator();
                if (controller != null) {
                    Iterator iterator = controller.getResources().iterator();

                    while (iterator.hasNext()) {
                        InputRes res = (InputRes) iterator.next();
                        if (res != null) {
                            // Each resource turns by 90 and is normalized into 0 to 359: 270
                            // becomes 360, then 0.
                            int rotation = res.rotation + 90;

                            if (rotation < 0) {

                                for (; rotation < 0; rotation += 360) {
                                    ;
                                }
                            }

                            while (rotation >= 360) {
                                rotation -= 360;
                            }

                            res.rotation = rotation;
                        }
                    }
                    // A single re-seek to the current play time follows the loop, after every
                    // resource has been changed.
                    videoView.seekTo(videoView.getCurPlayMs(), false);
                }
            }
        } else if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }

            SlideShowController controller = videoView.getInputOperator();
            if (controller != null) {
                Iterator iterator = controller.getResources().iterator();

                while (iterator.hasNext()) {
                    InputRes res = (InputRes) iterator.next();
                    if (res != null) {
                        boolean flipHorizontal = res.flipHorizontal;
                        boolean flipVertical = res.flipVertical;
                        int rotation = res.rotation;

                        // The stored rotation is normalized first, so -90 becomes 270.
                        while (rotation < 0) {
                            rotation += 360;
                        }

                        while (rotation >= 360) {
                            rotation -= 360;
                        }

                        // The flip axis is chosen from rotation plus the source orientation. At 90
                        // or 270 the vertical flag is toggled so that the flip looks horizontal on
                        // screen.
                        rotation += res.orientation;
                        // For example, rotation 270 plus orientation 180 is 450, reduced to 90, so
                        // flipVertical toggles; rotation 0 with orientation 0 toggles
                        // flipHorizontal.
                        rotation = (rotation % 360 + 360) % 360;
                        if (rotation ==  90 || rotation == 270) {
                            flipVertical = !flipVertical;
                        } else {
                            flipHorizontal = !flipHorizontal;
                        }

                        res.flipVertical = flipVertical;
                        res.flipHorizontal = flipHorizontal;
                    }
                }

                videoView.seekTo(videoView.getCurPlayMs(), false);
            }
        }

    }


    @Override
    public void onRatioSelected(AspectRatioAdapter.AspectRatio ratio) {
        // Each enum constant maps to a width:height pair, while ORIGINAL clears the ratio instead.
        switch (ratio) {
            case ORIGINAL:
                applyOriginalFit();
                break;
            case SCALE_1_1:
                applyRatio(1, 1);
                break;
            case SCALE_1_2:
                applyRatio(1, 2);

                break;
            case SCALE_2_1:
                applyRatio(2, 1);
                break;
            case SCALE_3_4:
                applyRatio(3, 4);

                break;

            case SCALE_3_5:
                applyRatio(3, 5);
                break;
            case SCALE_4_3:
                applyRatio(4, 3);

                break;
            case SCALE_4_5:
                applyRatio(4, 5);

                break;
            case SCALE_5_3:
                applyRatio(5, 3);

                break;

            case SCALE_5_4:
                applyRatio(5, 4);

                break;
            case SCALE_9_16:
                applyRatio(9, 16);

                break;
            case SCALE_16_9:
                applyRatio(16, 9);

                break;
        }

    }

    private void applyOriginalFit() {
        if (videoView == null) return;

        ViewGroup parent = (ViewGroup) videoView.getParent();
        if (!(parent instanceof ConstraintLayout)) {
            return;
        }

        ConstraintLayout container = (ConstraintLayout) parent;

        // 解除 widthRatio
        ConstraintSet cs = new ConstraintSet();
        cs.clone(container);

        cs.setDimensionRatio(videoView.getId(), "");

        cs.applyTo(container);

        // The container size is set from the screen width right after the ratio is cleared.
        videoView.setContainerWidthAndHeight(DisplayUtils.getScreenWidth(getContext()));

        // After 1000 ms a blur of 0 is raised to 1 before fit state 1 is set; the view is checked
        // again since setVideoInfo may have replaced it with null.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoView != null) {
                    int blur = videoView.getBlurSize();
                    if (blur == 0) {
                        blur = 1;
                    }
                    videoView.setBlurSize(blur);
                    videoView.setFitState(1);
                }
            }
        }, 1000);


    }

    private void applyRatio(final int widthRatio, final int heightRatio) {
        if (videoView == null) return;

        ViewGroup parent = (ViewGroup) videoView.getParent();
        if (!(parent instanceof ConstraintLayout)) {
            return;
        }

        ConstraintLayout container = (ConstraintLayout) parent;

        ConstraintSet cs = new ConstraintSet();
        cs.clone(container);

        // The ratio string is width:height, so 3 and 4 give "3:4".
        String ratio = widthRatio + ":" + heightRatio;
        cs.setDimensionRatio(videoView.getId(), ratio);
        // 对于16:9比例特殊处理
        if (widthRatio == 16) {
            // Only SCALE_16_9 passes 16 here; it sets fit state 6 after 1000 ms and skips the post
            // when the state is already 6.
            cs.applyTo(container);
            final boolean needAction = videoView.getFitState() != 6;
            if (needAction) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (videoView != null) {
                            videoView.setFitState(6);
                        }
                    }
                }, 1000);
            }
        } else {
            cs.applyTo(container);
            // Other ratios resize the container after 1000 ms, passing 3, the screen width and the
            // two ratio terms.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (videoView != null) {
                        videoView.applyContainerSize(3, DisplayUtils.getScreenWidth(getContext()), widthRatio, heightRatio);
                    }
                }
            }, 1000);
        }


    }
}
