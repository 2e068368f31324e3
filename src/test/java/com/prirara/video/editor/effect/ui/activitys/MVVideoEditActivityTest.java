package com.prirara.video.editor.effect.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvaTro.videoeditor.resouce.InputRes;
import com.dorvaTro.videoeditor.widget.VideoImageShowView;
import com.prirara.video.editor.effect.AppStart;
import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.gallery.view.MVGalleryActivity;
import com.prirara.video.editor.effect.weights.widget2.MVPreViewSeekBar2;
import com.prirara.video.editor.effect.weights.widget2.opbar.MVTimeOpBar;
import com.prirara.video.editor.effect.weights.widget2.opbar.VideoEditOpBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


/**
 * The editor opened from home's photo entry through the gallery: the timeline it builds, play and
 * pause on the preview, the EDIT and TIME tools, and the refusal of an empty selection.
 */
@RunWith(RobolectricTestRunner.class)
public class MVVideoEditActivityTest {

    private File library;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's start registers the media-library stand-in over external storage.
        library = android.os.Environment.getExternalStorageDirectory();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        // The emulated phone has OpenGL ES 2.0, which the preview's GL view requires.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    private void photo(String name) throws Exception {
        File file = new File(library, "Camera/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Lays the list out and taps the row at the position. */
    private static void tapRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Home, photo entry, gallery: picks every photo and goes on to the editor. */
    private MVVideoEditActivity editorOnPhotos(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            photo("p" + i + ".jpg");
        }
        MVMainActivity home = AppStart.home();
        home.findViewById(R.id.MV_VIEW_ID_PHOTO_ENTRY).performClick();
        MVGalleryActivity gallery = (MVGalleryActivity) AppStart.startNext(home).get();
        RecyclerView grid = gallery.findViewById(R.id.gallery_recycler_view);
        long end = System.currentTimeMillis() + 5000;
        while (grid.getAdapter().getItemCount() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        for (int i = 0; i < count; i++) {
            grid.scrollToPosition(i);
            grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 320, 400);
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            idle();
        }
        gallery.findViewById(R.id.media_pick_bottom_confirm_button).performClick();
        MVVideoEditActivity editor = (MVVideoEditActivity) AppStart.startNext(gallery).get();
        idle();
        return editor;
    }

    private static VideoImageShowView preview(MVVideoEditActivity editor) {
        return editor.findViewById(R.id.video_view);
    }

    private static List<InputRes> resources(MVVideoEditActivity editor) {
        return preview(editor).getInputOperator().getResources();
    }

    /** Opens a tool from the main bar's menu and returns the bar it slid in. */
    private static View openTool(MVVideoEditActivity editor, int menuPosition) {
        ViewGroup overlay = editor.findViewById(R.id.effect_overlay_container);
        tapRow(editor.findViewById(R.id.operation_recycler), menuPosition);
        return overlay.getChildAt(overlay.getChildCount() - 1);
    }

    @Test
    public void photosOpenAsThreeSecondsEachPlayOnTapAndSeekWithTheStrip() throws Exception {
        MVVideoEditActivity editor = editorOnPhotos(2);
        List<InputRes> list = resources(editor);
        assertEquals(2, list.size());
        for (InputRes res : list) {
            assertEquals(1, res.type);
        }
        VideoImageShowView preview = preview(editor);
        assertEquals(6000, preview.getTotalTimeMs());

        boolean playing = preview.isPlaying();
        preview.performClick();
        assertEquals(!playing, preview.isPlaying());
        preview.performClick();
        assertEquals(playing, preview.isPlaying());

        // Letting go of the strip at its middle moves the preview to the middle of the timeline.
        MVPreViewSeekBar2 strip = editor.findViewById(R.id.mv_seek_bar);
        strip.layout(0, 0, 300, 50);
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 20, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 150, 20, 0));
        idle();
        assertFalse(preview.isPlaying());
        assertEquals(3000, preview.getCurPlayMs());
    }

    @Test
    public void editRotatesEveryClipAndTrimsTheTimeline() throws Exception {
        MVVideoEditActivity editor = editorOnPhotos(2);
        VideoEditOpBar edit = (VideoEditOpBar) openTool(editor, 6);

        edit.findViewById(R.id.cut_iv_rotate).performClick();
        for (InputRes res : resources(editor)) {
            assertEquals(90, res.rotation);
        }

        // Keep the second half: the first photo goes, the second stays whole.
        edit.onClipChanged(0.5f, 1f);
        edit.findViewById(R.id.confirm).performClick();
        idle();
        assertEquals(1, resources(editor).size());
        assertEquals(3000, preview(editor).getTotalTimeMs());
    }

    @Test
    public void timeGivesEveryPhotoTheChosenDuration() throws Exception {
        MVVideoEditActivity editor = editorOnPhotos(3);
        MVTimeOpBar time = (MVTimeOpBar) openTool(editor, 5);
        SeekBar seek = time.findViewById(R.id.seek_bar);
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        time.findViewById(R.id.confirm).performClick();
        idle();

        for (InputRes res : resources(editor)) {
            assertEquals(5000, res.durationMs);
        }
        assertEquals(15000, preview(editor).getTotalTimeMs());
    }

    @Test
    public void anEmptySelectionIsRefusedWithTheMessage() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MVVideoEditActivity.class)
                .putExtra("MEDIA_TYP", 1)
                .putParcelableArrayListExtra("video_and_image", new ArrayList<>());
        MVVideoEditActivity editor = Robolectric.buildActivity(MVVideoEditActivity.class, intent).setup().get();
        idle();
        assertTrue(editor.isFinishing());
        assertEquals(app.getString(R.string.atleast_one_file), ShadowToast.getTextOfLatestToast());
        assertFalse(preview(editor).isPlaying());
    }
}
