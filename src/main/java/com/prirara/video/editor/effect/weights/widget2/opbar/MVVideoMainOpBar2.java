/*
 * Runs the main editing toolbar under a video preview: it keeps a seek bar in step with playback,
 * opens one tool panel per menu choice, and tracks the image stickers, GIF stickers and texts
 * placed on the video. A horizontal menu reports the chosen type to toolSelectedListener. That
 * listener shows only the matching item list, builds or reuses the matching panel, hands it the
 * video view, the shared effect store and the full-screen container, then slides it into this
 * bar's parent. setVideoInfo and setFullTool are expected before any panel or pick callback runs,
 * since those read videoView and fullTool. Picked stickers are added to the video under their
 * handle id, which onStickerReleased later uses to remove them.
 */
package com.prirara.video.editor.effect.weights.widget2.opbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.slideshow.playback.StickerController;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.adapter.ClipRangeAdapter;
import com.prirara.video.editor.effect.adapter.EffectMenuAdapter;
import com.prirara.video.editor.effect.adapter.ScaledClipAdapter;
import com.prirara.video.editor.effect.adapter.SlideRangeAdapter;
import com.prirara.video.editor.effect.cut.utils.base.BaseCutItem;
import com.prirara.video.editor.effect.cut.utils.base.CutMaterial;
import com.prirara.video.editor.effect.option.SelectableItem;
import com.prirara.video.editor.effect.utils.AnalyticsLogger;
import com.prirara.video.editor.effect.utils.EffectItemStore;
import com.prirara.video.editor.effect.weights.widget2.MVPreViewSeekBar2;
import com.prirara.video.editor.effect.weights.widget2.ResourceItemFactory;
import com.dorvaTro.videoeditor.widget.VideoImageShowView;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.lib.image.sticker.ImageHandle;
import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterHelper;
import org.cynefen.slideshow.effect.model.EffectItem;
import org.cynefen.slideshow.utils.BitmapLoader2;
import org.cynefen.slideshow.effect.model.EffectManager2;
import org.cynefen.slideshow.saveVideo.MVVideoImage;

/**
 * setVideoInfo registers this view as the play-time and sticker-change listener; the sticker bar
 * and GIF bar panels get it as their listener when they are shown.
 */
public class MVVideoMainOpBar2 extends RelativeLayout implements
        VideoImageShowView.PlayTimeListener, StickerController.StickerListener, MVVideoStickerBar.StickerBarListener, MVVideoStickerGifBar.GifBarListener {
    private MVPreViewSeekBar2 seekBar;
    private MVFilterOpBar2 filterOpBar;
    private MVEffectOpBar2 effectOpBar;
    private MVStickerOpBar3 stickerOpBar;
    private MVMagicOpBar2 magicOpBar;
    private MVVideoStickerBar stickerBar;
    private MVVideoStickerGifBar stickerGifBar;
    private VideoEditOpBar editOpBar;
    private MVTimeOpBar timeOpBar;
    private MVMusicOpBar2 musicOpBar;
    private MVMagicFingerOpBar magicFingerOpBar;
    /**
     * One item list per kind, each handed to its adapter in initViews; every add or removal here
     * is followed by notifyDataSetChanged on the matching adapter.
     */
    private ArrayList<EffectItem> stickerImageItems = new ArrayList<>();
    private ArrayList<EffectItem> stickerItems = new ArrayList<>();
    private ArrayList<EffectItem> textItems = new ArrayList<>();
    private RecyclerView stickerImageRecycler;
    private RecyclerView stickerRecycler;
    private RecyclerView textRecycler;
    /**
     * The same list instance goes to the filter panel on each open and is returned by
     * getFunctionFilterHelpers.
     */
    private List<FunctionFilterHelper> functionFilterHelpers = new ArrayList<>();
    private ScaledClipAdapter stickerImageAdapter;
    private SlideRangeAdapter stickerAdapter;
    private ClipRangeAdapter textAdapter;
    /**
     * Created once in initViews and shared by the filter, effect, magic and finger panels, so all
     * of them work on one effect store; release clears it.
     */
    private EffectItemStore coverManager;
    /**
     * Container that the panels receive through setFullTool; each menu selection empties it first.
     */
    private FrameLayout fullTool;
    private VideoImageShowView videoView;

    /**
     * Turns the seek bar's fraction into a play position and pauses playback, so a drag is not
     * overwritten by the running player.
     */
    private MVPreViewSeekBar2.ActionListener seekBarListener = new MVPreViewSeekBar2.ActionListener() {
        @Override
        public void onProgressChanged(float progress, boolean fromUser) {
            if (videoView == null || videoView.getInputOperator() == null) {
                return;
            }
            if (videoView == null) {
                return;
            }
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            // For example, a total of 10000 ms and progress 0.25 give seekPost 2500; fromUser is
            // passed on as seekTo's second argument.
            final long totalTime = videoView.getTotalTimeMs();
            final int seekPost = (int) (totalTime * progress);
            if (fromUser) {
                videoView.seekTo(seekPost, true);
            } else {
                videoView.seekTo(seekPost, false);
            }
        }

        // Pauses as soon as the user starts dragging, before any progress value arrives.
        @Override
        public void onProgressStart() {
            if (videoView == null) {
                return;
            }
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
    };

    /**
     * Handles a menu pick by resetting the shared views and then opening the panel for that type;
     * a null type changes nothing.
     */
    private EffectMenuAdapter.OnEffectItemClickListener toolSelectedListener = new EffectMenuAdapter.OnEffectItemClickListener() {
        @Override
        public void onEffectSelected(EffectMenuAdapter.EffectType type) {
            if (type == null) {
                return;
            }
            // Drops whatever the previous panel placed in the full-screen container, so two tools
            // never share it.
            fullTool.removeAllViews();

            // Exactly one of the three item lists can be visible: the one that matches the chosen
            // type; every other type hides all three.
            if (type == EffectMenuAdapter.EffectType.STICKER_IMG) {
                stickerImageRecycler.setVisibility(View.VISIBLE);
            } else {
                stickerImageRecycler.setVisibility(View.GONE);
            }

            if (type == EffectMenuAdapter.EffectType.STICKER) {
                stickerRecycler.setVisibility(View.VISIBLE);
            } else {
                stickerRecycler.setVisibility(View.GONE);
            }

            if (type == EffectMenuAdapter.EffectType.TEXT) {
                textRecycler.setVisibility(View.VISIBLE);
            } else {
                textRecycler.setVisibility(View.GONE);
            }

            // Apart from TEXT, each case reuses its panel if it was already built, reconfigures it
            // with the current video view, slides it in, and logs the chosen function.
            switch (type) {
                case EDIT:
                    if (editOpBar == null) {
                        editOpBar = new VideoEditOpBar(getContext());

                    }
                    // The listener is set again on every EDIT selection, replacing the previous
                    // one on the reused panel.
                    editOpBar.setOnEditStateChangeListener(new VideoEditOpBar.EditStateListener() {
                        @Override
                        public void onEditStateChanged() {
                            if (videoView == null || seekBar == null) {
                                return;
                            }
                            if (videoView.getInputOperator() == null) {
                                return;
                            }

                            // After an edit the clip layout may differ, so the seek bar's items
                            // and total time are rebuilt from the input operator.
                            seekBar.setData(ResourceItemFactory.create().buildItems(videoView.getInputOperator()), videoView.getTotalTimeMs());
                        }
                    });
                    editOpBar.setVideoInfo(videoView);
                    slideInView(editOpBar);
                    AnalyticsLogger.logEvent(getContext(), "Magic", "Function", "EDIT");
                    break;
                case FILTER:
                    showFilterBar();
                    AnalyticsLogger.logEvent(getContext(), "Magic", "Function", "FILTER");
                    break;
                case EFFECT:
                    if (effectOpBar == null) {
                        effectOpBar = new MVEffectOpBar2(getContext());
                    }
                    // The effect panel gets the shared store, the video view and the container
                    // before it is shown, because slideInView only attaches it.
                    effectOpBar.setCoverContainer(coverManager);
                    effectOpBar.setVideoInfo(videoView);
                    effectOpBar.setFullTool(fullTool);
                    // The panel's seek ball starts at the main seek bar's position only while
                    // playback is paused; during playback it keeps its own default.
                    if (videoView != null && !videoView.isPlaying() && seekBar != null) {
                        effectOpBar.setDefaultSeekBallPosition(seekBar.getSeekBarPosition());
                    }
                    slideInView(effectOpBar);
                    AnalyticsLogger.logEvent(getContext(), "Magic", "Function", "EFFECT");
                    break;
                case STICKER_IMG:
                    showStickerBar();
                    AnalyticsLogger.logEvent(getContext(), "Magic", "Function", "STICKER_IMG");
                    break;
                case STICKER:
                    showStickerGifBar();
                    AnalyticsLogger.logEvent(getContext(), "Magic", "Function", "STICKER");
                    break;
                case MUSIC:
                    showMusicBar();
                    AnalyticsLogger.logEvent(getContext(), "Magic", "Function", "MUSIC");
                    break;
                case MAGIC:
                    showMagicBar();
                    AnalyticsLogger.logEvent(getContext(), "Magic", "Function", "MAGIC");
                    break;
                case TEXT:
                    // TEXT opens no panel here; it shows the text list and tells the event
                    // listener to clear its current item.
                    eventListener.onItemCleared();
                    AnalyticsLogger.logEvent(getContext(), "Magic", "Function", "TEXT");
                    break;
                case TIME:
                    showTimeBar();
                    AnalyticsLogger.logEvent(getContext(), "Magic", "Function", "TIME");
                    break;
                case FINGER:
                    showFingerBar();
                    AnalyticsLogger.logEvent(getContext(), "Magic", "Function", "FINGER");
                    break;
                default:
                    break;
            }
        }
    };
    private VideoMainOpBarEventListener eventListener;
    /**
     * Read by initViews to build the menu adapter; it is only set by the two-argument constructor,
     * so views inflated from XML keep 0.
     */
    private int toolType;

    /**
     * toolType must be stored before initViews, because the menu adapter is created there with its
     * value.
     */
    public MVVideoMainOpBar2(Context context, int toolType) {
        super(context);
        this.toolType = toolType;
        initViews(context);
    }

    public MVVideoMainOpBar2(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public MVVideoMainOpBar2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    /**
     * Inflates the layout into this view and wires the three vertical item lists to their
     * adapters, the seek bar to seekBarListener, and the horizontal menu to toolSelectedListener.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_video_main_opbar2, this, true);
        seekBar = findViewById(R.id.mv_seek_bar);

        stickerImageRecycler = findViewById(R.id.video_main_sticker_image_recycler);
        stickerRecycler = findViewById(R.id.video_main_sticker_recycler);
        textRecycler = findViewById(R.id.video_main_text_recycler);

        stickerImageRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        stickerRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        textRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        stickerImageAdapter = new ScaledClipAdapter(getContext(), stickerImageItems);
        stickerAdapter = new SlideRangeAdapter(getContext(), stickerItems);
        textAdapter = new ClipRangeAdapter(getContext(), textItems);

        stickerImageRecycler.setAdapter(stickerImageAdapter);
        stickerRecycler.setAdapter(stickerAdapter);
        textRecycler.setAdapter(textAdapter);

        // The seek bar is looked up by id and may be absent, so its listener is attached only when
        // it exists.
        if (seekBar != null) {
            seekBar.setActionListener(seekBarListener);
        }

        RecyclerView recyclerView = findViewById(R.id.operation_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The menu's items depend on toolType, which is 0 here for the XML constructors.
        EffectMenuAdapter adapter = new EffectMenuAdapter(context, toolType);
        adapter.setListener(toolSelectedListener);
        recyclerView.setAdapter(adapter);

        coverManager = new EffectItemStore();
    }

    /**
     * Shows a panel as a full-size child of this bar's parent, entering from below; if this bar
     * has no parent yet, nothing is shown.
     */
    private void slideInView(View newView) {
        if (getParent() == null) {
            return;
        }

        // Stops a slide still in progress from an earlier call before the panel is moved.
        newView.animate().cancel();
        // A reused panel may still be attached from a previous opening, and Android rejects adding
        // a view that already has a parent, so it is detached first.
        if (newView.getParent() != null) {
            ((ViewGroup) newView.getParent()).removeView(newView);
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The panel starts shifted down by this bar's height and then animates to 0 over 300 ms;
        // setListener(null) clears any listener left on the reused animator.
        newView.setTranslationY(getHeight());
        ((ViewGroup) getParent()).addView(newView, params);
        newView.animate().translationY(0).setListener(null).setDuration(300).start();
    }

    private void showMagicBar() {
        if (magicOpBar == null) {
            magicOpBar = new MVMagicOpBar2(getContext());
        }
        magicOpBar.setCoverContainer(coverManager);
        magicOpBar.setVideoInfo(videoView);
        magicOpBar.setFullTool(fullTool);
        if (videoView != null && !videoView.isPlaying() && seekBar != null) {
            magicOpBar.setDefaultSeekBallPosition(seekBar.getSeekBarPosition());
        }
        slideInView(magicOpBar);
    }

    /**
     * The listener is set again on every open, while the GIF bar below gets its listener only when
     * it is first created.
     */
    private void showStickerBar() {
        if (stickerBar == null) {
            stickerBar = new MVVideoStickerBar(getContext());
        }
        stickerBar.setListener(this);

        slideInView(stickerBar);
    }

    /**
     * Installs the shared EffectManager2 instance on the video view if none is set, such as after
     * release; videoView must not be null here.
     */
    private void showStickerGifBar() {
        if (videoView.getStickerManager() == null) {
            EffectManager2 manager = EffectManager2.getInstance();
            videoView.setStickerManager(manager);
        }
        if (stickerGifBar == null) {
            stickerGifBar = new MVVideoStickerGifBar(getContext());
            stickerGifBar.setListener(this);
        }

        slideInView(stickerGifBar);
    }

    /**
     * The music list is reloaded on every open, before the video view is passed in.
     */
    private void showMusicBar() {
        if (musicOpBar == null) {
            musicOpBar = new MVMusicOpBar2(getContext());
        }
        musicOpBar.setFullTool(fullTool);
        musicOpBar.loadMusicList();
        musicOpBar.setVideoInfo(videoView);
        if (videoView != null && !videoView.isPlaying() && seekBar != null) {
            musicOpBar.setDefaultSeekBallPosition(seekBar.getSeekBarPosition());
        }
        slideInView(musicOpBar);
    }

    private void showTimeBar() {
        if (timeOpBar == null) {
            timeOpBar = new MVTimeOpBar(getContext());
        }
        timeOpBar.setVideoInfo(videoView);
        timeOpBar.setFullTool(fullTool);

        slideInView(timeOpBar);
    }

    private void showFilterBar() {
        if (filterOpBar == null) {
            filterOpBar = new MVFilterOpBar2(getContext());

        }
        filterOpBar.setCoverContainer(coverManager);
        filterOpBar.setVideoInfo(videoView);
        filterOpBar.setFunctionFilterHelpers(functionFilterHelpers);
        filterOpBar.setFullTool(fullTool);
        if (videoView != null && !videoView.isPlaying() && seekBar != null) {
            filterOpBar.setDefaultSeekBallPosition(seekBar.getSeekBarPosition());
        }
        slideInView(filterOpBar);
    }

    private void showFingerBar() {
        if (magicFingerOpBar == null) {
            magicFingerOpBar = new MVMagicFingerOpBar(getContext());
        }
        magicFingerOpBar.setCoverContainer(coverManager);
        magicFingerOpBar.setVideoInfo(videoView);
        magicFingerOpBar.setFullTool(fullTool);
        if (videoView != null && !videoView.isPlaying() && seekBar != null) {
            magicFingerOpBar.setDefaultSeekBallPosition(seekBar.getSeekBarPosition());
        }
        slideInView(magicFingerOpBar);
    }

    /**
     * Empties the shared effect store and clears and detaches the video view's special-effect and
     * sticker managers; later sticker picks install EffectManager2 again when they find none.
     */
    public void release() {
        if (coverManager != null) {
            coverManager.clearCategories();
        }

        if (videoView != null) {
            if (videoView.getSpecialEffectShowManager() != null) {
                videoView.getSpecialEffectShowManager().clear();
                videoView.setSpecialEffectShowManager(null);
            }

            if (videoView.getStickerManager() != null) {
                videoView.getStickerManager().clear();
                videoView.setStickerManager(null);
            }
        }
    }

    /**
     * Maps a play time to the seek bar's fraction without seeking the video.
     */
    public void setSeekPosition(int curTime, int totalTime) {
        if (seekBar != null) {
            // The cast to float avoids integer division: 2500 of 10000 ms gives 0.25, where
            // integer division would give 0.
            float percent = (float) curTime / totalTime;
            seekBar.setSeekBarPosition(percent);
        }

    }

    /**
     * Drops the text item with the same key (or with {@code key} when the item is null)
     * and adds the given item.
     */
    public void updateTextItem(EffectItem effectItem, int key) {

        // Only the first item with a matching key is removed. For example, keys [1, 2] updated
        // with a new item keyed 2 become [1, 2] with the new item last; a null item with key 1
        // leaves [2].
        for (int i = 0; i < textItems.size(); i++) {
            EffectItem item = textItems.get(i);
            if (effectItem == null) {
                if (item.key == key) {
                    textItems.remove(i);
                    break;
                }
            } else {
                if (item.key == effectItem.key) {
                    textItems.remove(i);
                    break;
                }
            }
        }
        if (effectItem != null) {
            textItems.add(effectItem);
        }
        // The list is shown only while it holds text items and hidden once it is empty.
        if (textItems.isEmpty()) {
            textRecycler.setVisibility(GONE);
        } else {
            textRecycler.setVisibility(VISIBLE);
        }

        textAdapter.notifyDataSetChanged();
    }

    public void refreshStickerList() {
        if (stickerOpBar != null) {
            stickerOpBar.refreshStickerList();
        }
    }

    /**
     * slideInView attaches panels to this bar's parent, so the magic panel is looked up among the
     * parent's children; only the first one found is refreshed, and any Throwable is printed
     * instead of thrown.
     */
    public void resetMagicOpBar() {
        try {
            if (getParent() instanceof ViewGroup) {
                ViewGroup vGroup = (ViewGroup) getParent();
                int childCount = vGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = vGroup.getChildAt(i);
                    if (view instanceof MVMagicOpBar2) {
                        ((MVMagicOpBar2) view).refreshAdapter();
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Called with the current play time; the seek bar update is posted to this view's message
     * queue rather than run in the callback.
     */
    @Override
    public void onPlayTime(final int position) {
        if (videoView != null && videoView.getInputOperator() != null) {
            // The total duration is read again when the runnable runs, so the fraction uses the
            // duration current at that moment.
            post(new Runnable() {
                @Override
                public void run() {
                    setSeekPosition(position, videoView.getInputOperator().updateTotalDuration());
                }
            });
        }
    }

    /**
     * Removes the sticker with this key from the video's sticker manager and from the effect
     * store, then from the first list that holds it, checking image stickers, then GIF stickers,
     * then texts.
     */
    @Override
    public void onStickerReleased(int index) {
        if (videoView != null && videoView.getStickerManager() != null) {
            videoView.getStickerManager().removeByKey(index);
        }

        if (coverManager != null) {
            coverManager.removeSticker(index);
        }

        // Each loop returns right after its removal, so the for-each iterator is never advanced
        // over a changed list.
        for (EffectItem item : stickerImageItems) {
            if (item.key == index) {
                stickerImageItems.remove(item);
                stickerImageAdapter.notifyDataSetChanged();
                return;
            }
        }

        for (EffectItem item : stickerItems) {
            if (item.key == index) {
                stickerItems.remove(item);
                stickerAdapter.notifyDataSetChanged();
                return;
            }
        }

        for (EffectItem item : textItems) {
            if (item.key == index) {
                textItems.remove(item);
                textAdapter.notifyDataSetChanged();
                return;
            }
        }

    }

    /**
     * Returns the live list, not a copy, so callers see and make the same changes as the filter
     * panel.
     */
    public List<FunctionFilterHelper> getFunctionFilterHelpers() {
        return functionFilterHelpers;
    }

    public void setFullTool(FrameLayout fullTool) {

        this.fullTool = fullTool;
    }

    /**
     * The listener must be set before TEXT is chosen or a sticker is picked, since both call it
     * without a null check.
     */
    public void setOnVieoMainOpBarEventListener(VideoMainOpBarEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Listeners are registered and the seek bar is filled only when the view has an input operator
     * and the seek bar exists; otherwise the view is just stored.
     */
    public void setVideoInfo(VideoImageShowView videoView) {
        this.videoView = videoView;

        if (videoView != null && videoView.getInputOperator() != null && seekBar != null) {
            videoView.setPlayTimeListener(this);
            videoView.setOnStickerChangedListener(this);
            seekBar.setData(ResourceItemFactory.create().buildItems(videoView.getInputOperator()), videoView.getTotalTimeMs());
        }
    }

    /**
     * The callbacks from here through onClose2 take no action in this bar.
     */
    @Override
    public void onClose() {

    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onStickerSelected(int selectedIndex) {

    }

    @Override
    public void onStickersUpdated() {

    }

    @Override
    public void onConfirm2() {

    }

    @Override
    public void onStickerTouchEnded() {


    }

    @Override
    public void onClose2() {


    }

    @Override
    public void onStickerPicked(BaseCutItem item, int stickerResId, MVVideoImage img) {
        // The item must be a CutMaterial, or the cast throws ClassCastException.
        CutMaterial data = (CutMaterial) item;
        // Materials of the ASSERT source type are decoded through BitmapLoader2 with the app
        // resources; all others are decoded from a file path.
        Bitmap bitmap = data.getSourceType() == BaseCutItem.MaterialSourceType.ASSERT ? BitmapLoader2.decodeBitmap(getResources(), data.getPath()) : BitmapFactory.decodeFile(data.getPath());
        // The handle id becomes the item key, which onStickerReleased and the lists match on;
        // image stickers are put in group 4 with zero offset.
        ImageHandle handle = videoView.addStickerFromBitmap(bitmap);
        EffectItem effectItem = new EffectItem();
        effectItem.source = handle;
        effectItem.key = handle.id;
        effectItem.group = 4;
        effectItem.offset = 0.0f;

        if (videoView.getStickerManager() == null) {
            EffectManager2 manager2 = EffectManager2.getInstance();

            videoView.setStickerManager(manager2);
        }
        // The event listener hears of the item before it is added to the image-sticker list.
        eventListener.onEffectItemAdded(effectItem);
        stickerImageItems.add(effectItem);
        stickerImageAdapter.notifyDataSetChanged();
        // Right after an add the list cannot be empty, so this shows the image-sticker list.
        if (stickerImageItems.isEmpty()) {
            stickerImageRecycler.setVisibility(GONE);
        } else {
            stickerImageRecycler.setVisibility(VISIBLE);
        }
    }

    /**
     * Adds a GIF sticker to the video from the item's path and records it in group 3, keyed by its
     * handle id, following the same steps as onStickerPicked.
     */
    @Override
    public void onGifPicked(SelectableItem item, int stickerResId, MVVideoImage img) {
        int type;
        // A selected index of 5 chooses sticker type 0; any other index chooses type 3.
        if (item.getSelectedIndex() == 5) {
            type = 0;
        } else {
            type = 3;
        }
        ImageHandle handle = videoView.addSticker(type, item.getPath());
        EffectItem effectItem = new EffectItem();
        effectItem.source = handle;
        effectItem.key = handle.id;
        effectItem.group = 3;
        effectItem.offset = 0.0f;

        if (videoView.getStickerManager() == null) {
            EffectManager2 manager2 = EffectManager2.getInstance();

            videoView.setStickerManager(manager2);
        }
        eventListener.onEffectItemAdded(effectItem);
        stickerItems.add(effectItem);
        stickerAdapter.notifyDataSetChanged();
        if (stickerItems.isEmpty()) {
            stickerRecycler.setVisibility(GONE);
        } else {
            stickerRecycler.setVisibility(VISIBLE);
        }
    }

    /**
     * Implemented by the host: onEffectItemAdded is called for each picked image or GIF sticker,
     * and onItemCleared when TEXT is chosen in the menu.
     */
    public interface VideoMainOpBarEventListener {
        void onEffectItemAdded(EffectItem item);

        void onItemCleared();
    }

}
