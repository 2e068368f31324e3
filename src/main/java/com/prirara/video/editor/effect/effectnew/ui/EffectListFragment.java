/*
 * Shows effect resources as tabbed pages of two-column grids, rebuilding tabs and pager each time
 * EffectManager notifies this fragment, and adds a Gift page while the remote gift list is
 * non-empty. Tapping an effect opens the gallery after the storage or media-image permission is
 * granted. For an online effect that is not yet downloaded, a tap first opens a dialog whose
 * button starts a rewarded ad with a DownloadRewardCallback. The chosen effect's name travels
 * inside a CutSpiralActivity intent handed to the gallery. Pager positions after the Gift page are
 * shifted down by one to find their group.
 */
package com.prirara.video.editor.effect.effectnew.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.PermissionUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.libads.DisplayUtils;
import com.prirara.video.editor.effect.dailygift.GiftResRemote;
import com.prirara.video.editor.effect.dailygift.GiftView;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectManager;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectOnlineRes;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectRes;
import com.prirara.video.editor.effect.gallery.view.MVGalleryActivity;
import com.prirara.video.editor.effect.utils.RewardAdManager;
import com.prirara.video.editor.effect.utils.MainThreadExecutor;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Registers as an Observer of EffectManager in onViewCreated and unregisters in onDestroyView, so
 * rebuilds only happen while a view exists.
 */
@Keep
public class EffectListFragment extends Fragment implements Observer {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private EffectPagerAdapter mHomePagerAdapter;
    private RewardAdManager rewardAdManager;

    /**
     * True while the gift LiveData holds a non-empty list; it decides both whether the Gift tab
     * exists and whether the pager counts one extra page.
     */
    private boolean giftReady;
    /**
     * Index of the Gift tab and page; -1 until initData first computes it, which showGiftViewPage
     * checks before jumping.
     */
    private int giftViewPosition = -1;
    private TabLayout.Tab giftTab;
    private GiftView giftView;
    /**
     * A pending request to jump to the Gift page, kept until a pager with an adapter can act on
     * it.
     */
    private boolean showGiftViewPage;

    /**
     * Set to the group of whichever grid page was created most recently, which need not be the
     * page on screen.
     */
    public static List<EffectRes> m_CurrentResList;

    /**
     * Passed to PermissionUtils before the gallery opens; onCreateView replaces it on Android 13
     * and later.
     */
    String[] mPermiss = {"STORAGE"};

    /**
     * Inserts a custom-view Gift tab at giftViewPosition when state is true, otherwise removes any
     * existing one; callers set giftViewPosition beforehand and update giftReady themselves.
     */
    private void checkGiftTabState(boolean state) {
        if (state) {
            giftTab = tabLayout.newTab();
            View view = LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.tab_item, tabLayout, false);
            TextView tv_tab_name = view.findViewById(R.id.tv_tab_name);
            tv_tab_name.setText("Gift");
            giftTab.setCustomView(view);
            tabLayout.addTab(giftTab, giftViewPosition);
        } else {
            if (giftTab != null) {
                tabLayout.removeTab(giftTab);
            }
            giftTab = null;
        }
    }

    private void checkShowGiftPage() {
        // The request is consumed once, so later rebuilds don't pull the user back to the Gift
        // page.
        if (showGiftViewPage) {
            viewPager.setCurrentItem(giftViewPosition);
            showGiftViewPage = false;
        }
    }

    private void initData(List<List<EffectRes>> groups) {
        // Does nothing before the view exists, and keeps the old tabs when groups is null or
        // empty.
        if (tabLayout == null || viewPager == null) {
            return;
        }
        if (groups != null && groups.size() > 0) {

            tabLayout.removeAllTabs();
            // Links pager and tabs both ways: swiping selects a tab and tapping a tab moves the
            // pager.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
            for (int i = 0; i < groups.size(); i++) {
                List<EffectRes> groupRes = groups.get(i);
                if (groupRes != null) {
                    TabLayout.Tab tab = tabLayout.newTab();
                    View view = LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.tab_item, tabLayout, false);
                    TextView tv_tab_name = view.findViewById(R.id.tv_tab_name);
                    // The first group is labelled All; later groups take the group name of their
                    // first item, or a placeholder when the group is empty.
                    if (i == 0) {
                        tv_tab_name.setText("All");
                    } else {
                        if (groupRes.size() > 0) {
                            tv_tab_name.setText(groupRes.get(0).getGroupname());
                        } else {
                            tv_tab_name.setText("group");
                        }
                    }
                    tab.setCustomView(view);
                    tabLayout.addTab(tab);
                }
            }

            List<EffectRes> gifts = GiftResRemote.getInstance(getContext())
                    .getRemoteEffects()
                    .getValue();
            giftReady = (gifts != null && gifts.size() > 0);
            // The Gift page goes fourth, or last when there are fewer than three groups: 5 groups
            // give position 3, 2 groups give position 2.
            giftViewPosition = Math.min(groups.size(), 3);
            checkGiftTabState(giftReady);

            if (viewPager != null) {
                // A new adapter on each rebuild; afterwards a gift-page request made before data
                // arrived is carried out.
                mHomePagerAdapter = new EffectPagerAdapter(groups);
                viewPager.setAdapter(mHomePagerAdapter);
                checkShowGiftPage();
            }

            // Keeps the Gift tab in step with later gift-list changes while this fragment's
            // lifecycle is active; only a flip between empty and non-empty touches the tabs, and
            // notifyDataSetChanged with POSITION_NONE re-creates every page so the position shift
            // takes effect.
            GiftResRemote.getInstance(getContext())
                    .getRemoteEffects()
                    .observe(this, items -> {
                        boolean hasGift = (items != null && items.size() > 0);
                        if (giftReady != hasGift) {
                            checkGiftTabState(hasGift);
                            giftReady = hasGift;
                            if (mHomePagerAdapter != null) {
                                mHomePagerAdapter.notifyDataSetChanged();
                            }
                        }
                    });

        }

    }

    public static EffectListFragment newInstance() {
        Bundle args = new Bundle();
        EffectListFragment fragment = new EffectListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the gallery for res, asking for mPermiss first when it isn't granted; a denial leaves
     * the user on the list. GiftView taps and both ad closed-listeners also end here.
     */
    final void onItemClick(EffectRes res) {
        if (PermissionUtils.isGranted(this.mPermiss)) {
            startGallery(res);
        } else {
            PermissionUtils utils = PermissionUtils.permission(this.mPermiss);
            utils.callback(new PermissionUtils.SimpleCallback() {
                public void onGranted() {
                    EffectListFragment.this.startGallery(res);
                }

                public void onDenied() {
                }
            });
            utils.request();
        }
    }

    /**
     * Does nothing until onCreateView has set rewardAdManager; an exception thrown while showing
     * the ad is caught and ignored, so the tap simply has no effect.
     */
    private void showDownloadReward(EffectRes res, boolean needReward) {
        if (rewardAdManager == null) {
            return;
        }
        try {
            if (!TextUtils.isEmpty(getBackAdTag())) {
                rewardAdManager.showAdIfAvailable(getActivity(),
                        new DownloadRewardCallback(this, res));
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Starts the gallery for a single picture and passes it a prepared CutSpiralActivity intent,
     * carrying the effect name, under next_activity_intent.
     */
    private void startGallery(EffectRes res) {
        Intent nextIntent = new Intent(getActivity(), CutSpiralActivity.class);
        nextIntent.putExtra("type", "uri");
        nextIntent.putExtra("SelName", res.getName());

        Intent intent = new Intent(getContext(), MVGalleryActivity.class);
        intent.putExtra("max_select_pic_number_key", 1);
        intent.putExtra("show_people_tip_key", true);
        intent.putExtra("next_activity_intent", nextIntent);

        startActivity(intent);
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_effect_list, container, false);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);

        // One GiftView is reused as the Gift page; its effect taps go through the same permission
        // check as grid taps.
        giftView = new GiftView(getContext());
        giftView.setOnResClickListener(this::onItemClick);

        // On Android 13 and later the media-image permission replaces the storage entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.mPermiss = new String[]{"android.permission.READ_MEDIA_IMAGES"};
        }

        // GiftView follows the fragment's lifecycle until onDestroyView removes it.
        getLifecycle().addObserver(giftView);
        rewardAdManager = RewardAdManager.getInstance(getContext());
        // Loads a rewarded ad ahead of time so one may be ready when the dialog's download button
        // is pressed.
        rewardAdManager.fetchAd();
        return view;
    }

    @Override
    public void onDestroyView() {
        EffectManager.getInstance().deleteObserver(this);
        getLifecycle().removeObserver(giftView);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@androidx.annotation.Nullable View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        // Registering before requesting online resources lets the resulting notification reach
        // update.
        EffectManager.getInstance().addObserver(this);
        EffectManager.getInstance().getOnlineRes();
    }

    /**
     * Shows the effect icon with rounded corners; Download starts the rewarded-ad flow and closes
     * the dialog, while Cancel only closes it.
     */
    public void showDownloadAd(final EffectRes res, final boolean ad) {
        final Dialog dialog = new Dialog(getContext());

        dialog.setContentView(R.layout.layout_download_ad);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corner);

        ImageView icon = dialog.findViewById(R.id.image_view_effect);
        Glide.with(getContext())
                .load(res.getIconPath())
                .apply(new RequestOptions()
                        .transform(new CenterCrop(),
                                new RoundedCorners(15))).into(icon);

        View download_btn = dialog.getWindow().findViewById(R.id.btn_download);
        download_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDownloadReward(res, ad);
                dialog.dismiss();
            }
        });

        View cancel_btn = dialog.getWindow().findViewById(R.id.btn_cancel);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showGiftViewPage() {
        // Safe to call before data arrives: the flag is kept and initData performs the jump after
        // its first rebuild.
        showGiftViewPage = true;
        if (giftViewPosition != -1 && viewPager != null) {
            checkShowGiftPage();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // The rebuild is posted to the main thread because it changes views; it re-reads the
        // groups from EffectManager instead of using arg.
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<List<EffectRes>> groups = EffectManager.getInstance().getEffectGroupResForGallery();
                initData(groups);
            }
        });
    }

    protected String getBackAdTag() {
        return "cut_spiral";
    }

    /**
     * Pages are the grid RecyclerViews plus the shared giftView, and each page object is its own
     * view.
     */
    private class EffectPagerAdapter extends PagerAdapter {

        private List<List<EffectRes>> resGroups;
        /**
         * Grid pages keyed by group index, not by page position, so they stay valid when the Gift
         * page appears; destroyed pages remain here and are reattached later.
         */
        private SparseArray<RecyclerView> cachedViews;
        /**
         * The grid that is currently primary; null while the Gift page is shown.
         */
        private RecyclerView currentView;

        public EffectPagerAdapter(List<List<EffectRes>> resGroups) {
            this.resGroups = resGroups;
            this.cachedViews = new SparseArray<>();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                if (object instanceof View) {
                    container.removeView((View) object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getCount() {
            // One page per group plus one for the gift; for example, 4 groups with a gift give 5
            // pages.
            return resGroups != null ? resGroups.size() + (giftReady ? 1 : 0) : 0;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            if (giftReady && position == giftViewPosition) {
                // A view can have only one parent, so the shared giftView is detached from its old
                // one before addView.
                if (giftView.getParent() != null) {
                    ((ViewGroup) giftView.getParent()).removeView(giftView);
                }
                container.addView(giftView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return giftView;
            } else {
                // pages after the gift page map to the previous group index
                if (giftReady && position > giftViewPosition) {
                    --position;
                }
            }

            // A cached grid is moved into the container as it is, keeping its adapter and scroll
            // state.
            RecyclerView recyclerView = cachedViews.get(position);
            if (recyclerView != null) {
                if (recyclerView.getParent() != null) {
                    ((ViewGroup) recyclerView.getParent()).removeView(recyclerView);
                }
                container.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return recyclerView;
            }

            recyclerView = new RecyclerView(container.getContext());
            // Two vertical columns; since gaps are not handled automatically, the scroll listener
            // below reassigns spans when scrolling stops.
            final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            container.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // An index outside resGroups yields an empty grid, which is still cached.
            if (resGroups != null && position >= 0 && position < resGroups.size()) {
                EffectListFragment.m_CurrentResList = resGroups.get(position);
                final EffectListAdapter adapter = new EffectListAdapter(EffectListFragment.this.getContext(), resGroups.get(position));
                adapter.setOnItemClickListener(new EffectListAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(EffectRes res, boolean need_ad) {
                        // Only an online effect that isn't downloaded goes through the ad dialog;
                        // every other tap opens the gallery directly.
                        if (need_ad) {
                            if (res != null && res.isOnlineRes()) {
                                EffectOnlineRes effectOnlineRes = (EffectOnlineRes) res;
                                if (!effectOnlineRes.isDownloaded()) {
                                    showDownloadAd(res, need_ad);
                                    return;
                                }
                            }

                            EffectListFragment.this.onItemClick(res);
                        } else {
                            EffectListFragment.this.onItemClick(res);
                        }
                    }
                });
                recyclerView.setLayoutManager(layoutManager);
                // With clipping off, a bottom padding of half of (screen height minus 50dp) lets
                // the last rows scroll up toward mid-screen; on a 2000px screen at 3x density it
                // is (2000 - 150) / 2 = 925px.
                int padHor = DisplayUtils.dpToPx(container.getContext(), 10), padBot = (DisplayUtils.getScreenHeight(container.getContext()) - DisplayUtils.dpToPx(container.getContext(), 50)) / 2;
                recyclerView.setClipToPadding(false);
                recyclerView.setPadding(padHor, 0, padHor, padBot);

                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        // Reassigning spans when scrolling stops closes column gaps left by items
                        // of differing heights.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                            if (layoutManager instanceof StaggeredGridLayoutManager) {
                                ((StaggeredGridLayoutManager) layoutManager).invalidateSpanAssignments();
                                recyclerView.invalidateItemDecorations();
                            }
                        }
                    }
                });
                final int spacing = DisplayUtils.dpToPx(container.getContext(), 5);
                recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                        try {
                            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                            // The first two positions, the top row of the two columns, get double
                            // top spacing; items of view type 1 get horizontal spacing only. With
                            // 5dp spacing an ordinary item gets 5dp on every side and a top-row
                            // item 10dp on top.
                            if (position == 0 || position == 1) {
                                outRect.top = spacing * 2;
                            } else {
                                outRect.top = spacing;
                            }
                            outRect.left = spacing;
                            outRect.right = spacing;
                            outRect.bottom = spacing;
                            if (adapter.getItemViewType(position) == 1) {
                                outRect.set(spacing, 0, spacing, 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                recyclerView.setAdapter(adapter);
            }
            // Cached under the group index, so a later instantiateItem for the same group reuses
            // this view.
            cachedViews.put(position, recyclerView);
            return recyclerView;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

            // This runs repeatedly for the same page, and the identity check stops the adapters
            // being toggled again.
            if (object == currentView) {
                return;
            }
            // The previous grid's adapter is paused and the new one's resumed; switching to the
            // Gift page leaves no current grid.
            if (currentView != null) {
                RecyclerView.Adapter adapter = currentView.getAdapter();
                if (adapter instanceof EffectListAdapter) {
                    ((EffectListAdapter) adapter).setResumed(false);
                }
            }
            if (object == giftView) {
                currentView = null;
                return;
            }
            currentView = (RecyclerView) object;
            RecyclerView.Adapter adapter = currentView.getAdapter();
            if (adapter instanceof EffectListAdapter) {
                ((EffectListAdapter) adapter).setResumed(true);
            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, which the
            // Gift-tab toggling relies on.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }

    }
}
