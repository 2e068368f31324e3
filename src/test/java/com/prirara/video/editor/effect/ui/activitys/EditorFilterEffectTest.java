package com.prirara.video.editor.effect.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.AppStart;
import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.gallery.view.MVGalleryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterHelper;
import org.cynefen.slideshow.res.filter.effect.MVSpecialEffectRes;
import org.cyvirix.slideshow.save.VideoConvertParam;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The FILTER and EFFECT tools of the editor opened on a photo: an item held over part of the
 * timeline is recorded with that range, back takes off the last one, and the range reaches the
 * export's parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorFilterEffectTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    /** Home, photo entry, gallery: picks the one photo and goes on to the editor. */
    private static MVVideoEditActivity editorOnPhoto() throws Exception {
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "Camera/p0.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MVMainActivity home = AppStart.home();
        home.findViewById(R.id.MV_VIEW_ID_PHOTO_ENTRY).performClick();
        MVGalleryActivity gallery = (MVGalleryActivity) AppStart.startNext(home).get();
        RecyclerView grid = gallery.findViewById(R.id.gallery_recycler_view);
        long end = System.currentTimeMillis() + 5000;
        while (grid.getAdapter().getItemCount() < 1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle(200);
        }
        layout(grid, 320, 400);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(200);
        gallery.findViewById(R.id.media_pick_bottom_confirm_button).performClick();
        MVVideoEditActivity editor = (MVVideoEditActivity) AppStart.startNext(gallery).get();
        idle(200);
        return editor;
    }

    /** Taps the main bar's menu entry at the position (photo mode: 2 = EFFECT, 4 = FILTER). */
    private static void menu(MVVideoEditActivity editor, int position) throws InterruptedException {
        Thread.sleep(600); // the menu ignores a tap within 500 ms of the last one
        RecyclerView list = editor.findViewById(R.id.operation_recycler);
        layout(list, 2000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(200);
    }

    /** Holds the item's image for the given time while the preview plays, then lets go. */
    private static void hold(RecyclerView list, int position, int imageId, int ms) {
        layout(list, 2000, 200);
        View image = list.findViewHolderForAdapterPosition(position).itemView.findViewById(imageId);
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(ms);
        t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(50);
    }

    private static VideoConvertParam save(MVVideoEditActivity editor) {
        editor.findViewById(R.id.btn_right).performClick();
        idle(200);
        return shadowOf(editor).getNextStartedActivity().getParcelableExtra("param");
    }

    @Test
    public void heldFilterRangeReachesTheExport() throws Exception {
        MVVideoEditActivity editor = editorOnPhoto();
        menu(editor, 4);
        RecyclerView groups = editor.findViewById(R.id.rvStickers);
        layout(groups, 2000, 200);
        // Leak, Light, Beauty from assets/filter, then the presets; the first-use tip opens Leak
        assertEquals(4 + 2, groups.getAdapter().getItemCount());
        hold(groups, 1, R.id.filter_item_image, 1000);
        hold(groups, 2, R.id.filter_item_image, 500);
        editor.findViewById(R.id.btn_back).performClick();

        VideoConvertParam param = save(editor);
        assertEquals(1, param.filterHelpers.size());
        FunctionFilterHelper helper = param.filterHelpers.get(0);
        assertEquals(2, helper.getResType());
        assertTrue(helper.getImageName().startsWith("filter/leak/"));
        assertTrue(helper.getStartTime() >= 0 && helper.getEndTime() > helper.getStartTime() + 500);
    }

    @Test
    public void heldEffectRangeReachesTheExport() throws Exception {
        MVVideoEditActivity editor = editorOnPhoto();
        menu(editor, 2);
        RecyclerView effects = editor.findViewById(R.id.rv);
        hold(effects, 0, R.id.effect_item_image, 1000);
        hold(effects, 3, R.id.effect_item_image, 500);
        editor.findViewById(R.id.btn_back).performClick();

        VideoConvertParam param = save(editor);
        assertEquals(1, param.effectResList.size());
        MVSpecialEffectRes effect = param.effectResList.get(0);
        assertEquals("GlitchFilterEight", effect.getFilterClassName());
        assertTrue(effect.getEndShowPosition() > effect.getStartShowPosition() && effect.getEndShowPosition() < 1f);
    }
}
