/*
 * Lists music rows saved in the local database and lets the user delete them. When the view is
 * created, a pool thread reads every MusicEntity2 row, turns each into a MusicTrack and posts
 * adapter setup to the UI thread; an empty or failed read shows the loading state instead. A
 * track's file location is rebuilt from its title inside the MusicCache music directory. Deleting
 * asks for confirmation, removes the row and the file on a pool thread, posts a MusicEvent, and
 * drops the item from the adapter at once.
 */
package com.prirara.video.editor.effect.ui.music;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.prirara.video.editor.effect.ui.music.model.MusicEntity2;
import com.prirara.video.editor.effect.ui.music.model.MusicInfo;
import com.prirara.video.editor.effect.ui.music.model.MusicTrack;
import com.prirara.video.editor.effect.utils.ConfirmDialog;
import com.dorvaTro.videoeditor.material.store.music.MusicCache;

import app.util.ThreadPool;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MVMusicFragmentHistory extends BaseMusicFragment<MusicTrack> implements MusicItemAdapter.ItemClickListener<MusicTrack> {
    private MusicCache storage;

    @Override
    public String getLocalPath(MusicTrack musicTrack) {
        // Returns null before onViewCreated sets storage, and for a track with no title.
        if (getContext() == null || this.storage == null || musicTrack == null || TextUtils.isEmpty(musicTrack.getTitle())) {
            return null;
        }
        File file = new File(this.storage.getMusicDir());
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        // mkdirs may fail, and this second exists check then returns null rather than a path
        // inside a missing folder.
        if (!file.exists()) {
            return null;
        }
        // For example, music dir /m and title a.mp3 give /m/a.mp3, so two tracks with the same
        // title map to the same file.
        return file.getAbsolutePath() + File.separator + musicTrack.getTitle();
    }

    @Override
    public boolean isSelected(MusicTrack musicTrack) {
        String localPath = getLocalPath(musicTrack);
        if (!TextUtils.isEmpty(localPath)) {
            return new File(localPath).exists();
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.storage = new MusicCache(getContext());
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<MusicEntity2> list = null;
                try {
                    list = MaterialDatabaseManager.getInstance(getContext()).getDatabase().getMusicDao().getAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An exception leaves list null, so a failed query, an empty table and a missing
                // recyclerView all end in showLoading.
                if (list == null || list.size() <= 0 || recyclerView == null) {
                    showLoading();
                    return;
                }
                final List arrayList = new ArrayList();
                for (MusicEntity2 musicEntity2 : list) {
                    MusicTrack musicTrack = new MusicTrack();
                    MusicInfo musicInfo = new MusicInfo();
                    musicInfo.setTitle(musicEntity2.name);
                    musicInfo.setCover(musicEntity2.icon);
                    musicTrack.setInfo(musicInfo);
                    // The row's uid is kept in the lyrics field, and onItemClick reads it back
                    // from there when deleting. The stored path is not carried over, because
                    // getLocalPath rebuilds it from the title.
                    musicTrack.setLyrics(musicEntity2.uid);
                    arrayList.add(musicTrack);
                }
                Runnable showListTask = new Runnable() {
                    @Override
                    public void run() {
                        showList();
                        adapter = new MusicItemAdapter<>(arrayList);
                        adapter.setListener(MVMusicFragmentHistory.this);
                        recyclerView.setAdapter(adapter);
                    }
                };
                Activity lifecycleActivity = getActivity();
                if (lifecycleActivity != null) {
                    lifecycleActivity.runOnUiThread(showListTask);
                } else {
                    // Without an activity, the task is posted through recyclerView instead.
                    recyclerView.post(showListTask);
                }
            }
        });
    }

    @Override
    public void onItemClick(final MusicTrack musicTrack) {
        final Context context = getContext();
        if (context != null && musicTrack != null) {
            new ConfirmDialog(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    ThreadPool.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MusicEntity2 musicEntity2 = new MusicEntity2();
                                musicEntity2.uid = musicTrack.getLyrics();
                                musicEntity2.icon = musicTrack.getIcon();
                                // The path is rebuilt from the title, not read from the stored
                                // row, and the same value goes to deleteFile and the event.
                                musicEntity2.path = getLocalPath(musicTrack);
                                musicEntity2.name = musicTrack.getTitle();
                                MaterialDatabaseManager.getInstance(context).getDatabase().getMusicDao().delete(musicEntity2);
                                deleteFile(musicEntity2.path);
                                // The event carries code 33 and the deleted path for subscribers
                                // on the default EventBus.
                                EventBus.getDefault().post(new MusicEvent(33, musicEntity2.path));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The adapter changes right away on the UI thread without waiting for the
                    // background delete, so the item leaves the list even if that delete fails.
                    if (adapter != null) {
                        adapter.removeItem(musicTrack);
                    }
                    // Emptying the list this way leads to the same loading state that an empty
                    // table gives when the list loads.
                    if (adapter != null && adapter.getItemCount() <= 0) {
                        showLoading();
                    }
                }
            }, context, "sure to delete?").show();
        }
    }
}
