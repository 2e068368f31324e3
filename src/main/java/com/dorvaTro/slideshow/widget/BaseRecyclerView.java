/*
 * RecyclerView that, when its context is a LifecycleOwner, registers itself as a lifecycle
 * observer and drops its adapter when that owner is destroyed. Any LinearLayoutManager set on it
 * is told to recycle its children when the view detaches, so their view holders go back to the
 * pool.
 */
package com.dorvaTro.slideshow.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class BaseRecyclerView extends RecyclerView implements LifecycleObserver {
    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        observeLifecycle(context);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        observeLifecycle(context);
    }

    /**
     * Any other context, such as an application context, gets no observer, so the adapter is then
     * never cleared automatically.
     */
    private void observeLifecycle(Context context) {
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().addObserver(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestory() {
        // Detaching the adapter lets the adapter and its bound views be released together with the
        // destroyed owner.
        setAdapter(null);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layout).setRecycleChildrenOnDetach(true);
        }
    }
}
