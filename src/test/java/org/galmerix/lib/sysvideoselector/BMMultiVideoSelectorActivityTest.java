/*
 * Fills a folder with files, serves it through a stub MediaStore provider, and steps the multi
 * selector from its folder list into a folder's grid, picks videos into the choose bar and walks
 * back out. video writes each file a minute after the one before, so the order of the calls fixes
 * which folder has the newest video. The folder list loads off the main thread, which is why pump
 * is needed.
 */
package org.galmerix.lib.sysvideoselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.galmerix.lib.video.view.VideoChooseBarView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubmedia.MediaStoreProvider;

/**
 * The multi video selector: folders from the media library, a folder's videos in a grid, chosen
 * videos in the choose bar, back from the grid to the folders.
 */
@RunWith(RobolectricTestRunner.class)
public class BMMultiVideoSelectorActivityTest {

    /**
     * Root of the fake library; the stub provider lists what lies beneath it.
     */
    private File library;
    /**
     * Starts an hour back, so each added minute still leaves the times in the past.
     */
    private long now = System.currentTimeMillis() - 3600000;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        library = new File(app.getCacheDir(), "library");
        // Registers the stub provider under the MediaStore authority, so the activity's queries
        // reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).setFolder(library);
    }

    /** A video file in the library; each one written is newer than the one before. */
    private void video(String folder, String name) throws Exception {
        File file = new File(library, folder + "/" + name);
        // The folder is created on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        now += 60000;
        // Sets the modification time, so the order of the calls becomes the order of age.
        file.setLastModified(now);
    }

    /**
     * Waits up to 5 s of wall time, sleeping so background loading can progress and advancing the
     * looper 100 ms a turn to deliver its results.
     */
    private static void pump(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void folderThenVideoGoesIntoTheChooseBarAndBackReturnsToFolders() throws Exception {
        video("Camera", "a.mp4");
        video("Trip", "b.mp4");
        video("Camera", "c.mp4");
        // notes.txt is written last but is no video, so Trip's newest video stays b.mp4, older
        // than Camera's c.mp4, and Camera comes first.
        video("Trip", "notes.txt");
        BMMultiVideoSelectorActivity activity = Robolectric.buildActivity(BMMultiVideoSelectorActivity.class).setup().get();
        ListView folders = activity.findViewById(R.id.video_sel_listView1);
        TextView count = activity.findViewById(R.id.video_sel_tx_middle);
        TextView title = activity.findViewById(R.id.video_sel_tx_title);
        // The counter starts at no selection out of nine.
        assertEquals("Selected 0/9", count.getText().toString());

        // Folders in the order of their newest video.
        pump(() -> folders.getAdapter() != null && folders.getChildCount() == 2);
        assertEquals(2, folders.getAdapter().getCount());
        View camera = folders.getChildAt(0);
        assertEquals("Camera", ((TextView) camera.findViewById(R.id.video_sel_title)).getText().toString());
        // The info line counts Camera's two videos.
        assertEquals("2", ((TextView) camera.findViewById(R.id.video_sel_info)).getText().toString());

        folders.performItemClick(camera, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Camera", title.getText().toString());
        // Opening a folder hides the list and titles the screen with the folder's name.
        assertEquals(View.INVISIBLE, folders.getVisibility());
        GridView grid = activity.findViewById(R.id.video_sel_gridView);
        assertNotNull(grid);
        assertEquals(2, grid.getAdapter().getCount());

        // The grid's click handler needs no view; position 1 picks one of Camera's videos.
        grid.performItemClick(null, 1, 1);
        VideoChooseBarView bar = activity.findViewById(R.id.video_sel_ChooseBarView1);
        assertEquals(1, bar.getItemCount());
        assertEquals("Selected 1/9", count.getText().toString());

        // Back from the grid shows the folders; the chosen video stays chosen.
        activity.findViewById(R.id.video_sel_btBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertEquals("Albums", title.getText().toString());
        folders.performItemClick(folders.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Trip", title.getText().toString());
        // The same grid object now holds Trip's single video, with notes.txt left out.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals("Selected 2/9", count.getText().toString());

        // The first back leaves the grid for the folders, and the second leaves the screen.
        activity.findViewById(R.id.video_sel_btBack).performClick();
        activity.findViewById(R.id.video_sel_btBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
