/*
 * Drives the MAGIC and FINGER tools through their lists and through synthetic strokes on the GPU
 * preview. Each stroke is then checked in three places: the valid tracks of the TrackFilterManager
 * singleton, the MagicParticleFilter members of the preview's filter group, and the particle
 * tracks of the export parameters after a Parcel round trip. Downloading and unpacking finish off
 * the main thread, so waitFor mixes real sleeps with looper idling. The last test reads the asset
 * configs directly, without an editor.
 */
package com.prirara.video.editor.effect.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.magic.MagicEffectManager;
import app.magic.MagicStore;

import com.prirara.video.editor.effect.AppStart;
import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.weights.widget.MVMagicEffectSizeBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cynefen.lib.filter.gpu.magicfinger.magic.MagicRes;
import org.cynefen.lib.filter.gpu.magicfinger.magic.MagicResManager;
import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrack;
import org.cynefen.lib.filter.gpu.magicfinger.model.TrackFilterManager;
import org.cynefen.lib.filter.gpu.video.GPUVideoView;
import org.cyvirix.slideshow.save.VideoConvertParam;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageFilterGroup;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import particle.MagicParticleFilter;
import stubserver.PlaceholderServer;

/**
 * MAGIC and FINGER in the editor opened on a photo: a picked effect and a finger stroke on the
 * preview make a track that the preview draws, back undoes it, and the export gets the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorMagicTest {
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times, each with 50 ms of real sleep and 50 ms of looper time, which
        // is about 10 s in all. Background threads need wall-clock time, and their callbacks to
        // the main thread need the looper idled.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            AppStart.idle(50);
        }
        // Checked once more after the loop, so the test fails with "timed out" only if the
        // condition never became true.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Taps the main menu entry at the position (0 = MAGIC, 1 = FINGER); returns the bar's list. */
    private static RecyclerView menu(MVVideoEditActivity editor, int position, int listId) throws Exception {
        AppStart.menu(editor, position);
        RecyclerView list = editor.findViewById(listId);
        // The 4000-pixel width lays out every item, so any position can be tapped by its view
        // holder.
        AppStart.layout(list, 4000, 200);
        return list;
    }

    private static void tap(RecyclerView list, int position) {
        // Throws if the position has no laid-out holder. Callers lay the list out first.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppStart.idle(100);
    }

    /** A finger stroke on the preview: down, 400 ms of moves, up. */
    private static void stroke(GPUVideoView preview) {
        // The preview needs a size before touch coordinates on it mean anything.
        AppStart.layout(preview, 320, 200);
        long t = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Idling between events lets each one be handled before the next. The move and the up
        // carry event times t+200 and t+400, so the tool sees a 400 ms stroke.
        AppStart.idle();
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 200, 120, 0));
        AppStart.idle();
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 200, 120, 0));
    }

    private static List<MagicParticleFilter> drawn(GPUVideoView preview) {
        List<MagicParticleFilter> found = new ArrayList<>();
        // Assumes the preview's filter is a GPUImageFilterGroup. Only its MagicParticleFilter
        // members are counted as drawn strokes.
        for (GPUImageFilter f : ((GPUImageFilterGroup) preview.getFilter()).getFilters()) {
            if (f instanceof MagicParticleFilter) {
                found.add((MagicParticleFilter) f);
            }
        }
        return found;
    }

    /** Save: the parameters the share screen hands on to the export service, as a Parcel carries them. */
    private static VideoConvertParam export(MVVideoEditActivity editor) {
        editor.findViewById(R.id.btn_right).performClick();
        AppStart.idle();
        Intent share = shadowOf(editor).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(share.getParcelableExtra("param"), 0);
        // The parcel is rewound to 0 before reading, so readParcelable rebuilds the tracks from
        // the written bytes, as the export service receives them.
        parcel.setDataPosition(0);
        return parcel.readParcelable(VideoConvertParam.class.getClassLoader());
    }

    @Test
    public void onlineMagicDownloadsAndItsStrokeIsDrawnAndExported() throws Exception {
        PlaceholderServer.startForApp();
        MVVideoEditActivity editor = AppStart.editorOnPhoto();
        // Waits until the effect manager holds its one online effect, which brings the MAGIC list
        // to 14 items.
        waitFor(() -> MagicEffectManager.getInstance().getCount() == 1);
        RecyclerView list = menu(editor, 0, 2131296888);
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        // Laid out again after the item count changed, so position 13 gets a view holder.
        AppStart.layout(list, 4000, 200);

        // 13 built-in effects, then the online one: the first tap downloads and unpacks it.
        MagicRes sparkle = MagicEffectManager.getInstance().getEffects().get(0);
        tap(list, 13);
        // Unpacking ends off the main thread. The frame_1.png check below shows the image sequence
        // is on disk.
        waitFor(() -> new MagicStore(editor).isExtracted(sparkle));
        assertTrue(new File(new MagicStore(editor).getEffectDir(sparkle), "frame_1.png").isFile());
        AppStart.idle();
        // After the download the list is laid out again, and the second tap on position 13 selects
        // the effect that is now local.
        AppStart.layout(list, 4000, 200);
        tap(list, 13);

        // The size button opens the size bar; a quarter of its length is the scale of new strokes.
        editor.findViewById(R.id.btn_magic_size).performClick();
        MVMagicEffectSizeBar size = editor.findViewById(R.id.mv_magic_effect_sizebar);
        assertEquals(View.VISIBLE, size.getVisibility());
        // A progress of 30 out of 120 is a quarter, which is where the exact 0.25 scale asserted
        // below comes from.
        size.onProgressChanged(30, 120);

        GPUVideoView preview = editor.findViewById(R.id.video_texture);
        stroke(preview);
        List<ParticleTrack> tracks = TrackFilterManager.getInstance().getValidTracks();
        assertEquals(1, tracks.size());
        MagicRes bean = (MagicRes) tracks.get(0).getBaseBean();
        assertEquals("Sparkle", bean.getMagicName());
        assertEquals("frame_", bean.prefix);
        assertEquals(0.25f, tracks.get(0).getScale(), 0f);
        // lifeTime greater than progress means the track is still alive at the preview's current
        // position, so it is drawn.
        assertTrue(tracks.get(0).lifeTime > tracks.get(0).progress);
        assertEquals(1, drawn(preview).size());

        ArrayList<ParticleTrack> exported = export(editor).particleTracks;
        assertEquals(1, exported.size());
        assertEquals("frame_", ((MagicRes) exported.get(0).getBaseBean()).prefix);
        // lifeTime must come through the parcel unchanged.
        assertEquals(tracks.get(0).lifeTime, exported.get(0).lifeTime, 0f);
    }

    @Test
    public void fingerStrokesAreDrawnAndBackUndoesTheLastBeforeExport() throws Exception {
        MVVideoEditActivity editor = AppStart.editorOnPhoto();
        RecyclerView list = menu(editor, 1, R.id.menu_sub_layout);
        // The first FINGER effect is the one named "bubble", as the export check below confirms.
        tap(list, 0);

        GPUVideoView preview = editor.findViewById(R.id.video_texture);
        stroke(preview);
        stroke(preview);
        List<MagicParticleFilter> before = drawn(preview);
        // Each stroke adds one track and one MagicParticleFilter.
        assertEquals(2, before.size());
        assertEquals(2, TrackFilterManager.getInstance().getValidTracks().size());

        editor.findViewById(R.id.btn_back).performClick();
        List<ParticleTrack> left = TrackFilterManager.getInstance().getValidTracks();
        assertEquals(1, left.size());
        // List equality compares elements with equals, so the filter left after back must be the
        // first stroke's, and the second one is gone.
        assertEquals(before.subList(0, 1), drawn(preview));

        ArrayList<ParticleTrack> exported = export(editor).particleTracks;
        assertEquals(1, exported.size());
        MagicBean bean = exported.get(0).getBaseBean();
        // FINGER tracks carry a plain MagicBean, not the MagicRes image-sequence type.
        assertFalse(bean instanceof MagicRes);
        assertEquals("bubble", bean.getMagicName());
        assertEquals(left.get(0).progress, exported.get(0).progress, 0f);
    }

    @Test
    public void aSecondSessionsStrokeWithAnEffectUsedBeforeIsDrawn() throws Exception {
        MVVideoEditActivity first = AppStart.editorOnPhoto();
        tap(menu(first, 1, R.id.menu_sub_layout), 0);
        GPUVideoView firstPreview = first.findViewById(R.id.video_texture);
        stroke(firstPreview);
        drawn(firstPreview).get(0).init(); // as the preview's GL thread does when it draws the stroke
        first.finish();

        // The second editor picks the same effect whose filter was initialised in the first
        // session, and its stroke must still put a filter into the preview.
        MVVideoEditActivity second = AppStart.editorOnPhoto();
        tap(menu(second, 1, R.id.menu_sub_layout), 0);
        GPUVideoView preview = second.findViewById(R.id.video_texture);
        stroke(preview);
        assertEquals(1, TrackFilterManager.getInstance().getValidTracks().size());
        // Checked separately because drawn() would fail without a message on a null filter.
        assertNotNull("no filter reached the preview", preview.getFilter());
        assertEquals(1, drawn(preview).size());
    }

    /**
     * Every folder of assets/magic carries both key sets: the MAGIC list reads the image-sequence
     * keys, the FINGER list the particle keys; a config lacking a key is no effect.
     */
    @Test
    public void magicConfigsReadBothKeySets() {
        Context app = RuntimeEnvironment.getApplication();
        List<MagicRes> sequences = MagicResManager.getInstance(app).getMagicResList();
        // Thirteen image-sequence configs, the same count as the built-in items of the MAGIC list.
        assertEquals(13, sequences.size());
        MagicRes first = sequences.get(0);
        assertEquals("magic/" + first.getMagicName() + "/", first.path);
        assertEquals("magic/" + first.getMagicName() + "/icon.png", first.getIconPath());
        assertTrue(first.resCount > 0 && first.scale > 0 && first.prefix.length() > 0);

        // The icon path keeps the given base, while the image name is built from the folder path
        // alone.
        MagicBean bubble = MagicBean.loadConfig(app, "file:///android_asset/", "magic/bubble/", "config.json");
        assertEquals("bubble", bubble.getMagicName());
        assertEquals("file:///android_asset/magic/bubble/icon.png", bubble.getIconPath());
        assertEquals("magic/bubble/particle.png", bubble.getImageName());
        assertEquals(1, bubble.getRow());
        assertEquals(1500, bubble.getDuration());

        // A config with only name and count, without the other keys, yields null.
        assertNull(MagicResManager.getInstance(app).parseMagicRes("x/", "{\"name\":\"a\",\"count\":1}", null));
        // A missing config file yields null instead of throwing.
        assertNull(MagicBean.loadConfig(app, "", "magic/", "none.json"));
    }
}
