/*
 * Wraps an inflated vertical seek bar and turns its progress into a 0-to-1 fraction for an
 * EffectSizeListener. It can also set the progress back from such a fraction. The panel collapses
 * and expands by animating its layout height between 30dp and 130dp, and losing focus triggers the
 * collapse. Progress changes that arrive before a listener is registered are dropped.
 */
package com.prirara.video.editor.effect.weights.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.prirara.video.editor.effect.R;

import com.prirara.video.editor.effect.libads.DisplayUtils;

/**
 * Seekbar for adjusting the strength of the magic effect.
 */
public class MVMagicEffectSizeBar extends RelativeLayout implements View.OnFocusChangeListener, MVSimpleVerticalSeekBar.ProgressListener {

    /**
     * Receives the bar position as a fraction of the seek bar's total length, from 0 at the start
     * up to 1 at the end.
     */
    public interface EffectSizeListener {
        void onScalarChanged(float scalar);
    }

    private MVSimpleVerticalSeekBar seekBar;

    public MVMagicEffectSizeBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public MVMagicEffectSizeBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

        setOnFocusChangeListener(this);

        LayoutInflater.from(context).inflate(R.layout.mv_magic_effect_size_view_layout, this, true);

        seekBar = findViewById(R.id.mv_seekbar);
        // Progress callbacks from the seek bar arrive in onProgressChanged, which converts them
        // and forwards them to effectSizeListener.
        seekBar.setListener(this);
    }

    @Override
    public void onProgressChanged(int progress, int totalLength) {
        // A non-positive length cannot give a meaningful fraction, so such updates are dropped
        // instead of dividing by zero.
        if (totalLength <= 0) {
            return;
        }

        // This is float division; for example, progress 30 of length 120 gives 0.25.
        float delta = (float) (progress / (float) totalLength);

        if (effectSizeListener != null) {
            effectSizeListener.onScalarChanged(delta);
        }
    }

    public void hideAnimated() {
        if (this.getVisibility() == GONE) {
            return;
        }
        // Shrinks the height from 130dp to 30dp over 200ms. The view stays visible until the
        // animation ends or is cancelled, then becomes GONE. Each frame writes the layout params'
        // height, so the view must already sit in a parent with layout params.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(DisplayUtils.dip2px(this.getContext(), 130), DisplayUtils.dip2px(this.getContext(), 30));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (int) valueAnimator.getAnimatedValue();
                getLayoutParams().height = val;
                requestLayout();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Cancelling still hides the view, so an interrupted collapse does not leave it
                // visible at a partial height.
                MVMagicEffectSizeBar.this.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                MVMagicEffectSizeBar.this.setVisibility(GONE);
            }
        });
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.start();
    }

    public void showAnimated() {
        if (this.getVisibility() == VISIBLE) {
            return;
        }

        // The view is made visible before animating so the growth from 30dp to 130dp is shown; no
        // end listener is needed because visibility is already set.
        this.setVisibility(VISIBLE);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(DisplayUtils.dip2px(this.getContext(), 30), DisplayUtils.dip2px(this.getContext(), 130));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (int) valueAnimator.getAnimatedValue();
                getLayoutParams().height = val;
                requestLayout();
            }
        });

        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.start();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only losing focus collapses the bar; gaining focus does not expand it.
        if (!hasFocus) {
            hideAnimated();
        }
    }


    private EffectSizeListener effectSizeListener;

    public void setEffectSizeBarListener(EffectSizeListener listener) {
        this.effectSizeListener = listener;
    }


    public void setSeekbarScalar(float scalar) {

        // Values outside 0 to 1 are ignored, as is a call made before the seek bar exists. For
        // example, max 200 and scalar 0.5 set progress 100, with the product truncated toward
        // zero.
        if (seekBar != null && scalar >= 0 && scalar <= 1) {
            int m = (int) (seekBar.getMax() * scalar);
            seekBar.setProgress(m);
        }
    }

}
