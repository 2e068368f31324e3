/*
 * Shows search-result tracks as a full-size vertical list in which each row shows a cover, title
 * and duration plus one of three controls: a progress ring, a select button or a download button.
 * The caller hands tracks to setMusic and a MusicSelectionCallback to setInfo, and the callback
 * supplies each track's local file path and whether the track counts as selected. Tapping a row
 * starts a download through DownloadManager. On success the row's listener stores a MusicEntity2
 * in the music database on a worker thread and posts a MusicEvent. Tapping the select button posts
 * a MusicEvent carrying a MusicEntity and finishes the hosting Activity. Without setInfo the
 * callback stays null, so no row shows the select button and row taps never start a download,
 * because the local path stays empty.
 */
package com.prirara.video.editor.effect.ui.music;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.DiskCache;
import app.util.ThreadPool;
import app.download.task.DownloadManager;
import app.download.task.ResultListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.ui.music.model.MusicEntity2;
import com.prirara.video.editor.effect.ui.music.model.MusicTrack;
import com.prirara.video.editor.effect.utils.TimeFormatUtils;
import com.prirara.video.editor.effect.weights.widget.MVCircularProgressView;
import com.prirara.video.editor.effect.weights.widget.MVCornerImageView;
import com.dorvaTro.videoeditor.material.store.music.MusicEntity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Both constructors take an AttributeSet, so the view is built from a layout or with explicit
 * attributes, and each one creates its list before returning.
 */
public class MVMusicSearch extends FrameLayout {

    /**
     * Read by the adapter, the click handlers and the worker task in startDownload, so any change
     * here shifts the row positions those handlers look up.
     */
    private List<MusicTrack> musicList = new ArrayList<>();
    private MusicSearchAdapter adapter;
    /**
     * May be null until setInfo runs; every use checks for null first.
     */
    private MusicSelectionCallback<MusicTrack> callback;

    public MVMusicSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupRecyclerView(context);
    }

    public MVMusicSearch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupRecyclerView(context);
    }

    /**
     * The RecyclerView is created in code rather than inflated, fills this FrameLayout, and
     * scrolls vertically without reversed order.
     */
    private void setupRecyclerView(Context context) {
        RecyclerView recyclerView = new RecyclerView(context);
        FrameLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(recyclerView, params);

        LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new MusicSearchAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Bound rows keep their current state until they are bound again, for example through
     * setMusic.
     */
    public void setInfo(MusicSelectionCallback<MusicTrack> callback) {
        this.callback = callback;
    }

    /**
     * Copies into the view's own list, so later changes to the caller's list are not shown; a null
     * or empty list clears the rows, and notifyDataSetChanged rebinds every visible row.
     */
    public void setMusic(List<MusicTrack> list) {
        musicList.clear();
        if (list != null && list.size() > 0) {
            musicList.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Reads musicList and callback from the enclosing view directly instead of holding its own
     * copy of the data.
     */
    class MusicSearchAdapter extends RecyclerView.Adapter<MusicSearchAdapter.SearchViewHolder> {

        @Override
        public void onBindViewHolder(SearchViewHolder holder, int position) {
            // A null entry returns before any view is set.
            MusicTrack track = musicList.get(position);
            if (track == null) {
                return;
            }
            RequestOptions options = new RequestOptions().placeholder(R.mipmap.music_album_default).error(R.mipmap.music_album_default);
            Context context = holder.itemView.getContext();
            // Glide.with throws for an Activity that is already destroyed, so binding stops here
            // and the rest of the row is left unset.
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                return;
            }
            Glide.with(holder.itemView.getContext()).
                    load(track.getIcon()).
                    apply(options).
                    into(holder.cover);
            holder.title.setText(track.getTitle());

            // The track's info duration is multiplied by 1000 before formatting, so 185 becomes
            // 185000; with no info the text is blank.
            holder.duration.setText(track.getInfo() != null ? TimeFormatUtils.formatDuration(track.getInfo().getDuration() * 1000) : "");
            // A recycled holder hears only the download of the track it now shows.
            holder.downloadListener.setTag(TextUtils.isEmpty(track.getArtist()) ? null : DiskCache.md5(track.getArtist()));

            String path = "";
            if (callback != null) {
                path = callback.getLocalPath(track);
            }
            // A running download shows the progress ring whether or not the track is selected, and
            // attaching the listener routes its progress to this holder. When no download is
            // running, a selected track shows the select button and any other track shows the
            // download button.
            if (callback != null && callback.isSelected(track)) {
                if (DownloadManager.getInstance().isRunning(track.getArtist())) {
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.selectButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                    DownloadManager.getInstance().attachListener(holder.downloadListener, track.getArtist());
                } else {
                    holder.progressView.setVisibility(View.GONE);
                    holder.selectButton.setVisibility(View.VISIBLE);
                    holder.downloadButton.setVisibility(View.GONE);
                }
            } else {
                if (DownloadManager.getInstance().isRunning(track.getArtist())) {
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.selectButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.GONE);
                    DownloadManager.getInstance().attachListener(holder.downloadListener, track.getArtist());
                } else {
                    holder.progressView.setVisibility(View.GONE);
                    holder.selectButton.setVisibility(View.GONE);
                    holder.downloadButton.setVisibility(View.VISIBLE);
                }
            }

        }

        @Override
        public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself; the parent is
            // passed only so the layout params are resolved.
            return new SearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_music_search, parent, false));
        }

        @Override
        public int getItemCount() {
            return musicList.size();
        }

        class SearchViewHolder extends RecyclerView.ViewHolder {
            MVCornerImageView cover;
            TextView title;
            TextView duration;
            View playingIcon;
            MVCircularProgressView progressView;

            View downloadButton;
            TextView selectButton;

            /**
             * One listener per holder, so progress and start events update only this holder's
             * views, and success or failure rebinds a row so its control is worked out again.
             */
            ResultListener downloadListener = new ResultListener() {
                @Override
                public void onSuccess() {
                    // startDownload returns the position read before the database write begins,
                    // and that row is rebound at once, without waiting for the write.
                    int pos = startDownload();
                    notifyItemChanged(pos);
                }

                @Override
                public void onFailure() {
                    notifyItemChanged(getAdapterPosition());
                }

                @Override
                public void onProgress(int progress, int total) {
                    if (progressView != null) {
                        // Progress is passed as a float ratio, for example 512 of 2048 gives 0.25.
                        progressView.setProgress((float) progress / total);
                    }
                }

                @Override
                public void onStart() {
                    // Switches the row to the downloading state right away, before the next bind
                    // would.
                    if (progressView != null) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                    if (selectButton != null) {
                        selectButton.setVisibility(View.GONE);
                    }
                    if (downloadButton != null) {
                        downloadButton.setVisibility(View.GONE);
                    }
                }
            };

            SearchViewHolder(View v) {
                super(v);
                cover = v.findViewById(R.id.mv_corner_img_view);
                title = v.findViewById(R.id.tv_music_name);
                duration = v.findViewById(R.id.tv_music_duration);

                selectButton = v.findViewById(R.id.tv_music_select);
                downloadButton = v.findViewById(R.id.iv_music_download);

                progressView = v.findViewById(R.id.music_download_progress);
                playingIcon = v.findViewById(R.id.iv_music_using);

                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition returns -1 when the holder no longer maps to a row,
                        // and the bounds check drops that tap.
                        int pos = getAdapterPosition();
                        if (musicList == null || pos < 0 || pos >= musicList.size()) {
                            return;
                        }
                        MusicTrack track = musicList.get(pos);
                        if (track == null) {
                            return;
                        }

                        String localPath = "";
                        if (callback != null) {
                            localPath = callback.getLocalPath(track);
                        }

                        // Taps are ignored while this track's download runs or once the callback
                        // reports it selected.
                        if (DownloadManager.getInstance().isRunning(track.getArtist())) {
                            return;
                        }
                        if (callback != null && callback.isSelected(track)) {
                            return;
                        }
                        // A download needs both the info object and a non-empty local path. It
                        // writes to the path plus ".tmp" and names the final file localPath.
                        if (track.getInfo() != null && !TextUtils.isEmpty(localPath)) {
                            DownloadManager.getInstance().download(true,
                                    v.getContext(),
                                    track.getInfo().getArtist(),
                                    localPath + ".tmp",
                                    localPath,
                                    downloadListener);
                        }
                    }
                });

                selectButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the row handler, no null check on the track is made here.
                        int pos = getAdapterPosition();
                        if (musicList == null || pos < 0 || pos >= musicList.size()) {
                            return;
                        }
                        MusicTrack track = musicList.get(pos);

                        MusicEntity entity = new MusicEntity();
                        entity.setName(track.getTitle());
                        entity.setTime(track.getDuration());
                        entity.setAlbum(track.getIcon());
                        entity.setUrl(callback != null ? callback.getLocalPath(track) : "");
                        entity.setType(35);
                        // The track duration is multiplied by 1000 before it is sent, so 200
                        // becomes 200000.
                        int duration = track.getDuration() * 1000;
                        EventBus.getDefault().post(new MusicEvent(0, duration, entity));
                        // getContext here is the enclosing view's context; the Activity is
                        // finished only when that context is one.
                        Context context = getContext();
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                });
            }

            //下载完成写数据库
            private int startDownload() {
                // The position is read on the calling thread, because the holder may be rebound
                // before the task runs; the task then looks that position up in musicList.
                final int pos = getAdapterPosition();
                ThreadPool.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (musicList == null || pos < 0 || pos >= musicList.size()) {
                            return;
                        }
                        MusicTrack track = musicList.get(pos);
                        if (callback == null || track == null) {
                            return;
                        }
                        // Builds the database record from the track and the callback's local path
                        // and inserts it. It then posts MusicEvent code 34 with that path, and any
                        // exception is only printed, so no event is sent.
                        try {
                            MusicEntity2 entity = new MusicEntity2();
                            entity.uid = track.getLyrics();
                            entity.icon = track.getIcon();
                            entity.path = callback.getLocalPath(track);
                            entity.name = track.getTitle();
                            if (track.getInfo() != null) {
                                entity.netPath = track.getInfo().getArtist();
                            }
                            MaterialDatabaseManager.getInstance(itemView.getContext().getApplicationContext())
                                    .getDatabase()
                                    .getMusicDao()
                                    .insertAll(entity);
                            EventBus.getDefault().post(new MusicEvent(34, entity.path));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Returns without waiting for the worker task, so the insert may still be running
                // when the caller rebinds the row.
                return pos;
            }
        }
    }
}
