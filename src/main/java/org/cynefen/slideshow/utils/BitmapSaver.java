/*
 * Writes a configured map of bitmaps to files on one background thread, using each map key as the
 * file path, and reports the outcome through SaveListener callbacks posted to the Handler's
 * thread. It works as a process-wide instance: init creates it and its executor, configure
 * supplies the map, compression format and recycle flags, and saveAll queues a write pass. destroy
 * shuts the executor down and clears the configured map, which is the caller's own map object.
 * After destroy, init and configure must be called again before further saves.
 */
package org.cynefen.slideshow.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapSaver {
    /**
     * Null until init and again after destroy; getInstance returns it without a check.
     */
    private static BitmapSaver instance;
    private ExecutorService executor;
    private Map<String, Bitmap> bitmaps;
    private Map<String, String> recycleFlags;
    Bitmap.CompressFormat format;
    private final Handler mainHandler = new Handler();
    SaveListener listener;

    public static BitmapSaver getInstance() {
        return instance;
    }

    /**
     * Reuses an existing instance but always replaces its executor. Because createExecutor calls
     * shutdown, a repeated init also drops the configured bitmaps, so configure must follow init.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new BitmapSaver();
        }
        instance.createExecutor();
    }

    public static void destroy() {
        if (instance != null) {
            instance.shutdown();
        }
        instance = null;
    }

    public void saveAll() {
        // The executor has a single thread, so queued passes run one after another in submission
        // order; submitting after shutdown without a new executor is rejected by the executor.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // With no configured map the pass reports onSaved(null) rather than an empty list.
                if (bitmaps == null) {
                    if (listener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSaved(null);
                            }
                        });
                    }
                } else {
                    try {
                        Iterator iterator = bitmaps.keySet().iterator();
                        final List<String> savedNames = new ArrayList<String>();
                        while (iterator.hasNext()) {
                            String name = iterator.next().toString();
                            Bitmap bm = bitmaps.get(name);
                            // Null or already recycled entries are skipped silently and do not
                            // appear among the saved names.
                            if (bm == null || bm.isRecycled()) {
                                continue;
                            }
                            FileOutputStream out = null;
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Encodes at quality 100 into memory, then writes the whole buffer
                            // from offset 0 in one call.
                            bm.compress(format, 100, baos);
                            byte[] buffer = baos.toByteArray();
                            int start = 0;
                            int length = buffer.length;
                            try {
                                out = new FileOutputStream(name);
                                out.write(buffer, start, length);
                                out.close();
                            } catch (Exception e) {
                                // A failed open or write ends the whole pass. The stream is
                                // closed, onError is posted, the remaining entries are not written
                                // and onSaved is never sent, while files written earlier stay on
                                // disk.
                                if (out != null) {
                                    try {
                                        out.close();
                                    } catch (IOException ioException) {
                                        // ignored
                                    }
                                }
                                if (listener != null) {
                                    mainHandler.post(new Runnable() {
                                        Exception error = e;
                                        @Override
                                        public void run() {
                                            listener.onError(error);
                                        }
                                    });
                                }
                                return;
                            }
                            baos.close();

                            // Only entries that reached disk are named, in the map's iteration
                            // order.
                            savedNames.add(name);
                            if (recycleFlags != null) {
                                String flag = recycleFlags.get(name);
                                if (flag != null) {
                                    // Matching ignores case, so "recycle" or "RECYCLE" also
                                    // recycles the bitmap after it is written; any other value, or
                                    // no entry, leaves it alive.
                                    if ("Recycle".equalsIgnoreCase(flag)) {
                                        if (!bm.isRecycled()) {
                                            bm.recycle();
                                        }
                                    }
                                }
                            }
                        }
                        if (listener != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSaved(savedNames);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Exceptions outside the file write, such as from compress or from
                        // iterating a map changed during the pass, also end the pass with onError
                        // and no onSaved.
                        if (listener != null) {
                            mainHandler.post(new Runnable() {
                                Exception error = e;
                                @Override
                                public void run() {
                                    listener.onError(error);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Shutting down the old executor first also clears and nulls the configured map, because
     * shutdown does both.
     */
    public void createExecutor() {
        if (executor != null) {
            shutdown();
        }
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * Only references are stored, so later changes to these maps are seen by the next pass.
     */
    public void configure(Context context, Map<String, Bitmap> bitmaps, Bitmap.CompressFormat format, Map<String, String> recycleFlags) {
        this.bitmaps = bitmaps;
        this.format = format;
        this.recycleFlags = recycleFlags;
    }

    public void setListener(SaveListener listener) {
        this.listener = listener;
    }

    /**
     * executor.shutdown lets already queued tasks run but accepts no new ones; clear empties the
     * map object the caller passed to configure.
     */
    public void shutdown() {
        if (executor != null) {
            executor.shutdown();
        }
        if (bitmaps != null) {
            bitmaps.clear();
        }
        bitmaps = null;
    }

    public interface SaveListener {
        void onSaved(List<String> files);

        void onError(Exception e);
    }
}
