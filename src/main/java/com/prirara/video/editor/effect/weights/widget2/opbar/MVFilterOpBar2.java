/*
 * Lets the user hold down a filter from a horizontal list to apply it to a video over a time
 * range, and shows each range as a colored cover over a preview seek bar. A long press builds a
 * wrapped GPU filter and a helper that records the range start, then starts playback. The playback
 * time callback and a 100 ms repeating runnable stretch the current cover as playback moves. The
 * range closes when the preview ends or playback reaches the end. filter, filterHelper and
 * currentCover hold the range in progress, which the callbacks share, and confirm or cancel moves
 * the covers into the shared store.
 */
package com.prirara.video.editor.effect.weights.widget2.opbar;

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
import com.prirara.video.editor.effect.adapter.EffectMenuAdapter;
import com.prirara.video.editor.effect.adapter.PlusFilterAdapter;
import com.prirara.video.editor.effect.adapter.decoration.SpaceItemDecoration;
import com.prirara.video.editor.effect.utils.AnalyticsLogger;
import com.prirara.video.editor.effect.utils.EffectItemStore;
import com.prirara.video.editor.effect.utils.TipPrefs;
import com.prirara.video.editor.effect.weights.widget.MVColorCoverView;
import com.prirara.video.editor.effect.weights.widget.opbar.MVNormalOpBar;
import com.prirara.video.editor.effect.weights.widget2.MVPreViewSeekBar2;
import com.prirara.video.editor.effect.weights.widget2.ResourceItemFactory;
import com.prirara.video.editor.effect.weights.widget2.tips.MVToolTip;
import com.dorvaTro.videoeditor.widget.VideoImageShowView;

import java.io.IOException;
import java.util.List;

import filter.preset.FilterFactory;
import org.nordavia.lib.bitmap.BitmapTransformUtils;
import com.prirara.video.editor.effect.libads.DisplayUtils;
import com.prirara.video.editor.effect.weights.widget.MVGPUFilterType;
import org.nordavia.lib.filter.gpu.curve.CurveFilter;
import org.nordavia.lib.filter.gpu.father.BitmapFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterHelper;
import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterWrapper;
import org.cynefen.lib.filter.gpu.funcfilter.entity.PlusFilterRes;
import org.cynefen.lib.filter.gpu.funcfilter.loader.FilterGroupLoader;

public class MVFilterOpBar2
        extends MVNormalOpBar
        implements VideoImageShowView.PlayTimeListener, MVPreViewSeekBar2.VisibleListener,
        PlusFilterAdapter.PlusFilterListener, VideoImageShowView.BackListener
{
    public MVFilterOpBar2(Context context)
    {
        super(context);
    }
    
    public MVFilterOpBar2(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public MVFilterOpBar2(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    
    /**
     * Loads a curve definition from the app assets; if opening or reading the asset throws
     * IOException, a plain base GPUImageFilter is returned instead, so callers always get a
     * non-null filter.
     */
    public static GPUImageFilter createFilterFromAsset(Context context, String assetPath)
    {
        GPUImageFilter defaultFilter = new GPUImageFilter();
        try
        {
            CurveFilter curveFilter = new CurveFilter();
            curveFilter.loadCurveFile(context.getResources().getAssets().open(assetPath));
            return curveFilter;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return defaultFilter;
    }
    
    private GPUImageFilter createAssetFilter(PlusFilterRes res)
    {
        return createFilterFromAsset(getContext(), res.getImageName());
    }
    
    /**
     * Builds a blend filter from a bitmap asset, or returns null when the bitmap can't be loaded.
     * A missing or NOFILTER type falls back to BLEND_SCREEN, and an Integer arg1 is read as a
     * percentage, so 60 sets a mix of 0.6.
     */
    private GPUImageFilter createBitmapFilter(PlusFilterRes res)
    {
        Bitmap bitmap = BitmapTransformUtils.loadAssetBitmap(getContext().getResources(), res.getImageName());
        if (bitmap != null) bitmap = scaleBitmap(bitmap, 800);
        MVGPUFilterType filterType = res.getFilterType();
        if ((filterType == null) || (filterType.equals(MVGPUFilterType.NOFILTER)))
        {
            filterType = MVGPUFilterType.BLEND_SCREEN;
        }
        Object mixPercent = res.getArg1();
        if (bitmap != null)
        {
            // Copies to a mutable ARGB_8888 bitmap before it is handed to the blend filter.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            GPUImageFilter blendFilter = createFilterOfType(getContext(), filterType, bitmap);
            if (mixPercent instanceof Integer)
            {
                blendFilter.setMix((Integer) mixPercent / 100.0F);
            }
            return blendFilter;
        }
        return null;
    }
    
    /**
     * Falls back to a plain GPUImageFilter when the factory gives null or the bitmap is missing or
     * recycled, so the result is never null.
     */
    private GPUImageFilter createFilterOfType(Context context, MVGPUFilterType type, Bitmap bitmap)
    {
        BitmapFilter bitmapFilter = (BitmapFilter) FilterFactory.createFilter(context, type);
        if ((bitmapFilter != null) && (bitmap != null) && (!bitmap.isRecycled()))
        {
            bitmapFilter.setBitmap(bitmap);
            return bitmapFilter;
        }
        return new GPUImageFilter();
    }
    
    private void initRecycler()
    {
        recyclerView = ((RecyclerView) findViewById(R.id.rvStickers));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        int spacing = DisplayUtils.dip2px(getContext(), 15.0F);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacing, spacing, spacing));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(200L);
        itemAnimator.setRemoveDuration(200L);
        recyclerView.setItemAnimator(itemAnimator);
        // The adapter is built from the loaded filter groups and reports long presses and group
        // expansion back to this bar.
        adapter = new PlusFilterAdapter(getContext(), FilterGroupLoader.getInstance().loadFilterGroups(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
    }
    
    /**
     * Shared teardown for confirm and cancel: detaches this bar from the video view, moves the
     * drawn covers into coverContainer under the FILTER type and stops the progress loop.
     * setCoverContainer must have been called first.
     */
    private void clearPlayback()
    {
        videoView.setPlayTimeListener(null);
        videoView.setBarCommonCallback(null);
        videoView.setFilterBackVisibility(View.GONE);
        if (seekBar != null) {
            seekBar.clearBitmaps();
        }
        // The covers are handed to the store before coverView.clear(), so they survive the clear.
        coverContainer.addItems(coverView.getCovers(), EffectMenuAdapter.EffectType.FILTER, true);
        coverView.clear();
        mainHandler.removeCallbacks(progressUpdater);
    }
    
    // Scales the bitmap so that it fits within maxSize on both sides.
    private Bitmap scaleBitmap(Bitmap bitmap, int maxSize)
    {
        // Takes the smaller of the two ratios. A 1600x1200 bitmap at 800 gives 0.5 and 0.667, so
        // 0.5 and 800x600. A 400x200 bitmap gives 2.0 and 4.0, so it is scaled up to 800x400.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = (float) maxSize / width;
        float heightScale = (float) maxSize / height;
        if (scale > heightScale) {
            scale = heightScale;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
    
    /**
     * Shows the filter tooltip at most once per install, tracked by the "tip_key_filter" pref. It
     * needs both fullTool and the adapter to exist, and it opens the first group so the tip has
     * something to point at.
     */
    private void showFilterTip()
    {
        if ((!TipPrefs.isTipShown(getContext(), "tip_key_filter")) && (fullTool != null) && (adapter != null))
        {
            adapter.expandGroup(0);
            MVToolTip toolTip = new MVToolTip(getContext());
            toolTip.setTipsPaddingLeft(DisplayUtils.dip2px(getContext(), 91.0F));
            toolTip.setResource(BitmapTransformUtils.loadAssetBitmap(getContext().getResources(), "filter/leak/effect_screen_leak_27/img_main_icon.data"));
            fullTool.addView(toolTip);
            TipPrefs.setTipShown(getContext(), "tip_key_filter");
        }
    }
    
    @Override
    public void onConfirm()
    {
        clearPlayback();
        dismiss();
    }
    
    @Override
    protected void onCancel()
    {
        clearPlayback();
        dismiss();
    }
    
    @Override
    protected void inflateLayout(Context context)
    {
        // Both views are looked up right after inflation because setVideoInfo and the callbacks
        // return early while seekBar or coverView is null.
        LayoutInflater.from(context).inflate(2131493152, this, true);
        seekBar = ((MVPreViewSeekBar2) findViewById(R.id.filter_edit_tool_seek_bar));
        coverView = ((MVColorCoverView) findViewById(R.id.filter_edit_tool_cover_view));
        initRecycler();
        bindViews();
        FilterGroupLoader.getInstance().loadFilterGroups(context);
    }
    
    /**
     * Converts milliseconds into a 0..1 ratio, so 3000 of 12000 ms puts the seek ball at 0.25. A
     * durationMs of 0 gives an infinite or NaN ratio, because float division does not throw.
     */
    public void updateSeekBarPosition(int playMs, int durationMs)
    {
        if (seekBar != null) {
            seekBar.setSeekBarPosition((float) playMs / durationMs);
        }
    }
    
    @Override
    protected String getTile()
    {
        return getContext().getString(R.string.mv_oper_filter);
    }
    
    /**
     * Called for each play-time tick. It moves the open filter's position, posts the seek bar
     * update to mainHandler, and handles reaching the end exactly once per approach by using
     * nearEnd as a latch.
     */
    @Override
    public void onPlayTime(int playMs)
    {
        if (!isAttachedToWindow()) {
            return;
        }
        if ((videoView == null) || (videoView.getInputOperator() == null)) {
            return;
        }
        Object wrapper;
        if (filter != null)
        {
            // Keeps the filter's time position in step with the video so it renders at the right
            // point.
            wrapper = filter;
            ((FunctionFilterWrapper) wrapper).setPosition(videoView.getCurPlayMs());
        }
        int durationMs = videoView.getInputOperator().updateTotalDuration();
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                MVFilterOpBar2.this.updateSeekBarPosition(playMs, durationMs);
            }
        });
        // Anything within 200 ms of the end counts as the end: with a 10000 ms video, a tick at
        // 9850 ms qualifies. Once playMs drops back below that window, nearEnd is reset so the
        // next approach fires again.
        boolean atEnd = playMs + 200 >= durationMs;
        if (!atEnd && nearEnd) {
            nearEnd = false;
        }
        // Close the open filter once playback reaches the end.
        if (atEnd && !nearEnd)
        {
            wrapper = filter;
            // A range end of -1 marks a range still open. Only an open range gets closed at
            // durationMs, and then the 100 ms loop is swapped for the one-shot finishUpdater.
            if ((wrapper != null) && (((FunctionFilterWrapper) wrapper).getRangeEnd() == -1))
            {
                filter.setRangeEnd(durationMs);
                filterHelper.setEndTime(durationMs);
                mainHandler.removeCallbacks(progressUpdater);
                mainHandler.post(finishUpdater);
            }
            nearEnd = true;
        }
    }
    
    @Override
    public void onPreviewEnded()
    {
        if ((coverView != null) && (currentCover != null))
        {
            MVColorCoverView.CoverItem cover = currentCover;
            if (cover.startRatio == cover.endRatio)
            {
                cover.endRatio += 0.02F;
                coverView.invalidate();
            }
        }
        if ((videoView != null) && (filterHelper != null)) {
            if ((filter != null) && (filter.getRangeEnd() == -1))
            {
                int curPlayMs = videoView.getCurPlayMs();
                filter.setRangeEnd(curPlayMs);
                filterHelper.setEndTime(curPlayMs);
            }
        }
        mainHandler.removeCallbacks(progressUpdater);
        // Clearing currentCover stops both runnables from moving its end.
        currentCover = null;
    }
    
    @Override
    public void onBitmapsReady()
    {
        if (coverView != null) {
            coverView.invalidate();
        }
    }
    
    @Override
    public void onBackClick()
    {
        if (videoView != null)
        {
            if (coverView == null) {
                return;
            }
            if (coverView.getCovers().size() > 0)
            {
                videoView.removeLastFilter();
                coverView.undo();
                if (functionFilterHelpers.size() > 0)
                {
                    List helpers = functionFilterHelpers;
                    helpers.remove(helpers.size() - 1);
                }
                // The back button is hidden once no covers remain.
                if (coverView.getCovers().size() <= 0) {
                    videoView.setFilterBackVisibility(View.GONE);
                }
            }
        }
    }
    
    @Override
    public void onGroupExpanded(int position)
    {
        // Scrolls to the row just after the expanded position.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position + 1);
        }
    }
    
    /**
     * Replaces the covers on screen with the FILTER items already in the store. If the store has
     * none, the view stays empty.
     */
    public void setCoverContainer(EffectItemStore store)
    {
        coverContainer = store;
        if (coverView != null)
        {
            coverView.clear();
            List<MVColorCoverView.CoverItem> covers = coverContainer.getItems(EffectMenuAdapter.EffectType.FILTER);
            if (covers == null) {
                return;
            }
            for (MVColorCoverView.CoverItem cover : covers)
            {
                coverView.addCover(cover);
            }
        }
    }
    
    public void setDefaultSeekBallPosition(float position)
    {
        if (seekBar != null) {
            seekBar.setSeekBarPosition(position);
        }
    }
    
    /**
     * The tip can only be shown once a parent frame exists, which is why it is tried here.
     */
    public void setFullTool(FrameLayout frameLayout)
    {
        fullTool = frameLayout;
        showFilterTip();
    }
    
    /**
     * The list is kept by reference, and onFilterLongPressed appends to it, so it must be set
     * before any long press.
     */
    public void setFunctionFilterHelpers(List<FunctionFilterHelper> helpers)
    {
        functionFilterHelpers = helpers;
    }
    
    /**
     * Hooks this bar to the player as its time and back callbacks and fills the seek bar with
     * items built from the input. It returns early without hooking anything if the view, its input
     * or seekBar is missing, so it must run after inflateLayout.
     */
    public void setVideoInfo(VideoImageShowView view)
    {
        videoView = view;
        if ((videoView == null) || (videoView.getInputOperator() == null)) {
            return;
        }
        if (seekBar == null) {
            return;
        }
        videoView.setPlayTimeListener(this);
        videoView.setBarCommonCallback(this);
        seekBar.setActionListener(seekListener);
        seekBar.setVisibleListener(this);
        if ((coverView != null) && (coverView.getCovers().size() > 0)) {
            videoView.setFilterBackVisibility(View.VISIBLE);
        }
        seekBar.setData(ResourceItemFactory.create().buildItems(videoView.getInputOperator()), videoView.getTotalTimeMs());
    }
    
    @Override
    public void onFilterLongPressed(PlusFilterRes res)
    {
        if ((videoView != null) && (res != null))
        {
            filterHelper = new FunctionFilterHelper(res.getFilterType());
            if (res.getResType() == 2)
            {
                filter = new FunctionFilterWrapper(createBitmapFilter(res));
                filterHelper.setResType(2);
                if ((res.getArg1() != null) && ((res.getArg1() instanceof Integer))) {
                    filterHelper.setStrength((Integer) res.getArg1());
                }
                filterHelper.setImageName(res.getImageName());
            }
            else if (res.getResType() == 3)
            {
                filter = new FunctionFilterWrapper(createAssetFilter(res));
                filterHelper.setResType(3);
                filterHelper.setImageName(res.getImageName());
            }
            else
            {
                filter = new FunctionFilterWrapper(getContext(), res.getFilterType());
                filterHelper.setResType(1);
            }
            // The helper is appended in the same order as the filter added to videoView, which
            // onBackClick relies on when it removes the last of each.
            functionFilterHelpers.add(filterHelper);
            int curPlayMs = videoView.getCurPlayMs();
            filter.setRangeStart(curPlayMs);
            filterHelper.setStartTime(curPlayMs);
            videoView.addFuncFilter(filter);
            // The back button is shown when this is the first cover.
            if (coverView.getCovers().size() == 0) {
                videoView.setFilterBackVisibility(View.VISIBLE);
            }
            // Playback is started so the range grows while the user holds the press.
            if (!videoView.isPlaying()) {
                videoView.play();
            }
            currentCover = new MVColorCoverView.CoverItem(getRandomColor());
            MVColorCoverView.CoverItem cover = currentCover;
            // The cover starts as a zero-width band at the current ratio, so 3000 of 12000 ms
            // gives 0.25 for both ends.
            cover.startRatio = (videoView.getCurPlayMs() * 1.0F / videoView.getTotalTimeMs());
            cover.endRatio = cover.startRatio;
            if (coverView != null)
            {
                coverView.addCover(cover);
                coverView.invalidate();
            }
            // Starts the 100 ms loop that stretches this cover as playback moves.
            mainHandler.post(progressUpdater);
            AnalyticsLogger.logEvent(getContext(), "Magic", "Filter", res.getName());
        }
    }
    
    /**
     * The range in progress; its end stays -1 until onPlayTime or onPreviewEnded closes it.
     */
    private FunctionFilterWrapper filter;
    private FunctionFilterHelper filterHelper;
    List<FunctionFilterHelper> functionFilterHelpers;
    private FrameLayout fullTool;
    /**
     * Latch so the end-of-playback branch in onPlayTime runs once per arrival near the end.
     */
    boolean nearEnd = false;
    private PlusFilterAdapter adapter;
    private MVPreViewSeekBar2 seekBar;
    private VideoImageShowView videoView;
    /**
     * Seek bar drags pause playback and seek to progress times total length, passing fromUser
     * through as seekTo's second argument.
     */
    private MVPreViewSeekBar2.ActionListener seekListener = new MVPreViewSeekBar2.ActionListener()
    {
        @Override
        public void onProgressChanged(float progress, boolean fromUser)
        {
            if ((videoView == null) || (videoView.getInputOperator() == null)) {
                return;
            }
            if (videoView == null) {
                return;
            }
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            long totalMs = videoView.getTotalTimeMs();
            if (fromUser)
            {
                videoView.seekTo((int) (totalMs * progress), true);
                return;
            }
            videoView.seekTo((int) (progress * totalMs), false);
        }
        
        @Override
        public void onProgressStart()
        {
            if ((videoView != null) && (videoView.isPlaying())) {
                videoView.pause();
            }
        }
    };
    private MVColorCoverView coverView;
    private EffectItemStore coverContainer;
    private MVColorCoverView.CoverItem currentCover;
    /**
     * Moves the current cover's end to the play ratio every 100 ms while attached. The end is
     * moved only when the ratio is not before the start, so seeking backward never puts the end
     * before the start.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if (currentCover != null)
            {
                float playRatio = videoView.getCurPlayMs() * 1.0F / videoView.getTotalTimeMs();
                if (currentCover.startRatio <= playRatio) {
                    currentCover.endRatio = playRatio;
                }
            }
            coverView.invalidate();
            if (isAttachedToWindow()) {
                // Reposts itself, so the loop runs until removeCallbacks is called or the view is
                // detached.
                mainHandler.postDelayed(progressUpdater, 100L);
            }
        }
    };
    private RecyclerView recyclerView;
    /**
     * One-shot update at the end of playback: it snaps the current cover to the full end, 1.0,
     * instead of the last sampled ratio.
     */
    private Runnable finishUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if (currentCover != null)
            {
                float playRatio = videoView.getCurPlayMs() * 1.0F / videoView.getTotalTimeMs();
                if (currentCover.startRatio <= playRatio) {
                    currentCover.endRatio = 1.0F;
                }
            }
            if (coverView != null) {
                coverView.invalidate();
            }
            mainHandler.removeCallbacks(finishUpdater);
        }
    };
}
