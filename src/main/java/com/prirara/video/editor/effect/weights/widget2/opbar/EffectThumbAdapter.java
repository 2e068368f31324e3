/*
 * Shows one thumbnail per sticker group from a StickerManager in a RecyclerView and keeps one
 * position marked as selected. The adapter copies the manager's groups into its own list, either
 * at construction or in setEffects. Each group's icon is decoded from a packaged asset or from a
 * file on disk, chosen by the source type of the group's first item. A tap reports the position to
 * the ItemClickListener before selectItem moves the mark.
 */
package com.prirara.video.editor.effect.weights.widget2.opbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.cut.utils.base.BaseCutItem;
import com.prirara.video.editor.effect.cut.utils.base.CutMaterial;
import com.prirara.video.editor.effect.utils.StickerGroup;
import com.prirara.video.editor.effect.utils.StickerManager;

import org.cynefen.slideshow.utils.BitmapLoader2;

import java.util.ArrayList;
import java.util.List;

class EffectThumbAdapter extends RecyclerView.Adapter<EffectThumbAdapter.EffectViewHolder> {
    /**
     * This list is the adapter's own copy of the manager's groups, so later changes to the
     * manager's list are not seen until setEffects runs.
     */
    private List<StickerGroup> effects = new ArrayList<>();
    private EffectThumbAdapter.ItemClickListener clickListener;
    /**
     * This starts at 0, so the first group shows the selected mark before any tap.
     */
    private int selectedPosition = 0;

    EffectThumbAdapter(Context context, StickerManager manager) {
        if (context != null && manager != null && manager.getGroups() != null) {
            effects.addAll(manager.getGroups());

        }
    }

    /**
     * The old row is refreshed so its mark is hidden, then the new row so its mark is shown; -1
     * means there is no previous row to refresh.
     */
    void selectItem(int position) {
        if (selectedPosition != -1) {
            this.notifyItemChanged(selectedPosition);
        }
        selectedPosition = position;
        this.notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        if (effects == null) {
            return;
        }
        // The mark is hidden first because holders are recycled and may still show the mark from
        // another row.
        holder.selectedMark.setVisibility(View.GONE);
        if (position == selectedPosition) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        }
        StickerGroup group = effects.get(position);
        // An empty or missing group returns after the mark is set, leaving whatever image the
        // recycled view last held.
        if (group == null || group.getItems() == null || group.getItems().size() <= 0) {
            return;
        }
        // The cast assumes the first item of every group is a CutMaterial.
        CutMaterial item = (CutMaterial) group.getItems().get(0);
        // Asset sources are decoded through BitmapLoader2 from the app resources; the group icon
        // is used in place of the first item's icon whenever it is present.
        if (item.getSourceType() == BaseCutItem.MaterialSourceType.ASSERT) {
            Bitmap bitmap;
            if (group.getIconPath() != null) {
                bitmap = BitmapLoader2.decodeBitmap(holder.itemView.getContext().getResources(),
                        group.getIconPath());
            } else {
                bitmap = BitmapLoader2.decodeBitmap(holder.itemView.getContext().getResources(),
                        item.getIconPath());
            }
            // A null or recycled bitmap clears the image rather than leaving a stale thumbnail.
            if (bitmap != null && !bitmap.isRecycled()) {
                holder.thumbView.setImageBitmap(bitmap);
            } else {
                holder.thumbView.setImageBitmap(null);
            }
        } else if (item.getSourceType() == BaseCutItem.MaterialSourceType.ONLINE) {
            // Online sources are decoded as file paths; a decode exception is printed and leaves
            // bitmap null, which clears the image below.
            Bitmap bitmap = null;
            try {
                if (group.getIconPath() != null) {
                    bitmap = BitmapFactory.decodeFile(group.getIconPath());
                } else {
                    bitmap = BitmapFactory.decodeFile(item.getIconPath());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                holder.thumbView.setImageBitmap(bitmap);
            } else {
                holder.thumbView.setImageBitmap(null);
            }
        }

    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EffectViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.effect_item_layout, parent, false));
    }

    interface EffectSelectListener {
        void onSelect(BaseCutItem item, int position);
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private View selectedMark;

        EffectViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.item_thumb);
            selectedMark = itemView.findViewById(R.id.selected_mark);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the position before selectItem moves the mark.
                    int position = getAdapterPosition();
                    if (clickListener != null) {
                        clickListener.onItemClick(position);
                    }
                    selectItem(position);
                }
            });
        }
    }

    public void setClickListener(EffectThumbAdapter.ItemClickListener c1) {
        clickListener = c1;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }


    /**
     * The list contents are replaced only when the manager and its groups are non-null; no notify
     * call is made here.
     */
    void setEffects(StickerManager effectManager) {
        if (effects != null && effectManager != null  && effectManager.getGroups() != null) {
            effects.clear();
            effects.addAll(effectManager.getGroups());
        }
    }
}
