/*
 * Feeds a RecyclerView of effect thumbnails and, when list ads are enabled by config, puts one ad
 * slot after every rowCount * adLineInterval effects. getItemViewType, toDataPosition and
 * getItemCount share that period to tell ad slots from effects and map adapter positions to list
 * indexes. On scroll idle the visible range is recomputed and passed to the ad loader, while
 * scrolling and setResumed toggle ad visibility through a delayed task on the main handler. After
 * onDestroy drops the loader, the adapter acts as a plain list.
 */
package com.prirara.video.editor.effect.effectnew.ui;

import com.prirara.video.editor.effect.R;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectOnlineRes;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectRes;
import com.prirara.video.editor.effect.libads.AdViewCache;
import com.prirara.video.editor.effect.libads.admob.AdConfig;
import com.prirara.video.editor.effect.libads.admob.AdmobNativeAdapter;

import java.util.List;

@Keep
public class EffectListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Visible adapter-position range across both spans, refreshed by updateVisibleRange for the ad
     * loader.
     */
    private int maxVisiblePos;
    private int minVisiblePos;

    private class AdItemViewHolder extends RecyclerView.ViewHolder {
        private final ViewGroup adContainer;
        private View adView;

        public AdItemViewHolder(View view) {
            super(view);
            adView = view;
            adContainer = (ViewGroup) view;
        }

        public void bindAd(int position) {
            // Cleared first because a recycled holder still carries the ad of its previous
            // position.
            adContainer.removeAllViews();
            if (listNativeAdLoader == null) return;
            // Null while this position's ad is not loaded; onViewLoaded then calls
            // notifyItemChanged so the slot is bound again.
            View adView = listNativeAdLoader.createView(position);
            if (adView != null) {
                // A cached ad view may still sit in another recycled container, and addView throws
                // IllegalStateException for a child that already has a parent.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                adContainer.addView(adView);
            }
        }
    }

    private class EffectItemViewHolder extends RecyclerView.ViewHolder {
        private EffectRes item;
        private final ImageView iconView;
        private ImageView lockIcon;

        public EffectItemViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.icon_effect_img);
            lockIcon = view.findViewById(R.id.iv_lock);
            // Reads item at click time, so clicks before the first bind or after onDestroy clears
            // the listener do nothing.
            view.setOnClickListener(v -> {
                if (item != null && onItemClickListener != null) {
                    onItemClickListener.onItemClick(item, item.isLock());
                }
            });
        }

        /**
         * Subtracts the ad slots before position: with rowCount 1 and interval 3 the period is 4,
         * so position 4 maps to 4 - 5/4 = 3 and position 8 to 8 - 9/4 = 6.
         */
        private int toDataPosition(int position) {
            if (listNativeAdLoader == null) return position;
            return position - (position + 1) / (rowCount * adLineInterval + 1);
        }

        public void bindItem(EffectRes res, int position) {
            item = res;
            // An aspect string such as "3_4" becomes the ratio "3:4"; empty means square, and any
            // other format keeps the ratio the recycled view already had.
            if (res instanceof EffectOnlineRes) {
                String img_w_h = res.getImg_w_h();
                if (img_w_h.length() == 0) {
                    img_w_h = "1_1";
                }
                String[] wh = img_w_h.split("_");
                if (wh.length == 2 && wh[0].matches("^\\d+$") && wh[1].matches("^\\d+$")) {
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) iconView.getLayoutParams();
                     params.dimensionRatio = wh[0] + ":" + wh[1];
                    iconView.setLayoutParams(params);
                }
            }
            Glide.with(iconView).load(res.getDisIconPath()).into(iconView);
            lockIcon.setVisibility(res.isLock() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public interface ItemClickListener {
        void onItemClick(EffectRes effectRes, boolean lockType);
    }

    /**
     * Both this and rowCount must be positive while ads are on, because getItemCount divides by
     * them.
     */
    private int adLineInterval = 3;
    /**
     * Null when config disables list ads or after onDestroy; every ad path checks it first.
     */
    private AdmobNativeAdapter listNativeAdLoader;
    private final Context mContext;
    private Handler adHandler;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private List<EffectRes> mCurrentResList;
    private RecyclerView mRecyclerView;
    private ItemClickListener onItemClickListener;
    private RecyclerView.OnScrollListener onScrollListener;
    /**
     * Pending or already-run show task; while non-null, further resume calls post nothing.
     */
    private Runnable adResumedRunnable;
    private Runnable adRequestRunnable;
    private boolean hasScrolled;
    private int rowCount = 1;
    /**
     * Remembered so that scroll idle only re-shows ads while the host is resumed.
     */
    private boolean isResumed = false;

    public EffectListAdapter(Context mContext, List<EffectRes> mCurrentResList) {
        this.mContext = mContext;
        this.mCurrentResList = mCurrentResList;
        adHandler = new Handler(Looper.getMainLooper());
        if (AdConfig.isShowEnabled("Themelist_na_as")) {
            listNativeAdLoader = new AdmobNativeAdapter(mContext);
            listNativeAdLoader.setListener(new AdViewCache.ViewCallback() {
                @Override
                public void onViewLoaded(int position) {
                    notifyItemChanged(position);
                }

                @Override
                public void onViewFailed(int position) {

                }
            });
        }
    }

    /**
     * The arrays are sized for a two-span StaggeredGridLayoutManager; the smallest first and
     * largest last position across spans form the range.
     */
    private void updateVisibleRange() {
        int[] firstVisibleItems = new int[2];
        int[] lastVisibleItems = new int[2];
        staggeredGridLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
        staggeredGridLayoutManager.findLastVisibleItemPositions(lastVisibleItems);
        minVisiblePos = Math.min(firstVisibleItems[0], firstVisibleItems[1]);
        maxVisiblePos = Math.max(lastVisibleItems[0], lastVisibleItems[1]);
        if (listNativeAdLoader != null) {
            listNativeAdLoader.setRange(minVisiblePos, maxVisiblePos);
        }
    }

    @Override
    public int getItemCount() {
        if (mCurrentResList == null) return 0;
        if (listNativeAdLoader == null) {
            return mCurrentResList.size();
        } else {
            // One slot per full period: rowCount 1, interval 3 and 7 effects give 7 + 7/3 = 9,
            // with ads at 3 and 7.
            return mCurrentResList.size() + (mCurrentResList.size() / adLineInterval) / rowCount;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (listNativeAdLoader == null) return 0;
        // An ad slot follows every rowCount * adLineInterval effect items.
        if (position > 0 && (position - rowCount * adLineInterval) % ((rowCount * adLineInterval) + 1) == 0) {
            // With rowCount 1 and interval 3, positions 3, 7 and 11 give (position - 3) % 4 == 0.
            return 1;
        }
        return 0;
    }

    public ItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        // Assumes a StaggeredGridLayoutManager is already set; any other manager throws
        // ClassCastException.
        staggeredGridLayoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        // Posted so the range is read after the first layout places items.
        mRecyclerView.post(EffectListAdapter.this::updateVisibleRange);
        // Created once, so a reattach adds the same instance that detaching removed.
        if (onScrollListener == null) {
            onScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Ads are hidden while the list moves and resumed only at rest.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        updateVisibleRange();
                        setLoaderResumed(isResumed);
                    } else {
                        setLoaderResumed(false);
                    }
                }
            };
        }
        mRecyclerView.addOnScrollListener(onScrollListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EffectItemViewHolder) {
            EffectItemViewHolder itemViewHolder = (EffectItemViewHolder) holder;
            int realPosition = itemViewHolder.toDataPosition(position);
            EffectRes data = mCurrentResList.get(realPosition);
            itemViewHolder.bindItem(data, position);
        } else if (holder instanceof AdItemViewHolder) {
            AdItemViewHolder itemViewHolder = (AdItemViewHolder) holder;
            itemViewHolder.bindAd(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 only exists with a loader; the ad holder is a bare FrameLayout.
        if (listNativeAdLoader != null && viewType == 1) {
            FrameLayout view = new FrameLayout(parent.getContext());
            return new AdItemViewHolder(view);
        }
        return new EffectItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_effect_recycler_view, parent, false));
    }

    /**
     * Cancels any pending show task before destroying the loader, so no task runs against a
     * destroyed loader.
     */
    public void onDestroy() {
        onItemClickListener = null;
        if (adResumedRunnable != null) {
            adHandler.removeCallbacks(adResumedRunnable);
            adResumedRunnable = null;
        }
        if (listNativeAdLoader != null) {
            listNativeAdLoader.destroy2();
            listNativeAdLoader = null;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView.removeOnScrollListener(onScrollListener);
        mRecyclerView = null;
    }

    /**
     * Only stored, with no notify, so set it before submitList.
     */
    public void setAdLineInterval(int adLineInterval) {
        this.adLineInterval = adLineInterval;
    }

    /**
     * true posts setVisible(true) after 500 ms; false cancels that task, clears the field so a
     * later true can post again, and hides ads immediately.
     */
    public void setLoaderResumed(boolean state) {
        if (listNativeAdLoader == null) return;
        if (state) {
            if (adResumedRunnable == null) {
                adResumedRunnable = () -> listNativeAdLoader.setVisible(true);
                adHandler.postDelayed(adResumedRunnable, 500);
            }
        } else {
            if (adResumedRunnable != null) {
                adHandler.removeCallbacks(adResumedRunnable);
                adResumedRunnable = null;
            }
            listNativeAdLoader.setVisible(false);
        }
    }

    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Records the host state for the scroll listener and applies it to the loader now.
     */
    public void setResumed(boolean state) {
        isResumed = state;
        setLoaderResumed(state);
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public void submitList(List<EffectRes> listResData) {
        mCurrentResList = listResData;
        notifyDataSetChanged();
    }
}
