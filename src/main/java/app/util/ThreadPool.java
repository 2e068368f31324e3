/*
 * Supplies the shared background pool used for parsing and a main-thread executor used to hand
 * results to the UI; both are created lazily on first request.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {

    private static ExecutorService executor;

    public static Executor getExecutor()
    {
        if (executor == null) {
            synchronized (ThreadPool.class) {
                if (executor == null) {
                    // One thread per available processor, falling back to 2 if the count is not
                    // positive.
                    executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() > 0 ? Runtime.getRuntime().availableProcessors() : 2);
                }
            }
        }
        return executor;
    }

    public static class MainThreadExecutor implements Executor {
        private static MainThreadExecutor instance;
        private final Handler handler;

        private MainThreadExecutor() {
            handler = new Handler(Looper.getMainLooper());
        }

        public static MainThreadExecutor getInstance(){
            if (instance == null){
                synchronized (MainThreadExecutor.class){
                    if (instance == null){
                        instance = new MainThreadExecutor();
                    }
                }
            }
            return instance;
        }

        @Override
        public void execute(Runnable command) {
            // Posts to the main looper's queue, so commands run on the main thread in submission
            // order.
            handler.post(command);
        }
    }
}
