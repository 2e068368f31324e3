/*
 * Launches the gallery with the intents its callers build and checks where a pick leads: with a
 * next intent and many picks allowed, confirm starts the editor; with one pick and a next intent,
 * the tap goes straight on; with no next intent, the pick comes back as the result. Photos are
 * files on external storage that the registered media provider lists, each stamped a minute newer
 * than the last so grid order is fixed. tap waits for an expected count, then lays the grid out by
 * hand and clicks.
 */
package com.prirara.video.editor.effect.gallery.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.lib.service.DMImageMediaItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubmedia.MediaStoreProvider;

/**
 * The gallery, started with the intents its callers build: photos picked from home go to the
 * editor, one photo picked for an effect goes to the cut-out screen, and a photo picked for the
 * cut-out screen's background comes back as result.
 */
@RunWith(RobolectricTestRunner.class)
public class MVGalleryActivityTest {

    /**
     * Kept as class-name strings, the form getComponent returns them in.
     */
    private static final String EDITOR = "com.prirara.video.editor.effect.ui.activitys.MVVideoEditActivity";
    private static final String CUT_OUT = "com.prirara.video.editor.effect.effectnew.ui.CutSpiralActivity";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Starts at wall-clock time and grows by 60 s for each photo written.
     */
    private long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        // The device's media library: the stand-in lists the media files on external storage.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** A photo file on the device; each one written is newer than the one before. */
    private File photo(String folder, String name) throws Exception {
        // The file's bytes are just its name; nothing here decodes it as an image.
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        now += 60000;
        // Each modified time is one minute past the last, so later photos sort as newer.
        file.setLastModified(now);
        return file;
    }

    /** The gallery as home's photo entry opens it (MVMainActivity.pickPhoto). */
    private MVGalleryActivity photoGalleryFromHome() {
        // The nested editor intent carries MEDIA_TYP 1; the gallery allows up to 60 picks and
        // shows no people tip.
        Intent editor = new Intent().setClassName(app, EDITOR).putExtra("MEDIA_TYP", 1);
        Intent intent = new Intent(app, MVGalleryActivity.class).putExtra("max_select_pic_number_key", 60)
                .putExtra("show_people_tip_key", false).putExtra("next_activity_intent", editor)
                .putExtra("media_type", 1);
        return Robolectric.buildActivity(MVGalleryActivity.class, intent).setup().get();
    }

    private static void pump(BooleanSupplier done) throws InterruptedException {
        // The same polling as the cut-out tests with a fixed 5 s limit; it returns quietly on
        // timeout, and tap asserts the count next.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits for the grid to show {@code count} media and taps the one at {@code position}. */
    private static void tap(MVGalleryActivity gallery, int count, int position) throws InterruptedException {
        RecyclerView grid = gallery.findViewById(R.id.gallery_recycler_view);
        pump(() -> grid.getAdapter().getItemCount() == count);
        assertEquals(count, grid.getAdapter().getItemCount());
        // Scrolled, then measured and laid out at 320 by 400 so a view holder exists at position;
        // the idle afterwards runs what the click posted.
        grid.scrollToPosition(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 400);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(DMImageMediaItem item) {
        return new File(item.getPath()).getName();
    }

    /** The file the library holds under a media Uri. */
    private String dataOf(Uri uri) {
        // Reads the DATA column of the first row, the file path the provider holds for that Uri.
        Cursor c = app.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        c.moveToFirst();
        String path = c.getString(0);
        c.close();
        return path;
    }

    @Test
    public void photosPickedAcrossFoldersReachTheEditorInTheOrderPicked() throws Exception {
        photo("Camera", "a.jpg");
        photo("Trip", "b.jpg");
        photo("Camera", "c.jpg");
        MVGalleryActivity gallery = photoGalleryFromHome();

        // Newest first: c, b, a.
        tap(gallery, 3, 2);
        Spinner folders = gallery.findViewById(R.id.gallery_folder);
        assertEquals(3, folders.getCount());
        // Three folder entries are expected and Trip may sit at 1 or 2, so whichever holds it is
        // chosen; Trip's grid then shows only b.jpg.
        folders.setSelection("Trip".equals(folders.getItemAtPosition(1)) ? 1 : 2);
        tap(gallery, 1, 0);

        gallery.findViewById(R.id.media_pick_bottom_confirm_button).performClick();
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(EDITOR, editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("MEDIA_TYP", 0));
        ArrayList<DMImageMediaItem> items = editor.getParcelableArrayListExtra("video_and_image");
        assertEquals(2, items.size());
        // Items keep pick order, a then b, rather than the grid's newest-first order, and b keeps
        // its Trip folder name.
        assertEquals("a.jpg", name(items.get(0)));
        assertEquals("b.jpg", name(items.get(1)));
        assertEquals("Trip", items.get(1).getBucketName());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void goingOnWithNothingOrPickingPastSixtyIsRefused() throws Exception {
        photo("Camera", "a.jpg");
        MVGalleryActivity gallery = photoGalleryFromHome();
        View confirm = gallery.findViewById(R.id.media_pick_bottom_confirm_button);
        confirm.performClick();
        // Confirm with nothing picked starts nothing and shows the at-least-one toast.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertEquals(gallery.getString(R.string.atleast_one_file), ShadowToast.getTextOfLatestToast());

        // The same photo may be picked again (a slideshow can show it twice), up to sixty picks.
        for (int i = 0; i < 61; i++) {
            tap(gallery, 1, 0);
        }
        assertEquals(gallery.getString(R.string.prompt_max_photo_count, 60), ShadowToast.getTextOfLatestToast());
        assertEquals("60", ((TextView) gallery.findViewById(R.id.media_pick_photo_count_text)).getText().toString());
        confirm.performClick();
        ArrayList<DMImageMediaItem> items = shadowOf(gallery).getNextStartedActivity().getParcelableArrayListExtra("video_and_image");
        assertEquals(60, items.size());
    }

    @Test
    public void onePhotoForAnEffectGoesToTheCutOutScreenWithThePeopleTip() throws Exception {
        File picked = photo("Camera", "person.jpg");
        // As EffectListFragment.startGallery builds it.
        Intent cutOut = new Intent().setClassName(app, CUT_OUT).putExtra("type", "uri").putExtra("SelName", "Fire11");
        Intent intent = new Intent(app, MVGalleryActivity.class).putExtra("max_select_pic_number_key", 1)
                .putExtra("show_people_tip_key", true).putExtra("next_activity_intent", cutOut);
        MVGalleryActivity gallery = Robolectric.buildActivity(MVGalleryActivity.class, intent).setup().get();
        // show_people_tip_key set to true makes the tips layout visible.
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.tipsLayout).getVisibility());

        tap(gallery, 1, 0);
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CUT_OUT, next.getComponent().getClassName());
        assertEquals("Fire11", next.getStringExtra("SelName"));
        // The next intent's data is a media Uri; dataOf resolves it to the picked file's path.
        assertEquals(picked.getAbsolutePath(), dataOf(next.getData()));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void photoForTheCutOutBackgroundComesBackAsResult() throws Exception {
        photo("Camera", "person.jpg");
        File background = photo("Trip", "sea.jpg");
        // As CutSpiralActivity's background button builds it, started for a result.
        Intent intent = new Intent(app, MVGalleryActivity.class).putExtra("max_select_pic_number_key", 1)
                .putExtra("show_people_tip_key", false);
        MVGalleryActivity gallery = Robolectric.buildActivity(MVGalleryActivity.class, intent).setup().get();
        assertEquals(View.GONE, gallery.findViewById(R.id.tipsLayout).getVisibility());

        // Two photos newest first, so position 0 is sea.jpg, written after person.jpg.
        tap(gallery, 2, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(background.getAbsolutePath(), dataOf(shadowOf(gallery).getResultIntent().getData()));
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertTrue(gallery.isFinishing());
    }
}
