/*
 * A horizontal music picker with a separate "none" item. It fills its list from the music
 * catalogue, inserts a pinned entry second, and forwards choices to a single MusicListener. A
 * music item passes its entity, the none item passes null, and the adapter's extra item is passed
 * on as a separate callback. The none item's highlight is kept in step: its own click selects it,
 * and a music or extra-item click clears it.
 */
package com.prirara.video.editor.effect.weights.widget.opbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.adapter.decoration.SpaceItemDecoration;
import com.prirara.video.editor.effect.adapter.MusicAdapter;
import com.prirara.video.editor.effect.music.MusicCatalog;
import com.dorvaTro.videoeditor.material.store.music.MusicEntity;

import java.util.ArrayList;
import java.util.List;

import com.prirara.video.editor.effect.libads.DisplayUtils;

public class MVCameraMusicBar extends RelativeLayout implements MusicAdapter.OnMusicActionListener, View.OnClickListener {
    /**
     * Created in setupMusicList during construction; onClick checks it for null before clearing
     * the selection.
     */
    private MusicAdapter adapter;
    /**
     * May be null, and every forwarding callback checks it first.
     */
    private MusicListener musicListener;
    private View noneView;
    private TextView noneText;

    @Override
    public void onExtraItemClick() {
        // Moves the highlight off the none item before telling the listener.
        setNoneView(false);
        if (musicListener != null) {
            musicListener.onExtraItemClick();
        }
    }


    public MVCameraMusicBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MVCameraMusicBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mv_movie_album_music_view,this,true);
        noneView = findViewById(R.id.item_none_root);
        noneText = findViewById(R.id.item_none_tv);
        // Clicks on the view with id none are routed back to onClick below.
        findViewById(com.google.android.gms.base.R.id.none).setOnClickListener(this);
        setupMusicList();
    }

    private void setupMusicList() {
        RecyclerView recyclerView = findViewById(R.id.music_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // 15 dp converted to pixels is passed as all three spacing arguments.
        int spacing = DisplayUtils.dip2px(getContext(), 15f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacing, spacing, spacing));

        List<MusicEntity> rawList = MusicCatalog.getInstance().getMusicList();
        // Copies the catalogue's list so the insertion below changes only this local list; a null
        // catalogue list yields an empty one.
        List<MusicEntity> list = new ArrayList<>();
        if (rawList != null) {
            list.addAll(rawList);
        }
        // The pinned entry goes second, so [A, B, C] becomes [A, P, B, C]. On an empty list it
        // becomes the only item, because add(1, …) would throw there.
        MusicEntity selectMusic = MusicCatalog.getInstance().getPinnedMusic(19);

        if (selectMusic != null) {
            if (list.size() > 0) {
                list.add(1, selectMusic);
            } else {
                list.add(selectMusic);
            }
        }

        adapter = new MusicAdapter(getContext(), list, recyclerView);
        adapter.setBackgroundRes(R.drawable.music_item_selector_no_margin);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == com.google.android.gms.base.R.id.none) {
            // With no adapter the click does nothing at all, not even the highlight change.
            if (adapter != null) {
                adapter.clearSelection();
                setNoneView(true);
                if (musicListener != null) {
                    // Null tells the listener that no music is chosen.
                    musicListener.onMusicSelected(null);
                }
            }
        }
    }



    public void setMusicListener(MusicListener musicListener) {
        this.musicListener = musicListener;
    }


    public void setNoneView(boolean isSelected) {
        // Returns if the layout supplied either none view as null, so callers need not check.
        if (noneView == null || noneText == null) {
            return;
        }
        if (isSelected) {
            noneView.setBackgroundResource(R.drawable.bg_music_item_none_seled_bg);
            // Opaque pink text when selected, opaque dark grey otherwise.
            noneText.setTextColor(0xFFFF1199);
        } else {
            noneView.setBackgroundResource(R.drawable.bg_music_item_none_bg);
            noneText.setTextColor(0xFF333333);
        }
    }

    @Override
    public void onMusicProgress(int pos, MusicEntity music, int level, int downRate) {

    }


    @Override
    public void onMusicClick(int position, MusicEntity entity) {
        if (entity == null) {
            // A null entity is ignored, leaving both the highlight and the listener untouched.
            return;
        }
        setNoneView(false);
        if (musicListener!=null){
            musicListener.onMusicSelected(entity);
        }
    }

    @Override
    public void onListRefresh() {

    }

    /**
     * Receives the bar's choices; onMusicSelected gets null when the none item is picked.
     */
    public interface MusicListener {
        void onMusicSelected(MusicEntity music);

        void onExtraItemClick();
    }
}
