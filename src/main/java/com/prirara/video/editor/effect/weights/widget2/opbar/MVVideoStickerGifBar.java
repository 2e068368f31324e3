/*
 * A bottom bar view for picking a GIF, built like the sticker bar: a ViewPager of GIF categories
 * with a horizontal tab strip of icons. The page count comes from the activity's shared
 * gifCategories list. Page 0 shows local GIFs: two fixed entries plus each file in the GIPHY
 * storage folder. Every other page shows its category's data. GifPagerAdapter keeps each page view
 * after it is destroyed, and the category adapters are registered and unregistered with attach and
 * detach. EventBus subscription is tied to attach and detach. StickerWrapper events append to the
 * local list. Picking a GIF notifies GifBarListener and then closes the bar.
 */
package com.prirara.video.editor.effect.weights.widget2.opbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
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
import com.prirara.video.editor.effect.data.MusicItem;
import com.prirara.video.editor.effect.info.ItemInfo;
import com.prirara.video.editor.effect.info.StickerWrapper;
import com.prirara.video.editor.effect.option.SelectableItem;
import com.prirara.video.editor.effect.ui.activitys.MVVideoEditActivity;
import com.prirara.video.editor.effect.ui.music.MaterialDatabaseManager;
import com.prirara.video.editor.effect.utils.StickerGroup;
import com.prirara.video.editor.effect.utils.StickerManager;
import com.dorvaTro.slideshow.res.gif.item.GifCategory;
import com.dorvaTro.slideshow.res.sticker.StickerRes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.ThreadPool;
import app.editor.storage.util.StorageUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.cynefen.slideshow.saveVideo.MVVideoImage;

public class MVVideoStickerGifBar extends FrameLayout implements ViewPager.OnPageChangeListener, GifThumbAdapter.ItemSelectListener, GifThumbAdapter.OnGifClickListener {
    private RecyclerView recyclerView;
    private ViewPager viewPager;
    private GifThumbAdapter tabAdapter;
    private GifPagerAdapter pagerAdapter;
    private GifBarListener listener;
    /**
     * init replaces this with MVVideoEditActivity.gifGroups itself, not a copy, so the pager reads
     * the activity's list directly.
     */
    private List<GifCategory> gifCategories = new ArrayList<>();
    private StickerManager stickerManager;
    /**
     * Backs page 0. It is filled in loadStickers, grows through upDataLocalRes, and is handed as
     * is to localResAdapter, so appended items appear once that adapter is notified.
     */
    private ArrayList<StickerRes> downloadedRes;
    /**
     * Null until page 0 is first built; replaced each time page 0 is built again.
     */
    private StickerGifAdapter localResAdapter;
    /**
     * Set first in init because getDownloadGifRes reads it.
     */
    private Context   context ;

    public MVVideoStickerGifBar(@NonNull Context context) {
        super(context);
        init(context, this);
    }

    public MVVideoStickerGifBar(@NonNull Context context, AttributeSet attr) {
        super(context, attr);
        init(context, this);
    }

    public MVVideoStickerGifBar(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, this);
    }

    /**
     * Builds the page 0 list: two fixed entries with relative paths and file type 5, then one
     * entry per file in the GIPHY folder, with its absolute path and no file type set. If
     * listFiles returns null (the folder is missing or unreadable), only the two fixed entries
     * come back. The order of the folder's files is whatever listFiles gives.
     */
    private  ArrayList<StickerRes> getDownloadGifRes(){
        ArrayList<StickerRes> resList =new ArrayList<>();
        StickerRes hahaGif = new StickerRes();
        hahaGif.setName("Haha.gif");
        hahaGif.setFileType(5);
        hahaGif.setLocalPath("gif/gif_emoji/data/Haha.gif");
        hahaGif.setDownloadState(0);
        resList.add(hahaGif);

        StickerRes likeGif = new StickerRes();
        likeGif.setName("like.gif");
        likeGif.setFileType(5);
        likeGif.setLocalPath("gif/gif_emoji/data/like.gif");
        likeGif.setDownloadState(0);
        resList.add(likeGif);

        String  GIPHY_PATH=StorageUtils.getStoragePath(context,"GIPHY");
        Log.d("TAG", "getDownloadGifRes: ");
        File filedir=new File(GIPHY_PATH);
        File[] files = filedir.listFiles();
        if(files!=null){
            for (File tempFile : files){
                StickerRes gifDate=new StickerRes();
                gifDate.setLocalPath(tempFile.getAbsolutePath());//添加路径
                gifDate.setName(tempFile.getName());
                gifDate.setDownloadState(0);
                resList.add(gifDate);
            }
        }
        return resList;
    }

    /**
     * GifPagerAdapter ignores the manager, so groups loaded here reach only the tab strip, through
     * updateItems in refresh.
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
     * An empty shared list gets one category with only an icon, giving exactly one page, which is
     * the local page 0. That category is added to the activity's static list, so later bars find
     * it already there.
     */
    private List<GifCategory> loadGifCategories() {
        List<GifCategory> categories = MVVideoEditActivity.gifGroups;
        if (categories.size() == 0) {
            GifCategory pecial = new GifCategory();

            pecial.setIconResId(R.drawable.xin);
            categories.add(pecial);
        }
        return categories;
    }

    /**
     * gifCategories must be loaded before either adapter is built, since both take the list.
     */
    private void init(Context context, ViewGroup container) {
        this.context=context;
        gifCategories = loadGifCategories();

        stickerManager = new StickerManager(context);

        View view = LayoutInflater.from(context).inflate(R.layout.mv_video_sticker_bar_inner, container, true);
        viewPager = view.findViewById(R.id.vp_sticker);
        viewPager.addOnPageChangeListener(this);
        pagerAdapter = new GifPagerAdapter(stickerManager, gifCategories);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setListener2(this);
        tabAdapter = new GifThumbAdapter(context, stickerManager, gifCategories);
        tabAdapter.setItemListener(this);
        recyclerView = view.findViewById(R.id.rv_sticker);
        recyclerView.setAdapter(tabAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // Save notifies the listener only; the bar stays open.
        findViewById(R.id.iv_save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        loadStickers(context);

    }

    /**
     * Same worker loading as the sticker bar, but the groups it loads affect only the tabs.
     * downloadedRes is assigned on the calling thread, before the constructor returns.
     */
    private void loadStickers(final Context context) {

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
        downloadedRes=getDownloadGifRes();
    }

    /**
     * Called by GifPagerAdapter when a GIF is tapped; the image argument is null.
     */
    @Override
    public void onGifSelected(SelectableItem item, int position) {
        if (listener != null) {
            listener.onGifPicked(item, position, null);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onItemClick(int position) {
        if (viewPager != null) viewPager.setCurrentItem(position);
    }

    /**
     * Leaving EventBus is not done here: removing the view from an attached parent detaches it,
     * and onDetachedFromWindow then unregisters.
     */
    public void close() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Rebuilds the pager adapter, and with it the page caches. The page index is clamped against
     * the page count, which comes from gifCategories.
     */
    public void refresh(Context context) {//刷新选择框 更新视图

        if (viewPager != null) {
            int index = viewPager.getCurrentItem();
            if (stickerManager == null) {
                stickerManager = new StickerManager(context);
            }
            pagerAdapter = new GifPagerAdapter(stickerManager, gifCategories);
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.setListener2(this);
            if (index < 0) {
                index = 0;
            }
            // Example: current page 3 with 2 categories becomes page 1.
            if (index >= gifCategories.size()) {
                index = gifCategories.size() - 1;
            }
            viewPager.setCurrentItem(index);//更新数据视口

            if (tabAdapter != null) {
                // The tabs are refreshed from stickerManager, while the pages come from
                // gifCategories.
                tabAdapter.updateItems(stickerManager);
                tabAdapter.notifyDataSetChanged();//刷新表情类型视图
            }
        }
    }

    /**
     * Subscribes to EventBus and registers every cached category adapter. Any exception is dropped
     * silently, and the adapters are then left unregistered.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
            pagerAdapter.onAttach();
        } catch (Exception e) {
        }
    }

    /**
     * Category adapters are unregistered before EventBus, and any exception is dropped silently.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            pagerAdapter.onDetach();
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        } catch (Exception e) {

        }
    }

    /**
     * Same handling as the sticker bar. Removal uses the folder's last segment as the group name,
     * and after each event the bar refreshes.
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

    public void setListener(GifBarListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the main thread. The sticker is appended to the list that page 0 shares, so
     * notifying localResAdapter shows it at once. If page 0 is not built yet, the item appears
     * when it is. The same sticker posted twice is listed twice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upDataLocalRes(StickerWrapper messageEvent) {
        downloadedRes.add(messageEvent.getSticker());
        if(localResAdapter!=null){
            localResAdapter.notifyDataSetChanged();
        }
    }


    /**
     * An inner class because it reads downloadedRes, sets the bar's localResAdapter, and calls the
     * bar's close(). The StickerManager argument is not stored.
     */
    public class GifPagerAdapter extends androidx.viewpager.widget.PagerAdapter implements StickerGifAdapter.OnStickerClickListener{
        private List<GifCategory> gifCategories;
        private GifThumbAdapter.OnGifClickListener listener;
        /**
         * Holds only category pages (position 1 and up); the page 0 adapter is not here, so
         * onAttach and onDetach skip it.
         */
        private SparseArray<StickerGifAdapter> adapterCache;
        /**
         * Keeps every built page, including page 0, by position, so a destroyed page is re-added
         * rather than rebuilt.
         */
        private SparseArray<RecyclerView> viewCache;

        GifPagerAdapter(StickerManager sm, List<GifCategory> data) {
            this.gifCategories = data;
            viewCache = new SparseArray<>();
            adapterCache = new SparseArray<>();
        }

        @Override
        public int getCount() {
            return gifCategories.size();
        }

        /**
         * A cached page comes back with its adapter unchanged. Otherwise a four-column grid is
         * built: page 0 wraps downloadedRes, and page n wraps gifCategories.get(n).getData(). A
         * position beyond the list gets an empty grid, which is still cached.
         */
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            RecyclerView recyclerView = viewCache.get(position);
            if (recyclerView != null) {
                // A cached page must have been removed by destroyItem() before it can be added again, or
                // addView fails because it already has a parent.
                container.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return recyclerView;
            }
            recyclerView = new RecyclerView(container.getContext());
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(recyclerView);

            recyclerView.setLayoutManager(new GridLayoutManager(container.getContext(), 4));

            if (gifCategories.size() > 0 && position < gifCategories.size()) {
                if(position==0){//本地资源
                    Log.d("TAG", "instantiateItem: 初始化本地资源组");
                    localResAdapter = new StickerGifAdapter(downloadedRes);
                    localResAdapter.setOnStickerClickListener(this);
                    recyclerView.setAdapter(localResAdapter);
                }else {
                    // Unchecked cast: this assumes getData returns an ArrayList.
                    ArrayList stickerGroup = (ArrayList) gifCategories.get(position).getData();
                    StickerGifAdapter adp = new StickerGifAdapter(stickerGroup);
                    adp.setOnStickerClickListener(this);
                    recyclerView.setAdapter(adp);
                    adapterCache.put(position, adp);
                }
            }

            viewCache.put(position, recyclerView);

            return recyclerView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        /**
         * Only detaches the page view; viewCache keeps it for the next instantiateItem.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        /**
         * A pick is passed to the bar, and the bar then closes. Closing detaches the bar, which
         * unregisters the adapters and EventBus.
         */
        @Override
        public void onStickerClick(SelectableItem item, int position) {
            if (listener != null) {
                listener.onGifSelected(item, position);
            }
            MVVideoStickerGifBar.this.close();
        }

        /**
         * Calls register() on each cached category adapter; called from the bar's
         * onAttachedToWindow.
         */
        public void onAttach() {
            for (int i = 0; i < adapterCache.size(); i++) {
                adapterCache.valueAt(i).register();
            }
        }

        /**
         * Mirror of onAttach, called from the bar's onDetachedFromWindow.
         */
        public void onDetach() {
            for (int i = 0; i < adapterCache.size(); i++) {
                adapterCache.valueAt(i).unregister();
            }
        }

        public void setListener2(GifThumbAdapter.OnGifClickListener listener) {
            this.listener = listener;
        }


    }


    public interface GifBarListener {
        void onGifPicked(SelectableItem item, int position, MVVideoImage bitmap);

        void onClose();

        void onConfirm();
    }

    /**
     * Keeps the tab strip in step with the visible category, whether reached by swiping or by a
     * tab tap.
     */
    @Override
    public void onPageSelected(int position) {
        if (recyclerView != null) recyclerView.scrollToPosition(position);
        if (tabAdapter != null) tabAdapter.selectItem(position);
    }

}
