/*
 * A RecyclerView subclass whose two constructors both route through init, which has an empty body,
 * so instances behave as a plain RecyclerView.
 */
package com.prirara.video.editor.effect.ui.rhythm.view.pand;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class PandRecyclerView extends RecyclerView {

    /**
     * Only the layout-inflation constructors exist, so the view cannot be built from a Context
     * alone.
     */
    public PandRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PandRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
    }

}
