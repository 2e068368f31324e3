/*
 * Lets the user place GIF stickers on a video timeline and shows each sticker's time span as a
 * colored cover over a seek bar. Picking a GIF in the horizontal list adds a StickerItem to the
 * video's StickerManager, starting at the current play fraction. It also starts playback and
 * begins a cover that a 100 ms repeating task stretches until finishCoverEdit runs or playback
 * nears the end. Covers live in a CoverContainer under the STICKER tool type; refreshCovers copies
 * them into the cover view, and detaching saves them back and returns the sticker-change listener
 * to the main bar. setVideoInfo and setCoverContainer must be called before GIFs are picked,
 * because both the video view and the container are used there without null checks.
 */
package com.prirara.video.editor.effect.weights.widget.opbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.video.sticker.view.StickerView;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.adapter.StickerAdapter;
import com.prirara.video.editor.effect.adapter.ToolAdapter;
import com.prirara.video.editor.effect.adapter.decoration.SpaceItemDecoration;
import com.prirara.video.editor.effect.cover.CoverContainer;
import com.prirara.video.editor.effect.weights.widget.MVColorCoverView;
import com.prirara.video.editor.effect.weights.widget.MVPreViewSeekBar;
import com.dorvaTro.videoeditor.resouce.InputRes;
import com.dorvaTro.videoeditor.widget.VideoImageShowView;

import java.util.List;

import org.nordavia.lib.resource.load.ResHolder;
import org.nordavia.lib.util.ScreenUtil;
import org.cynefen.lib.filter.gpu.gifsticker.GifStickerResManager;
import org.cynefen.lib.filter.gpu.gifsticker.PlusGifRes;
import org.cynefen.slideshow.overlay.sticker.StickerItem;
import org.cynefen.slideshow.overlay.sticker.StickerManager;

@Deprecated
public class MVStickerOpBar extends MVNormalOpBar implements MVPreViewSeekBar.VisibleListener, VideoImageShowView.PlayTimeListener, StickerAdapter.OnStickerClickListener, StickerView.OnStickerChangedListener {

    private RecyclerView recyclerView;
    private VideoImageShowView videoView;
    private MVPreViewSeekBar seekBar;
    private MVVideoMainOpBar mainOpBar;
    private MVColorCoverView coverView;
    /**
     * The cover and sticker being recorded; both are set by onGifSelected and cleared by
     * finishCoverEdit, and the sticker is also cleared once playback reaches the end.
     */
    private MVColorCoverView.Cover currentCover;
    private StickerItem currentSticker;

    private CoverContainer coverContainer;
    private StickerManager stickerManager;

    public MVStickerOpBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MVStickerOpBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rebuilds the cover view from the container's STICKER covers. If the container returns null,
     * the view is left empty. Only the isRemove path forces a redraw.
     */
    private void refreshCovers(boolean isRemove) {
        if(coverView == null){
            return;
        }
        coverView.clearCovers();
        List<MVColorCoverView.Cover> covers = coverContainer.getCovers(ToolAdapter.ToolType.STICKER);
        if(covers == null){
            return;
        }
        for (MVColorCoverView.Cover cover: covers) {
            coverView.addCover(cover);
        }
        if(isRemove){
            coverView.invalidate();
        }
    }

    /**
     * Maps a seek-bar fraction to a time within input 0. For example, startTime 2000 and endTime
     * 12000 give 10000 ms, so percent 0.25 seeks to 2500. When the trimmed span is not positive,
     * the full duration is used instead.
     */
    private MVPreViewSeekBar.ActionListener seekBarListener = new MVPreViewSeekBar.ActionListener() {
        @Override
        public void onSeekChanged(float percent, boolean updateView) {
            if(videoView == null || videoView.getInputOperator() == null || videoView == null){
                return;
            }
            // Pausing first keeps the play-time callbacks from moving the seek bar while the user
            // drags it.
            if(videoView.isPlaying()){
                videoView.pause();
            }

            InputRes inputRes = videoView.getInputOperator().getInputRes(0);
            if(inputRes != null){
                long videoRealTime = inputRes.endTime - inputRes.startTime;
                if(videoRealTime <= 0){
                    videoRealTime = inputRes.duration;
                }
                if(updateView){
                    videoView.seekTo((int)(videoRealTime * percent),true);
                }else{
                    videoView.seekTo((int)(videoRealTime * percent), false);
                }

            }
        }

        @Override
        public void onSeekFinished() {
            if(videoView != null && videoView.isPlaying()){
                videoView.pause();
            }
        }
    };

    // Stretches the cover being recorded up to the current play position every 100 ms
    private Runnable updateCoverTask = new Runnable() {
        @Override
        public void run() {
            if(currentCover != null){
                // Current position as a timeline fraction: 3000 of 12000 ms gives 0.25. The end
                // only moves forward past start, so seeking back before the cover's start leaves
                // it unchanged.
                float percent = (videoView.getCurPlayMs() * 1.0f)/videoView.getTotalTimeMs();
                if(currentCover.start <= percent){
                    currentCover.end = percent;
                }
            }
            coverView.invalidate();
            // Reschedules itself; the loop stops only through removeCallbacks in finishCoverEdit,
            // detachListeners or the end-of-video branch of onPlayPositionChanged.
            postDelayed(updateCoverTask,100);
        }
    };

    // Extends the cover being recorded to the end of the video
    private Runnable finishCoverTask = new Runnable() {
        @Override
        public void run() {
            if(currentCover != null){
                float percent = (videoView.getCurPlayMs() * 1.0f)/videoView.getTotalTimeMs();
                if(currentCover.start <= percent){
                    currentCover.end = 1.0f;
                }
            }
            if(coverView != null){
                coverView.invalidate();
            }
            // Also drops any further pending run of this task, so the stretch to 1.0 happens once
            // per post.
            removeCallbacks(finishCoverTask);
        }
    };

    private void initRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.tool_recycler_View);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(llm);
        // 15 dp spacing is applied to all three values the decoration takes; taps on a GIF reach
        // onGifSelected through this bar as the adapter's listener.
        int space = ScreenUtil.dip2px(getContext(), 15.0F);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space, space, space));
        List<PlusGifRes> gifRes = GifStickerResManager.getInstance().getResList(getContext());
        StickerAdapter stickerAdapter = new StickerAdapter(getContext(), gifRes);
        stickerAdapter.setOnStickerClickListener(this);
        recyclerView.setAdapter(stickerAdapter);
    }

    /**
     * Stops this bar's video callbacks and hands sticker-change events back to the main bar when
     * there is one. Covers are read from the view and saved to the container before the view is
     * cleared, then the update loop is stopped.
     */
    private void detachListeners() {
        videoView.setPlayTimeListener(null);
        videoView.setOnStickerChangedListener(null);
        if (mainOpBar != null) {
            videoView.setOnStickerChangedListener(mainOpBar);
        }
        if (seekBar != null) {
            seekBar.reset();
        }
        coverContainer.saveCovers(coverView.getCovers(), ToolAdapter.ToolType.STICKER,true);

        coverView.clearCovers();
        removeCallbacks(updateCoverTask);
    }

    @Override
    public void onDetachFromVideo() {
        dismiss();
        detachListeners();
    }

    /**
     * Confirm and cancel both land here, so cancelling also saves the covers rather than
     * discarding them.
     */
    protected void onReset() {
        dismiss();
        detachListeners();
    }

    @Override
    public void onConfirm() {
        onReset();
    }

    @Override
    protected void onCancel() {
        onReset();
    }

    @Override
    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_vw_bar, this, true);
        // seekBar and coverView are assigned here; setVideoInfo returns early if seekBar is still
        // null.
        seekBar = (MVPreViewSeekBar) findViewById(R.id.seekBar);
        coverView = (MVColorCoverView) findViewById(R.id.coverView);
        initRecycler();
        bindViews();
    }

    @Override
    public void onSeekTo(int ms) {
    }

    @Override
    public void onSeekStart() {
    }

    @Override
    public void onSeekStop() {
    }

    public void updateSeekBar(int curPlayMS, int totalTimeMs) {
        if (seekBar != null) {
            // Converts milliseconds to a fraction, e.g. 4500 of 9000 gives 0.5.
            float curPos = curPlayMS * 1.0f / totalTimeMs;
            seekBar.setSeekBarPosition(curPos);
        }
    }

    /**
     * Ends recording of the current sticker. A cover with zero length, for instance from a tap
     * while paused, is widened by 0.02 of the timeline, and the sticker's endProgress is set to
     * the current play fraction.
     */
    @Override
    public void finishCoverEdit() {
        if(coverView != null && currentCover != null){
            if(currentCover.start == currentCover.end){
                currentCover.end += 0.02f;
                coverView.invalidate();
            }
        }
        removeCallbacks(updateCoverTask);
        currentCover = null;
        if(this.currentSticker != null){
            this.currentSticker.endProgress = (videoView.getCurPlayMs() * 1.0f)/(videoView.getTotalTimeMs());
            currentSticker = null;
        }
    }

    /**
     * The same index goes to the manager and the container; they line up because onGifSelected
     * adds to both together.
     */
    @Override
    public void onCoverSelected(int selectedIndex) {
        if(stickerManager != null){
            stickerManager.select(selectedIndex);
        }
        if(coverContainer != null){
            coverContainer.selectCover(selectedIndex);
        }
        refreshCovers(true);
    }

    @Override
    protected String getTile() {
        return getContext().getResources().getString(R.string.sticker_title);
    }

    @Override
    public void refreshCover() {
        if(coverView != null){
            coverView.invalidate();
        }
    }

    /**
     * Handles the player's position callback. The seek bar update is posted so it runs on this
     * view's UI thread. Within 200 ms of the end counts as the end: with a total of 10000,
     * position 9850 qualifies. There an active sticker gets endProgress 1.0, the update loop stops
     * and finishCoverTask stretches the cover to 1.0. The atEnd latch keeps this from repeating
     * until playback moves back before that window.
     */
    @Override
    public void onPlayPositionChanged(final int position) {
        if (videoView != null && videoView.getInputOperator() != null) {
            final int total = videoView.getInputOperator().getDuration();
            post(new Runnable() {
                @Override
                public void run() {
                    updateSeekBar(position, total);
                }
            });

            boolean atEndTime = false;
            if(position + 200 >= total){
                atEndTime = true;
            }

            if(atEndTime == false && this.atEnd == true){
                this.atEnd = atEndTime;
            }

            if(this.currentSticker != null && atEndTime == true && this.atEnd == false){
                this.currentSticker.endProgress = 1.0f;
                this.currentSticker = null;
                removeCallbacks(updateCoverTask);
                post(finishCoverTask);
                this.atEnd = atEndTime;
            }
        }
    }

    /**
     * Latched true after the end-of-video branch runs; reset to false once a position arrives
     * outside the final 200 ms.
     */
    boolean atEnd = false;

    @Override
    public void scrollToSticker(int id) {
        if (recyclerView != null) {
            // Scrolls to adapter position id + 1; for example, id 0 shows position 1.
            recyclerView.scrollToPosition(id + 1);
        }
    }

    public void setCoverContainer(CoverContainer coverContainer) {
        this.coverContainer = coverContainer;
        // Passes false, so the cover view is filled without an immediate redraw.
        refreshCovers(false);
    }

    public void setDefaultSeekBallPosition(float defaultSeek) {
        if (seekBar != null) {
            seekBar.setSeekBarPosition(defaultSeek);
        }
    }

    public void setMainOpBar(MVVideoMainOpBar videoMainOpBar) {
        this.mainOpBar = videoMainOpBar;
    }

    /**
     * Stores the view even when it returns early. Listeners are registered only when the view has
     * an input operator and the seek bar exists. Only an input whose resType is 0 loads the seek
     * bar's video and sets stickerManager, reusing the view's manager or creating and attaching
     * one. Otherwise stickerManager keeps its earlier value, and while that is null onGifSelected
     * adds no sticker.
     */
    public void setVideoInfo(VideoImageShowView vw) {
        videoView = vw;
        if (videoView == null || videoView.getInputOperator() == null || seekBar == null) {
            return;
        }

        videoView.setPlayTimeListener(this);
        videoView.setOnStickerChangedListener(this);
        seekBar.setActionListener(seekBarListener);
        seekBar.setVisibleListener(this);

        InputRes inputRes = videoView.getInputOperator().getInputRes(0);
        if(inputRes == null || inputRes.resType != 0)  {
            return;
        }
        seekBar.setVideo(inputRes.path, inputRes.duration);
        stickerManager = videoView.getStickerManager();
        if(stickerManager == null){
            stickerManager = StickerManager.create();
            videoView.setStickerManager(stickerManager);
        }
    }

    /**
     * Starts a new sticker at the current play fraction; for example, 2000 of 8000 ms gives
     * startProgress 0.25. The matching cover starts and ends at that same fraction, and the update
     * loop then widens it as playback runs.
     */
    @Override
    public void onGifSelected(PlusGifRes selectedGif) {
        if (videoView == null || selectedGif == null) {
            return;
        }

        ResHolder stickerFile = videoView.loadRes(selectedGif.getResType(), selectedGif.getDataPath());
        if(stickerManager != null && stickerFile != null){
            currentSticker = new StickerItem();
            currentSticker.startProgress = (videoView.getCurPlayMs() * 1.0f)/(videoView.getTotalTimeMs());
            currentSticker.data = stickerFile.data;
            currentSticker.res = stickerFile;
            currentSticker.type = 3;
            stickerManager.add(currentSticker);
        }
        // Playback is started so the cover can grow from its start point while the update task
        // runs.
        if(!videoView.isPlaying()){
            videoView.play();
        }

        currentCover = new MVColorCoverView.Cover(getRandomColor());
        currentCover.start = (videoView.getCurPlayMs() * 1.0f)/(videoView.getTotalTimeMs());
        currentCover.end = currentCover.start;

        // currentSticker stays null if stickerManager or stickerFile was null, so no cover is
        // added to the container in that case.
        if(currentSticker != null){
            coverContainer.addCover(currentSticker.data,currentCover);
        }
        refreshCovers(true);
        post(updateCoverTask);
    }
}
