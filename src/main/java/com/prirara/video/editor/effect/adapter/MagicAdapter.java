/*
 * Shows a list of magic finger effects whose configs are loaded from bundled asset folders when
 * the adapter is built. Each tile draws its icon with Glide, using rounded corners that also apply
 * to animated WebP icons, and shows the bean's name. Selection is tracked twice. selectedPosition
 * survives recycling and re-marks the tile on bind. selectedHolder points at the currently marked
 * view so that a click can unmark it directly. Clicks report the chosen MagicBean to the listener
 * before the selection marks change.
 */
package com.prirara.video.editor.effect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.weights.widget.MVCircularProgressView;

import java.util.ArrayList;
import java.util.List;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;

public class MagicAdapter extends RecyclerView.Adapter<MagicAdapter.MagicViewHolder> {
    /**
     * Filled once in the constructor with 13 entries in a fixed order; binding and clicking both
     * check for null entries.
     */
    private List<MagicBean> beans = new ArrayList<>();
    private Context context;

    /**
     * -1 means nothing is selected; only a click sets it, so no tile is marked until the user
     * picks one.
     */
    private int selectedPosition = -1;

    /**
     * Reassigned whenever the selected position is bound, so after scrolling it points at the
     * holder that now displays the selected item.
     */
    private MagicViewHolder selectedHolder;

    OnMagicSelectListener listener;

    public MagicAdapter(Context context) {
        this.context = context;
        String configDir = "magic/bubble/";
        // Every config is read from the same assets root, with one subfolder per effect holding a
        // config.json. The order of the beans.add calls below decides the tile order.
        MagicBean bubbleBean = MagicBean.loadConfig(context, "file:///android_asset/", configDir, "config.json");
        configDir = "magic/love/";
        MagicBean loveBean = MagicBean.loadConfig(context, "file:///android_asset/", configDir, "config.json");
        configDir = "magic/star/";
        MagicBean starBean = MagicBean.loadConfig(context, "file:///android_asset/", configDir, "config.json");
        configDir = "magic/fire/";
        MagicBean fireBean = MagicBean.loadConfig(context, "file:///android_asset/", configDir, "config.json");
        configDir = "magic/balloon/";
        MagicBean balloonBean = MagicBean.loadConfig(context, "file:///android_asset/", configDir, "config.json");
        configDir = "magic/jellyfish/";
        MagicBean jellyFishBean = MagicBean.loadConfig(context, "file:///android_asset/", configDir, "config.json");
        configDir = "magic/snow/";
        MagicBean snowBean = MagicBean.loadConfig(context, "file:///android_asset/", configDir, "config.json");
        configDir = "magic/stardust/";
        MagicBean stardustBean = MagicBean.loadConfig(context, "file:///android_asset/", configDir, "config.json");
        configDir = "magic/note/";
        MagicBean noteBean = MagicBean.loadConfig(context, "file:///android_asset/", configDir, "config.json");
        configDir = "magic/rose/";
        MagicBean roseBean = MagicBean.loadConfig(context, "file:///android_asset/", configDir, "config.json");
        configDir = "magic/lips/";
        MagicBean lipsBean = MagicBean.loadConfig(context, "file:///android_asset/", configDir, "config.json");
        configDir = "magic/heart/";
        MagicBean heartBean = MagicBean.loadConfig(context, "file:///android_asset/", configDir, "config.json");
        configDir = "magic/flyheart/";
        MagicBean flyheartBean = MagicBean.loadConfig(context, "file:///android_asset/", configDir, "config.json");

        beans.add(bubbleBean);
        beans.add(loveBean);
        beans.add(starBean);
        beans.add(fireBean);
        beans.add(balloonBean);
        beans.add(jellyFishBean);
        beans.add(snowBean);
        beans.add(stardustBean);
        beans.add(noteBean);
        beans.add(roseBean);
        beans.add(lipsBean);
        beans.add(heartBean);
        beans.add(flyheartBean);

    }

    @Override
    public void onBindViewHolder(MagicViewHolder holder, int position) {
        try{
            // Clear first, then re-mark only the selected position, because a recycled holder may
            // carry the selected state from another item.
            holder.thumb.setSelected(false);
            if (selectedPosition == position) {
                holder.thumb.setSelected(true);
                selectedHolder = holder;
            }

            final MagicBean bean = beans.get(position);
            // A null bean ends the bind after the selection state is applied, leaving the icon and
            // name as they were.
            if (bean == null) {
                return;
            }
            // The dimension serves as the corner radius in pixels, truncated to int.
            float margin = context.getResources().getDimension(R.dimen.w);
            RoundedCorners cornerTransform = new RoundedCorners((int) margin);

            // The plain optionalTransform rounds static bitmaps, and the WebP-typed one applies
            // the same corners to animated WebP frames. Because both are optional, resources of
            // other types skip them instead of failing the load.
            RequestOptions animatedRequestOptions = new RequestOptions()
                    .centerCrop()
                    .optionalTransform(cornerTransform)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(cornerTransform))
                    .placeholder(R.drawable.default_sticker)
                    .priority(Priority.HIGH);

            Glide.with(context)
                    .load(bean.getIconPath())
                    .apply(animatedRequestOptions)
                    .into(holder.thumb);

            holder.nameText.setText(bean.getMagicName());

            // Hidden on every bind, so no magic tile shows the badge.
            holder.newBadge.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    @Override
    public MagicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_magic, parent, false);
        return new MagicViewHolder(itemView);
    }

    class MagicViewHolder extends RecyclerView.ViewHolder{
        private ImageView thumb;

        private TextView nameText;

        private MVCircularProgressView progressView;

        private View newBadge;

        public MagicViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.icon_mv);
            nameText = itemView.findViewById(R.id.title_mv);
            newBadge = itemView.findViewById(R.id.new_badge_mv);
            progressView = itemView.findViewById(R.id.circularProgressView_mv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bean is read at the holder's adapter position at click time, not
                    // captured at bind time.
                    final MagicBean bean = beans.get(getAdapterPosition());
                    if (bean == null) {
                        return;
                    }
                    // The listener fires before the selection marks change.
                    if(listener != null){
                        listener.onMagicSelected(bean);
                    }

                    // Unmarks the previous holder directly instead of rebinding it, then marks
                    // this holder and records its position for later binds.
                    if(selectedHolder != null){
                        selectedHolder.thumb.setSelected(false);
                    }

                    selectedHolder = MagicViewHolder.this;

                    selectedHolder.thumb.setSelected(true);

                    selectedPosition = getAdapterPosition();

                }
            });
        }
    }

    public interface OnMagicSelectListener{
        void onMagicSelected(MagicBean bean);
    }

    public void setListener(OnMagicSelectListener listener){
        this.listener = listener;
    }
}
