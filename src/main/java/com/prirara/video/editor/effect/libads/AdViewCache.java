/*
 * Base class for caches that keep one ad slot per list position and create ad views lazily.
 * Subclasses fill views and viewMap and implement createView; setRange marks the positions on
 * screen, and setVisible creates views for them once the cache turns visible. After destroy2 the
 * cache drops its context and listener and ignores visibility changes.
 */
package com.prirara.video.editor.effect.libads;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import java.util.HashMap;

public abstract class AdViewCache<T extends AdSlot> {

    protected ViewCallback listener;
    protected Context context;
    /**
     * Slots keyed by position; a position with no entry here is never created by setVisible.
     */
    protected final SparseArray<T> views;
    protected final HashMap<T, View> viewMap;
    /**
     * Inclusive bounds, both 0 until setRange is called.
     */
    private int rangeStart;
    private int rangeEnd;
    protected boolean destroyed;
    protected boolean visible;

    public AdViewCache(Context context) {
        super();
        this.context = context;
        views = new SparseArray<>();
        viewMap = new HashMap<>();
    }

    public ViewCallback getListener() {
        return listener;
    }

    public void destroy2() {
        destroyed = true;
        context = null;
        listener = null;
    }

    public void setListener(ViewCallback listener) {
        this.listener = listener;
    }

    public void setVisible(boolean visible) {
        if (destroyed) {
            return;
        }
        if (visible && !this.visible) {
            this.visible = visible;
            // 由不可见变为可见时，为范围内未加载的位置创建视图
            for (int i = 0; i < views.size(); i++) {
                int key = views.keyAt(i);
                if (key >= rangeStart && key <= rangeEnd) {
                    T slot = views.get(key);
                    // Skips slots already loading or loaded, so a repeated turn to visible does
                    // not request them twice. Example: range 2 to 4 with slots at 1, 3 and 5
                    // creates only position 3, and only if it is idle.
                    if (!slot.isLoading() && !slot.isLoaded()) {
                        createView(key);
                    }
                }
            }
        } else {
            // Covers hiding and a repeated true; neither creates views.
            this.visible = visible;
        }
    }

    public void setRange(int start, int end) {
        this.rangeStart = start;
        this.rangeEnd = end;
    }

    public abstract View createView(int position);

    public interface ViewCallback {
        void onViewLoaded(int position);

        void onViewFailed(int position);
    }

}
