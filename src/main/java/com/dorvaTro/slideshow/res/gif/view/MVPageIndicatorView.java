package com.dorvaTro.slideshow.res.gif.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import com.prirara.video.editor.effect.libads.DisplayUtils;
import org.bridazo.musicvideo.slideshowtemp.R;

public class MVPageIndicatorView extends LinearLayout {

    private int dotWidth = 5;
    private int dotHeight = 5;
    private List<View> dots = null;

    public MVPageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MVPageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        // Turns the 5 dp defaults into pixels. This happens once, so the fields hold pixels from
        // here on.
        dotWidth = DisplayUtils.dip2px(context, dotWidth);
        dotHeight = DisplayUtils.dip2px(context, dotHeight);
    }


    /**
     * dots is never filled in this class and starts out null; while it is null this does nothing.
     * Only the dot at the given index gets the highlight background.
     */
    public void setSelectedPage(int selectedPauge) {
        if (dots == null) {
            return;
        }
        for (int i = 0; i < dots.size(); i++) {
            if (i == selectedPauge) {
                dots.get(i).setBackgroundResource(R.drawable.bg_main_color_center);
            } else {
                dots.get(i).setBackgroundResource(R.drawable.bg_gray_center);
            }
        }
    }

}
