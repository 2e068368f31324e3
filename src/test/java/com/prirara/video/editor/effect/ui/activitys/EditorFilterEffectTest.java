/*
 * Opens the editor on a photo through AppStart and picks a tool by its menu position. Items are
 * held with raw touch events, so the preview plays while the finger is down and the tool records a
 * time range. After two holds, back removes the second one. The remaining range is then read from
 * the VideoConvertParam that the save button puts into the intent it starts.
 */
package com.prirara.video.editor.effect.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prirara.video.editor.effect.AppStart;
import com.prirara.video.editor.effect.R;

import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterHelper;
import org.cynefen.slideshow.res.filter.effect.MVSpecialEffectRes;
import org.cyvirix.slideshow.save.VideoConvertParam;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The FILTER and EFFECT tools of the editor opened on a photo: an item held over part of the
 * timeline is recorded with that range, back takes off the last one, and the range reaches the
 * export's parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorFilterEffectTest {
    /** Holds the item's image for the given time while the preview plays, then lets go. */
    private static void hold(RecyclerView list, int position, int imageId, int ms) {
        // findViewHolderForAdapterPosition returns null for items that are not laid out. The wide
        // layout makes a holder for the position being held.
        AppStart.layout(list, 2000, 200);
        View image = list.findViewHolderForAdapterPosition(position).itemView.findViewById(imageId);
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Idling while the finger is down lets the preview advance. A hold of ms therefore covers
        // about ms of the timeline.
        AppStart.idle(ms);
        t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        // The short idle after the release lets the tool record the range before the next step.
        AppStart.idle(50);
    }

    private static VideoConvertParam save(MVVideoEditActivity editor) {
        editor.findViewById(R.id.btn_right).performClick();
        AppStart.idle();
        // The save click records the next activity instead of starting it; the "param" extra is
        // read straight from that intent.
        return shadowOf(editor).getNextStartedActivity().getParcelableExtra("param");
    }

    @Test
    public void heldFilterRangeReachesTheExport() throws Exception {
        MVVideoEditActivity editor = AppStart.editorOnPhoto();
        AppStart.menu(editor, 4);
        RecyclerView groups = editor.findViewById(R.id.rvStickers);
        AppStart.layout(groups, 2000, 200);
        // Leak, Light, Beauty from assets/filter, then the presets; the first-use tip opens Leak
        assertEquals(4 + 2, groups.getAdapter().getItemCount());
        hold(groups, 1, R.id.filter_item_image, 1000);
        // This hold lasts 500 ms and is taken off by the back click below, so only the 1000 ms
        // range from position 1 should remain.
        hold(groups, 2, R.id.filter_item_image, 500);
        editor.findViewById(R.id.btn_back).performClick();

        VideoConvertParam param = save(editor);
        assertEquals(1, param.filterHelpers.size());
        FunctionFilterHelper helper = param.filterHelpers.get(0);
        assertEquals(2, helper.getResType());
        assertTrue(helper.getImageName().startsWith("filter/leak/"));
        // The end must exceed the start by more than 500 ms. A range kept from the shorter, undone
        // hold would fail this; the 1000 ms one passes.
        assertTrue(helper.getStartTime() >= 0 && helper.getEndTime() > helper.getStartTime() + 500);
    }

    @Test
    public void heldEffectRangeReachesTheExport() throws Exception {
        MVVideoEditActivity editor = AppStart.editorOnPhoto();
        AppStart.menu(editor, 2);
        RecyclerView effects = editor.findViewById(R.id.rv);
        hold(effects, 0, R.id.effect_item_image, 1000);
        // The 500 ms hold at position 3 is undone by back, so the single exported effect must come
        // from position 0.
        hold(effects, 3, R.id.effect_item_image, 500);
        editor.findViewById(R.id.btn_back).performClick();

        VideoConvertParam param = save(editor);
        assertEquals(1, param.effectResList.size());
        MVSpecialEffectRes effect = param.effectResList.get(0);
        assertEquals("GlitchFilterEight", effect.getFilterClassName());
        // The show positions are compared with 1f as fractions of the timeline. An end below 1
        // shows that the range stopped when the finger lifted, not at the end of the timeline.
        assertTrue(effect.getEndShowPosition() > effect.getStartShowPosition() && effect.getEndShowPosition() < 1f);
    }
}
