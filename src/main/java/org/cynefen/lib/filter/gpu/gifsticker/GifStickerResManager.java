/*
 * A lazily created singleton holding the application context. saveOnlineGifs walks the list once,
 * numbering categories in order of first appearance. It writes one row per GIF through the
 * database helper and notifies the readers once at the end.
 */
package org.cynefen.lib.filter.gpu.gifsticker;

import android.content.Context;

import com.dorvaTro.slideshow.db.MVGifSQLiteDBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the online GIF list in the GIF table: one row per GIF, grouped by category, in list
 * order, then tells the table's readers.
 */
public class GifStickerResManager {
    private static GifStickerResManager instance;
    private final Context context;

    private GifStickerResManager(Context context) {
        // The application context is kept so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized GifStickerResManager getInstance(Context context) {
        if (instance == null) {
            instance = new GifStickerResManager(context);
        }
        return instance;
    }

    /**
     * Writes the GIFs: title = name.gif (the downloaded file's name), url = the GIF, the category
     * icon = its first GIF; categories are sorted in list order.
     */
    public void saveOnlineGifs(List<PlusGifRes> gifs) {
        MVGifSQLiteDBHelper helper = MVGifSQLiteDBHelper.getInstance(context);
        List<String> groups = new ArrayList<>();
        List<String> groupIcons = new ArrayList<>();
        // Iterates over a copy, so changes to the caller's list during the write do not disturb
        // the loop.
        for (PlusGifRes gif : new ArrayList<>(gifs)) {
            // A category's sort number is the order of its first appearance: groups A, B, A give
            // sorts 0, 1, 0, and both A rows share the icon of the first A GIF.
            int sort = groups.indexOf(gif.getGroup());
            if (sort < 0) {
                groups.add(gif.getGroup());
                groupIcons.add(gif.getIconPath());
                sort = groups.size() - 1;
            }
            // Only the last path segment is kept, and .gif is appended unless it already ends so
            // in any case: dir/cat.GIF stays cat.GIF, while dir/cat becomes cat.gif.
            String title = new File(gif.getName()).getName();
            if (!title.toLowerCase().endsWith(".gif")) {
                title = title + ".gif";
            }
            helper.saveOnlineGif(title, gif.getIconPath(), groupIcons.get(sort), gif.getGroup(), sort);
        }
        // Readers are told once after all the rows, not once per row.
        helper.notifyOnlineGifsChanged();
    }
}
