/*
 * Shows the simple-mode effects of the EffectManager singleton as icon tiles, each with a lock
 * badge and a frame that highlights the selected tile. The row count, binding and tap handling all
 * read getEffectGroupResForSimple at the moment they run. Selection is tracked both as a position
 * and as the holder that currently shows the frame, so that binding or tapping can hide the old
 * frame directly without a full rebind. Taps are debounced by 300 ms, and each accepted tap
 * reports the resource, its position and its lock flag to the EffectSelectListener.
 */
package com.prirara.video.editor.effect.effectnew.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.libads.DisplayUtils;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectManager;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectRes;
import com.prirara.video.editor.effect.effectnew.utils.GlideImageLoader;
import com.prirara.video.editor.effect.effectnew.utils.GradientDrawableFactory;

import java.util.List;

public class EffectSimpleAdapter extends RecyclerView.Adapter {
    EffectSelectListener selectListener;
    /**
     * A value of -1 means no tile is highlighted until setSelectedPosition is called or a tile is
     * tapped.
     */
    private int selectedPosition;
    final Context context;
    final EffectManager effectManager;

    private final Drawable selectedBackground;
    /**
     * The holder whose selection frame is currently visible. It is replaced whenever the selected
     * position is bound or a tile is tapped.
     */
    private EffectSimpleAdapter.EffectIconHolder selectedHolder;
    private EffectRes currentRes;

    /**
     * Time in milliseconds of the last accepted tap. It starts at 0, so the first tap always
     * passes the 300 ms check.
     */
    private long lastClickTime = 0;

    public EffectSimpleAdapter(Context context, List<EffectRes> effectResList) {
        selectedPosition = -1;
        this.context = context;
        effectManager = EffectManager.getInstance();
        // A single gradient drawable is built from dp sizes converted to pixels and two colour
        // values, and it is shared as the selection background of every holder.
        selectedBackground = GradientDrawableFactory.createGradientDrawable(DisplayUtils.dpToPx(context, 9f), DisplayUtils.dpToPx(context, 1.5f), DisplayUtils.dpToPx(context, 84f), -22528, -308716);
    }

    @Override
    public int getItemCount() {
        return effectManager != null ? effectManager.getEffectGroupResForSimple().size() : 0;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setSelectListener(EffectSimpleAdapter.EffectSelectListener listener) {
        selectListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        EffectSimpleAdapter.EffectIconHolder holder = (EffectSimpleAdapter.EffectIconHolder) viewHolder;
        // When the selected position is bound, the frame is first hidden on the previously
        // recorded holder and this holder is then recorded, so the frame moves instead of showing
        // twice.
        if (selectedPosition == position) {
            if (selectedHolder != null) {
                selectedHolder.selectionView.setVisibility(View.GONE);
            }
            selectedHolder = holder;
            selectedHolder.selectionView.setVisibility(View.VISIBLE);
        } else {
            holder.selectionView.setVisibility(View.GONE);
        }

        if (effectManager != null) {
            // Any exception from the lookup or the image load is printed and swallowed. The row
            // then keeps the icon and lock state from whatever it showed before.
            try {
                currentRes = effectManager.getEffectGroupResForSimple().get(position);
                GlideImageLoader.loadImage(currentRes.getIconPath(), holder.iconView);
                // INVISIBLE is used instead of GONE so the badge keeps its space in the tile
                // layout.
                holder.lockView.setVisibility(currentRes.isLock() ? View.VISIBLE : View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EffectSimpleAdapter.EffectIconHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false));
    }

    public interface EffectSelectListener {
        void onEffectSelected(EffectRes effectRes, int position, boolean isLocked);
    }

    class EffectIconHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final ImageView selectionView;
        final ImageView lockView;

        public EffectIconHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.iv_thumb);
            selectionView = (ImageView) itemView.findViewById(R.id.iv_select_bg);
            lockView = (ImageView) itemView.findViewById(R.id.iv_locked);
            selectionView.setBackground(selectedBackground);

            iconView.setOnClickListener(v -> {
                long longTime = System.currentTimeMillis();
                // Only taps that come more than 300 ms after the last accepted tap are handled,
                // for example taps at 1000, 1200 and 1400 ms. The tap at 1200 is ignored because
                // 200 is not more than 300, and because an ignored tap does not move
                // lastClickTime, the tap at 1400 passes (400 > 300).
                if (longTime - lastClickTime > 300) {
                    // The time is recorded before the position check, so a tap on a row that has
                    // no adapter position still starts a new 300 ms window.
                    lastClickTime = longTime;
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The resource is looked up from the manager when the tap happens, so it
                    // matches the current list even if the list changed after binding.
                    EffectRes effectRes = effectManager.getEffectGroupResForSimple().get(position);
                    if (selectedHolder != null) {
                        selectedHolder.selectionView.setVisibility(View.INVISIBLE);
                    }
                    selectedHolder = EffectIconHolder.this;
                    selectedHolder.selectionView.setVisibility(View.VISIBLE);
                    // The frame was already moved by hand above, so the position is stored without
                    // calling notifyDataSetChanged.
                    selectedPosition = position;
                    if (selectListener != null) {
                        boolean isLocked = effectRes.isLock();
                        selectListener.onEffectSelected(effectRes, position, isLocked);
                    }
                }
            });
        }
    }
}
