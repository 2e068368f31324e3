/*
 * Bottom bar that lists music in a horizontal RecyclerView, with a pinned track from MusicCatalog
 * kept at position 1. While open, it listens on the default EventBus for MusicEvent. Each event
 * pins the track, places it at position 1 in the adapter and passes it to the music action
 * listener. Registration happens when the layout is inflated and is removed in dismiss, which both
 * confirm and cancel call.
 */
package com.prirara.video.editor.effect.ui.rhythm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.adapter.MusicAdapter;
import com.prirara.video.editor.effect.adapter.decoration.SpaceItemDecoration;
import com.prirara.video.editor.effect.music.MusicCatalog;
import com.prirara.video.editor.effect.ui.music.MusicEvent;
import com.prirara.video.editor.effect.weights.widget.opbar.MVNormalOpBar;
import com.dorvaTro.videoeditor.material.store.music.MusicEntity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.prirara.video.editor.effect.libads.DisplayUtils;

/***
 * auto rhythm music bar
 */
public class RhythmMusicBar extends MVNormalOpBar implements View.OnClickListener {

    private MusicAdapter adapter;
    /**
     * Kept so that events still reach the listener even when setRhythmMusic ran before the adapter
     * existed.
     */
    private MusicAdapter.OnMusicActionListener selectListener;
    private MusicEntity selectedMusic;

    public RhythmMusicBar(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

    public RhythmMusicBar(Context context, AttributeSet attr) {
        super(context, attr);
    }

    private void initList() {
        RecyclerView recyclerView = findViewById(R.id.rv_music_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        int d = DisplayUtils.dip2px(getContext(), 15);
        recyclerView.addItemDecoration(new SpaceItemDecoration(d, d, d));

        List<MusicEntity> musicList = MusicCatalog.getInstance().getMusicList();
        List<MusicEntity> items = new ArrayList<>();
        if (musicList != null) items.addAll(musicList);
        // pinMusic in OnMessageEvent uses the same key, so a track picked earlier reappears when
        // the list is rebuilt.
        MusicEntity privateMusic = MusicCatalog.getInstance().getPinnedMusic(20);
        if (privateMusic != null) {
            // In a non-empty list the pinned track goes second; in an empty list it goes first, at
            // index 0.
            if (items.size() > 0) {
                items.add(1, privateMusic);
            } else {
                items.add(privateMusic);
            }
        }

        adapter = new MusicAdapter(getContext(), items, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected String getTile() {
        return "Music";
    }

    @Override
    public void onConfirm() {
        dismiss();
    }

    @Override
    protected void onCancel() {
        dismiss();
    }

    @Override
    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_rhythm_music_layout, this, true);
        initList();
        bindViews();
        try {
            // A registration failure is only logged, and the bar then receives no MusicEvent.
            EventBus.getDefault().register(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnMessageEvent(MusicEvent event) {
        if (event != null && event.music != null) {
            selectedMusic = event.music;
            // keep the picked music so the list shows it at position 1
            MusicCatalog.getInstance().pinMusic(20, selectedMusic);

            if (adapter != null) {
                // Position 1 matches where initList put the pinned track, and the listener is told
                // about position 1 as well.
                adapter.placeMusic(1, event.music);
            }
            if (selectListener != null)
                selectListener.onMusicTrimmed(1, event.music, event.action, event.duration);
        }
    }

    @Override
    public void onClick(View view) {
    }

    public void setCurSelectedPos(int pos) {
        if (adapter != null) {
            adapter.setSelectedPosition(pos);
            adapter.notifyItemChanged(pos);
        }
    }

    public void setRhythmMusic(MusicAdapter.OnMusicActionListener listener) {
        this.selectListener = listener;
        if (adapter != null) {
            // The adapter gets the listener only if initList has already run; the field serves
            // MusicEvent either way.
            adapter.setListener(listener);
        }
    }
}
