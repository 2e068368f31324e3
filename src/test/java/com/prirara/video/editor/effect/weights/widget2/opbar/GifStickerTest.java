/*
 * Checks the GIF sticker path under Robolectric: GifStickerManager loads the online list from
 * PlaceholderServer into the Gif_ResourceInfo table, the rows read back through
 * StickerRes.fromCursor fill a StickerGifAdapter grid, and a tap posts a StickerHolder. The test
 * then starts the download itself and checks the file bytes, the same StickerRes instance, a
 * StickerWrapper event and the table row. The test class is itself the EventBus subscriber, so
 * events collects both kinds in arrival order, and tearDown unregisters it.
 */
package com.prirara.video.editor.effect.weights.widget2.opbar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.gif.GifStickerManager;
import app.editor.storage.util.StorageUtils;

import com.dorvaTro.slideshow.db.MVGifSQLiteDBHelper;
import com.dorvaTro.slideshow.res.sticker.StickerRes;
import com.prirara.video.editor.effect.download.GifDownloadService;
import com.prirara.video.editor.effect.info.StickerHolder;
import com.prirara.video.editor.effect.info.StickerWrapper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.PlaceholderServer;

/**
 * GIF stickers: the online list (from the stand-in server) fills the GIF table the editor's
 * categories are read from; a tapped GIF that is not on the device is downloaded and recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class GifStickerTest {
    /**
     * Order matters here: index 0 must be the tap's holder and index 1 the wrapper from the
     * finished download.
     */
    private final ArrayList<Object> events = new ArrayList<>();

    @Subscribe
    public void onHolder(StickerHolder holder) {
        events.add(holder);
    }

    @Subscribe
    public void onWrapper(StickerWrapper wrapper) {
        events.add(wrapper);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns only rows that have a _group and valid=1, ordered by group_sort; the caller must
     * close the cursor.
     */
    private static Cursor onlineGifs(Context context) {
        return MVGifSQLiteDBHelper.getInstance(context).getReadableDatabase().query("Gif_ResourceInfo",
                new String[]{"title", "_data", "url", "icon_url", "download_state", "file_type", "_group", "image_url"},
                "(_group IS NOT NULL AND valid=1)", null, null, null, "group_sort");
    }

    /**
     * Runs up to 200 rounds, each a 50 ms sleep plus 50 ms of looper time, which is roughly 10 s
     * of wall time, then makes one final check that fails with "timed out".
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void onlineCategoryLoadsFromTable_andTappedGifDownloads() throws Exception {
        PlaceholderServer.startForApp();
        final Context app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);

        // Loading finishes in the background, so the table is polled until it holds exactly two
        // online GIFs.
        GifStickerManager.getInstance().load(app);
        waitFor(() -> {
            try (Cursor c = onlineGifs(app)) {
                return c.getCount() == 2;
            }
        });
        final ArrayList<StickerRes> category = new ArrayList<>();
        try (Cursor c = onlineGifs(app)) {
            while (c.moveToNext()) {
                category.add(StickerRes.fromCursor(c));
            }
        }
        // Smile.gif is first in group_sort order; its download_state is expected to be 2 before
        // the download and 0 after it.
        StickerRes smile = category.get(0);
        assertEquals("Smile.gif", smile.getName());
        assertEquals(2, smile.getDownloadState());
        assertTrue(smile.getUrl().endsWith("Smile.gif"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView page = new RecyclerView(activity);
        // A four-column grid is measured at 320×400 and laid out by hand, which gives it child
        // views that can be clicked.
        page.setLayoutManager(new GridLayoutManager(activity, 4));
        StickerGifAdapter adapter = new StickerGifAdapter(category);
        page.setAdapter(adapter);
        activity.setContentView(page);
        shadowOf(Looper.getMainLooper()).idle();
        page.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 320, 400);

        page.getChildAt(0).performClick();
        // The tap only posts a holder carrying the very StickerRes from the list; the download is
        // started separately below.
        assertSame(smile, ((StickerHolder) events.get(0)).getSticker());

        // What the editor does with the request: download into the GIPHY folder.
        String folder = StorageUtils.getStoragePath(app, "GIPHY");
        GifDownloadService.getInstance().startDownload(app, smile.getUrl(), folder, smile.getName(), 0);
        // Polls the same StickerRes object the grid holds; its state reaching 0 is what marks the
        // download as finished.
        waitFor(() -> smile.getDownloadState() == 0);

        File file = new File(folder, "Smile.gif");
        // The downloaded bytes must equal the server's data file exactly.
        assertArrayEquals(Files.readAllBytes(new File(PlaceholderServer.DEFAULT_DATA, "gif/Emoji/Smile.gif").toPath()),
                Files.readAllBytes(file.toPath()));
        assertEquals(file.getAbsolutePath(), smile.getLocalPath());
        assertSame(smile, ((StickerWrapper) events.get(1)).getSticker());
        // The table row, found by title, must now hold the local path and state 0.
        try (Cursor c = MVGifSQLiteDBHelper.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT _data, download_state FROM Gif_ResourceInfo WHERE title = ?", new String[]{"Smile.gif"})) {
            assertTrue(c.moveToFirst());
            assertEquals(file.getAbsolutePath(), c.getString(0));
            assertEquals(0, c.getInt(1));
        }
        assertNotNull(adapter);
        // The adapter is unregistered here, separately from tearDown unregistering the test.
        adapter.unregister();
    }
}
