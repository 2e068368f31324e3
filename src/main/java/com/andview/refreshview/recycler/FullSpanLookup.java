package com.andview.refreshview.recycler;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Span size for header and footer.
 * 指定 设置 header | footer 的显示时，占用  span尺寸
 */
public class FullSpanLookup extends GridLayoutManager.SpanSizeLookup {

    private final SpanAdapter adapter;
    private int spanSize = 1;

    public FullSpanLookup(SpanAdapter adapter, int spanSize) {
        this.adapter = adapter;
        this.spanSize = spanSize;
    }

    /**
     * Header and footer rows take spanSize columns, normally the full span count, so they fill a
     * whole grid row; every other item takes one.
     */
    @Override
    public int getSpanSize(int position) {
        return adapter.isHeaderPosition(position) || adapter.isFooterPosition(position) ? spanSize : 1;
    }
}
