/*
 * Contract for a load-more footer attached to an XRefreshView, reporting its height and visibility
 * and reacting to load start, completion and no-more-data states.
 */
package com.andview.refreshview.listener;

import com.andview.refreshview.XRefreshView;

public interface RefreshFooter {
    public boolean isShowing();

    public void attachTo(XRefreshView refreshView);

    public int getFooterHeight();

    public void hide();

    public void onLoadComplete();

    public void onLoadStart();

    public void onNoMoreData();

    public void setNoMoreData(boolean noMoreData);

    public void setPullLoadEnabled(boolean pullLoadEnabled);
}
