/*
 * All three methods lock the class, so none of them sees a half-changed executor. A job submitted
 * after stop gets null instead of an exception, so callers must handle a null Future. shutdownNow
 * also interrupts the job that is running.
 */
package org.galmerix.lib.video.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The background thread the video selector's cells load their thumbnails on. Screens start it
 * when they show and stop it when they go away; both calls may repeat.
 */
public class VideoServiceManager {

    private static ExecutorService executor;

    /** Starts the thread if it is not running. */
    public static synchronized void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /** Stops the thread and drops the jobs still waiting; nothing happens when it is stopped. */
    public static synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** Queues a job on the thread; null when the service is stopped. */
    public static synchronized Future<?> submit(Runnable job) {
        if (executor == null) {
            return null;
        }
        return executor.submit(job);
    }
}
