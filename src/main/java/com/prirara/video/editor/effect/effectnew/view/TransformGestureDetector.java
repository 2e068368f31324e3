/*
 * Turns raw touch events into incremental pan, scale and rotate callbacks. One finger starts drag
 * mode, where each move reports the change in position since the previous event. A second finger
 * switches to two-finger mode, where each move reports the ratio of finger distances and the
 * change in their angle, both around the midpoint of pointers 0 and 1. Lifting any pointer pauses
 * the gesture until the next move, which re-anchors a one-finger drag. State carries across calls,
 * so one instance must see the whole event stream in order.
 */
package com.prirara.video.editor.effect.effectnew.view;

import android.graphics.PointF;
import android.view.MotionEvent;

public class TransformGestureDetector {
    private PointF lastPoint;
    /**
     * Distance, and angle in degrees, between pointers 0 and 1 at the previous two-finger event.
     */
    private float lastSpan;
    private float lastAngle;
    // 1 = drag, 2 = a pointer went up, 3 = two-finger scale/rotate
    private int mode = 0;
    private TransformListener listener;
    private boolean scaleEnabled = true;
    private boolean rotateEnabled = true;

    public TransformGestureDetector(TransformListener listener) {
        this.lastPoint = new PointF();
        this.listener = listener;
    }

    /**
     * Reads pointer indices 0 and 1, so it is called only when at least two pointers are down.
     */
    private float computeSpan(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private float computeAngle(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    public boolean handleTouch(MotionEvent event) {
        try {
            // ACTION_MASK strips the pointer-index bits, so pointer down and up events match their
            // cases.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mode = 1;
                    lastPoint.set(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Scale and rotate start once two or more pointers are down.
                    if (event.getPointerCount() >= 2) {
                        lastSpan = computeSpan(event);
                        lastAngle = computeAngle(event);
                        mode = 3;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == 1) {
                        if (listener != null) {
                            // Deltas are relative to the previous event; moving from (100, 100) to
                            // (110, 95) reports (10, -5).
                            listener.onTranslate(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                        }
                        lastPoint.set(event.getX(), event.getY());
                    }
                    // After a finger lifts, the first move only re-anchors lastPoint and resumes
                    // dragging, so the remaining finger does not jump by the distance between the
                    // fingers.
                    if (mode == 2) {
                        mode = 1;
                        lastPoint.set(event.getX(), event.getY());
                    }
                    if (mode == 3) {
                        if (scaleEnabled) {
                            float span = computeSpan(event);
                            if (lastSpan != 0) {
                                // Scale is incremental, so spans of 200 then 220 report 1.1.
                                // Ratios below 0.2 are dropped but lastSpan still advances, and
                                // the non-zero check avoids dividing by zero.
                                float scale = span / lastSpan;
                                if (scale >= 0.2f) {
                                    if (listener != null) {
                                        listener.onScale(scale, (event.getX(0) + event.getX(1)) / 2F, (event.getY(0) + event.getY(1)) / 2F);
                                    }
                                }
                            }
                            lastSpan = span;
                        }
                        if (rotateEnabled) {
                            float angle = computeAngle(event);
                            // Reports the angle change since the previous move; 30 then 35 degrees
                            // reports 5.
                            float currentAngle = angle - lastAngle;
                            if (listener != null) {
                                listener.onRotate(currentAngle, (event.getX(0) + event.getX(1)) / 2F, (event.getY(0) + event.getY(1)) / 2F);
                            }
                            lastAngle = angle;
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting any pointer, even one of three, ends two-finger mode; it resumes
                    // only on another ACTION_POINTER_DOWN.
                    mode = 2;
                    break;
            }
            // ACTION_UP and ACTION_CANCEL leave mode unchanged; the next ACTION_DOWN resets it.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Receives deltas rather than absolute values, so implementers accumulate them, as
     * StuffBodyView does by post-concatenating onto its matrix.
     */
    public static abstract class TransformListener {
        public abstract void onScale(float scale, float centerX, float centerY);

        public abstract void onRotate(float rotate, float centerX, float centerY);

        public abstract void onTranslate(float x, float y);
    }
}
