/*
 * Holds the ordered list of input resources for a slideshow and answers timing questions about it:
 * the total length, which resource plays at a given millisecond, and where each resource starts
 * and ends. Reordering is not applied at once: moveResource wraps the change in a Runnable that
 * enqueue stores in pendingTasks, and runPendingTasks, reached also through requestRender, drains
 * that queue in order under its lock. Bitmap lookups, loads and cache eviction go through the
 * shared BitmapManager held in loader, and several of them also check BitmapManager.released.
 * setConfig reads intro and outro timing from a ThemeLoader and evicts the previous theme's cached
 * bitmaps.
 */
package app.slideshow.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import app.bitmap.loader.BitmapManager;
import app.bitmap.loader.ImageRequest;
import app.theme.loader.ThemeLoader;
import app.theme.model.EditorConfig;
import app.theme.model.SizeConfig;
import app.theme.model.TemplateConfig;
import app.theme.model.ThemeConfig;

import com.dorvaTro.videoeditor.resouce.InputRes;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.cynefen.slideshow.res.trans.MVTransRes;
import org.bridazo.musicvideo.slideshowtemp.R;

public class SlideShowController {

    /**
     * Shared bitmap loader; release sets it to null and runPendingTasks fetches it again, so each
     * method that calls into it tests it for null first.
     */
    public BitmapManager loader = null;

    /**
     * Held by reference, not copied: setResources and the constructor store the caller's list, so
     * moveResource and release change that same list.
     */
    List<InputRes> resources = null;

    /**
     * Written only by updateTotalDuration; computeDuration returns its sum without storing it
     * here.
     */
    public int totalDuration = 0;

    /**
     * FIFO queue of deferred edits; enqueue and runPendingTasks both lock on this list.
     */
    final LinkedList<Runnable> pendingTasks = new LinkedList<>();

    /**
     * Set by setConfig; its previous value is used there to find which cached bitmaps to evict.
     */
    public ThemeLoader config = null;

    public boolean introEnabled = false;

    public boolean outroEnabled = false;

    public int introDuration = 0;

    public int outroDuration = 0;

    /**
     * Fetches the shared loader at once, even though resources stays null until setResources is
     * called.
     */
    public SlideShowController() {
        loader = BitmapManager.getInstance();
    }

    /**
     * The loader is fetched only when a list is given; with null, loader stays null and
     * runPendingTasks returns early while resources is null, so setResources must come first.
     */
    public SlideShowController(List<InputRes> resources) {
        this.resources = resources;

        if (this.resources != null) {
            if (loader == null || BitmapManager.released) {
                loader = BitmapManager.getInstance();
            }
        }

        computeDuration();
    }

    /**
     * Replaces the list by reference; pending tasks queued against the old list will act on this
     * new one when run.
     */
    public void setResources(List<InputRes> resources) {
        this.resources = resources;
        computeDuration();
    }

    /**
     * When a previous config exists, the swap is done while holding that old object's monitor, so
     * it waits for any other code synchronized on it.
     */
    public void setConfig(ThemeLoader _config) {
        ThemeLoader oldConfig = config;

        if (oldConfig != null) {
            synchronized (oldConfig) {
                config = _config;
            }
        } else {
            config = _config;
        }

        // Flags and durations are reset first, so a null config or a theme without transitions
        // leaves them false and 0.
        introEnabled = false;
        outroEnabled = false;

        introDuration = 0;
        outroDuration = 0;

        if (config != null) {
            if (config.hasInTransition) {
                introEnabled = true;
                // Only inTime is stored here; getIntroDuration adds outDelay on top, e.g. inTime
                // 1000 and outDelay 500 give introDuration 1000 but getIntroDuration 1500.
                introDuration = config.inTime;

                int type = config.outDelay;
            } else {
                introEnabled = false;
            }

            if (config.hasOutTransition) {
                outroEnabled = true;
                outroDuration = config.outTime;

                int type = config.outType;
            } else {
                outroEnabled = false;
            }
        } else {
            introEnabled = false;
            outroEnabled = false;
        }

        // Drop the cached bitmaps of the previous theme
        if (loader != null && BitmapManager.released == false) {
            // Eviction walks oldConfig, not the new one: every size tag of every editor's theme is
            // removed from the cache, and null levels are skipped.
            if (oldConfig != null) {
                TemplateConfig tempConfig = oldConfig.themeInfo;

                if (tempConfig != null) {
                    List<EditorConfig> editorsConfig = tempConfig.editors;

                    if (editorsConfig != null) {
                        for (EditorConfig editor : editorsConfig) {
                            ThemeConfig theme = editor.theme;

                            if (theme != null) {
                                List<SizeConfig> sizes = theme.sizes;

                                if (sizes != null) {
                                    for (SizeConfig size : sizes) {
                                        loader.removeCached(size.tag);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public interface OnMoveCompleteListener {
        void onComplete();
    }

    /**
     * Only queues the move; the list is unchanged until runPendingTasks runs the task, and the
     * listener is called from inside the task on that thread, including when an index is out of
     * range and nothing moves.
     */
    public void moveResource(int from, int to, OnMoveCompleteListener listener) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (resources == null) {
                    if (listener != null) {
                        listener.onComplete();
                    }

                    return;
                }

                int size = resources.size();

                if (from < 0 || from >= size) {
                    if (listener != null) {
                        listener.onComplete();
                    }

                    return;
                }

                if (to < 0 || to >= size) {
                    if (listener != null) {
                        listener.onComplete();
                    }

                    return;
                }

                // Adjacent forward move done as a swap: [A,B,C,D] with from 1, to 2 removes C and
                // inserts it at 1, giving [A,C,B,D], the same as moving B one step forward.
                if ((to - from) == 1) {
                    if (to < resources.size() && from >= 0) {
                        InputRes curRes = resources.remove(to);
                        resources.add(from, curRes);
                    }
                } else if ((from - to) == 1) {
                    if (from < resources.size() && to >= 0) {
                        InputRes curRes = resources.remove(from);
                        resources.add(to, curRes);
                    }
                } else if (from > to) {
                    InputRes source = null;

                    if (from >= 0 && from < resources.size()) {
                        source = resources.remove(from);
                    }

                    if (source != null) {
                        if (to >= 0 && to < resources.size()) {
                            resources.add(to, source);
                        } else if (to >= 0) {
                            resources.add(source);
                        } else {
                            resources.add(0, source);
                        }
                    }
                } else {
                    // Forward move: after removal the list is one shorter, so inserting at to
                    // lands the item at final index to; [A,B,C,D] from 0 to 2 gives [B,C,A,D], and
                    // from 0 to 3 falls to the append branch, giving [B,C,D,A].
                    InputRes source = null;

                    if (from >= 0 && from < resources.size()) {
                        source = resources.remove(from);
                    }

                    if (source != null) {
                        if (to >= 0 && to < resources.size()) {
                            resources.add(to, source);
                        } else if (to < 0) {
                            resources.add(0, source);
                        } else {
                            resources.add(source);
                        }
                    }
                }

                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
    }

    /**
     * Sums each resource's computeDuration, then subtracts the last resource's transition; three
     * resources of 3000 ms with a 500 ms final transition give 8500. An empty or null list gives
     * 0, and null entries are skipped, including a null last entry.
     */
    public int computeDuration() {
        int duration = 0;

        if (resources != null) {
            synchronized (resources) {
                for (int i = 0; i < resources.size(); i++) {
                    InputRes res = resources.get(i);

                    if (res != null) {
                        duration += res.computeDuration();

                        if (i == (resources.size() - 1)) {
                            int transDuration = res.getTransitionDurationMs();
                            duration -= transDuration;
                        }
                    }
                }
            }
        }

        return duration;
    }

    /**
     * Null tasks are ignored; the task runs only when runPendingTasks is next called.
     */
    public void enqueue(Runnable r) {
        if (r != null) {
            synchronized (pendingTasks) {
                pendingTasks.add(r);
            }
        }
    }

    /**
     * Clears the caller's list too, since it is held by reference, drops queued tasks unrun, and
     * releases and forgets the loader; bitmap getters then return null until runPendingTasks
     * fetches it again.
     */
    public void release() {
        if (resources != null) {
            resources.clear();
        }

        pendingTasks.clear();

        if (loader != null) {
            loader.release();
            loader = null;
        }
    }

    public boolean containsResource(InputRes res) {
        if (resources != null) {
            return resources.contains(res);
        }

        return false;
    }

    /**
     * Null or empty paths are ignored; the result of delete is not checked, and exceptions are
     * printed, not thrown.
     */
    public void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                File f = new File(path);

                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getResourceCount() {
        if (resources != null) {
            return resources.size();
        }

        return 0;
    }

    /**
     * Lenient lookup: a negative index or one past the end both map to 0, so with four items -3
     * gives item 0, 2 gives item 2 and 7 gives item 0; an empty or null list gives null.
     */
    public InputRes getResourceAt(int index) {
        if (resources != null && resources.size() > 0) {
            int idx = 0;

            if (index >= 0) {
                idx = index;
            }

            if (idx >= resources.size()) {
                idx = 0;
            }

            if (idx <= resources.size()) {
                return resources.get(idx);
            }
        }

        return null;
    }

    /**
     * Strict lookup: any index outside the list gives null.
     */
    public InputRes getResource(int index) {
        if (resources != null) {
            if (index >= 0 && index < resources.size()) {
                return resources.get(index);
            }
        }

        return null;
    }

    /**
     * Uses each resource's raw duration field with no transition overlap; durations 3000 and 3000
     * map 0 to 2999 ms to the first, 3000 to 5999 ms to the second, and 6000 or more, or a
     * negative time, to null.
     */
    public InputRes getResourceAtTime(int timeMS) {
        if (timeMS >= 0 && resources != null) {
            int durationMS = 0;

            for (int i = 0; i < resources.size(); i++) {
                InputRes res = resources.get(i);

                if (res != null) {
                    durationMS += res.duration;

                    if (durationMS > timeMS) {
                        return res;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the first position equal to res, or -1 when res is null, absent or the list is null.
     */
    public int indexOfResource(InputRes res) {
        if (res != null && resources != null) {
            if (resources.contains(res)) {
                return resources.indexOf(res);
            }
        }

        return -1;
    }

    /**
     * Gives -1 when the time is negative or past the sum of all durations.
     */
    public int getIndexAtTime(int timeMS) {
        InputRes res = getResourceAtTime(timeMS);

        if (res != null) {
            return indexOfResource(res);
        }

        return -1;
    }

    /**
     * Sums computeDuration of every earlier resource and adds 10 ms; two earlier resources of 3000
     * ms give 6010, the first resource gives 10, and a resource not in the list gives 0.
     */
    public int getStartTime(InputRes res) {
        if (res != null && resources != null) {
            if (resources.contains(res)) {
                int index = resources.indexOf(res);

                if (index >= 0 && index < resources.size()) {
                    int duration = 0;

                    for (int i = 0; i < index; i++) {
                        InputRes tempRes = resources.get(i);

                        if (tempRes != null) {
                            duration += tempRes.computeDuration();
                        }
                    }

                    duration += 1000 / 100;

                    return duration;
                }
            }
        }

        return 0;
    }

    /**
     * Sums the raw duration field up to and including res; with durations 3000 and 3000, the
     * second ends at 5500 if it has a 500 ms transition and at 5990 if it has none.
     */
    public int getEndTime(InputRes res) {
        if (res != null && resources != null) {
            if (resources.contains(res)) {
                int index = resources.indexOf(res);

                if (index >= 0 && index < resources.size()) {
                    int duration = 0;

                    for (int i = 0; i <= index; i++) {
                        InputRes tempRes = resources.get(i);

                        if (tempRes != null) {
                            duration += tempRes.duration;

                            // The last resource loses its transition time, or 10 ms when it has none
                            if (i == index) {
                                MVTransRes trans = tempRes.getTransition();
                                // The none transition is recognised by its string resource id.
                                if (trans != null && trans.getIndex() != R.string.trans_none) {
                                    duration -= tempRes.getTransitionDurationMs();
                                } else {
                                    duration -= 1000 / 100;
                                }
                            }
                        }
                    }

                    return duration;
                }
            }
        }

        return 0;
    }

    /**
     * Cache lookup only; nothing is loaded on a miss.
     */
    public Bitmap getBitmapByPath(String path) {
        if (loader != null && BitmapManager.released == false) {
            return loader.getCachedByPath(path);
        }

        return null;
    }

    public Bitmap getResourceBitmap(InputRes res) {
        if (res != null && loader != null && BitmapManager.released == false) {
            return loader.getCachedByPath(res.getPlayPath());
        }

        return null;
    }

    /**
     * Loads on the calling thread through the loader; unlike the cache getters it does not check
     * BitmapManager.released.
     */
    public Bitmap getResImageSync(Context context, InputRes res) {
        if (loader != null) {
            return loader.loadSync(context, res);
        }

        Log.i("SlideShow", "-------getResImageSync-------mResLoader is null!");

        return null;
    }

    public List<InputRes> getResources() {
        return resources;
    }

    /**
     * Same sum as computeDuration, minus the last resource's transition, but run without locking
     * the list and stored into totalDuration.
     */
    public int updateTotalDuration() {
        int duration = 0;

        if (resources != null) {
            if (resources.size() > 0) {
                for (int i = 0; i < resources.size(); i++) {
                    InputRes res = resources.get(i);

                    duration += res.computeDuration();

                    if (i == resources.size() - 1) {
                        int transDuration = res.getTransitionDurationMs();
                        duration -= transDuration;
                    }
                }
            }
        }

        totalDuration = duration;

        return totalDuration;
    }

    /**
     * Intro length including outDelay; 0 when no config is set or it has no in transition.
     */
    public int getIntroDuration() {
        if (config != null) {
            if (config.hasInTransition) {
                return config.inTime + config.outDelay;
            }
        }

        return 0;
    }

    public void setSyncLoad(boolean syncLoad) {
        if (loader != null) {
            loader.setCacheEnabled(syncLoad);
        }
    }

    /**
     * Without a loader the listener is told at once with a null bitmap and this res, and null is
     * returned.
     */
    public Bitmap loadResBitmap(Context context, InputRes res, ImageRequest.ImageLoadListener listener, boolean isThumbnail) {
        if (loader != null) {
            return loader.requestWithFlag(context, res, listener, isThumbnail);
        } else if (listener != null) {
            listener.onImageReady(null, res, null);
        }

        return null;
    }

    /**
     * Without a loader the listener is told at once with a null bitmap and this path, and null is
     * returned.
     */
    public Bitmap loadPathBitmap(Context context, String path, boolean encode, ImageRequest.ImageLoadListener listener, boolean isThumbnail) {
        if (loader != null) {
            return loader.requestPath(context, path, encode, listener, isThumbnail);
        } else if (listener != null) {
            listener.onImageReady(null, null, path);
        }

        return null;
    }

    /**
     * Null keys and null or recycled bitmaps are not cached.
     */
    public void cacheBitmap(String key, Bitmap bitmap) {
        if (loader != null && key != null && bitmap != null && bitmap.isRecycled() == false) {
            loader.putBitmap(key, bitmap);
        }
    }

    /**
     * For each resource evicts its cached paths, plus getIconPath2 for type 2, only while the
     * loader is live, but deletes the cache files and nulls both paths in every case.
     */
    public void recycleBitmaps() {
        if (loader != null && resources != null) {
            for (InputRes res : resources) {
                if (loader != null && BitmapManager.released == false) {
                    if (res.type == 2) {
                        loader.removeCached(res.getIconPath2());
                    }

                    loader.removeCached(res.cachePath);
                    loader.removeCached(res.filterCachePath);
                }

                deleteFile(res.cachePath);
                deleteFile(res.filterCachePath);

                res.cachePath = null;
                res.filterCachePath = null;

            }
        }
    }

    /**
     * Does nothing while resources is null, leaving tasks queued. Tasks run in FIFO order on the
     * calling thread while the lock is held, so enqueue from another thread waits for the drain,
     * and a task that enqueues on this thread is run in the same drain.
     */
    public void runPendingTasks() {
        if (resources == null) {
            return;
        }

        if (loader == null) {
            loader = BitmapManager.getInstance();
        }

        synchronized (pendingTasks) {
            while (!pendingTasks.isEmpty()) {
                pendingTasks.removeFirst().run();
            }
        }
    }

    /**
     * Applies the queued changes now, so the next frame drawn shows them.
     */
    public void requestRender() {
        runPendingTasks();
    }

    /**
     * Forwards the index unchanged to the loader's setThumbSize.
     */
    public void setCurrentIndex(int index) {
        if (loader != null) {
            loader.setThumbSize(index);
        }
    }

    /**
     * Forwards the preview size to the loader's setScreenSize.
     */
    public void setPreviewRange(int width, int height) {
        if (loader != null) {
            loader.setScreenSize(width, height);
        }
    }
}
