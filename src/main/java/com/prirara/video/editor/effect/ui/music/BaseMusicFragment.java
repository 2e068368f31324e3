/*
 * Provides the shared base for fragments that show a music list. It inflates a layout holding a
 * loading view and a vertical RecyclerView, and lets subclasses switch between the two while data
 * loads. onCreateView only sets the layout manager and never attaches an adapter, so subclasses
 * fill the adapter field and attach it themselves. Each subclass also implements
 * MusicSelectionCallback, answering where a track is stored locally and whether it is selected. A
 * recursive helper removes downloaded files.
 */
package com.prirara.video.editor.effect.ui.music;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.ui.music.model.MusicBase;

import java.io.File;

public abstract class BaseMusicFragment<T extends MusicBase> extends Fragment implements MusicSelectionCallback<T> {

    /**
     * Both view fields stay null until onCreateView runs, which is why showList and showLoading
     * check them before use.
     */
    protected RecyclerView recyclerView;
    protected MusicItemAdapter<T> adapter;
    private View loadingView;

    /**
     * Deletes a single file, or a directory tree depth-first. Children are removed through
     * recursive calls before the directory itself, because File.delete does not remove a non-empty
     * directory. Empty or null paths and missing files are ignored. Any exception is printed
     * rather than thrown, so callers get no report of failure.
     */
    protected void deleteFile(String path) {
        try {
            if (TextUtils.isEmpty(path)) {
                return;
            }
            File f = new File(path);
            if (f.exists()) {
                if (f.isFile()) {
                    f.delete();
                } else if (f.isDirectory()) {
                    String[] fileNameList = f.list();
                    for (String name : fileNameList) {
                        deleteFile(f.getAbsolutePath() + File.separator + name);
                    }
                    f.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each visibility change is posted to its view's message queue instead of applied directly, so
     * this can be called from a background loading thread without touching views off the UI
     * thread.
     */
    protected void showList() {
        if (loadingView != null) {
            loadingView.post(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                }
            });
        }
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Mirror of showList: posts the loading view to visible and the list to gone, with the same
     * null checks.
     */
    protected void showLoading() {
        if (loadingView != null) {
            loadingView.post(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.VISIBLE);
                }
            });
        }
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater's context is tried first, then the fragment's context, then its activity.
        // If all are null the layout is not inflated and the default Fragment view is returned,
        // leaving both view fields null.
        Context context = inflater.getContext();
        if (context == null) {
            context = getContext();
        }
        if (context == null) {
            context = getActivity();
        }
        if (context != null) {
            View view = inflater.inflate(R.layout.layout_music_list, container, false);
            loadingView = view.findViewById(R.id.rl_music_loading);
            recyclerView = view.findViewById(R.id.rv_music_list);
            LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(manager);
            return view;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
