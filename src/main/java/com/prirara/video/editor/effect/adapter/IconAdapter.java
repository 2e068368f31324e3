/*
 * Shows five fixed icons and keeps one of them marked as selected, using the same scheme as the
 * other pickers. selectedPosition restores the mark when a row is rebound. selectedHolder is the
 * holder a tap unmarks before it marks the tapped one. The tapped position is then turned into a
 * blur size, which goes to the listener.
 */
package com.prirara.video.editor.effect.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.weights.widget.MVRoundImageView;

import java.util.ArrayList;
import java.util.Arrays;

public class IconAdapter extends RecyclerView.Adapter<IconAdapter.IconViewHolder> {
    private int selectedPosition = -1;
    private OnIconSelectedListener listener;

    private IconViewHolder selectedHolder;
    /**
     * The list order fixes each icon's position, and that position alone picks the blur size in
     * the click handler, so reordering this list changes which size each icon sends.
     */
    ArrayList<Integer> icons = new ArrayList<>(Arrays.asList(2131230857,
            2131230858, 2131230859,
            2131230860, 2131230856));
    @Override
    public void onBindViewHolder(IconViewHolder holder, int position) {

        holder.icon.setImageResource(icons.get(position));
        // Cleared first because holders are recycled and may still show the mark from an earlier
        // position.
        holder.icon.setSelected(false);

        if(position == selectedPosition){
            holder.icon.setSelected(true);
            // The holder now showing the selected row is the one a later tap clears.
            selectedHolder = holder;
        }
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131493119, parent, false);

        return new IconViewHolder(view);
    }

    public void setListener(OnIconSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnIconSelectedListener {
        /**
         * Receives the blur size, not the position of the tapped icon.
         */
        void onIconSelected(int blurSize);
    }

    class IconViewHolder extends RecyclerView.ViewHolder {
        MVRoundImageView icon;

        public IconViewHolder(View itemView) {
            super(itemView);

            icon = (MVRoundImageView) itemView.findViewById(R.id.color_swatch);

            itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){

                    final int position = getAdapterPosition();

                    if(selectedHolder != null){
                        selectedHolder.icon.setSelected(false);
                    }

                    selectedHolder = IconViewHolder.this;
                    selectedHolder.icon.setSelected(true);

                    selectedPosition = position;

                    if (listener != null) {
                        // Each icon position stands for a fixed blur size.
                        int blurSize = 0;
                        // The sizes do not rise with position: the third icon sends 16 and the
                        // fourth sends 8, and a position outside 0 to 4 leaves blurSize at 0.
                        if (position == 0) blurSize = 2;
                        else if (position == 1) blurSize = 4;
                        else if (position == 2) blurSize = 16;
                        else if (position == 3) blurSize = 8;
                        else if (position == 4) blurSize = 10;
                        listener.onIconSelected(blurSize);
                    }
                }
            });
        }
    }
}
