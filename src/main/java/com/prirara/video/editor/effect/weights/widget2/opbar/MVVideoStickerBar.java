/*
 * A bottom bar view that lets the user pick a sticker: each sticker group is one page of a
 * ViewPager, and a horizontal RecyclerView of group icons sits above it. Both views read from one
 * shared StickerManager. Tapping an icon selects its page, and swiping to a page scrolls to and
 * highlights its icon. At construction the bar loads the sticker folders stored in the material
 * database on a worker thread, then rebuilds the pager 500 ms later on the main thread. Sticker
 * taps, back and save are passed to a StickerBarListener. EventBus ItemInfo events add or remove
 * groups between registration at construction and unregistration in close().
 */
package com.prirara.video.editor.effect.weights.widget2.opbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.cut.utils.base.BaseCutItem;
import com.prirara.video.editor.effect.data.MusicItem;
import com.prirara.video.editor.effect.info.ItemInfo;
import com.prirara.video.editor.effect.ui.music.MaterialDatabaseManager;
import com.prirara.video.editor.effect.utils.StickerGroup;
import com.prirara.video.editor.effect.utils.StickerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.ThreadPool;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.cynefen.slideshow.saveVideo.MVVideoImage;

public class MVVideoStickerBar extends FrameLayout implements ViewPager.OnPageChangeListener, EffectThumbAdapter.ItemClickListener, EffectThumbAdapter.EffectSelectListener {
    private RecyclerView recyclerView;
    private ViewPager viewPager;
    private EffectThumbAdapter tabAdapter;
    private StickerPagerAdapter pagerAdapter;
    private StickerManager stickerManager;
    /**
     * May stay null; every callback checks it before use, so the bar works without a listener, it
     * just reports nothing.
     */
    private StickerBarListener listener;

    public MVVideoStickerBar(@NonNull Context context) {
        super(context);
        init(context, this);
    }

    public MVVideoStickerBar(@NonNull Context context, AttributeSet attr) {
        super(context, attr);
        init(context, this);
    }

    public MVVideoStickerBar(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, this);
    }

      /**
       * Adds the folder as a group only if it is an existing directory; missing paths and plain
       * files are ignored. The group takes the last path segment as its name, so
       * "/a/stickers/cats" becomes "cats". Called from the loader's worker thread and from
       * onMessageEvent.
       */
      private void loadStickerDir(String folder) {
        if (stickerManager != null && stickerManager.hasGroup(folder)) {
            return;
        }

        File dir = new File(folder);
        if (dir.exists()&&dir.isDirectory()){
            if (stickerManager != null) {
                StickerGroup group = stickerManager.loadOnlineGroup(dir.getName(), dir.getAbsolutePath(), getContext());
                stickerManager.addGroup(group);
            }
        }
    }

    /**
     * stickerManager is created before both adapters because each is built around it. loadStickers
     * runs last because its worker posts to viewPager, which must exist by then.
     */
    private void init(Context context, ViewGroup container) {

        stickerManager = new StickerManager(context);

        // With attachToRoot true the layout is added to this FrameLayout and the container is
        // returned, so the later findViewById on this finds iv_save as well.
        View view = LayoutInflater.from(context).inflate(R.layout.mv_video_sticker_bar_inner, container, true);
        viewPager = view.findViewById(R.id.vp_sticker);
        viewPager.addOnPageChangeListener(this);
        pagerAdapter = new StickerPagerAdapter(stickerManager);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setItemListener(this);
        recyclerView = view.findViewById(R.id.rv_sticker);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        tabAdapter = new EffectThumbAdapter(context, stickerManager);
        tabAdapter.setClickListener(this);
        recyclerView.setAdapter(tabAdapter);//表情的类型图标

        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        findViewById(R.id.iv_save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm2();
                }
            }
        });
        loadStickers(context);

    }

    /**
     * The worker turns each stored sticker record into a group through loadStickerDir. The refresh
     * is posted through viewPager so the adapters are rebuilt on the main thread. An exception is
     * printed and dropped, leaving the groups as they were. EventBus registration happens here on
     * the calling thread, apart from the worker, and is undone in close().
     */
    private void loadStickers(final Context context) {//各处表情

        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<MusicItem> musicItems = MaterialDatabaseManager.getInstance(context).getDatabase().getStickerDao().getAllStickers();
                    MaterialDatabaseManager.getInstance(null).close();
                    if (musicItems != null) {
                        for (MusicItem item : musicItems) {
                            String path = item.path;
                            loadStickerDir(path);
                        }
                        if (viewPager != null) {
                            viewPager.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refresh(getContext());
                                }
                            }, 500);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reached from StickerPagerAdapter when a grid cell is tapped; this bar passes null as the
     * image argument.
     */
    @Override
    public void onSelect(BaseCutItem item, int position) {
        if (listener != null) {
            listener.onStickerPicked(item, position, null);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    /**
     * Tab strip click; changing the page fires onPageSelected, which then highlights the same tab.
     */
    @Override
    public void onItemClick(int position) {
        if (viewPager != null) viewPager.setCurrentItem(position);
    }

    /**
     * The view is removed from its parent, the listener is told, and only then does the bar leave
     * EventBus. A bar that is never closed stays subscribed.
     */
    public void close() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onClose2();
        }
        try {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * StickerPagerAdapter copies the group list when it is built, so a new adapter is needed to
     * show added or removed groups, and the item listener has to be set on it again. The old page
     * is restored within range: page 5 with 3 groups becomes page 2.
     */
    public void refresh(Context context) {

        if (viewPager != null) {
            int index = viewPager.getCurrentItem();
            if (stickerManager == null) {
                stickerManager = new StickerManager(context);
            }
            pagerAdapter = new StickerPagerAdapter(stickerManager);
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.setItemListener(this);
            if (index < 0) {
                index = 0;
            }
            if (index >= stickerManager.getGroups().size()) {
                index = stickerManager.getGroups().size() - 1;
            }
            viewPager.setCurrentItem(index);
            // The tab strip is refreshed from the same manager as the pages, so both show the
            // current groups.
            if (tabAdapter != null) {
                tabAdapter.setEffects(stickerManager);
                tabAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs on the main thread. Events with a null or empty title are ignored. When count is 17 or
     * 19, title is used as a folder path: the folder is loaded, the bar refreshed, and the pager
     * moved to that group via indexOfGroup(title). Any other count removes the group named by the
     * path's last segment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ItemInfo messageEvent) {

        if (messageEvent != null && !TextUtils.isEmpty(messageEvent.title)) {

            if (messageEvent.count == 17 || messageEvent.count == 19) {
                loadStickerDir(messageEvent.title);
                refresh(getContext());
                if (viewPager != null && stickerManager != null) {
                    viewPager.setCurrentItem(stickerManager.indexOfGroup(messageEvent.title));
                }
            } else {
                File dir = new File(messageEvent.title);
                stickerManager.removeGroup(dir.getName());
                refresh(getContext());
            }

        }
    }

    public void setListener(StickerBarListener listener) {
        this.listener = listener;
    }


    /**
     * Holds a copy of the manager's groups made at construction. Each page is a new four-column
     * grid with no caching between calls.
     */
    public static class StickerPagerAdapter extends androidx.viewpager.widget.PagerAdapter implements CutPreviewAdapter.OnItemClickListener {

        private List<StickerGroup> stickers;
        private EffectThumbAdapter.EffectSelectListener itemListener;

        /**
         * A null manager or group list gives an adapter with zero pages.
         */
        StickerPagerAdapter(StickerManager sm) {
            stickers = new ArrayList<>();
            if (sm != null && sm.getGroups() != null) {
                stickers.addAll(sm.getGroups());
            }
        }

        @Override
        public int getCount() {
            return stickers.size();
        }

        /**
         * Passes a grid tap to the bar (itemListener), which forwards it to
         * StickerBarListener.onStickerPicked.
         */
        @Override
        public void onItemClick(BaseCutItem item, int position) {
            if (itemListener != null) {
                itemListener.onSelect(item, position);
            }
        }

        /**
         * The RecyclerView is both the page view and the key object, matched by identity in
         * isViewFromObject. A position outside the copied list gets an empty grid with no adapter.
         */
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            RecyclerView recyclerView = new RecyclerView(container.getContext());
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(recyclerView);

            recyclerView.setLayoutManager(new GridLayoutManager(container.getContext(), 4));
            if (stickers.size() > 0 && position < stickers.size()) {
                StickerGroup group = stickers.get(position);
                CutPreviewAdapter adp = new CutPreviewAdapter(group);
                adp.setOnItemClickListener(this);
                recyclerView.setAdapter(adp);
            }
            return recyclerView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        /**
         * The page is only removed; instantiateItem builds a new one next time.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        public void setItemListener(EffectThumbAdapter.EffectSelectListener itemListener) {
            this.itemListener = itemListener;
        }
    }

    public interface StickerBarListener {
        void onStickerPicked(BaseCutItem item, int position, MVVideoImage bitmap);

        void onClose2();

        void onConfirm2();
    }

    /**
     * Keeps the tab strip in step with pages reached by swiping as well as by tapping.
     */
    @Override
    public void onPageSelected(int position) {
        if (recyclerView != null) recyclerView.scrollToPosition(position);
        if (tabAdapter != null) tabAdapter.selectItem(position);
    }

}
