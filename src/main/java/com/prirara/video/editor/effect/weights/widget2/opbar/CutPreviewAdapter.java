/*
 * Feeds a RecyclerView with one thumbnail per entry of a StickerGroup. onCreateViewHolder inflates
 * each row, and onBindViewHolder decodes the entry's image according to its source type. Each
 * holder's click handler reads the same group at the holder's current adapter position and passes
 * the CutMaterial to the registered listener. The group is the only data source and is read again
 * on every bind and click, so whoever changes it has to notify the adapter.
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
 * Shows one thumbnail per item of a StickerGroup and reports taps as the tapped CutMaterial with
 * its adapter position.
 */
class CutPreviewAdapter extends RecyclerView.Adapter<CutPreviewAdapter.CutPreviewViewHolder> {

    /**
     * Held by reference from the constructor. getItemCount asks it for getItemCount(), while bind
     * and click index into getItems(), so the two sizes must agree.
     */
    private StickerGroup stickerGroup;
    /**
     * Null until setOnItemClickListener is called, and taps are dropped while it stays null.
     */
    private OnItemClickListener listener;


    CutPreviewAdapter(StickerGroup stickerGroup) {
        this.stickerGroup = stickerGroup;
    }

    class CutPreviewViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        CutPreviewViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(2131297456);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time rather than captured at bind, so the index follows the
                    // holder's current place in the adapter.
                    int position = getAdapterPosition();
                    // A null group, a null list or an empty list turns a tap into a no-op.
                    if (stickerGroup != null && stickerGroup.getItems() != null && stickerGroup.getItems().size() > 0) {
                        // The size check drops a position left over from a list that has since
                        // shrunk.
                        if (position < stickerGroup.getItems().size() && listener != null) {
                            // The cast assumes every item in the group is a CutMaterial; any other
                            // type throws ClassCastException here.
                            CutMaterial item = (CutMaterial) stickerGroup.getItems().get(position);
                            listener.onItemClick(item, position);
                        }
                    }
                }
            });
        }
    }

    interface OnItemClickListener {
        /**
         * Receives the tapped entry, typed as its BaseCutItem base, together with its index in the
         * group.
         */
        void onItemClick(BaseCutItem BaseCutItem, int index);
    }

    @Override
    public CutPreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // only so the row's layout params are resolved.
        return new CutPreviewViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131493248, parent, false));
    }

    @Override
    public void onBindViewHolder(CutPreviewViewHolder holder, int position) {
        if (stickerGroup != null && stickerGroup.getItems() != null && stickerGroup.getItems().size() > 0) {
            if (position < stickerGroup.getItems().size()) {
                CutMaterial item = (CutMaterial) stickerGroup.getItems().get(position);
                // Only ASSERT and ONLINE sources set an image. For any other source type, the
                // reused ImageView keeps whatever it showed before.
                if (item.getSourceType() == BaseCutItem.MaterialSourceType.ASSERT) {
                    // ASSERT entries go through BitmapLoader2, with the app's Resources and the
                    // entry's path.
                    Bitmap bitmap = BitmapLoader2.decodeBitmap(holder.itemView.getContext().getResources(), item.getPath());
                    // A null or recycled result clears the image, so a reused holder does not keep
                    // the previous row's thumbnail.
                    if (bitmap != null  && !bitmap.isRecycled()) {
                        holder.image.setImageBitmap(bitmap);
                    } else {
                        holder.image.setImageBitmap(null);
                    }
                } else if (item.getSourceType() == BaseCutItem.MaterialSourceType.ONLINE) {
                    Bitmap bitmap = null;
                    try {
                        // ONLINE entries are read as a file path on disk. decodeFile returns null
                        // for a missing or undecodable file, and any exception is logged, leaving
                        // bitmap null so the image is cleared below.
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

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The count comes from the group itself rather than from getItems().size(). A null group
        // yields an empty list.
        if (stickerGroup != null) {
            return stickerGroup.getItemCount();
        } else {
            return 0;
        }
    }

}
