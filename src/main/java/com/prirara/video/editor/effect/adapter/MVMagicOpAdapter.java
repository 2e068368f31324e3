/*
 * Lists magic effect resources in a RecyclerView and lets the user pick one. loadMagics fills the
 * list with the resources MagicResManager already holds. If MagicEffectManager reports any
 * effects, an async load then appends more and refreshes the list. Otherwise a NoneRes entry is
 * appended, and tapping it asks MagicEffectManager to load effects. A downloadable entry (resType
 * 1) must be downloaded and extracted through MagicStore before a tap can select it, and each
 * row's ResultListener shows the progress. selectedPosition and selectedHolder track the
 * selection, so the highlight survives rebinding and moves with each new pick.
 */
package com.prirara.video.editor.effect.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.download.task.ResultListener;
import app.magic.MagicEffectManager;
import app.magic.MagicStore;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.weights.widget.MVCircularProgressView;
import com.prirara.video.editor.effect.weights.widget.RoundCornerTransform;

import java.util.ArrayList;
import java.util.List;

import org.cynefen.lib.filter.gpu.magicfinger.magic.MagicRes;
import org.cynefen.lib.filter.gpu.magicfinger.magic.MagicResManager;
import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;

public class MVMagicOpAdapter extends RecyclerView.Adapter<MVMagicOpAdapter.MagicViewHolder> {

    private Context context;
    /**
     * The holder whose icon is currently highlighted; the click handler clears its highlight
     * before moving it to the tapped row.
     */
    private MagicViewHolder selectedHolder;
    private MagicStore magicManager;
    /**
     * -1 while nothing has been selected; otherwise the adapter position of the last selected row.
     */
    private int selectedPosition = -1;
    private List<MagicRes> magicList = new ArrayList<>();
    OnMagicSelectedListener onMagicSelectedListener;

    public  MVMagicOpAdapter(Context context) {
        this.context = context;
        this.magicManager = new MagicStore(context);

        loadMagics(context);
    }

    /**
     * Clears first so that a reload does not duplicate the resources known synchronously; the
     * async results are only appended, never cleared here.
     */
    private void loadMagics(Context context) {
        magicList.clear();
        magicList.addAll(MagicResManager.getInstance(context).getMagicResList());
        int effectCount = MagicEffectManager.getInstance().getCount();
        if (effectCount > 0) {
            MagicResManager.getInstance(context).loadMagicResAsync(new MagicResManager.MagicResCallback() {
                @Override
                public void onLoaded(List<MagicRes> magics) {
                    // Runs when MagicResManager delivers the async list; the whole list is redrawn
                    // because the new entries are appended at the end.
                    magicList.addAll(magics);
                    notifyDataSetChanged();
                }
            });
        }
        else {
            magicList.add(new NoneRes());
        }
    }

    @Override
    public int getItemCount() {
        return magicList.size();
    }

    public MVMagicOpAdapter.MagicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.layout_nv_magic_item, parent, false);
        return new MagicViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MagicViewHolder holder, int position) {
        try {
            // Holders are recycled, so the highlight is cleared first and set again only for the
            // selected position, which also repoints selectedHolder at the view now showing that
            // row.
            holder.iconView.setSelected(false);
            if ( selectedPosition == position) {
                holder.iconView.setSelected(true);
                selectedHolder = holder;
            }

            MagicRes magic = null;
            magic = magicList.get(position);

            if (magic == null) return;

            Resources r = context.getResources();
            float radius = r.getDimension(R.dimen.small_corner_radius);

            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .centerCrop()
                    .placeholder(2131558446)
                    .priority(com.bumptech.glide.Priority.HIGH)
                    .transform(new RoundCornerTransform(radius));

            // NoneRes shows a fixed drawable and sets no name; real resources load their icon
            // through Glide.
            if (magic instanceof NoneRes) {
               holder.iconView.setImageResource(2131558417);
            }
            else {
                // resType 0 icons ship in the app assets; any other type is loaded from
                // getIconPath as given.
                if (magic.resType == 0) {
                    com.bumptech.glide.Glide.with(context)
                            .load("file:///android_asset/" + magic.getIconPath())
                            .apply(options)
                            .into(holder.iconView);
                }
                else {
                    com.bumptech.glide.Glide.with(context)
                            .load(magic.getIconPath())
                            .apply(options)
                            .into(holder.iconView);
                }

                holder.nameView.setText(magic.getMagicName());
            }

            // Every bind hands the resource's zip path and this holder's progress listener to
            // MagicStore.unzip, so progress updates land on this holder's views.
            magicManager.unzip(holder.progressListener, magic.zipPath);

            // The badge is hidden unless MagicStore reports the zip ready; during a download the
            // progress callbacks show it again.
            holder.badgeView.setVisibility(View.GONE);

            if (magicManager.isZipReady(magic)) {
                holder.badgeView.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {
            // Any failure while binding is only printed, leaving the row partly filled.
            e.printStackTrace();
        }

    }

    class MagicViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private View badgeView;
        private MVCircularProgressView progressView;
        private ResultListener progressListener;

        public MagicViewHolder(View itemView) {
            super(itemView);

            // Success and failure both rebind the holder's current position, which reruns the
            // badge logic in onBindViewHolder. Progress shows the badge and sets the ring to
            // progress over maxProgress as a float: 30 of 120 gives 0.25, where integer division
            // would give 0.
            progressListener = new ResultListener() {
                @Override
                public void onSuccess() {
                    notifyItemChanged(getAdapterPosition());
                }

                @Override
                public void onFailure() {
                    notifyItemChanged(getAdapterPosition());
                }

                @Override
                public void onProgress(int progress, int maxProgress) {
                    if (badgeView.getVisibility() == View.GONE) badgeView.setVisibility(View.VISIBLE);
                    progressView.setProgress((float) progress / maxProgress);
                }

                @Override
                public void onStart() {
                    if (badgeView.getVisibility() == View.GONE) badgeView.setVisibility(View.VISIBLE);
                }
            };

            iconView = (ImageView)itemView.findViewById(R.id.iconView);
            nameView = (TextView) itemView.findViewById(R.id.nameView);
            badgeView = itemView.findViewById(R.id.go_badge);
            progressView = itemView.findViewById(R.id.progress_view);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns -1 for a row without a current position, so the
                    // index is checked against the list before use.
                    final int index = getAdapterPosition();
                    if (index < 0 || index >= magicList.size()) {
                        return;
                    }

                    MagicRes res = magicList.get(index);
                    if (res == null) {
                        return;
                    }

                    // Tapping NoneRes starts loading effects and selects nothing.
                    if (res instanceof NoneRes) {
                        MagicEffectManager.getInstance().loadEffects(context);
                        return;
                    }

                    // A downloadable resource can only be selected once extracted. If it is not
                    // extracted, a download starts unless the zip is already there, and the tap
                    // ends without a selection. If it is extracted but lacks its prefix or
                    // postfix, parsing config.json from its effect directory fills them into the
                    // same object.
                    if (res.resType == 1) {
                        boolean isExtracted = magicManager.isExtracted(res);
                        if (isExtracted == false) {
                            boolean isZipReady = magicManager.isZipReady(res);
                            if (isZipReady == false) {
                                magicManager.download(res, progressListener, context);
                            }
                            return;
                        }
                        else {
                            if (TextUtils.isEmpty(res.prefix) || TextUtils.isEmpty(res.postfix)) {
                                String jsonString = MagicResManager.readFileText(context, magicManager.getEffectDir(res) + "config.json");
                                MagicResManager.getInstance(context).parseMagicRes(magicManager.getEffectDir(res), jsonString, res);
                            }
                        }
                    }

                    // The listener is told before the highlight moves and receives the resource as
                    // a MagicBean.
                    if (onMagicSelectedListener != null) {
                        onMagicSelectedListener.onMagicSelected(res);
                    }

                    if (selectedHolder != null) {
                        selectedHolder.iconView.setSelected(false);
                    }

                    selectedHolder = MagicViewHolder.this;
                    selectedHolder.iconView.setSelected(true);
                    // Stores the position so that onBindViewHolder can restore the highlight after
                    // recycling.
                    selectedPosition = getAdapterPosition();
                }
            });
        }
    }

    public  void setOnMagicSelectedListener (OnMagicSelectedListener listener) {
        onMagicSelectedListener = listener;

    }

    /**
     * Reloads only while the list holds at most two entries, such as a lone NoneRes; larger lists
     * are left as they are.
     */
    public void refreshMagics() {
        if (magicList != null && magicList.size() > 2) {
            return;
        }
        loadMagics(context);
        notifyDataSetChanged();
    }

    /**
     * Empty marker entry shown when no magic effects are available.
     */
    static class NoneRes extends MagicRes { }

    public interface OnMagicSelectedListener {
        void onMagicSelected (MagicBean magic);
    }
}
