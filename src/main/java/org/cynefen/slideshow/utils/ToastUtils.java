/*
 * Shows toasts. Below Android O it first wraps the toast's internal handler so that an exception
 * raised while the toast is shown is caught. The static block looks up Toast's private mTN field
 * and that object's mHandler field by reflection once. hookToast then swaps the handler for a
 * SafeHandler that forwards to the original. If the reflection lookup fails, the fields stay null
 * and hookToast's catch absorbs the error, so the toast is shown unwrapped. On O and above the
 * toast is shown directly.
 */
package org.cynefen.slideshow.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastUtils {
	private static Field toastTnField = null;
	private static Field toastHandlerField = null;
	static {
		try {
			toastTnField = Toast.class.getDeclaredField("mTN");
			toastTnField.setAccessible(true);
			toastHandlerField = toastTnField.getType().getDeclaredField("mHandler");
			toastHandlerField.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Built without a looper argument, so it binds to the thread calling showToast. Every message,
	 * including posted Runnables, passes through dispatchMessage and its catch. Only plain
	 * messages are handed to the original handler's handleMessage.
	 */
	private static class SafeHandler extends Handler {
		private Handler wrappedHandler;

		public SafeHandler(Handler realHandler) {
			this.wrappedHandler = realHandler;
		}

		public void dispatchMessage(Message msg) {
			try {
				super.dispatchMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}

		public void handleMessage(Message msg) {
			this.wrappedHandler.handleMessage(msg);
		}
	}

	private static void hookToast(Toast toast) {
		try {
			// Replaces the handler on this one toast's mTN object only. Other toasts are not
			// affected.
			Object mTN = toastTnField.get(toast);
			Handler mHandler = (Handler) toastHandlerField.get(mTN);
			toastHandlerField.set(mTN, (Handler) new SafeHandler(mHandler));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showToastRes(Context context, int resId, int duration) {
		// getText keeps any styling in the string resource, unlike getString.
		ToastUtils.showToast(context, context.getResources().getText(resId), duration);
	}
	
	public static void showToast(Context c, CharSequence msg, int duration) {
		// Below Android O, wrap the toast's internal handler so exceptions while showing are caught
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Toast.makeText(c, msg, duration).show();
		} else {
			// The hook must be installed before show() so the messages that display the toast go
			// through the wrapper.
			Toast toast = Toast.makeText(c, msg, duration);
			ToastUtils.hookToast(toast);
			toast.show();
		}
	}
}
