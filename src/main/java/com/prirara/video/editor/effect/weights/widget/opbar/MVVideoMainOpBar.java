/*
 * Puts a playback seek bar, a horizontal tool list and two vertical lists (stickers and effects)
 * in one bottom panel, and links them to the VideoImageShowView given through setVideoInfo.
 * Picking a tool sets which list is visible, then builds an operation bar for that tool, hands it
 * the shared video view, cover container and full-screen tool frame, and adds it over this panel
 * in the parent layout. Seek bar drags pause playback and seek to a fraction of the current time
 * range, and playback progress is posted back to the seek bar. Sticker bar callbacks add decoded
 * bitmaps to the video view and the sticker list, and remove them again on delete. setFullTool and
 * setVideoInfo need to run before a tool is picked, because each bar copies these references when
 * it is built.
 */
package com.prirara.video.editor.effect.weights.widget.opbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.sticker.edit.view.StickerEditView;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.adapter.EffectAdapter;
import com.prirara.video.editor.effect.adapter.StickerAdapter;
import com.prirara.video.editor.effect.adapter.ToolAdapter;
import com.prirara.video.editor.effect.util.CoverContainer;
import com.prirara.video.editor.effect.util.EventLogger;
import com.prirara.video.editor.effect.weights.widget.MVPreViewSeekBar;
import com.prirara.video.editor.effect.weights.widget2.opbar.MVMagicFingerOpBar;
import com.prirara.video.editor.effect.weights.widget2.opbar.MVStickerOpBar3;
import com.prirara.video.editor.effect.weights.widget2.opbar.MVVideoStickerBar;
import com.dorvaTro.videoeditor.resouce.InputRes;
import com.dorvaTro.videoeditor.widget.VideoImageShowView;

import java.util.ArrayList;
import java.util.List;

import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterHelper;
import org.cynefen.slideshow.saveVideo.MVVideoImage;

public class MVVideoMainOpBar extends RelativeLayout implements VideoImageShowView.PlayTimeListener,StickerEditView.OnStickerChangedListener,MVVideoStickerBar.StickerBarListener {
    /**
     * Chooses the time range that seeks map onto: setVideoInfo sets 1 for an input of type 1
     * (whole timeline) and 0 for type 0 (the input's own cut range or duration).
     */
    private int seekMode=0;
    private RecyclerView stickerRecycler,textRecycler;
    /**
     * Backs stickerAdapter in stickerRecycler; addSticker appends to it and onStickerDelete
     * removes from it, matching on the sticker id.
     */
    private ArrayList<org.cynefen.slideshow.sticker.model.StickerInfo> stickerItems = new ArrayList<org.cynefen.slideshow.sticker.model.StickerInfo>();
    /**
     * Backs effectAdapter, which is shown in textRecycler.
     */
    private ArrayList<org.cynefen.slideshow.sticker.model.StickerInfo> effectItems = new ArrayList<org.cynefen.slideshow.sticker.model.StickerInfo>();

    private StickerAdapter stickerAdapter;
    private EffectAdapter effectAdapter;

    private VideoImageShowView videoView;
    private MVPreViewSeekBar seekBar;
    private FrameLayout fullTool;
    private MVMusicOpBar musicOpBar;
    private MVStickerOpBar3.OnStickAddClickListener stickAddClickListener;
    private MVStickerOpBar3 stickerOpBar;
    /**
     * Created in init and handed to the magic, filter, finger and effect bars; onStickerDelete
     * drops the cover whose id matches the deleted sticker.
     */
    private CoverContainer coverContainer;

    private MVVideoStickerBar videoStickerBar;
    /**
     * The same list object is given to every filter bar built by showFilterBar and is returned by
     * getFunctionFilterHelpers.
     */
    private List<FunctionFilterHelper> functionFilterHelpers = new ArrayList<FunctionFilterHelper>();

    private OpBarEventListener eventListener;
    /**
     * Turns a seek bar fraction f into a millisecond position, pausing playback first so the seek
     * is not overtaken by running frames.
     */
    private MVPreViewSeekBar.OnActionListener seekBarListener =new MVPreViewSeekBar.OnActionListener(){
        @Override
        public void onSeekChanged(float f, boolean fromUser) {
            // Mode 1 scales the whole timeline, e.g. a total of 20000 ms and f = 0.25 seek to
            // 5000; fromUser is passed through as the second seekTo argument.
            if(seekMode==1){
                if(videoView!=null&&videoView.getInputOperator()!=null){
                    if(videoView!=null){
                        if(videoView.isPlaying()==true){
                            videoView.pause();
                        }
                        long totalTime= videoView.getTotalTimeMs();
                        if(fromUser){
                            videoView.seekTo((int) (totalTime*f), true);
                        }else{
                            videoView.seekTo((int) (totalTime*f), false);
                        }
                    }
                }
            }else{
                if(videoView!=null){
                    if(videoView != null && videoView.getInputOperator() != null){
                        if(videoView!=null){
                            if(videoView.isPlaying()==true){
                                videoView.pause();
                            }

                            // Mode 0 measures against the first input resource only; with no
                            // resource at index 0 the seek is skipped.
                            InputRes res = videoView.getInputOperator().getInputRes(0);
                            if(res!=null){
                                long totalTime=0;
                                // fall back to the full duration when no positive cut range is set
                                if(res.endTime-res.startTime>0){
                                    totalTime = res.endTime-res.startTime;
                                }else{
                                    totalTime=res.duration;
                                }
                                // Example: startTime 2000 and endTime 8000 give 6000 ms, so f =
                                // 0.5 seeks to 3000; the int cast truncates any fraction of a
                                // millisecond.
                                if(fromUser){
                                    videoView.seekTo((int) (totalTime*f), true);
                                }else{
                                    videoView.seekTo((int) (totalTime*f), false);
                                }
                            }
                        }
                    }
                }
            }
        }
        @Override
        public void onSeekStart() {
            if(videoView!=null){
                if(videoView.isPlaying()==true){
                    videoView.pause();
                }
            }
        }
    };
    /**
     * Runs on each tool tap: sets list visibility, opens the matching operation bar, then logs the
     * choice.
     */
    private ToolAdapter.OnToolSelectListener toolSelectListener =new ToolAdapter.OnToolSelectListener(){
        @Override
        public void onToolSelected(ToolAdapter.ToolType toolType) {
            if (toolType == null)return;
            // The sticker list shows only for STICKER_IMG and the text list only for TEXT; every
            // other tool hides both.
            if(toolType == ToolAdapter.ToolType.STICKER_IMG){
                stickerRecycler.setVisibility(VISIBLE);
            }else{
                stickerRecycler.setVisibility(GONE);
            }
            if(toolType == ToolAdapter.ToolType.TEXT){
                textRecycler.setVisibility(VISIBLE);
            }else{
                textRecycler.setVisibility(GONE);
            }
            switch (toolType) {
                case MAGIC:
                    showMagicBar();
                    EventLogger.logEvent(getContext(), "Magic", "Function", "MAGIC");
                    break;
                case FILTER:
                    showFilterBar();

                    EventLogger.logEvent(getContext(), "Magic", "Function", "FILTER");
                    break;
                case FINGER:
                    showFingerBar();

                    EventLogger.logEvent(getContext(), "Magic", "Function", "FINGER");
                    break;
                case EFFECT:
                    showEffectBar();

                    EventLogger.logEvent(getContext(), "Magic", "Function", "EFFECT");
                    break;
                case STICKER:
                    // A new sticker bar is built on every selection and replaces the previous
                    // reference; the add-click listener reaches it only if setAddClickListener was
                    // called beforehand.
                    stickerOpBar = new MVStickerOpBar3(getContext());

                    stickerOpBar.setVideoInfo(videoView);
                    stickerOpBar.setMainOpBar(MVVideoMainOpBar.this);
                    if(stickAddClickListener!=null){
                        stickerOpBar.setOnStickAddClickListener(stickAddClickListener);
                    }
                    if(videoView!=null&&videoView.isPlaying()==false){
                        if(seekBar!=null){
                        }
                    }
                    addOpBarView(stickerOpBar);
                    EventLogger.logEvent(getContext(), "Magic", "Function", "STICKER");
                    break;
                case MUSIC:
                    showMusicBar();

                    EventLogger.logEvent(getContext(), "Magic", "Function", "MUSIC");
                    break;
                case EDIT:
                    MVEditOpBar editBar = new MVEditOpBar(getContext());
                    editBar.setVideoInfo(videoView);
                    addOpBarView(editBar);
                    EventLogger.logEvent(getContext(), "Magic", "Function", "EDIT");
                    break;
                case STICKER_IMG:
                    showVideoStickerBar();
                    EventLogger.logEvent(getContext(), "Magic", "Function", "STICKER_IMG");
                    break;
                case TEXT:
                    // Requires setOnVieoMainOpBarEventListener to have been called first, since
                    // TEXT calls the listener with no null check.
                    eventListener.onTextAdded();
                    EventLogger.logEvent(getContext(), "Magic", "Function", "TEXT");
                    break;
            }
        }
    };

    /**
     * Both constructors inflate the layout and wire the lists through init, so the view is meant
     * to be created with attributes, as from XML.
     */
    public MVVideoMainOpBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MVVideoMainOpBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Builds a new effect bar each time; the full-screen frame arrives only 500 ms after the post,
     * through a runnable queued on the bar, which addOpBarView attaches just below.
     */
    private void showEffectBar() {
        final MVEffectOpBar effectBar = new MVEffectOpBar(getContext());
        effectBar.setCoverContainer(coverContainer);
        effectBar.setVideoInfo(videoView);
        effectBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                effectBar.setFullTool(fullTool);
            }
        },500);

        // When playback is paused the new bar starts at the seek bar's current fraction; while
        // playing, the bar keeps its own default position.
        if(videoView!=null&&videoView.isPlaying()==false){
            if(seekBar!=null){
                float pos = seekBar.getSeekBarPosition();
                effectBar.setDefaultSeekBallPosition(pos);
            }
        }
        addOpBarView(effectBar);
    }

    /**
     * Like showEffectBar, but also passes the shared filter helper list and hands over the
     * full-screen frame after a 300 ms delay instead of 500.
     */
    private void showFilterBar() {
        final MVFilterOpBar filterBar = new MVFilterOpBar(getContext());
        filterBar.setCoverContainer(coverContainer);
        filterBar.setVideoInfo(videoView);
        filterBar.setFunctionFilterHelpers(functionFilterHelpers);
        if(videoView!=null&&videoView.isPlaying()==false){
            if(seekBar!=null){
                float pos = seekBar.getSeekBarPosition();
                filterBar.setDefaultSeekBallPosition(pos);
            }
        }
        filterBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                filterBar.setFullTool(fullTool);
            }
        },300);


        addOpBarView(filterBar);
    }

    /**
     * Finger bar gets the full-screen frame at once rather than after a delay.
     */
    private void showFingerBar() {
        final MVMagicFingerOpBar fingerBar = new MVMagicFingerOpBar(getContext());
        fingerBar.setCoverContainer(coverContainer);
        fingerBar.setVideoInfo(videoView);
        fingerBar.setFullTool(fullTool);
        if(videoView!=null&&videoView.isPlaying()==false){
            if(seekBar!=null){
                float pos = seekBar.getSeekBarPosition();
               fingerBar.setDefaultSeekBallPosition(pos);
            }
        }
        addOpBarView(fingerBar);
    }

    /**
     * Order matters: the layout must be inflated before findViewById can return the lists, and
     * each list gets a layout manager and adapter before use.
     */
    private void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated views become children of this panel and
        // findViewById below can reach them.
        layoutInflater.inflate(R.layout.mv_video_menu_2, this, true);

        seekBar = (MVPreViewSeekBar) findViewById(R.id.seekbar);
        stickerRecycler=(RecyclerView)findViewById(R.id.stickerRecycler);
        textRecycler=(RecyclerView)findViewById(R.id.textRecycler);
        stickerRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        textRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        stickerAdapter = new StickerAdapter(getContext(), stickerItems);
        effectAdapter = new EffectAdapter(getContext(), effectItems);
        stickerRecycler.setAdapter(stickerAdapter);
        textRecycler.setAdapter(effectAdapter);

        // The seek listener is attached only when the layout has a seek bar; other methods also
        // null-check seekBar for the same reason.
        if (seekBar != null) {seekBar.setActionListener(seekBarListener);}
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.bottomRecycler);
        // The tool strip scrolls sideways, unlike the two vertical item lists.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        ToolAdapter adapter = new ToolAdapter(context);
        adapter.setOnToolSelectListener(toolSelectListener);
        recyclerView.setAdapter(adapter);
        coverContainer = new CoverContainer();
    }

    /**
     * Magic bar is built like the finger bar: shared cover container, video view and an immediate
     * full-screen frame.
     */
    private void showMagicBar() {
        final MVMagicOpBar magicBar = new MVMagicOpBar(getContext());
        magicBar.setCoverContainer(coverContainer);
        magicBar.setVideoInfo(videoView);
        magicBar.setFullTool(fullTool);
        if(videoView!=null&&videoView.isPlaying()==false){
            if(seekBar!=null){
                float pos = seekBar.getSeekBarPosition();
                magicBar.setDefaultSeekBallPosition(pos);
            }
        }
        addOpBarView(magicBar);
    }

    /**
     * Unlike the other tools, the music bar is built once and reused; reset clears its state each
     * time, and the full-screen frame is set only when it is first created.
     */
    private void showMusicBar() {
        if (musicOpBar == null) {
            musicOpBar = new MVMusicOpBar(getContext());
            musicOpBar.setFullTool(fullTool);
        }
        musicOpBar.reset();
        musicOpBar.setVideoInfo(videoView);
        if(videoView!=null&&videoView.isPlaying()==false){
            if(seekBar!=null){
                float pos = seekBar.getSeekBarPosition();
                musicOpBar.setDefaultSeekBallPosition(pos);
            }
        }
        addOpBarView(musicOpBar);
    }

    /**
     * The sticker bar reports back to this panel, so its picks arrive in addSticker and
     * onStickerDelete.
     */
    private void showVideoStickerBar(){
        videoStickerBar = new MVVideoStickerBar(getContext());
        videoStickerBar.setListener(this);
        addOpBarView(videoStickerBar);
    }

    /**
     * Operation bars go into the parent ViewGroup at full size so they cover this panel; with no
     * parent the bar is not shown at all.
     */
    private void addOpBarView(View opBar) {
        if (getParent() != null) {
            android.view.ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) getParent()).addView(opBar, lp);

            // Slides the bar up from one panel height below its final place over 300 ms, e.g. a
            // 400 px tall panel starts the bar 400 px lower.
            android.view.animation.Animation animation = new TranslateAnimation(0, 0, getHeight(), 0);
            animation.setDuration(300);
            opBar.startAnimation(animation);
        }
    }

    /**
     * Converts a position to a seek bar fraction by float division, e.g. 3000 of 12000 gives 0.25;
     * a max of zero gives a non-finite value.
     */
    public void setSeekProgress(int pos, int max) {
        if (seekBar != null) {
            seekBar.setSeekBarPosition(pos / (float) max);
        }
    }

    public void setAddClickListener(MVStickerOpBar3.OnStickAddClickListener listener){
        stickAddClickListener = listener;
    }

    /**
     * Opens a tool bar without logging or changing list visibility; tool types with no case here
     * are ignored.
     */
    public void setDefaultFunction(ToolAdapter.ToolType defaultToolType){
        switch (defaultToolType) {
            case MAGIC:
                showMagicBar();
                break;
            case FILTER:
                showFilterBar();
                break;
            case FINGER:
                showFingerBar();
                break;
            case EFFECT:
                showEffectBar();

                break;
            case MUSIC:
                showMusicBar();
                break;
        }
    }

    public void setFullTool(FrameLayout fullTool){
        this.fullTool = fullTool;
    }

    public void setOnVieoMainOpBarEventListener(OpBarEventListener listener){
        this.eventListener = listener;
    }

    /**
     * Listeners are registered only when the view has an input operator and the seek bar exists; a
     * resource type other than 0 or 1 leaves seekMode and the seek bar data unchanged.
     */
    public void setVideoInfo(VideoImageShowView videoView){
        this.videoView = videoView;
        if(videoView!=null){
            if(videoView.getInputOperator() != null && seekBar != null){
                videoView.setPlayTimeListener(this);
                videoView.setOnStickerChangedListener(this);
                InputRes res = videoView.getInputOperator().getInputRes(0);
                if(res == null)return;
                int type= res.type;
                if(type==1){
                    seekMode=1;
                    seekBar.setData(res.source, videoView.getTotalTimeMs());
                }else if(type==0){
                    seekMode=0;
                    seekBar.setData(res.source,res.duration);
                }
            }
        }
    }

    @Override
    public void onSeekProgressChanged(final int progress) {
        if(videoView!=null){
            if(videoView.getInputOperator() != null){
                post(new Runnable() {
                    @Override
                    public void run() {
                        setSeekProgress(progress, videoView.getInputOperator().getTotalTime());
                    }
                });
            }
        }

    }
    /**
     * The sticker edit callbacks below are required by the interface and do nothing here.
     */
    @Override
    public void onStickerListHidden() {
    }
    @Override
    public void onStickerSelectStart() {

    }

    @Override
    public void onStickerSelectEnd() {

    }

    @Override
    public void onStickerEditStart() {

    }

    @Override
    public void onStickerEditProgress(int index) {

    }

    /**
     * Lets the host screen react when text is requested or an image sticker is created.
     */
    public interface OpBarEventListener{
        void onTextAdded();
        void onStickerAdded(org.cynefen.slideshow.sticker.model.StickerInfo stickerInfo);
    }

    @Override
    public void addSticker(com.prirara.video.editor.effect.cut.utils.base.BaseRes res, int resid, MVVideoImage gifImg) {

        // The resource must be a StickerRes; its location type decides whether the image is read
        // from the app's assets or from a file path.
        com.prirara.video.editor.effect.res.StickerRes downloadRes =(com.prirara.video.editor.effect.res.StickerRes)res;
        Bitmap bmp = null;
        if(downloadRes.getLocationType() == com.prirara.video.editor.effect.cut.utils.base.BaseRes.LocationType.ASSERT){
            bmp = com.prirara.video.editor.effect.cut.utils.BitmapUtil.fromAssets(getResources(), downloadRes.getImagePath());

        }else {
            bmp = com.prirara.video.editor.effect.cut.utils.BitmapUtil.fromFile(getContext(),downloadRes.getImagePath());
        }

        // Needs setVideoInfo to have set a video view first; the sticker image's id becomes the
        // sticker id that onStickerDelete later matches.
        org.nordavia.lib.sticker.core.StickerImage stickerImg = videoView.addStickerBitmap(bmp);
        org.cynefen.slideshow.sticker.model.StickerInfo sticker = new org.cynefen.slideshow.sticker.model.StickerInfo();
        sticker.id= stickerImg.id;
        sticker.image = stickerImg;
        // image sticker type
        sticker.type= 4;

        sticker.startTime = 0;
        // A sticker manager is installed only if the video view has none, using the shared
        // instance from StickerManager.getInstance.
        if(videoView.getStickerManager()==null){
            org.cynefen.slideshow.sticker.model.StickerManager stickerManager = org.cynefen.slideshow.sticker.model.StickerManager.getInstance();
            videoView.setStickerManager(stickerManager);
        }

        // The host is told before the sticker joins the local list, so a listener must be set
        // before stickers are added.
        eventListener.onStickerAdded(sticker);
        stickerItems.add(sticker);
        stickerAdapter.refresh();
        // Right after an add the list is non-empty, so the sticker list is shown.
        if(!stickerItems.isEmpty()){
            stickerRecycler.setVisibility(VISIBLE);
        }else{
            stickerRecycler.setVisibility(GONE);
        }
    }

    @Override
    public void onStickerDelete(int resid) {
        Log.d("MVVideoMainOpBar","stickerDelete: 删除贴纸");
        // A delete clears the sticker from the manager, its cover and the local list, in that
        // order, each step skipped when its holder is absent.
        if(videoView!=null){
            if(videoView.getStickerManager()!=null){
                videoView.getStickerManager().removeSticker(resid);

            }
        }
        if(coverContainer!=null){
            coverContainer.removeCover(resid);
        }

        // Only the first matching item is removed, and the loop breaks at once because removing
        // during a for-each and then stepping on would throw a ConcurrentModificationException.
        for(org.cynefen.slideshow.sticker.model.StickerInfo item:stickerItems){
            if(item.id==resid){
                stickerItems.remove(item);
                stickerAdapter.refresh();
                break;
            }
        }
    }

    /**
     * Returns the shared list itself, so callers see the helpers that the filter bars hold.
     */
    public List<FunctionFilterHelper> getFunctionFilterHelpers() {
        return functionFilterHelpers;
    }
}
