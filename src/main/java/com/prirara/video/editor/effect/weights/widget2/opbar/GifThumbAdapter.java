/*
 * Shows a row of GIF category thumbnails in which the first cell always displays a fixed compare
 * drawable and the other cells show icons from the passed list, loaded by Glide. One position is
 * marked as selected; a tap calls the ItemSelectListener with the position and then moves the mark
 * through selectItem.
 */
package com.prirara.video.editor.effect.weights.widget2.opbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.option.SelectableItem;
import com.prirara.video.editor.effect.utils.StickerManager;
import com.dorvaTro.slideshow.res.gif.item.GifCategory;

import java.util.List;

class GifThumbAdapter extends RecyclerView.Adapter<GifThumbAdapter.ThumbViewHolder> {
    /**
     * This is the list object the caller passed, not a copy; it stays null when the constructor
     * gets a null context.
     */
    private List<GifCategory> items;
    private GifThumbAdapter.ItemSelectListener itemListener;
    private int selectedPosition = 0;

    GifThumbAdapter(Context context, StickerManager manager, List<GifCategory> list) {
        if (context != null) {
            this.items = list;
        }
    }

    /**
     * The previously marked row and the newly chosen one are both refreshed so only the new row
     * shows the mark.
     */
    void selectItem(int position) {
        if (selectedPosition != -1) {
            this.notifyItemChanged(selectedPosition);
        }
        selectedPosition = position;
        this.notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(GifThumbAdapter.ThumbViewHolder holder, int position) {
        if (items == null) {
            return;
        }
        holder.selectedMark.setVisibility(View.GONE);
        if (position == selectedPosition) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        }
        // Position 0 never reads the list, so list element 0 is not drawn; position 3 shows the
        // icon of items.get(3).
        if (position == 0) {
            com.bumptech.glide.Glide.with(holder.itemView.getContext()).load(R.drawable.compare).into(holder.thumbView);
        } else {
            GifCategory item = items.get(position);
            com.bumptech.glide.Glide.with(holder.itemView.getContext()).load(item.getIconUrl()).into(holder.thumbView);
        }

    }

    @Override
    public GifThumbAdapter.ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GifThumbAdapter.ThumbViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.effect_item_layout, parent, false));
    }

    interface OnGifClickListener {
        void onGifSelected(SelectableItem item, int position);
    }

    class ThumbViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private View selectedMark;

        ThumbViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.item_thumb);
            selectedMark = itemView.findViewById(R.id.selected_mark);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener sees the raw adapter position, which counts the fixed first
                    // cell.
                    int position = getAdapterPosition();
                    if (itemListener != null) {
                        itemListener.onItemClick(position);
                    }
                    selectItem(position);
                }
            });
        }
    }

    public void setItemListener(GifThumbAdapter.ItemSelectListener listener) {
        itemListener = listener;
    }

    @Override
    public int getItemCount() {
        // The count equals the list size, so the compare cell takes the place of element 0 rather
        // than adding a row.
        return items.size();
    }

    public interface ItemSelectListener {
        void onItemClick(int position);
    }

    void updateItems(StickerManager data) {

    }
}
