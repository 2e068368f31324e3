/*
 * Backs a RecyclerView of cut thumbnails taken from a StickerGroup. Creation inflates a row,
 * binding decodes the entry's bitmap by source type, and a tap looks the entry up again by adapter
 * position before handing it to the OnCutItemClickListener. Both binding and tapping read the
 * group each time, so it must stay in step with what the adapter has been told.
 */
package com.prirara.video.editor.effect.weights.widget2.opbar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.cut.utils.base.BaseCutItem;
import com.prirara.video.editor.effect.cut.utils.base.CutMaterial;
import com.prirara.video.editor.effect.utils.StickerGroup;
import org.cynefen.slideshow.utils.BitmapLoader2;

/**
 * Shows cut thumbnails from a StickerGroup and reports taps as the tapped CutMaterial with its
 * position.
 */
class CutThumbAdapter extends RecyclerView.Adapter<CutThumbAdapter.CutThumbViewHolder> {

    /**
     * Kept as the caller's reference. getItemCount uses its getItemCount(), while binding and
     * tapping index its getItems() list.
     */
    private StickerGroup stickerGroup;
    /**
     * Set through setOnCutItemClickListener. Until then, taps are ignored.
     */
    private OnCutItemClickListener listener;


    CutThumbAdapter(StickerGroup group) {
        this.stickerGroup = group;
    }

    class CutThumbViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        CutThumbViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(2131297456);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken when the tap happens, not when the row was bound.
                    int position = getAdapterPosition();
                    // Taps do nothing while the group or its list is null or the list has no
                    // entries.
                    if (stickerGroup != null && stickerGroup.getItems() != null && stickerGroup.getItems().size() > 0) {
                        // A stale position at or beyond the current size is skipped, as is a tap
                        // with no listener set.
                        if (position < stickerGroup.getItems().size() && listener != null) {
                            // The cast assumes every item is a CutMaterial; any other type throws
                            // ClassCastException.
                            CutMaterial item = (CutMaterial) stickerGroup.getItems().get(position);
                            listener.onCutItemClick(item, position);
                        }
                    }
                }
            });
        }
    }

    interface OnCutItemClickListener {
        /**
         * Gets the entry as a BaseCutItem plus its index within the group.
         */
        void onCutItemClick(BaseCutItem BaseCutItem, int index);
    }

    @Override
    public CutThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is not attached to parent here, since RecyclerView adds it; parent only supplies
        // layout params.
        return new CutThumbViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131493248, parent, false));
    }

    @Override
    public void onBindViewHolder(CutThumbViewHolder holder, int position) {
        if (stickerGroup != null && stickerGroup.getItems() != null && stickerGroup.getItems().size() > 0) {
            if (position < stickerGroup.getItems().size()) {
                CutMaterial item = (CutMaterial) stickerGroup.getItems().get(position);
                // Entries whose source type is neither ASSERT nor ONLINE are left unbound, so the
                // ImageView shows its previous content.
                if (item.getSourceType() == BaseCutItem.MaterialSourceType.ASSERT) {
                    // For ASSERT, BitmapLoader2 receives the app Resources and the entry's path.
                    Bitmap bitmap = BitmapLoader2.decodeBitmap(holder.itemView.getContext().getResources(), item.getPath());
                    // Clearing on a null or recycled bitmap stops a recycled row from showing
                    // another entry's thumbnail.
                    if (bitmap != null  && !bitmap.isRecycled()) {
                        holder.image.setImageBitmap(bitmap);
                    } else {
                        holder.image.setImageBitmap(null);
                    }
                } else if (item.getSourceType() == BaseCutItem.MaterialSourceType.ONLINE) {
                    Bitmap bitmap = null;
                    try {
                        // For ONLINE, the path is decoded as a local file. A failed decode yields
                        // null, and an exception is printed, so both end with a cleared image.
                        bitmap = BitmapFactory.decodeFile(item.getPath());
                    } catch(Exception e){
                        e.printStackTrace();
                    }
                    if (bitmap != null  && !bitmap.isRecycled()) {
                        holder.image.setImageBitmap(bitmap);
                    } else {
                        holder.image.setImageBitmap(null);
                    }
                }
            }
        }
    }

    public void setOnCutItemClickListener(OnCutItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (stickerGroup != null) {
            // Zero when no group was given. Otherwise the group's own count decides how many rows
            // exist.
            return stickerGroup.getItemCount();
        } else {
            return 0;
        }
    }
}
