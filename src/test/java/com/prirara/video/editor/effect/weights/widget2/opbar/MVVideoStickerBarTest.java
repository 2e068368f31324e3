/*
 * Builds an MVVideoStickerBar in a bare activity and checks its tab list and pager against the
 * built-in asset groups. It then checks that a tapped sticker reaches the listener as a
 * CutMaterial and that a downloaded group posted over EventBus appears as a page and disappears
 * again. Picked records the last BaseCutItem the bar hands on, and the bar is closed at the end.
 */
package com.prirara.video.editor.effect.weights.widget2.opbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.cut.utils.base.BaseCutItem;
import com.prirara.video.editor.effect.cut.utils.base.CutMaterial;
import com.prirara.video.editor.effect.info.ItemInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.cynefen.slideshow.saveVideo.MVVideoImage;
import org.cynefen.slideshow.utils.BitmapLoader2;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The STICKER_IMG picker: built-in groups from the assets, downloaded groups coming and going,
 * and a tapped sticker handed on as its material.
 */
@RunWith(RobolectricTestRunner.class)
public class MVVideoStickerBarTest {

    /**
     * Keeps only the last picked item; the position and the MVVideoImage are ignored, and so are
     * the close and confirm callbacks.
     */
    static class Picked implements MVVideoStickerBar.StickerBarListener {
        BaseCutItem item;

        @Override public void onStickerPicked(BaseCutItem item, int position, MVVideoImage bitmap) { this.item = item; }
        @Override public void onClose2() { }
        @Override public void onConfirm2() { }
    }

    @Test
    public void builtInStickerIsPicked_andDownloadedGroupsComeAndGo() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MVVideoStickerBar bar = new MVVideoStickerBar(activity);
        activity.setContentView(bar);
        Picked picked = new Picked();
        bar.setListener(picked);
        // Idling the main looper lets the bar's posted setup finish before its adapters are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView tabs = bar.findViewById(R.id.rv_sticker);
        ViewPager pager = bar.findViewById(R.id.vp_sticker);
        // There are eight built-in groups, and the tab list and the pager must agree on that
        // count.
        assertEquals(8, tabs.getAdapter().getItemCount());
        assertEquals(8, pager.getAdapter().getCount());

        // The first pager child is the first group's page; it is measured and laid out by hand so
        // that it has children to click.
        RecyclerView page = (RecyclerView) pager.getChildAt(0);
        page.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 320, 400);
        page.getChildAt(0).performClick();
        CutMaterial sticker = (CutMaterial) picked.item;
        // A built-in sticker is referenced by its asset path with source type ASSERT, and that
        // path must decode through BitmapLoader2.
        assertEquals("stickers/emoji/emoji_1.png", sticker.getPath());
        assertEquals(BaseCutItem.MaterialSourceType.ASSERT, sticker.getSourceType());
        assertNotNull(BitmapLoader2.decodeBitmap(activity.getResources(), sticker.getPath()));

        // A downloaded group folder (count 17) becomes a page; any other count removes it again.
        File group = new File(activity.getFilesDir(), "hats");
        assertTrue(group.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(group, "hat.png"))) {
            out.write(new byte[]{1});
        }
        // With count 17, a ninth page is added and selected, at index 8.
        EventBus.getDefault().post(new ItemInfo(group.getAbsolutePath(), 17));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals(8, pager.getCurrentItem());
        // Posting the same path with count 18 removes that page again, bringing the count back to
        // 8.
        EventBus.getDefault().post(new ItemInfo(group.getAbsolutePath(), 18));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, pager.getAdapter().getCount());
        bar.close();
    }
}
