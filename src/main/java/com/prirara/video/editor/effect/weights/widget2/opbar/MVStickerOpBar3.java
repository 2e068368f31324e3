/*
 * Builds a sticker layer panel with three parts: a vertical list of the stickers already placed in
 * group 3 of the video view's EffectManager2, an add button whose size and margins follow that
 * count, and a sticker picker. The picker is a ViewPager of sticker groups kept in step with a
 * horizontal strip of group thumbnails. inflateLayout must run before setVideoInfo, because
 * setVideoInfo reads the list and time views that inflateLayout finds. setVideoInfo registers the
 * bar as the view's play-time and sticker-changed listener and loads the list; releasing a sticker
 * removes it and rebuilds the list. Picks in a group page travel through StickerPagerAdapter and
 * onSelect to the StickerBarListener, and both confirm and cancel dismiss the bar and hand sticker
 * events back to the main option bar.
 */
package com.prirara.video.editor.effect.weights.widget2.opbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.slideshow.playback.StickerController;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.adapter.GifStickerAdapter;
import com.prirara.video.editor.effect.adapter.decoration.MVDividerItemDecoration;
import com.prirara.video.editor.effect.cut.utils.base.BaseCutItem;
import com.prirara.video.editor.effect.utils.StickerGroup;
import com.prirara.video.editor.effect.utils.StickerManager;
import com.prirara.video.editor.effect.utils.TimeFormatter;
import com.prirara.video.editor.effect.weights.widget.opbar.MVNormalOpBar;
import com.dorvaTro.videoeditor.widget.VideoImageShowView;

import com.prirara.video.editor.effect.libads.DisplayUtils;
import org.cynefen.slideshow.effect.model.EffectItem;
import org.cynefen.slideshow.effect.model.EffectManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for the video view, the thumbnail strip, the ViewPager and the pager
 * adapter's selections. Only onStickerReleased, onSelect, onItemClick and onPageSelected do work;
 * the other callbacks are empty.
 */
public class MVStickerOpBar3 extends MVNormalOpBar implements VideoImageShowView.PlayTimeListener, StickerController.StickerListener, GifAdapter.ItemClickListener, ViewPager.OnPageChangeListener, GifAdapter.EffectSelectListener {
    ConstraintLayout constraintLayout;
    ConstraintSet constraintSet;
    private VideoImageShowView videoImageShowView;
    /**
     * Taken from the video view in setVideoInfo, or set to the EffectManager2 singleton when the
     * view has none. It stays null until then, so refreshStickerList does nothing before
     * setVideoInfo.
     */
    private EffectManager2 stickerManager;
    private MVVideoStickerBar.StickerBarListener listener;
    private RecyclerView recyclerView;
    private GifStickerAdapter stickerAdapter;
    private TextView startTimeView;
    private TextView endTimeView;
    private View addButton;
    private MVVideoMainOpBar2 mainOpBar;
    private ViewPager viewPager;
    /**
     * Shared by the pager adapter and the thumbnail adapter. onItemClick and onPageSelected pass
     * one position straight between the two, so both must list groups in the same order.
     */
    private StickerManager materialInfo;
    private GifAdapter thumbAdapter;
    private RecyclerView optionRecyclerView;
    private StickerPagerAdapter pagerAdapter;
    private OnStickAddClickListener onAddClickListener;

    public MVStickerOpBar3(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MVStickerOpBar3(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    public void onConfirm() {
        // Confirm and cancel behave alike here; neither one puts back stickers removed through
        // onStickerReleased.
        dismiss();
        resetListeners();
    }

    @Override
    protected void onCancel() {
        dismiss();
        resetListeners();
    }

    /**
     * Resets external listeners and re-attaches the main option bar listener.
     */
    private void resetListeners(){
        // Needs setVideoInfo to have stored a non-null view first. The sticker-changed listener is
        // cleared before mainOpBar is attached, so it stays cleared when no main bar was given,
        // and this bar stops getting releases once it closes.
        videoImageShowView.setPlayTimeListener(null);
        videoImageShowView.setOnStickerChangedListener(null);
        if (this.mainOpBar != null) {
            videoImageShowView.setOnStickerChangedListener(mainOpBar);
        }
    }

    @Override
    protected void inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_sticker_op_bar3, this, true);

        constraintLayout = findViewById(R.id.mv_top_fit_constraint);
        constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);

        recyclerView = findViewById(R.id.recyclerView);
        startTimeView = findViewById(R.id.tv_start_time);
        endTimeView = findViewById(R.id.tv_stop_max);
        addButton = findViewById(R.id.add_icon);
        // Vertical list of placed stickers; refreshStickerList and setVideoInfo swap its adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        MVDividerItemDecoration dividerItem = new MVDividerItemDecoration(context);
        Drawable drawable;
        // Context.getDrawable exists from API 21, and older releases fall back to
        // Resources.getDrawable. A null result skips setDivider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getDrawable(R.drawable.bg_sticker_list_item_divider);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.bg_sticker_list_item_divider);
        }
        if (null != drawable) {
            dividerItem.setDivider(drawable);
        }
        recyclerView.addItemDecoration(dividerItem);
        // The click only forwards to OnStickAddClickListener and is ignored while none is set.
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onAddClickListener != null) {
                    onAddClickListener.onAddClick();
                }
            }
        });

        constraintSet = new ConstraintSet();
        bindViews();
        viewPager = findViewById(R.id.view_pager);
        // Page changes drive onPageSelected, which moves to and selects the matching thumbnail.
        viewPager.addOnPageChangeListener(this);
        materialInfo = new StickerManager(context);
        pagerAdapter = new StickerPagerAdapter(materialInfo);
        viewPager.setAdapter(pagerAdapter);
        // Picks inside a page come back to this bar through onSelect.
        pagerAdapter.setItemClickListener(this);
        optionRecyclerView = findViewById(R.id.sticker_recycleView);
        optionRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        thumbAdapter = new GifAdapter(context, materialInfo);
        // Thumbnail clicks come back through onItemClick, which turns the pager to that group.
        thumbAdapter.setItemListener(this);
        optionRecyclerView.setAdapter(thumbAdapter);
    }

    /**
     * Reloads the sticker overlays into the RecyclerView and adjusts the add button layout.
     */
    public void refreshStickerList() {
        // Rebuilds the list from scratch on each call, reading group 3 and dropping null entries,
        // so the new adapter can hold fewer items than size. With 0 stickers the add button gets
        // the large layout and with 1 the compact one; with 2 or more the current layout is left
        // as it is.
        if (stickerManager != null) {
            int size = stickerManager.getCountInGroup(3);
            List<EffectItem> list = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                EffectItem effect = stickerManager.getItemInGroup(i, 3);
                if (stickerManager != null && effect != null) {
                    list.add(effect);
                }
            }
            stickerAdapter = new GifStickerAdapter(getContext(), list);
            recyclerView.setAdapter(stickerAdapter);
            if (size == 0) {
                this.applyStickerLayout();
            }
            if (size == 1) {
                this.applyCompactLayout();
            }
        }
    }

    /**
     * Applies the enlarged add button layout, with margins, used when no sticker exists.
     */
    private void applyStickerLayout() {
        // Places the add button between the bottom of mv_ch_con_2 and the top of the sticker list,
        // centred horizontally by pinning start and end to the parent. Margins come from 20 and
        // the square side from 55, both passed through DisplayUtils.dpToPx. Building on a copy
        // leaves the stored constraintSet unchanged.
        if (constraintSet == null || constraintLayout == null) {
            return;
        }
        ConstraintSet set = new ConstraintSet();
        set.clone(constraintSet);
        int margin = DisplayUtils.dpToPx(getContext(), 20.0F);
        int topId = R.id.mv_ch_con_2;
        int parentId = ConstraintSet.PARENT_ID;
        set.connect(R.id.add_icon, ConstraintSet.TOP, topId, ConstraintSet.BOTTOM, margin);
        set.connect(R.id.add_icon,  ConstraintSet.START, parentId,  ConstraintSet.START, 0);
        set.connect(R.id.add_icon, ConstraintSet.END, parentId, ConstraintSet.END, 0);
        set.connect(R.id.add_icon, ConstraintSet.BOTTOM, R.id.recyclerView, ConstraintSet.TOP, margin);
        int size = DisplayUtils.dpToPx(getContext(), 55.0F);
        set.constrainWidth(R.id.add_icon, size);
        set.constrainHeight(R.id.add_icon, size);
        set.applyTo(constraintLayout);
    }

    /**
     * Applies a vertically centered layout to the add button.
     */
    private void applyCompactLayout() {
        // Uses the same anchors as applyStickerLayout but with no margins and a side from 48, so
        // the button sits tighter above a list that has stickers.
        if (constraintSet == null || constraintLayout == null) {
            return;
        }
        ConstraintSet set = new ConstraintSet();
        set.clone(constraintSet);
        int topId = R.id.mv_ch_con_2;
        int parentId = ConstraintSet.PARENT_ID;
        set.connect(R.id.add_icon, ConstraintSet.TOP, topId, ConstraintSet.BOTTOM, 0);
        set.connect(R.id.add_icon, ConstraintSet.START,  parentId, ConstraintSet.START, 0);
        set.connect(R.id.add_icon, ConstraintSet.END, parentId,  ConstraintSet.END, 0);
        set.connect(R.id.add_icon, ConstraintSet.BOTTOM,R.id.recyclerView,  ConstraintSet.TOP, 0);
        int size = DisplayUtils.dpToPx(getContext(), 48.0F);
        set.constrainWidth(R.id.add_icon, size);
        set.constrainHeight(R.id.add_icon, size);
        set.applyTo(constraintLayout);
    }

    @Override
    public void onSelect(BaseCutItem item, int position) {
        // Fed by StickerPagerAdapter.onCutItemClick. Forwards the pick and its position within the
        // group page, with null as the third argument.
        if (listener != null) {
            listener.onStickerPicked(item, position, null);
        }
    }

    @Override
    public void onStickerReleased(int index) {
        // Removes the entry under the index the video view reports, then rebuilds the list. With
        // one sticker left this switches to the compact layout, and with none to the large add
        // button.
        EffectManager2 manager = this.stickerManager;
        if (manager != null) {
            manager.removeByKey(index);
        }
        this.refreshStickerList();
    }

    @Override
    public void onStickerSelected(int position) {
    }

    @Override
    public void onStickersUpdated() {
    }

    @Override
    public void onStickerTouchEnded() {
    }

    @Override
    public void onPlayTime(int time) {
    }

    @Override
    public void onItemClick(int position) {
        // Changing the page fires onPageSelected, which in turn selects the thumbnail, so the
        // strip and the pager stay in step.
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    protected String getTile() {
        return getContext().getResources().getString(R.string.vs_layer);
    }

    public void setListener(MVVideoStickerBar.StickerBarListener listener) {
        this.listener = listener;
    }

    public void setMainOpBar2(MVVideoMainOpBar2 mainOpBar) {
        this.mainOpBar = mainOpBar;
    }

    public void setOnStickAddClickListener(OnStickAddClickListener listener) {
        onAddClickListener = listener;
    }

    public void setVideoInfo(VideoImageShowView videoImageShowView) {
        this.videoImageShowView = videoImageShowView;
        // Works only when the view has an input operator. Otherwise the view is stored, but no
        // listeners are attached and the list keeps its old adapter.
        if (videoImageShowView != null && videoImageShowView.getInputOperator() != null) {
            videoImageShowView.setPlayTimeListener(this);
            videoImageShowView.setOnStickerChangedListener(this);
            stickerManager = videoImageShowView.getStickerManager();
            // A view without a manager is given the shared EffectManager2 instance, so the bar and
            // the view work on one manager.
            if (stickerManager == null) {
                stickerManager = EffectManager2.getInstance();
                videoImageShowView.setStickerManager(stickerManager);
            }
            if (this.startTimeView != null && this.endTimeView != null) {
                startTimeView.setText("00:" + "00");
                String formatted = TimeFormatter.formatDuration(videoImageShowView.getTotalTimeMs());
                endTimeView.setText(formatted);
            }
            // Unlike refreshStickerList, only a non-empty group changes the layout here. Any count
            // above zero gets the compact button, and zero leaves the layout as inflated.
            int count = stickerManager.getCountInGroup(3);
            if (count > 0) {
                this.applyCompactLayout();
            }
            // Uses the same filtering as refreshStickerList: null items are skipped.
            List<EffectItem> effectList = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                EffectItem sticker = stickerManager.getItemInGroup(i, 3);
                if (stickerManager != null && sticker != null) {
                    effectList.add(sticker);
                }
            }
            stickerAdapter = new GifStickerAdapter(getContext(), effectList);
            recyclerView.setAdapter(stickerAdapter);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Runs for swipes and for setCurrentItem from onItemClick. Scrolls the strip so the
        // thumbnail is in view, then marks it selected.
        if (optionRecyclerView != null) {
            optionRecyclerView.scrollToPosition(position);
        }
        if (thumbAdapter != null) {
            thumbAdapter.selectItem(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public interface OnStickAddClickListener {
        void onAddClick();
    }

    public static class StickerPagerAdapter extends PagerAdapter implements CutThumbAdapter.OnCutItemClickListener {
        /**
         * Copied once at construction, so groups added to the StickerManager later do not show
         * until a new adapter is made.
         */
        private List<StickerGroup> materials = new ArrayList<>();
        private GifAdapter.EffectSelectListener itemClickListener;

        StickerPagerAdapter(StickerManager materialInfo) {
            if (materialInfo != null && materialInfo.getGroups() != null) {
                materials.addAll(materialInfo.getGroups());
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so a page matches its key
            // only by identity.
            return view == object;
        }

        @Override
        public int getCount() {
            return materials.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page is a fresh four-column grid that fills the pager. A position past the end
            // of the group list still gets an empty grid with no adapter.
            RecyclerView recyclerView = new RecyclerView(container.getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            recyclerView.setLayoutParams(params);
            container.addView(recyclerView);
            recyclerView.setLayoutManager(new GridLayoutManager(container.getContext(), 4));

            if (materials.size() > 0 && position < materials.size()) {
                StickerGroup stickerGroup = materials.get(position);
                CutThumbAdapter adapter = new CutThumbAdapter(stickerGroup);
                adapter.setOnCutItemClickListener(this);
                recyclerView.setAdapter(adapter);
            }
            return recyclerView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view that instantiateItem added; any other key type is ignored.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public void onCutItemClick(BaseCutItem item, int position) {
            // Relays a pick inside a page to the bar's EffectSelectListener, and drops it while
            // none is set.
            if (itemClickListener != null) {
                itemClickListener.onSelect(item, position);
            }
        }

        public void setItemClickListener(GifAdapter.EffectSelectListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }
}
