/*
 * A deprecated bottom-bar panel that applies a chosen filter to the video from the current play
 * time onward, and draws each applied span as a colored strip over a timeline. When applyFilter is
 * called with a filter resource, it builds a GPU filter, records the start time in a
 * FunctionFilterHelper added to the shared helper list, starts playback, and adds a cover whose
 * end the progressUpdater runnable stretches every 100 ms. The span is closed by
 * stepCoverProgress, or in onPlayTimeChanged when playback nears the end, which then fills the
 * cover to 1. setVideoInfo, setCoverContainer and setFunctionFilterHelpers must be called before
 * filters are applied; reset and clear save the covers back to the container and detach the video
 * listeners.
 */
package com.prirara.video.editor.effect.weights.widget.opbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.adapter.FilterCoverAdapter;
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

import java.io.IOException;
import java.util.List;

import org.nordavia.lib.bitmap.BitmapUtil;
import com.prirara.video.editor.effect.weights.widget.MVGPUFilterType;
import org.nordavia.lib.filter.gpu.curve.CurveFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.filter.gpu.father.BitmapFilter;
import org.nordavia.lib.util.DensityUtil;
import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilter;
import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterHelper;
import org.cynefen.lib.filter.gpu.funcfilter.entity.PlusFilterRes;
import org.cynefen.lib.filter.gpu.funcfilter.store.FunctionFilterStoreManager;

@Deprecated
//弃用组件
public class MVFilterOpBar extends MVNormalOpBar implements VideoImageShowView.PlayTimeListener,
        MVPreViewSeekBar.SeekBarVisibleListener, FilterCoverAdapter.Listener, VideoImageShowView.MagicOpListener {

    private FrameLayout fullTool;
    private MVPreViewSeekBar seekBar;
    private VideoImageShowView videoView;
    private MVColorCoverView coverView;
    private RecyclerView recyclerView;
    private FilterCoverAdapter filterAdapter;
    /**
     * Cover still being grown by progressUpdater; set to null once its span is closed so later
     * ticks leave it alone.
     */
    private MVColorCoverView.CoverEntry currentCover;
    /**
     * Helper and filter for the span currently being applied; the filter stays open while its end
     * time is -1.
     */
    private FunctionFilterHelper filterHelper;
    private FunctionFilter currentFilter;
    /**
     * List owned by the caller and set through setFunctionFilterHelpers; applyFilter appends to it
     * and undoLastFilter pops from it, keeping it parallel to the cover list.
     */
    List<FunctionFilterHelper> functionFilterHelpers;
    private CoverContainer coverProvider;

    private MVPreViewSeekBar.SeekBarActionListener seekListener = new MVPreViewSeekBar.SeekBarActionListener() {

        @Override
        public void onSeekChanged(float percent, boolean isStop) {
            if (videoView != null && videoView.getInputOperator() != null) {
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }

                    InputRes res = videoView.getInputOperator().getInputRes(0);
                    if (res != null) {
                        // Seek range is the trimmed span of the first input, falling back to its
                        // full duration when no positive trim exists, e.g. start 2000 and end 8000
                        // at percent 0.5 seek to 3000 ms.
                        long duration = res.endTime - res.startTime;
                        if (duration <= 0) {
                            duration = res.duration;
                        }
                        // isStop is passed through, so the final position of a drag is seeked
                        // differently from the intermediate ones.
                        if (isStop) {
                            videoView.seekTo((int) (duration * percent), true);
                        } else {
                            videoView.seekTo((int) (duration * percent), false);
                        }
                    }
                }
            }
        }

        @Override
        public void onSeekBegin() {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
        }
    };

    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {

            // Extends the live cover to the play fraction, but never to a point before its start,
            // e.g. after a seek backward.
            if (currentCover != null) {
                float p = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
                if (currentCover.start <= p) {
                    currentCover.end = p;
                }
            }
            coverView.invalidate();

            // Reposts itself every 100 ms until removeCallbacks stops it in stepCoverProgress,
            // resetFilterView or when the end is reached.
            postDelayed(progressUpdater, 100);
        }

    };

    private Runnable progressFinisher = new Runnable() {

        @Override
        public void run() {

            // Once playback has reached the end, the open cover is filled to the right edge rather
            // than to the last sampled fraction.
            if (currentCover != null) {
                float p = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
                if (currentCover.start <= p) {
                    currentCover.end = 1f;
                }
            }
            if (coverView != null) {
                coverView.invalidate();
            }
            removeCallbacks(progressFinisher);
        }

    };

    public MVFilterOpBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MVFilterOpBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onReset() {
        resetFilterView();
        hideOpBar();
    }

    /**
     * Detaches this bar from the video, releases the seek bar and hands the covers back to the
     * container before clearing them; saving after clearCovers would store an empty list.
     * coverProvider must already be set.
     */
    private void resetFilterView() {

        videoView.setPlayTimeListener(null);
        videoView.setBarCommonCallback(null);
        videoView.setFilterBackVisibility(View.GONE);

        if (seekBar != null) {
            seekBar.release();
        }

        coverProvider.saveCovers(coverView.getCovers(), MagicCoverType.CoverType.FILTER, true);
        coverView.clearCovers();
        removeCallbacks(progressUpdater);
    }

    @Override
    protected void onClear() {
        resetFilterView();
        hideOpBar();
    }

    @Override
    protected void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mv_op_bar_filter, this, true);

        seekBar = (MVPreViewSeekBar) findViewById(R.id.mv_seek_bar);
        coverView = (MVColorCoverView) findViewById(R.id.cover_view);

        initFilterList();
        initCommonView();

        FunctionFilterStoreManager.getInstance().getFilterResList(context);
    }

    public void updateSeekBarPosition(int pos, int total) {
        if (seekBar != null) {
            // Converts a play time to a fraction, e.g. pos 3000 of total 12000 puts the seek ball
            // at 0.25.
            seekBar.setSeekBarPosition((float) pos / total);
        }
    }

    @Override
    public void stepCoverProgress() {
        // A cover whose start equals its end would be invisible, so it is widened by 0.02 of the
        // timeline.
        if (coverView != null && currentCover != null) {
            if (currentCover.start == currentCover.end) {
                currentCover.end = currentCover.end + 0.02f;
                coverView.invalidate();
            }
        }
        if (videoView != null && filterHelper != null) {
            int rt = videoView.getCurPlayMs();
            // Closes an open filter at the current play time, keeping the filter and its helper in
            // step.
            if (currentFilter != null && currentFilter.getEndTime() == -1) {
                currentFilter.setEndTime(rt);
                filterHelper.setEndTime(rt);
            }

        }
        // Stops the cover from growing and drops the reference so the next applyFilter starts a
        // fresh cover.
        removeCallbacks(progressUpdater);
        currentCover = null;

    }

    @Override
    protected String getTile() {
        return getContext().getString(R.string.editor_action_filter_name);
    }

    @Override
    public void onPlayTimeChanged(final int time ) {

        if (videoView != null && videoView.getInputOperator() != null) {
            // Keeps the active filter's clock in step with playback.
            if (currentFilter != null) {
                currentFilter.setCurTime(videoView.getCurPlayMs());
            }
            final int totalMs = videoView.getInputOperator().getTotalDuration();
            // Posted so the seek bar update goes through this view's message queue.
            post(new Runnable() {
                @Override
                public void run() {
                    updateSeekBarPosition(time, totalMs);
                }
            });
            // Playback within 200 ms of the total counts as the end, e.g. total 10000 and time
            // 9850; reachedEnd latches so the closing runs once, and is cleared when time moves
            // back below that margin.
            boolean reachEnd = time + 200 >= totalMs;
            if (!reachEnd && reachedEnd) {
                reachedEnd = false;
            }
            if (reachEnd && !reachedEnd) {
                // An open filter is closed at the total duration and its cover is filled by
                // progressFinisher instead of the periodic updater.
                if (currentFilter != null && currentFilter.getEndTime() == -1) {
                    currentFilter.setEndTime(totalMs);
                    filterHelper.setEndTime(totalMs);
                    removeCallbacks(progressUpdater);
                    post(progressFinisher);
                }
                reachedEnd = true;
            }
        }

    }

    @Override
    public void scrollToItem(int position) {
        if (recyclerView != null) {
            // Scrolls to the item one past the given position.
            recyclerView.scrollToPosition(position + 1);
        }
    }

    @Override
    public void refreshCovers() {
        if (coverView != null) {
            coverView.invalidate();
        }
    }

    @Override
    public void undoLastFilter() {
        // Removes the newest filter, cover and helper together so the three lists stay aligned;
        // the back control is hidden when no cover remains.
        if (videoView != null && coverView != null && coverView.getCovers().size() > 0) {
            videoView.removeLastFilter();
            coverView.removeLastCover();

            if (functionFilterHelpers.size() > 0) {
                functionFilterHelpers.remove(functionFilterHelpers.size() - 1);
            }

            if (coverView.getCovers().size() <= 0) {
                videoView.setFilterBackVisibility(View.GONE);
            }
        }
    }

    public void setCoverContainer(CoverContainer coverProvider) {

        // Replaces the cover view's contents with the container's saved filter covers; a null list
        // leaves the view empty.
        this.coverProvider = coverProvider;
        if (coverView != null) {
            coverView.clearCovers();
            List<MVColorCoverView.CoverEntry> list = coverProvider.getCovers(MagicCoverType.CoverType.FILTER);
            if (list == null) {
                return;
            }
            for (MVColorCoverView.CoverEntry cover : list) {
                coverView.addCover(cover);
            }
        }
    }

    public void setDefaultSeekBallPosition(float percent) {
        if (seekBar != null) {
            seekBar.setSeekBarPosition(percent);
        }
    }

    public void setFullTool(FrameLayout tool) {
        // Needs the adapter from initLayout, since the tip is shown only when both the tool frame
        // and the adapter exist.
        this.fullTool = tool;
        showFilterTip();
    }

    public void setFunctionFilterHelpers(List<FunctionFilterHelper> functionFilterHelpers) {
        this.functionFilterHelpers = functionFilterHelpers;
    }

    public void setVideoInfo(VideoImageShowView videoView) {
        this.videoView = videoView;
        // Listeners are wired only when both an input operator and the seek bar exist.
        if (videoView != null && videoView.getInputOperator() != null) {
            if (seekBar != null) {
                videoView.setPlayTimeListener(this);
                videoView.setBarCommonCallback(this);
                seekBar.setActionListener(seekListener);
                seekBar.setVisibleListener(this);

                // Shows the back control when covers restored by setCoverContainer are already
                // present.
                if (coverView != null && coverView.getCovers().size() > 0) {
                    videoView.setFilterBackVisibility(View.VISIBLE);
                }

                InputRes res = videoView.getInputOperator().getInputRes(0);
                // Thumbnail frames are loaded only for inputs of type 0.
                if (res != null && res.type == 0) {
                    seekBar.loadFrames(res.path, res.duration);
                }
            }
        }
    }

    @Override
    public void applyFilter(PlusFilterRes filter) {
        if (videoView != null && filter != null) {

            // Resource type 2 builds a blend filter from an image, type 3 a curve filter from an
            // asset, and any other value a built-in filter looked up by its filter type; the
            // helper records the matching type and data.
            filterHelper = new FunctionFilterHelper(filter.getFilterType());

            if (filter.getResType() == 2) {
                GPUImageFilter itemFilter = createBlendFilter(filter);
                currentFilter = new FunctionFilter(itemFilter);

                filterHelper.setType(2);
                // arg1, when an Integer, is the blend alpha; createBlendFilter turns it into a
                // mix, e.g. 60 becomes 0.6.
                if (filter.getArg1() != null && filter.getArg1() instanceof Integer) {
                    filterHelper.setAlpha((Integer) filter.getArg1());
                }
                filterHelper.setImageName(filter.getImageName());
            } else if (filter.getResType() == 3) {
                GPUImageFilter itemFilter = createAssetFilter(filter);
                currentFilter = new FunctionFilter(itemFilter);

                filterHelper.setType(3);
                filterHelper.setImageName(filter.getImageName());

            } else {
                currentFilter = new FunctionFilter(getContext(), filter.getFilterType());
                filterHelper.setType(1);
            }

            // functionFilterHelpers must have been set before this call, since the helper is
            // appended here.
            functionFilterHelpers.add(filterHelper);

            // Start time is the current play position, shared by the filter and its helper.
            int rt = videoView.getCurPlayMs();

            currentFilter.setStartTime(rt);
            filterHelper.setStartTime(rt);
            videoView.addFilter(currentFilter);

            // The first cover makes the back control visible.
            if (coverView.getCovers().size() == 0) {
                videoView.setFilterBackVisibility(View.VISIBLE);
            }

            // Playback is started so the filter span can grow as the video runs.
            if (!videoView.isPlaying()) {
                videoView.play();
            }

            currentCover = new MVColorCoverView.CoverEntry(getRandomColor());
            // Cover positions are fractions of the total time, e.g. 3000 ms of 12000 gives a start
            // and end of 0.25 until progressUpdater extends it.
            currentCover.start = videoView.getCurPlayMs() * 1.0f / videoView.getTotalTimeMs();
            currentCover.end = currentCover.start;
            if (coverView != null) {
                coverView.addCover(currentCover);
                coverView.invalidate();
            }

            post(progressUpdater);
            EventLogger.logEvent(getContext(), "Magic", "Filter", filter.getName());
        }
    }

    /**
     * Latch for onPlayTimeChanged so the end of playback is handled once per pass.
     */
    boolean reachedEnd = false;

    /** ||||||||||||||  初始化滤镜列表  |||||||||||||| */
    private void initFilterList() {

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Spacing of 15 dp, converted to pixels, is used for all three decoration gaps.
        int item3 = DensityUtil.dip2px(getContext(), 15);
        recyclerView.addItemDecoration(new SpaceItemDecoration(item3, item3, item3));

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(200);
        itemAnimator.setRemoveDuration(200);
        recyclerView.setItemAnimator(itemAnimator); //设置item动画

        // The adapter is filled from the store manager's filter list and reports taps back to this
        // bar as its listener.
        filterAdapter = new FilterCoverAdapter(getContext(), FunctionFilterStoreManager.getInstance().getFilterResList(getContext()));
        recyclerView.setAdapter(filterAdapter);
        filterAdapter.setListener(this);
    }

    /** ||||||||||||||  创建混合 Filter  |||||||||||||| */
    private GPUImageFilter createBlendFilter(PlusFilterRes filter) {

        Bitmap mSrcBitmap = BitmapUtil.getImageFromAsset(getContext().getResources(), filter.getImageName());
        // Longest side is scaled to 800 px before the bitmap is handed to the GPU filter.
        mSrcBitmap = scaleBitmap(mSrcBitmap, 800); //等比缩放图片
        MVGPUFilterType gpuFilterType = filter.getFilterType();
        // A missing or NOFILTER type falls back to the screen blend.
        if (gpuFilterType == null || gpuFilterType.equals(MVGPUFilterType.NOFILTER)) {
            gpuFilterType = MVGPUFilterType.BLEND_SCREEN;//默认为滤色
        }
        Object alpha = filter.getArg1();
        if (mSrcBitmap != null) {
            // A mutable ARGB_8888 copy is handed to the filter.
            Bitmap b1 = mSrcBitmap.copy(Bitmap.Config.ARGB_8888, true);
            GPUImageFilter mBlendFilter = createGpuFilter(getContext(), gpuFilterType, b1);
            if (alpha instanceof Integer) {
                mBlendFilter.setMix((Integer) alpha / 100f);
            }
            return mBlendFilter;
        } else {
            return null;
        }

    }

    //等比缩放图片 尺寸
    private Bitmap scaleBitmap(Bitmap origin, int newWidth) {
        if (origin == null) {
            return null;
        }
        int height = origin.getHeight();
        int width = origin.getWidth();
        // Uses the smaller of the two ratios, so the longer side becomes newWidth, e.g. 1600x1200
        // scales by 0.5 to 800x600; smaller images are enlarged, e.g. 400x200 scales by 2 to
        // 800x400.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newWidth) / height;
        float scale = scaleWidth;
        if (scaleWidth >= scaleHeight) {
            scale = scaleHeight;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);

        return newBM;
    }

    private GPUImageFilter createGpuFilter(Context context, MVGPUFilterType t, Bitmap bitmap) {

        GPUImageFilter mFilter = video.filter.gpu.blend.factory.GPUFilterFactory.createFilterForType(context, t);
        // The factory's filter gets the bitmap only when both exist and the bitmap is not
        // recycled; otherwise a plain pass-through GPUImageFilter is returned. The cast expects
        // the factory to return a BitmapFilter for blend types.
        if (mFilter != null && bitmap != null && !bitmap.isRecycled()) {
            ((BitmapFilter) mFilter).setBitmap(bitmap);
        } else {
            mFilter = new GPUImageFilter();
        }

        return mFilter;
    }

    /** ||||||||||||||  创建asset Filter  |||||||||||||| */
    public static GPUImageFilter createFilterFromAsset(Context context, String name) {
        // Plain GPUImageFilter returned when the curve asset cannot be opened or read.
        GPUImageFilter filter = new GPUImageFilter();
        try {
            CurveFilter curveFilter = new CurveFilter();

            curveFilter.loadCurveFile(context.getResources()
                    .getAssets().open(name));
            return curveFilter;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return filter;
    }

    /** ||||||||||||||  创建asset Filter  |||||||||||||| */
    private GPUImageFilter createAssetFilter(PlusFilterRes filter) {
        return createFilterFromAsset(getContext(), filter.getImageName());
    }


    private void showFilterTip() {
        // Shown once per install: the tip key is checked first and marked as shown right after the
        // tip is added.
        if (TipPrefs.isShown(getContext(), "tip_key_filter")) return;
        if (fullTool == null || filterAdapter == null) return;
        // Marks the first list item as the tip target.
        filterAdapter.setTipPosition(0);
        final MVToolTip tip = new MVToolTip(getContext());
        tip.setTipsPaddingLeft(DensityUtil.dip2px(getContext(), 91));
        tip.setResource(BitmapUtil.getImageFromAsset(getContext().getResources(),
                "filter/leak/effect_screen_leak_27/" + "img_main_icon.data"));
        fullTool.addView(tip);
        TipPrefs.setShown(getContext(), "tip_key_filter");
    }

}
