/*
 * Reuses one Toast and wraps its internal handler in SafeHandler, so exceptions thrown while the
 * toast handles its messages are swallowed. The private fields are found by reflection once, in
 * the static block; if that fails, hookToast fails inside its catch and the toast is returned
 * unwrapped. Callers must call show on the returned toast themselves.
 */
package com.prirara.video.editor.effect.libads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastHelper {

    private Toast toast;
    private static Field mTNField;
    private static Field handlerField;
    static {
        try {
            mTNField = Toast.class.getDeclaredField("mTN");
            mTNField.setAccessible(true);
            handlerField = mTNField.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
        } catch (Exception ignored) {
        }
    }

    private static void hookToast(Toast toast) {
        try {
            Object tn = mTNField.get(toast);
            Handler orignHandler = (Handler) handlerField.get(tn);
            handlerField.set(tn, new SafeHandler(orignHandler));
        } catch (Exception ignored) {
        }
    }

    private ToastHelper() {
    }

    public static ToastHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static Toast makeToast(Context context, int resId, int duration) {
        return getInstance().showToast(context, context.getString(resId), duration);
    }

    public Toast showToast(Context context, CharSequence message, int duration) {
        // Only the first call sets the context and duration; later calls change just the text.
        if (toast == null) {
            toast = Toast.makeText(context, message, duration);
        } else {
            toast.setText(message);
        }
        hookToast(toast);
        return toast;
    }

    private static class SingletonHolder {
        /**
         * Created on the first getInstance call, through class loading.
         */
        private static final ToastHelper INSTANCE = new ToastHelper();
    }

    public static class SafeHandler extends Handler {

        private Handler target;

        public SafeHandler(Handler target) {
            // The no-argument Handler binds to the looper of the calling thread, so wrapped
            // messages run there.
            super();
            this.target = target;
        }

        @Override
        public void handleMessage(Message msg) {
            target.handleMessage(msg);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Any exception from the wrapped handler's work is dropped here and never reaches the
            // looper.
            try {
                super.dispatchMessage(msg);
            } catch (Exception ignored) {
            }
        }
    }

}
