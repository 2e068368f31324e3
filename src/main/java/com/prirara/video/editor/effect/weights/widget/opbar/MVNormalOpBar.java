/*
 * A base for bottom operation bars with a title and confirm and cancel buttons. Each constructor
 * inflates through inflateLayout. A subclass that overrides it must call bindViews, which sets the
 * title from getTile and wires the two buttons to onConfirm and onCancel and clicks on the bar
 * itself to onRootClick. dismiss slides the bar down by its own height and then removes it from
 * its parent.
 */
package com.prirara.video.editor.effect.weights.widget.opbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.video.editor.effect.R;

import java.util.Random;

public abstract class MVNormalOpBar  extends RelativeLayout {

    /**
     * A handler on the main looper, available to subclasses for posting UI work.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());


    public MVNormalOpBar(Context context) {
        super(context);
        // Runs before subclass fields are initialized, so overrides of inflateLayout and getTile
        // must not depend on them.
        inflateLayout(context);
    }

    /**
     * Requires views with ids bar_title, confirm and cancel in the inflated layout.
     */
    protected void bindViews() {
        ((TextView) findViewById(R.id.bar_title)).setText(getTile());
        findViewById(R.id.confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        // Clicks that land on the bar itself rather than on a child go to onRootClick.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRootClick();
            }
        });
    }

    protected abstract String getTile();

    protected   void onRootClick(){
    }

    protected abstract void onCancel();


    protected   void onTouchDown(){
        /**按下(ACTION_DOWN)时在分发触摸事件前调用,子类按需重写*/
    }

    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mv_opbar_normal_layout, this, true);
        bindViews();
    }

    public abstract  void onConfirm();

    public void dismiss() {
        // Cancelling first stops any running slide, so only this animation and its removal
        // listener take effect.
        animate().cancel();
        animate().translationY(getHeight()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The bar may already be detached, for example after an earlier dismiss finished.
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(MVNormalOpBar.this);
                }
            }
        }).setDuration(300).start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking keeps only the action code, so ACTION_POINTER_DOWN from extra fingers does not
        // trigger onTouchDown; the event is then dispatched as usual.
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            onTouchDown();
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Replaces the title that bindViews set from getTile.
     */
    public void setTitle(String sTitle) {
        ((TextView) findViewById(R.id.bar_title)).setText(sTitle);
    }


    protected int getRandomColor() {
        int[] randomBackgroundColorList = getResources().getIntArray(R.array.text_bg_color_list);
        Random random = new Random();
        // An empty colour array makes nextInt throw.
        int backgroundColorIndex = random.nextInt(randomBackgroundColorList.length);
        return randomBackgroundColorList[backgroundColorIndex];
    }


    public MVNormalOpBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public MVNormalOpBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }
}
