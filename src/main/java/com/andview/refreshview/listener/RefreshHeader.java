/*
 * Contract for a pull-to-refresh header that follows drag progress and moves through ready,
 * refreshing, complete and reset states.
 */
package com.andview.refreshview.listener;

/**
 * Pull down Refresh header.
 * 刷新 头部
 */
public interface RefreshHeader {
    void onMove(double percent, int lastTop, int top);

    void onStateReady();

    void onRefreshing();

    void onComplete();

    void onReset();

    void onRefreshEnd();

    int getHeaderHeight();

    void setRefreshTime(long refreshTime);
}
