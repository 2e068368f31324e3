/*
 * Drives the abstract single video selector through Picker, a subclass that logs each callback as
 * a string in events. The assertions can then read what was reported and in what order. The one
 * test fills a stub media store from a cache folder and opens the activity. It then taps a grid
 * cell, returns a result to the gallery pick intent, and finally inspects the camera capture
 * intent.
 */
package org.galmerix.lib.sysvideoselector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubmedia.MediaStoreProvider;

/**
 * The single video selector (through a subclass, as the base is abstract): every video of every
 * folder in one grid, a tap reports the video, the system picker's result comes back, and the
 * camera is handed a place to record to.
 */
@RunWith(RobolectricTestRunner.class)
public class BMSingleVideoSelectorActivityTest {

    /** Records what the base hands to a subclass. */
    public static class Picker extends BMSingleVideoSelectorActivity {
        /**
         * Each callback appends one entry, so index 0 is the first report and index 1 the second.
         */
        final List<String> events = new ArrayList<String>();

        @Override
        public void showError(String str) {
            events.add("error " + str);
        }

        @Override
        public void onVideoCaptured(Uri uri) {
            events.add("captured " + uri);
        }

        @Override
        public void onPickFailed(String str) {
            events.add("failed " + str);
        }

        @Override
        public void onVideoPicked(Uri uri) {
            events.add("picked " + uri);
        }

        @Override
        public void onUriChosen(Uri uri) {
            // Only the last path segment is logged, so the assertion compares against a bare file
            // name such as b.mp4.
            events.add("chosen " + uri.getLastPathSegment());
        }
    }

    @Test
    public void gridShowsAllFoldersAndPickerResultComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File library = new File(app.getCacheDir(), "library");
        // Registering the stub under MediaStore.AUTHORITY makes media queries answered from the
        // library folder instead of a real device store.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).setFolder(library);
        // Start an hour back and add one minute per file, so the three videos get distinct, rising
        // modification times.
        long now = System.currentTimeMillis() - 3600000;
        for (String name : new String[]{"Camera/a.mp4", "Trip/b.mp4", "Camera/c.mp4"}) {
            File file = new File(library, name);
            file.getParentFile().mkdirs();
            // A single byte is written so each video file exists with content.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(1);
            }
            now += 60000;
            file.setLastModified(now);
        }
        Picker picker = Robolectric.buildActivity(Picker.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = picker.findViewById(R.id.video_sel_gridView);
        // Three files spread over two folders, Camera and Trip, all show up in the one grid.
        assertEquals(3, grid.getAdapter().getCount());
        // With this data the cell at position 2 holds b.mp4; the position and id are both passed
        // as 2.
        grid.performItemClick(null, 2, 2);
        assertEquals("chosen b.mp4", picker.events.get(0));

        picker.findViewById(R.id.video_sel_single_selector_gallery).performClick();
        Intent pick = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());
        Uri video = Uri.parse("content://media/external/video/media/7");
        // The result is delivered for the same intent that was started, with the video URI in
        // EXTRA_OUTPUT, and is expected back as the second event.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, video));
        assertEquals("picked " + video, picker.events.get(1));

        // The camera writes the recording through a content URI that it is allowed to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test has its own storage folders, so the file provider reads its roots anew.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The click comes only after storage is marked mounted and the provider's cached roots are
        // cleared.
        picker.findViewById(R.id.video_sel_single_selector_camera).performClick();
        Intent capture = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // The output must be a content URI rather than a file URI. Masking the flags checks the
        // write-grant bit whatever other flags are set.
        assertEquals("content", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        assertEquals(Intent.FLAG_GRANT_WRITE_URI_PERMISSION, capture.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }
}
