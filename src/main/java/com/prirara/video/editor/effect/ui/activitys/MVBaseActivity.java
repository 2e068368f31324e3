/*
 * Base for screens that build themselves through setUpScreen, which sets the layout and then runs
 * initData, initViews and initListeners in that order.
 */
package com.prirara.video.editor.effect.ui.activitys;

import android.os.Bundle;

import com.prirara.video.editor.effect.libads.BaseAdActivity;

public abstract class MVBaseActivity extends BaseAdActivity {

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initViews();

    protected abstract void initListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * onCreate does not call this, so subclasses must call it themselves. The layout is set first
     * so that the init steps can find their views.
     */
    public void setUpScreen(int layoutResId, Bundle savedInstanceState) {
        setContentView(layoutResId);
        initData(savedInstanceState);
        initViews();
        initListeners();
    }
}
