/*
 * Binds a list of MusicBase items to rows showing a title and a cover image, and reports taps on a
 * row's select area to an ItemClickListener. The adapter keeps the list reference passed in, so
 * removeItem edits the same list the caller holds and animates only that row away.
 */
package com.prirara.video.editor.effect.ui.music;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.ui.music.model.MusicBase;
import com.prirara.video.editor.effect.weights.widget.MVCornerImageView;

import java.util.List;

public class MusicItemAdapter<T extends MusicBase> extends RecyclerView.Adapter<MusicItemAdapter<T>.MusicItemViewHolder> {

    private List<T> items;
    private ItemClickListener<T> listener;

    public MusicItemAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(MusicItemViewHolder holder, int position) {
        // A null list binds nothing; getItemCount already reports 0 in that case.
        if (items == null) {
            return;
        }
        MusicBase music = items.get(position);
        if (music == null) {
            return;
        }
        holder.title.setText(music.getTitle());

        Glide.with(holder.itemView.getContext()).
                load(music.getIcon()).
                into(holder.cover);
    }

    @Override
    public MusicItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicItemViewHolder(
                LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.layout_music_item, parent, false));
    }

    /**
     * Removal matches by equals, and only the first match is removed; a null or absent item
     * changes nothing. notifyItemRemoved is called after the list edit, so the position it reports
     * matches the data.
     */
    public void removeItem(T t) {
        if (t == null) {
            return;
        }
        int pos = items.indexOf(t);
        if (pos >= 0) {
            items.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setListener(ItemClickListener<T> listener) {
        this.listener = listener;
    }

    class MusicItemViewHolder extends RecyclerView.ViewHolder {

        private MVCornerImageView cover;
        private TextView title;
        private View selectArea;

        MusicItemViewHolder(View v) {
            super(v);
            cover = v.findViewById(R.id.cover);
            title = v.findViewById(R.id.tv_music_item_name);
            selectArea = v.findViewById(R.id.fl_music_item_root);
            // Taps are resolved through getAdapterPosition at tap time rather than the bind
            // position. They are ignored when the position is -1 or past the end, which can happen
            // while the row is animating out.
            selectArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (listener != null && items != null && pos >= 0 && pos < items.size()) {
                        listener.onItemClick(items.get(pos));
                    }
                }
            });
        }
    }

    public interface ItemClickListener<T extends MusicBase> {
        void onItemClick(T t);
    }
}
