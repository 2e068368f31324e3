/*
 * Shows media items as thumbnails that Glide loads from each item's Uri. Only the selection mark
 * inside a tile is clickable. A tap on it reports the item and its current position to the
 * listener.
 */
package com.prirara.video.editor.effect.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prirara.video.editor.effect.R;

import java.util.List;

import org.nordavia.lib.service.DMImageMediaItem;

public class MediaPickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DMImageMediaItem> items;
    private Context context;

    static class MediaViewHolder extends RecyclerView.ViewHolder{

        ImageView thumb;
        View selectView;

        public MediaViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumb_item);
            selectView = itemView.findViewById(R.id.selected_mark);
        }
    }


    public MediaPickAdapter(Context context, List<DMImageMediaItem> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Optional; taps on the mark are ignored while it is null.
     */
    private OnMediaItemClickListener listener;

    public void setListener(OnMediaItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        int count = 0;
        if(items == null){
            return 0;
        }
        count = items.size();

        return count;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof MediaViewHolder){
            final MediaViewHolder mediaHolder = (MediaViewHolder) holder;
            final DMImageMediaItem item = items.get(position);

            Uri uri = item.getUri();

            Glide.with(context)
                    .load(uri)
                    .into(mediaHolder.thumb);

            // The click listener is replaced on every bind so that a recycled holder reports the
            // item it now shows. The item is captured at bind time, while the position is read at
            // click time through getBindingAdapterPosition.
            mediaHolder.selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onItemClick(item, mediaHolder.getBindingAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_media_pick, parent, false);
        // Only one view type exists, so the instanceof check in onBindViewHolder holds for every
        // holder created here.
        return new MediaViewHolder(view);
    }


    public interface OnMediaItemClickListener{
        void onItemClick(DMImageMediaItem item, int position);
    }
}
