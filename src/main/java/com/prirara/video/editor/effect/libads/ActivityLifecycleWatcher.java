/*
 * Tracks whether the app has any started activity and tells registered listeners when the app goes
 * to the background and when it comes back. A single instance is registered with the Application's
 * lifecycle callbacks, and onActivityStarted and onActivityStopped keep a shared count of started
 * activities. When the count falls to zero, inForeground turns false and every listener gets
 * onBackground. The next start sends onForeground only if isAppInForeground confirms it from the
 * system's process list, keyguard and screen state.
 */
package com.prirara.video.editor.effect.libads;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleWatcher implements Application.ActivityLifecycleCallbacks{

    /**
     * Started activities minus stopped ones; zero means no activity is visible.
     */
    private int startedCount = 0;

    /**
     * Starts true, so the first activity at launch sends no onForeground; only a start that
     * follows a move to the background does.
     */
    private boolean inForeground = true;

    /**
     * A copy-on-write list, so a listener added while a callback loop runs does not break the
     * iteration; the same listener added twice is called twice.
     */
    private List<ForegroundListener> listeners;

    private static ActivityLifecycleWatcher instance;

    public static ActivityLifecycleWatcher getInstance(Application application) {
       if(instance == null) {
           register(application);
       }
       return instance;
    }

    public static ActivityLifecycleWatcher register(Application application) {
        // Registers only on the first call, so the callbacks are never counted twice.
        if (instance == null) {
            instance =  new ActivityLifecycleWatcher();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public ActivityLifecycleWatcher() {
        listeners = new CopyOnWriteArrayList<>();
    }

    private boolean hasStartedActivities() {
        return this.startedCount > 0;
    }

    public static boolean isAppInForeground(Context context) {
        try {
            // Returns true only if this process is in the running-process list at
            // IMPORTANCE_FOREGROUND, the keyguard is not restricting input and the screen is on; a
            // missing service, a null list, an absent pid or any thrown error gives false.
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (activityManager == null|| keyguardManager == null) {
                return false;
            }

            List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
            if (processInfoList == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : processInfoList) {
                if (android.os.Process.myPid() == runningAppProcessInfo.pid) {
                    if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && !keyguardManager.inKeyguardRestrictedInputMode()) {
                        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        if (powerManager == null || !powerManager.isScreenOn()) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                    // This process was found, but it is not foreground or it is behind the lock
                    // screen.
                    return false;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    public void addListener(ForegroundListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Counts first, so the count stays right even when no notice is sent.
        ++this.startedCount;
        // If the system check fails, for example with the screen off, inForeground stays false and
        // the next started activity tries again.
        if (!inForeground && isAppInForeground(activity)) {
            inForeground = true;
            for (ForegroundListener listener : listeners) {
                listener.onForeground(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        --this.startedCount;
        // Each stop that brings the count to zero sends onBackground; moving between two
        // activities does not, because the next one starts before the previous one stops.
        if (!this.hasStartedActivities()) {
            this.inForeground = false;
            for (ForegroundListener listener : listeners) {
                listener.onBackground();
            }
        }
    }

    public interface ForegroundListener {
        void onForeground(Activity activity);
        void onBackground();
    }

}
