/*
 * Shows every AspectRatio constant as a tappable row with an icon and a label, and keeps one row
 * marked as selected. The selection lives in two shared fields. selectedPosition survives
 * recycling and is applied again in onBindViewHolder. selectedHolder is the holder currently drawn
 * as selected, and a tap unmarks it before marking the tapped holder. The tap then reports the
 * chosen constant to the listener given through setListener, if one is set.
 */
package com.prirara.video.editor.effect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class AspectRatioAdapter extends RecyclerView.Adapter<AspectRatioAdapter.AspectRatioViewHolder> {
    private Context context;

    /**
     * Rows follow the enum's declaration order, so position 0 is ORIGINAL and position 11 is
     * SCALE_16_9.
     */
    private AspectRatio[] options = AspectRatio.values();

    /**
     * -1 means nothing has been chosen, so no row starts out selected.
     */
    private int selectedPosition = -1;
    private OnRatioSelectedListener listener;

    private AspectRatioViewHolder selectedHolder;

    public AspectRatioAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return options.length;
    }

    @Override
    public void onBindViewHolder(AspectRatioViewHolder holder, int position) {
        holder.icon.setImageResource(options[position].iconRes);
        holder.label.setText(options[position].labelRes);

        // Holders are recycled, so the selected state is cleared first; otherwise a holder that
        // last showed the selected row would stay marked at its new position.
        holder.icon.setSelected(false);
        holder.label.setSelected(false);

        if(selectedPosition == position){
            holder.icon.setSelected(true);
            holder.label.setSelected(true);
            // The holder now showing the selected row is the one a later tap clears.
            selectedHolder = holder;
        }
    }

    @Override
    public AspectRatioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(2131493120, parent, false);

        return new AspectRatioViewHolder(view);
    }

    public void setListener(OnRatioSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Called from the row click handler with the constant at the tapped position.
     */
    public interface OnRatioSelectedListener {
        void onRatioSelected(AspectRatio aspectRatio);
    }

    /**
     * ViewHolder class
     */
    class AspectRatioViewHolder extends RecyclerView.ViewHolder{

        private ImageView icon;
        private TextView label;


        public AspectRatioViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.icon);
            label = (TextView)itemView.findViewById(R.id.label);

            itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){

                    final int position = getAdapterPosition();

                    // Unmarking the previously marked holder first keeps a single row drawn as
                    // selected.
                    if(selectedHolder != null){
                        selectedHolder.icon.setSelected(false);
                        selectedHolder.label.setSelected(false);
                    }

                    selectedHolder = AspectRatioViewHolder.this;
                    selectedHolder.icon.setSelected(true);
                    selectedHolder.label.setSelected(true);

                    // Stored so that onBindViewHolder can mark the row again after it scrolls away
                    // and its holder is rebound.
                    selectedPosition = position;

                    if (listener != null){
                        listener.onRatioSelected(options[position]);
                    }
                }
            });
        }
    }

    /**
     * Each constant pairs an icon resource with a label resource, and onBindViewHolder reads both.
     */
    public enum AspectRatio{
        ORIGINAL(2131231396, 2131689774),
        SCALE_1_1(2131231386, 2131689846),
        SCALE_1_2(2131231387, 2131689847),
        SCALE_2_1(2131231388, 2131689848),
        SCALE_3_4(2131231389, 2131689849),
        SCALE_3_5(2131231390, 2131689850),
        SCALE_4_3(2131231391, 2131689851),
        SCALE_4_5(2131231392, 2131689852),
        SCALE_5_3(2131231393, 2131689853),
        SCALE_5_4(2131231394, 2131689854),
        SCALE_9_16(2131231395, 2131689855),
        SCALE_16_9(2131231385, 2131689845);
        int iconRes;
        int labelRes;
        AspectRatio(int iconRes, int labelRes) {
            this.iconRes = iconRes;
            this.labelRes = labelRes;
        }
    }
}
