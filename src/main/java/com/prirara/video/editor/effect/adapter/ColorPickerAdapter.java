/*
 * Shows one round swatch for each palette color and keeps one swatch marked as selected.
 * onBindViewHolder restores the mark from selectedPosition after recycling. A tap unmarks the
 * swatch held in selectedHolder, marks the tapped swatch and sends the palette color at that
 * position to the listener. The item count and every color both come from ColorPalette, so rows
 * and colors stay in step.
 */
package com.prirara.video.editor.effect.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.weights.widget.MVRoundImageView;
import com.prirara.video.editor.effect.weights.widget.PlaceholderDrawable;

import org.nordavia.lib.color.ColorPalette;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder> {
    /**
     * -1 means no color has been picked, so no swatch starts out selected.
     */
    private int selectedPosition = -1;
    private OnColorSelectedListener listener;

    private ColorViewHolder selectedHolder;
    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {

        holder.swatch.setImageDrawable(new PlaceholderDrawable(holder.itemView.getContext(),
                ColorPalette.getColor(position)));
        // Cleared first because holders are reused, and a holder that last showed the selected
        // swatch would otherwise stay marked.
        holder.swatch.setSelected(false);

        if(position == selectedPosition){
            holder.swatch.setSelected(true);
            // The holder now showing the selected row is the one a later tap clears.
            selectedHolder = holder;
        }
    }

    @Override
    public int getItemCount() {
        return ColorPalette.colorCount;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131493118, parent, false);

        return new ColorViewHolder(view);
    }

    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        MVRoundImageView swatch;

        public ColorViewHolder(View itemView) {
            super(itemView);

            swatch = (MVRoundImageView) itemView.findViewById(R.id.color_swatch);

            itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){

                    final int position = getAdapterPosition();

                    if(selectedHolder != null){
                        selectedHolder.swatch.setSelected(false);
                    }

                    selectedHolder = ColorViewHolder.this;
                    selectedHolder.swatch.setSelected(true);

                    // Kept so that the mark comes back when this swatch is rebound after
                    // scrolling.
                    selectedPosition = position;

                    if (listener != null) {
                        // The listener receives the color value, looked up by position in the same
                        // way as in onBindViewHolder, and not the position itself.
                        listener.onColorSelected(ColorPalette.getColor(position));
                    }
                }
            });
        }
    }
}
