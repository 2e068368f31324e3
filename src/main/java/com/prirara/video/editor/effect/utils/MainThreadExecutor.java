/*
 * An Executor that runs each submitted Runnable on the Android main thread by posting it to a
 * Handler on the main Looper, exposed as one lazily created shared instance.
 */
package com.prirara.video.editor.effect.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * 主线程 executor
 */
public class MainThreadExecutor implements Executor {

  private static MainThreadExecutor instance;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  private MainThreadExecutor() {

  }

  public static MainThreadExecutor getInstance() {
    if (instance == null) {
      synchronized (MainThreadExecutor.class) {
        if (instance == null) {
          instance = new MainThreadExecutor();
        }
      }
    }

    return instance;
  }

  @Override
  public void execute(Runnable command) {
    // Posting always queues the command, so it runs later even when execute is called on the main
    // thread.
    mainHandler.post(command);
  }
}
