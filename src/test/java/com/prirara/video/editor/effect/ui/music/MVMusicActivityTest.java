/*
 * Drives the music picker and its history screen under Robolectric against PlaceholderServer,
 * which setUp starts before each test, and checks what ends up in the tabs, on disk, in the music
 * table and on the EventBus. Each test builds an activity and then polls with waitFor, which idles
 * the main looper between checks so that posted UI work runs while loading and downloads finish on
 * other threads. download taps an online row and returns only once both its file and its history
 * row exist. page brings a category's list to the front, waitForRows reads the music table through
 * onWorker, and tearDown closes the database singleton after every test.
 */
package com.prirara.video.editor.effect.ui.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.ui.music.model.MusicEntity2;
import com.prirara.video.editor.effect.weights.widget.MVMusicClipView;
import com.dorvaTro.videoeditor.material.store.music.MusicCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import stubserver.PlaceholderServer;

/**
 * The music picker and its history, against the stand-in server (stubs/stubserver/data/music:
 * categories Calm [Quiet Rain 1 s] and Happy [Morning Walk 1 s, Sunny Day 2 s]).
 */
@RunWith(RobolectricTestRunner.class)
public class MVMusicActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Receives what the picker hands to the editor. */
    public static class EditorSide {
        /**
         * Filled on whichever thread EventBus delivers on; the tests read only the last entry, so
         * any earlier posts made during the same run don't affect them.
         */
        public final List<MusicEvent> events = new ArrayList<>();

        @Subscribe
        public void onMusic(MusicEvent event) {
            events.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        PlaceholderServer.startForApp();
    }

    @After
    public void tearDown() {
        // Runs after every test, including those that never touched the database; download waits
        // for its history row before returning, so this close does not overlap a write still under
        // way.
        MaterialDatabaseManager.getInstance(app).close();
    }

    @Test
    public void categoriesLoadFromTheServer() throws Exception {
        MVMusicActivity picker = Robolectric.buildActivity(MVMusicActivity.class).setup().get();
        TabLayout tabs = picker.findViewById(R.id.tab_layout);
        // The check is at least 2 rather than exactly 2 because other tabs may come before the
        // server's categories; only the last two names are compared below.
        waitFor(() -> tabs.getTabCount() >= 2);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.category_name)).getText().toString());
        }
        // Only the trailing two tab names are checked, in server order; with five tabs, for
        // example, this is names.subList(3, 5).
        assertEquals("[Calm, Happy]", names.subList(names.size() - 2, names.size()).toString());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.view_pager).getVisibility());
        // Happy has two tracks on the server, and page waits until every adapter item is laid out,
        // so exactly two rows are expected.
        assertEquals(2, page(picker, "Happy").getAdapter().getItemCount());
    }

    @Test
    public void downloadedTrackLandsInHistory() throws Exception {
        MVMusicActivity picker = Robolectric.buildActivity(MVMusicActivity.class).setup().get();
        // Calm row 0 is Quiet Rain; comparing its byte count with the server's file shows the
        // whole file was copied.
        File track = download(picker, "Calm", 0);
        assertEquals(new File("stubs/stubserver/data/music/Calm/Quiet Rain.wav").length(), track.length());
        // Exactly one history row is expected, because this test downloads only one track.
        List<MusicEntity2> rows = waitForRows(1);
        assertEquals("Quiet Rain", rows.get(0).name);
        assertEquals(track.getPath(), rows.get(0).path);

        MVMusicHistoryActivity history = Robolectric.buildActivity(MVMusicHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.rv_music_list);
        // The history screen fills its list asynchronously, so the test waits for both the adapter
        // and its single laid-out child.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals("Quiet Rain", ((TextView) list.getChildAt(0).findViewById(R.id.tv_music_item_name)).getText().toString());
    }

    @Test
    public void usingADownloadedTrackPostsItToTheEditorAndCloses() throws Exception {
        EditorSide editor = new EditorSide();
        EventBus.getDefault().register(editor);
        try {
            MVMusicActivity picker = Robolectric.buildActivity(MVMusicActivity.class).setup().get();
            File track = download(picker, "Happy", 1);
            RecyclerView rows = page(picker, "Happy");
            // When the download finishes, row 1's download_tv becomes visible; clicking it, not
            // the row, is the path that posts straight to the editor without opening the preview
            // panel.
            waitFor(() -> rows.getChildAt(1).findViewById(R.id.download_tv).getVisibility() == View.VISIBLE);
            rows.getChildAt(1).findViewById(R.id.download_tv).performClick();

            MusicEvent used = editor.events.get(editor.events.size() - 1);
            // The posted music carries the local file path as its url; action 0 and duration 2000
            // ms cover the whole 2 s Sunny Day track.
            assertEquals(35, used.music.getType());
            assertEquals(track.getPath(), used.music.getUrl());
            assertEquals("Sunny Day", used.music.getName());
            assertEquals(0, used.action);
            assertEquals(2000, used.duration);
            // Using a track also finishes the picker.
            assertTrue(picker.isFinishing());
        } finally {
            EventBus.getDefault().unregister(editor);
        }
    }

    @Test
    public void previewedTrackIsUsedWithItsTrimmedWindow() throws Exception {
        EditorSide editor = new EditorSide();
        EventBus.getDefault().register(editor);
        try {
            MVMusicActivity picker = Robolectric.buildActivity(MVMusicActivity.class).setup().get();
            File track = download(picker, "Happy", 1);
            // Robolectric's MediaPlayer shadow cannot read the file, so the path is registered
            // with a 2000 ms duration and no preparation delay before the preview opens it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
            RecyclerView rows = page(picker, "Happy");
            waitFor(() -> rows.getChildAt(1).findViewById(R.id.download_tv).getVisibility() == View.VISIBLE);
            // Tapping the row itself, rather than download_tv, opens the preview panel.
            rows.getChildAt(1).performClick();

            View panel = picker.findViewById(R.id.add_text);
            waitFor(() -> panel.isShown());
            assertEquals("Sunny Day", ((TextView) picker.findViewById(R.id.item_title_view)).getText().toString());
            MVMusicClipView clip = picker.findViewById(R.id.clip_view);
            // Keeping 0.25 to 0.75 of a 2000 ms track places the window at 500 to 1500 ms; the end
            // label reads 00:01 once the range has been applied.
            clip.setRange(0.25f, 0.75f);
            waitFor(() -> "00:01".equals(((TextView) picker.findViewById(R.id.end_time)).getText().toString()));
            panel.performClick();

            MusicEvent used = editor.events.get(editor.events.size() - 1);
            assertEquals(track.getPath(), used.music.getUrl());
            // Worked through: action is expected at the start, 0.25 × 2000 = 500, and duration at
            // 1500, which is 0.75 × 2000; each value is allowed 1 ms for rounding.
            assertEquals(500, used.action, 1);
            assertEquals(1500, used.duration, 1);
            assertTrue(picker.isFinishing());
        } finally {
            EventBus.getDefault().unregister(editor);
        }
    }

    @Test
    public void searchFindsTracksByNameAndBackLeavesIt() throws Exception {
        MVMusicActivity picker = Robolectric.buildActivity(MVMusicActivity.class).setup().get();
        TabLayout tabs = picker.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() >= 2);
        MVMusicSearch results = picker.findViewById(R.id.music_library);
        // The search view's first child is its result list.
        RecyclerView found = (RecyclerView) results.getChildAt(0);

        ((EditText) picker.findViewById(R.id.et_query)).setText("RAIN");
        waitFor(() -> found.getChildCount() == 1);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("Quiet Rain", ((TextView) found.getChildAt(0).findViewById(R.id.tv_music_name)).getText().toString());

        ((EditText) picker.findViewById(R.id.et_query)).setText("(none)");
        // The adapter's item count is polled here, not the child count, because laid-out children
        // can lag behind an emptied adapter.
        waitFor(() -> found.getAdapter().getItemCount() == 0);

        // Pressing back while a search is open clears the query and hides the results, without
        // closing the picker.
        picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("", ((EditText) picker.findViewById(R.id.et_query)).getText().toString());
        assertEquals(View.GONE, results.getVisibility());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void deletingFromHistoryAsksThenRemovesRowAndFile() throws Exception {
        // The row is inserted directly, with no download; its uid joins category and name with an
        // underscore, and its path is left unset.
        MusicEntity2 row = new MusicEntity2();
        row.uid = "Calm_Quiet Rain";
        row.name = "Quiet Rain";
        // The insert runs through onWorker, off the main looper that the test runs on.
        onWorker(() -> {
            MaterialDatabaseManager.getInstance(app).getDatabase().getMusicDao().insertAll(row);
            return null;
        });
        MVMusicHistoryActivity history = Robolectric.buildActivity(MVMusicHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.rv_music_list);
        waitFor(() -> list.getChildCount() == 1);
        // The file is created only after the screen has loaded, at the same music/<name> location
        // that download writes to.
        File file = new File(MusicCache.musicRootDir, "music/Quiet Rain");
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();

        // Clicking the row root opens a confirm dialog instead of deleting at once.
        list.getChildAt(0).findViewById(R.id.fl_music_item_root).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.findViewById(R.id.cv_confirm).performClick();

        // Confirming removes the file, the table row and the adapter item, each of which is
        // checked here.
        waitFor(() -> !file.exists());
        assertEquals(0, waitForRows(0).size());
        assertEquals(0, list.getAdapter().getItemCount());
        // After a final idle, the rl_music_loading view is expected to be visible over the now
        // empty list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, history.findViewById(R.id.rl_music_loading).getVisibility());
    }

    /**
     * Taps the row of an online track (not downloaded) and waits for its file and its history row
     * (written on a pool thread; tearDown's close must not meet that thread opening the database).
     */
    private File download(MVMusicActivity picker, String category, int row) throws Exception {
        TabLayout tabs = picker.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() >= 2);
        RecyclerView rows = page(picker, category);
        View item = rows.getChildAt(row);
        String title = ((TextView) item.findViewById(R.id.title_tv)).getText().toString();
        // A visible placeholder cover shows the track is not on the device yet, so the click
        // starts a download rather than a use.
        assertEquals(View.VISIBLE, item.findViewById(R.id.item_cover_placeholder).getVisibility());
        item.performClick();
        // The file lands at musicRootDir/music/<title>, named by the row's title with no extension
        // added.
        File file = new File(MusicCache.musicRootDir, "music/" + title);
        waitFor(file::exists);
        // waitForRows asserts exactly one row, so download can be called only once per test.
        waitForRows(1);
        return file;
    }

    /** The list page of a category, brought to the front. */
    private RecyclerView page(MVMusicActivity picker, String category) throws Exception {
        TabLayout tabs = picker.findViewById(R.id.tab_layout);
        ViewPager pager = picker.findViewById(R.id.view_pager);
        // If no tab name matches, index stays -1 and is passed to setCurrentItem unchanged.
        int index = -1;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView name = tabs.getTabAt(i).getCustomView().findViewById(R.id.category_name);
            if (category.equals(name.getText().toString())) {
                // If names repeat, the last matching tab wins.
                index = i;
            }
        }
        // Switching without smooth scrolling and then idling lays the pager out so that the target
        // page sits at its scroll offset.
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView rv = (RecyclerView) pager.getChildAt(i);
            // ViewPager keeps neighbouring pages as children too; the current page is the child
            // whose left edge equals the pager's scrollX.
            if (rv.getLeft() - pager.getScrollX() == 0) {
                // Waits until every adapter item has a child view, so that getChildAt(row) works;
                // this holds only while the whole list fits on screen.
                waitFor(() -> rv.getChildCount() == rv.getAdapter().getItemCount());
                return rv;
            }
        }
        throw new AssertionError("no page for " + category);
    }

    private List<MusicEntity2> waitForRows(int count) throws Exception {
        // Polls for up to 10 s; when time runs out, the assert reports the last count read.
        long end = System.currentTimeMillis() + 10000;
        List<MusicEntity2> rows;
        do {
            // Idling first lets main-thread callbacks that trigger writes run before the table is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            rows = onWorker(() -> MaterialDatabaseManager.getInstance(app).getDatabase().getMusicDao().getAll());
        } while (rows.size() != count && System.currentTimeMillis() < end);
        assertEquals(count, rows.size());
        return rows;
    }

    private static <T> T onWorker(Callable<T> work) throws Exception {
        // Blocks until the callable finishes on a new single-thread executor; a failure inside it
        // comes back wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private interface Condition {
        boolean met() throws Exception;
    }

    /**
     * Checks the condition after each main-looper idle and sleeps 20 ms between rounds so
     * background threads can make progress; once more than 10 s have passed, the next failed check
     * throws.
     */
    private static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
