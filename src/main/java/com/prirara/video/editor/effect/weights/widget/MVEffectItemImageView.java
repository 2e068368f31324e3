/*
 * An image view, built on MVRoundImageView, that sends finger-down and finger-up callbacks to a
 * FingerActionListener and then lets the superclass handle every event. Each gesture sends
 * onFingerDown on ACTION_DOWN, then at most one onFingerUp, whichever comes first of a large
 * enough drag, ACTION_UP or ACTION_CANCEL. actionDone, reset on each down, keeps a second
 * onFingerUp from being sent.
 */
package com.prirara.video.editor.effect.weights.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class MVEffectItemImageView extends MVRoundImageView {
    private int touchSlop;
    private float downY;
    private float downX;
    private FingerActionListener fingerListener;
    /**
     * True once the current gesture has reported onFingerUp; ACTION_UP and ACTION_CANCEL check it
     * so the callback is not repeated.
     */
    private boolean actionDone = false;

    public MVEffectItemImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop(context);
    }

    public MVEffectItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    private void initTouchSlop(Context context) {
        if (context == null) {
            // Without a context, the unscaled default slop is used.
            touchSlop = ViewConfiguration.getTouchSlop();
        } else {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Pointer index bits are masked off; actions for additional pointers fall through to the
        // superclass only.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                actionDone = false;
                if (fingerListener != null) {
                    fingerListener.onFingerDown();
                }
                Log.e("tag", "action_down");
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                // The test uses signed deltas, so only rightward or downward movement beyond twice
                // the slop counts; with a slop of 10, moving 21 px right qualifies and 50 px left
                // does not.
                if (deltaX > touchSlop * 2 || deltaY > touchSlop * 2) {
                    if (!actionDone) {
                        actionDone = true;

                        if (fingerListener != null) {
                            fingerListener.onFingerUp();
                        }
                        // Ends the pressed state as soon as the drag has been reported as a
                        // release.
                        this.setPressed(false);
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                if (!actionDone) {
                    actionDone = true;
                    if (fingerListener != null) {
                        fingerListener.onFingerUp();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!actionDone) {
                    actionDone = true;
                    if (fingerListener != null) {
                        fingerListener.onFingerUp();
                    }
                }
                break;

        }
        // Every event still reaches the superclass, whose result is returned.
        return super.onTouchEvent(event);
    }

    public void setFingerAction(FingerActionListener fingerAction) {
        this.fingerListener = fingerAction;
    }

    public interface FingerActionListener {
        void onFingerDown();

        void onFingerUp();
    }
}
