/*
 * ImageView meant to be registered as a ViewPager page-change listener. When a page is selected,
 * its PlayableDrawable is started if that page is among the indices added with setIndex, and
 * paused otherwise. Detaching from the window releases the drawable.
 */
package com.prirara.video.editor.effect.weights.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import com.prirara.video.editor.effect.utils.PlayableDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * 在 ViewPager 中使用的 ImageView：页面被选中时启动其 {@link PlayableDrawable} ，否则暂停。
 */
public class MVPagerImageView extends AppCompatImageView implements ViewPager.OnPageChangeListener {

    public MVPagerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MVPagerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Failures while releasing are printed rather than thrown, so detaching completes.
        try {
            Drawable drawable = getDrawable();
            if (drawable instanceof PlayableDrawable) {
                PlayableDrawable d = (PlayableDrawable) drawable;
                d.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public List<Integer> pageIndices = new ArrayList<>();

    public void setIndex(int index) {
        // Indices accumulate: none is ever removed and duplicates are kept.
        pageIndices.add(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        Drawable d = getDrawable();
        // Drawables of any other type are left untouched.
        if (d instanceof PlayableDrawable) {
            PlayableDrawable drawable = (PlayableDrawable) d;
            // With several indices the drawable is started if any of them matches the position,
            // otherwise it is paused.
            boolean selected = false;
            for (Integer index : pageIndices) {
                if (position == index) {
                    selected = true;
                }
            }
            if (selected) {
                drawable.start();
            } else {
                drawable.pause();
            }
        }
    }
}
