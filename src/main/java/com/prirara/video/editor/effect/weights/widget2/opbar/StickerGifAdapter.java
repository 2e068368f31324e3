/*
 * Lists sticker resources as Glide-loaded thumbnails and drives a tap-to-download flow over
 * EventBus. Tapping a sticker in download state 2 records its key and row in pendingPositions and
 * posts a StickerHolder, while tapping one in state 0 hands a SelectableItem with its local path
 * to the listener. When a matching selected DownloadInfo arrives on the main thread, the adapter
 * stores the file path on the sticker, records it in the Gif_ResourceInfo table, sets state 0,
 * posts a StickerWrapper and redraws that row. The constructor registers with EventBus, so
 * unregister has to be called to stop delivery.
 */
package com.prirara.video.editor.effect.weights.widget2.opbar;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import org.cynefen.slideshow.app.MVApplication;
import com.prirara.video.editor.effect.info.DownloadInfo;
import com.prirara.video.editor.effect.info.StickerHolder;
import com.prirara.video.editor.effect.info.StickerWrapper;
import com.prirara.video.editor.effect.option.SelectableItem;
import com.dorvaTro.slideshow.db.MVGifSQLiteDBHelper;
import com.dorvaTro.slideshow.res.sticker.StickerRes;

import common.net.download.utils.FileNameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StickerGifAdapter extends RecyclerView.Adapter<StickerGifAdapter.StickerViewHolder> {

    /**
     * Held by reference. Positions saved in pendingPositions index into it later, so its order
     * must hold until those downloads finish.
     */
    private ArrayList<StickerRes> stickers;
    private OnStickerClickListener listener;

    /**
     * Maps a sticker's key to the row tapped for download. Entries are added on tap and looked up
     * by the download's md5, so the key and the md5 have to match. A later tap on the same key
     * overwrites the stored row.
     */
    private HashMap<String, Integer> pendingPositions = new HashMap<>();

    StickerGifAdapter(ArrayList<StickerRes> resList) {
        this.stickers = resList;

        // Registration happens at construction, so events can arrive before any listener is set.
        register();
    }


    public void register() {
        // The isRegistered check lets register be called repeatedly without EventBus throwing for
        // a duplicate subscriber.
        if (EventBus.getDefault().isRegistered(this)) {
            return;
        }
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        // Guarded the same way, so calling it when not registered does nothing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ImageView statusIcon;

        StickerViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(2131297456);
            statusIcon = itemView.findViewById(2131296768);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION means the holder has no current adapter position, for example
                    // during a pending layout, so the tap is ignored.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (stickers != null) {
                        StickerRes sticker = stickers.get(position);
                        // State 2: the row is remembered so the completion event can find it, then
                        // a StickerHolder is posted for whichever subscriber starts the download.
                        if (sticker.getDownloadState() == 2) {
                            pendingPositions.put(sticker.getKey(), position);
                            Log.d("StickersGifAdapter", "onClick: 未下载");
                            StickerHolder holder = new StickerHolder();
                            holder.setSticker(sticker);
                            EventBus.getDefault().post(holder);
                        } else if (sticker.getDownloadState() == 0) {
                            Log.d("StickersGifAdapter", "onClick: 已下载");
                            SelectableItem item = new SelectableItem();
                            item.setPath(sticker.getLocalPath());
                            item.setSelectedIndex(sticker.getFileType());
                            listener.onStickerClick(item, position);
                        }
                    }

                }
            });
        }
    }

    interface OnStickerClickListener {
        void onStickerClick(SelectableItem item, int index);
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131493246, parent, false));
    }

    @Override
    public int getItemCount() {
        if (this.stickers != null) {
            return this.stickers.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        StickerRes sticker = stickers.get(position);
        if (sticker.getUrl() != null) {
            Glide.with(holder.itemView.getContext()).load(sticker.getUrl()).into(holder.image);
        } else {
            if (sticker.getFileType() == 5) {
                Glide.with(holder.itemView.getContext()).load("file:///android_asset/" + sticker.getLocalPath()).into(holder.image);
            } else {
                Glide.with(holder.itemView.getContext()).load(sticker.getLocalPath()).into(holder.image);
            }

        }

        // The status icon shows for every state except 0, including state 2.
        if (sticker.getDownloadState() == 0) {
            holder.statusIcon.setVisibility(View.GONE);
        } else {
            holder.statusIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setOnStickerClickListener(OnStickerClickListener listener) {
        this.listener = listener;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upDataDownloadGifProgress(DownloadInfo downloadInfo) {
        // Events not flagged as selected are ignored, as are downloads with no tap recorded under
        // their md5.
        if (!downloadInfo.isSelected()) {
            return;
        }
        Integer index = pendingPositions.get(downloadInfo.getMd5());
        if (index == null) {
            return;
        }
        // The index is the row saved at tap time.
        StickerRes res = stickers.get(index);
        if (res == null) {
            return;
        }

        String dir = downloadInfo.getPath();
        // Without a directory no file path can be built, so the sticker keeps its current state.
        if (TextUtils.isEmpty(dir)) {
            return;
        }

        // When no file name is known, it is built from the md5 instead.
        String fileName = downloadInfo.getFileName();
        if (TextUtils.isEmpty(fileName)) {
            fileName = FileNameUtils.fromMd5(downloadInfo.getMd5());
        }

        // For example, a dir of /data/x and a fileName of a.gif give /data/x/a.gif.
        File file = new File(dir, fileName);

        // The path is set before the state change and before the event is posted, so
        // StickerWrapper subscribers and the redraw both see the new path with state 0.
        res.setLocalPath(file.getAbsolutePath());
        updateOpenHelperResource(file, fileName);
        res.setDownloadState(0);
        StickerWrapper stickerWrapper = new StickerWrapper(res);
        EventBus.getDefault().post(stickerWrapper);
        // Redraws only this row, which hides the status icon now that the state is 0.
        notifyItemChanged(index);
    }


    /**
     * Inserts or updates the GIF's entry in the resource database.
     */
    private void updateOpenHelperResource(File file, String fileName) {
        MVGifSQLiteDBHelper helper = MVGifSQLiteDBHelper.getInstance(MVApplication.getContext());
        SQLiteDatabase db = helper.getWritableDatabase();

        // If the database is not open, the write is skipped entirely.
        if (db.isOpen()) {
            // Rows are matched by title, which holds the file name. A second download of the same
            // name updates the existing row instead of adding another.
            String sql = "SELECT * FROM Gif_ResourceInfo WHERE title = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{fileName});
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("title", fileName);
                contentValues.put("_data", file.getAbsolutePath());
                contentValues.put("download_state", 0);

                // An existing row is overwritten with the new path and state 0; otherwise a new
                // row is inserted with the same three values.
                if (cursor != null && cursor.getCount() > 0) {
                    db.update("Gif_ResourceInfo", contentValues, "(title=?)", new String[]{fileName});
                } else {
                    db.insert("Gif_ResourceInfo", null, contentValues);
                }
            } catch (Throwable e) {
                // write failures are ignored
            } finally {
                // The cursor is closed whether the write succeeds or throws.
                if (cursor != null) {
                    cursor.close();
                }
            }

            db.close();
        }
    }
}
