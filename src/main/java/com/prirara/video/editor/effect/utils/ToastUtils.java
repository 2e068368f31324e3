/*
 * Shows toasts. Below Android 8.0 it first replaces the toast's internal handler, reached by
 * reflection, with a wrapper that prints any exception thrown while the toast's messages are
 * handled instead of letting it propagate. The reflected fields are looked up once and reused for
 * every toast.
 */
package com.prirara.video.editor.effect.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastUtils {

    private static Field tnField;
    private static Field handlerField;

    static {
        try {
            // If either lookup fails, the exception is printed and the fields stay null;
            // hookToastHandler then fails inside its own catch, and the toast is shown unwrapped.
            tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Field tnVarField = tnField.getType().getDeclaredField("mHandler");
            tnVarField.setAccessible(true);
            handlerField = tnVarField;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void hookToastHandler(Toast toast) {
        try {
            Object tn = tnField.get(toast);
            Handler originHandler = (Handler) handlerField.get(tn);
            // The wrapper is built on the calling thread's looper by the implicit no-argument
            // Handler constructor, and it passes message handling on to the original handler.
            SafeHandler safeHandler = new SafeHandler(originHandler);
            handlerField.set(tn, safeHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToastResId(Context context, int resId, int duration) {
        showToast(context, context.getResources().getText(resId), duration);
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Toast.makeText(context, text, duration).show();
        } else {
            Toast toast = Toast.makeText(context, text, duration);
            hookToastHandler(toast);
            toast.show();
        }
    }

    private static class SafeHandler extends Handler {
        private Handler target;

        public SafeHandler(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            // When a message has no callback, super.dispatchMessage ends in the overridden
            // handleMessage, so the original handler's work runs inside this try.
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            target.handleMessage(msg);
        }
    }

}
