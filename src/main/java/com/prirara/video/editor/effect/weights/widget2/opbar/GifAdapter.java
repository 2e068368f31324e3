/*
 * Lists GIF categories as thumbnails in a RecyclerView, loading each category's icon from its URL
 * with Glide and marking one selected position. The data is the shared static list on
 * MVVideoEditActivity, read when the adapter is created. A tap reports the position to the
 * ItemClickListener and then moves the mark through selectItem.
 */
package com.prirara.video.editor.effect.weights.widget2.opbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.cut.utils.base.BaseCutItem;
import com.prirara.video.editor.effect.ui.activitys.MVVideoEditActivity;
import com.prirara.video.editor.effect.utils.StickerManager;
import com.dorvaTro.slideshow.res.gif.item.GifCategory;

import java.util.List;

class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifViewHolder> {
    /**
     * This holds a reference to the activity's static list, not a copy, so items added to that
     * list appear here, but a later reassignment of the static field does not.
     */
    private List<GifCategory> gifs = MVVideoEditActivity.gifGroups;
    private ItemClickListener itemListener;
    private int selectedPosition = 0;

    /**
     * Both arguments are ignored; the data comes only from the field initializer.
     */
    GifAdapter(Context context, StickerManager manager) {

    }

    /**
     * The previous row and the new row are both notified so the mark moves; the first row starts
     * selected because selectedPosition is 0.
     */
    void selectItem(int position) {
        if (selectedPosition != -1) {
            this.notifyItemChanged(selectedPosition);
        }
        selectedPosition = position;
        this.notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(GifAdapter.GifViewHolder holder, int position) {
        if (gifs == null) {
            return;
        }
        // The mark is hidden first since recycled holders may carry the mark of another row.
        holder.selectedMark.setVisibility(View.GONE);
        if (position == selectedPosition) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        }
        GifCategory group = gifs.get(position);

        // Glide loads asynchronously and binds the request to the view, so a rebind replaces any
        // earlier load into the same ImageView.
        com.bumptech.glide.Glide.with(holder.itemView.getContext()).load(group.getIconUrl()).into(holder.thumbView);

    }


    @Override
    public GifAdapter.GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GifAdapter.GifViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.effect_item_layout, parent, false));
    }

    interface EffectSelectListener {
        void onSelect(BaseCutItem item, int position);
    }

    class GifViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private View selectedMark;

        GifViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.item_thumb);
            selectedMark = itemView.findViewById(R.id.selected_mark);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (itemListener != null) {
                        itemListener.onItemClick(position);
                    }
                    selectItem(position);
                }
            });
        }
    }

    public void setItemListener(GifAdapter.ItemClickListener listener) {
        itemListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return gifs.size();
    }

}
