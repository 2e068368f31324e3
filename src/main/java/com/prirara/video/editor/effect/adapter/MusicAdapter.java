/*
 * Shows a music list in which position 0 is a store entry and the other rows are songs that must
 * be available locally before they can be selected. Covers come from Glide, with bundled asset art
 * for the store entry and for type 34 songs. A MusicCache instance reports download state per URL
 * to a callback owned by each holder, which rebinds that row when a download ends. Selection is
 * kept as a position plus the last marked holder. placeMusic replaces the first type 35 entry or,
 * if there is none, inserts the given song, and selects it either way.
 */
package com.prirara.video.editor.effect.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.download.task.ResultListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.weights.widget.MVCircularProgressView;
import com.prirara.video.editor.effect.weights.widget.RoundCornerTransform;
import com.dorvaTro.videoeditor.material.store.music.MusicCache;
import com.dorvaTro.videoeditor.material.store.music.MusicEntity;

import java.util.List;

import com.prirara.video.editor.effect.cut.utils.PreferenceUtils;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {

    private Context context;

    private List<MusicEntity> musics;

    /**
     * -1 means no selection. Clicks, placeMusic and setSelectedPosition set it, and every bind
     * reads it.
     */
    private int selectedPosition = -1;

    /**
     * The holder last drawn as selected, kept so a new selection or clearSelection can unmark it
     * without a rebind.
     */
    private MusicViewHolder selectedHolder = null;

    private OnMusicActionListener listener;

    private MusicCache downloader;

    public MusicAdapter(Context context, List<MusicEntity> data, RecyclerView recyclerView) {
        this.context = context;
        this.musics = data;
        downloader = new MusicCache(context);
    }

    @Override
    public int getItemCount() {
        return musics != null ? musics.size() : 0;
    }

    /**
     * Unmarks the last selected holder directly and clears the position without notifying the
     * adapter, so other rows keep their bound state.
     */
    public void clearSelection(){
        if(selectedHolder != null){
            selectedHolder.selectedMark.setVisibility(View.GONE);
            selectedHolder.nameText.setTextColor(0xff333333);
        }
        selectedPosition = -1;
    }

    /**
     * With a list of 5 and no type 35 entry, position 5 appends at index 5 and position 6 is
     * ignored. If a type 35 entry sits at index 2, the music replaces it there whatever position
     * is passed. A null list makes the call a no-op.
     */
    public void placeMusic(int position, MusicEntity music){
        if(musics == null){
            return;
        }

        int scIndex = -1;
        // 找到类型为35的位置
        for(int i = 0; i < musics.size(); i++){
            // Only the first type 35 entry found is used.
            if(musics.get(i).getType() == 35){
                scIndex = i;
                break;
            }
        }

        if(scIndex != -1){    // 已经存在了
            // 更新它
            musics.set(scIndex, music);
            selectedPosition = scIndex;
            notifyItemChanged(scIndex);
        }else{
            if(music != null && (position >= 0 && position <= musics.size())){
                // 插入这个音乐
                musics.add(position, music);
                selectedPosition = position;
                notifyItemInserted(position);
            }
        }
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {
        // The corner radius and request options are rebuilt on each bind from the same dimension.
        float margin = context.getResources().getDimension(R.dimen.w);

        RequestOptions animatedRequestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.default_music_cover)
                .transform(new RoundCornerTransform(margin)
                );
        final MusicEntity music = musics.get(position);
        holder.nameText.setText(music.getName());

        // Position 0 and type 34 songs use bundled asset covers; other songs load getAlbum() as
        // given.
        if (position != 0 && music.getType() != 34) {
            Glide.with(context).load(music.getAlbum())
                    .apply(animatedRequestOptions)
                    .into(holder.cover);
        } else {
            if (position == 0) {
                // Before the store entry is first clicked, the flag is empty and the plus icon is
                // shown. The store click writes the flag, so later binds show the asset art named
                // by the entry's album instead.
                String flag = PreferenceUtils.getString(holder.itemView.getContext(), "newfun", "store_music");
                if (TextUtils.isEmpty(flag)) {
                    Glide.with(context).load("file:///android_asset/music/my/plus_my_music_icon_n.png")
                            .apply(animatedRequestOptions).into(holder.cover);
                } else {
                    Glide.with(context).load("file:///android_asset/" + music.getAlbum())
                            .apply(animatedRequestOptions).into(holder.cover);
                }
            } else {
                Glide.with(context).load("file:///android_asset/" + music.getAlbum())
                        .apply(animatedRequestOptions).into(holder.cover);
            }
        }

        // Applies whatever background setBackgroundRes set before this bind; a later change
        // reaches only rows bound afterwards.
        holder.frame.setBackgroundResource(backgroundRes);

        // Registers this holder's callback with the cache under the song's URL on every bind.
        downloader.addDownloadListener(holder.downloadCallback, music.getUrl());

        // Resets the download icon, mark and text color first, since recycled holders keep the
        // state of the row they showed before.
        holder.downloadIcon.setVisibility(View.GONE);
        holder.selectedMark.setVisibility(View.GONE);
        holder.nameText.setTextColor(0xff999999);

        if(downloader.isDownloaded(music)){
            holder.downloadIcon.setVisibility(View.VISIBLE);
        }

        // Re-marks the selected row and repoints selectedHolder, so it stays on a holder that
        // shows the selected song after recycling.
        if(selectedPosition == position){
            holder.selectedMark.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(0x0fffffff);
            selectedHolder = holder;
        }
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.item_music, parent, false);
        return new MusicViewHolder(item);
    }

    /**
     * The default frame background for every row until setBackgroundRes changes it.
     */
    private int backgroundRes = R.drawable.unselected_bg;

    public void setBackgroundRes(int res){
        this.backgroundRes = res;
    }

    /**
     * Only stores the position; rows already bound redraw only when the adapter is notified.
     */
    public void setSelectedPosition(int position){
        this.selectedPosition = position;
    }

    public interface OnMusicActionListener{
        void onStoreClick();
        void onMusicSelected(int position, MusicEntity music);
        void onMusicTrimmed(int position, MusicEntity music, int startTime, int endTime);

        void onSelectedAgain();
    }

    public void setListener(OnMusicActionListener listener){
        this.listener = listener;
    }

    class MusicViewHolder extends RecyclerView.ViewHolder{

        private ImageView cover;
        private TextView nameText;
        private View selectedMark;
        private View downloadIcon;
        private View frame;

        private MVCircularProgressView progressView;

        /**
         * One callback per holder. onSuccess and onFailure rebind whatever position the holder has
         * at that moment, which redraws the download icon from the cache state.
         */
        private ResultListener downloadCallback = new ResultListener() {
            @Override
            public void onSuccess() {
                notifyItemChanged(getAdapterPosition());
            }

            @Override
            public void onFailure() {
                notifyItemChanged(getAdapterPosition());
            }

            @Override
            public void onProgress(int current, int total) {
                if (downloadIcon.getVisibility() == View.GONE) {
                    downloadIcon.setVisibility(View.VISIBLE);
                }
                // Float division gives the fraction, so 30 of 120 gives 0.25. With total 0 it
                // yields NaN or Infinity rather than throwing.
                progressView.setProgress((float) current / total);
            }

            @Override
            public void onStart() {
                if (downloadIcon.getVisibility() == View.GONE) {
                    downloadIcon.setVisibility(View.VISIBLE);
                }
            }
        };

        public MusicViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.cover_item);
            nameText = view.findViewById(R.id.title_item);
            downloadIcon = view.findViewById(R.id.new_badge_mv);
            progressView = view.findViewById(R.id.circularProgressView_mv);
            selectedMark = view.findViewById(R.id.selected_tag);
            frame = view.findViewById(R.id.effect_item_frame);
            cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Clicks that arrive while the holder has no adapter position are dropped.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    final MusicEntity music = musics.get(position);
                    if (music == null) {
                        return;
                    }
                    if (position != 0) {
                        // A click on a song the cache reports as downloaded does nothing here;
                        // only songs not reported as downloaded are selected or fetched.
                        if (!downloader.isDownloaded(music)) {
                            // Type 35 entries, as placed by placeMusic, are selectable even when
                            // the cache does not hold them.
                            if(downloader.isLocallyAvailable(music) || music.getType() == 35){  // 本地已经有资源时，直接选择
                                if(selectedPosition == position){  // 再次点击
                                    if(listener != null){
                                        listener.onSelectedAgain();
                                    }
                                    return;
                                }

                                // Unmarks the old holder directly instead of rebinding it, then
                                // marks this one and records it for later binds and
                                // clearSelection.
                                if (selectedHolder != null) {
                                    selectedHolder.selectedMark.setVisibility(View.GONE);
                                    selectedHolder.nameText.setTextColor(0xff333333);
                                }

                                selectedPosition = position;
                                selectedHolder = MusicViewHolder.this;
                                selectedMark.setVisibility(View.VISIBLE);
                                nameText.setTextColor(0xffff1199);

                                if(listener != null){
                                    listener.onMusicSelected(position, musics.get(position));
                                }
                            }else{
                                // Starts a download that reports to this holder's callback.
                                // Selection does not change, so the song needs another tap once it
                                // is available.
                                downloader.download(music, downloadCallback, context);
                            }
                        }
                    } else {
                        try {
                            // The flag is written before the listener fires, so the next bind of
                            // position 0 replaces the plus icon. A failure here is only printed,
                            // and the store listener still runs.
                            PreferenceUtils.putString(cover.getContext(),
                                    "newfun",
                                    "store_music",
                                    "store_music");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(listener != null){
                            listener.onStoreClick();
                        }
                    }
                }
            });
        }
    }

}
