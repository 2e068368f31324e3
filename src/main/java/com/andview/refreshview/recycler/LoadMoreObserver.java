/*
 * Mirrors an adapter's loading-more state onto an XRefreshView. Every item-range callback funnels
 * into onChanged, which calls setLoadingMore only when the state flips, using idle to remember the
 * last value sent. attach must run before events have any effect.
 */
package com.andview.refreshview.recycler;

import androidx.recyclerview.widget.RecyclerView;

import com.andview.refreshview.XRefreshView;

public class LoadMoreObserver extends RecyclerView.AdapterDataObserver {

    /**
     * True while the view was last told loading had stopped; it starts true so the first loading
     * state is reported.
     */
    private boolean idle = true;
    private boolean finished;

    private SpanAdapter adapter;
    private XRefreshView refreshView;

    private void applyLoadMore(boolean isLoadingMore) {
        if (refreshView != null) {
            refreshView.setLoadingMore(isLoadingMore);
        }
    }

    @Override
    public void onChanged() {

        if (adapter == null) {
            return;
        }

        // For example, two changes in a row while loading call setLoadingMore(true) once, and the
        // next change after loading ends calls setLoadingMore(false).
        if (adapter.isLoadingMore()) {
            if (idle) {
                applyLoadMore(true);
                idle = false;
            }
        } else {
            if (!idle) {
                applyLoadMore(false);
                idle = true;
            }
        }
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        onChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }

    /**
     * Sets a flag that this class only reports through isFinished.
     */
    public void markFinished() {
        this.finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public void attach(SpanAdapter adapter, XRefreshView refreshView) {
        this.adapter = adapter;
        this.refreshView = refreshView;
    }
}
