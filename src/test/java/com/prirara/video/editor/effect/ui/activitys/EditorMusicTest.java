/*
 * Runs one long scenario through the MUSIC tool. The placeholder server is started before each
 * test, so the picker's categories and downloads come from it. Copying, downloading and filling
 * the picker's lists finish off the main thread, so waitFor mixes real sleeps with looper idling.
 * The preview's audio path is the state each step checks, and the final "param" extra is what the
 * export reads.
 */
package com.prirara.video.editor.effect.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvaTro.videoeditor.material.store.music.MusicCache;
import com.dorvaTro.videoeditor.widget.VideoImageShowView;
import com.google.android.material.tabs.TabLayout;
import com.prirara.video.editor.effect.AppStart;
import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.ui.music.MVMusicActivity;
import com.prirara.video.editor.effect.weights.widget.MVMusicClipView;
import com.prirara.video.editor.effect.weights.widget.opbar.MVMusicEditBar;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.cyvirix.slideshow.save.VideoConvertParam;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.PlaceholderServer;

/**
 * The editor's MUSIC tool on a photo: the bundled track plays, the store entry opens the picker,
 * the track used there comes back, its edit bar sets the range and the volume mix, and all of it reaches the export; "none"
 * takes the music off again.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorMusicTest {
    @Before
    public void setUp() throws Exception {
        PlaceholderServer.startForApp();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms real sleep plus a looper idle, about 10 s, before the final
        // check fails with "timed out".
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            AppStart.idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Taps the cover of the music bar's row at the position (0 = the store). */
    private static void tapTrack(MVVideoEditActivity editor, int position) {
        RecyclerView tracks = editor.findViewById(R.id.music_list);
        // Laying out first makes view holders for the rows that are tapped.
        AppStart.layout(tracks, 320, 400);
        tracks.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cover_item).performClick();
        AppStart.idle();
    }

    @Test
    public void bundledAndPickedTracksPlay_rangeAndMixReachTheExport_noneTakesItOff() throws Exception {
        MVVideoEditActivity editor = AppStart.editorOnPhoto();
        VideoImageShowView preview = editor.findViewById(R.id.video_view);
        AppStart.menu(editor, 3);

        // The bundled track: the first tap copies it from the assets, the next one plays it.
        File bundled = new File(MusicCache.musicRootDir, "music/Happiness.mp3");
        tapTrack(editor, 1);
        // The copy from the assets finishes off the main thread; the second tap is made only once
        // the file exists.
        waitFor(bundled::exists);
        tapTrack(editor, 1);
        // The second tap plays the copied file, so the preview's audio path is that file rather
        // than an asset.
        assertEquals(bundled.getPath(), preview.getmAudioPath());

        tapTrack(editor, 0);

        // The picker: the "Happy" category's second track (Sunny Day, 2 s) is downloaded and used.
        MVMusicActivity picker = (MVMusicActivity) AppStart.startNext(editor).get();
        TabLayout tabs = picker.findViewById(R.id.tab_layout);
        waitFor(() -> tabs.getTabCount() == 2);
        ViewPager pager = picker.findViewById(R.id.view_pager);
        pager.setCurrentItem(1, false);
        RecyclerView rows = (RecyclerView) pager.getChildAt(1);
        waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(1).performClick();
        File track = new File(MusicCache.musicRootDir, "music/Sunny Day");
        // The first click on the row starts the download. The track is ready once its file exists
        // and its download_tv shows; clicking that uses the track and finishes the picker.
        waitFor(() -> track.exists() && rows.getChildAt(1).findViewById(R.id.download_tv).getVisibility() == View.VISIBLE);
        rows.getChildAt(1).findViewById(R.id.download_tv).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(track.getPath(), preview.getmAudioPath());

        // Tapping the picked track again opens its edit bar: 250 to 1500 ms, music at half.
        tapTrack(editor, 1);
        View bar = editor.findViewById(R.id.clip_view);
        // Walks up the parents from the clip view to the MVMusicEditBar that holds it, so the
        // bar's other controls are looked up inside that same bar.
        while (!(bar instanceof MVMusicEditBar)) {
            bar = (View) bar.getParent();
        }
        ((MVMusicClipView) bar.findViewById(R.id.clip_view)).setRange(0.125f, 0.75f);
        TextView end = bar.findViewById(R.id.music_end_time);
        // The end label updates asynchronously; 1500 ms shows as "00:01".
        waitFor(() -> "00:01".equals(end.getText().toString()));
        SeekBar mix = bar.findViewById(R.id.video_volume_sb);
        // Calls the bar's listener directly with fromUser true, as a drag to 75 would.
        shadowOf(mix).getOnSeekBarChangeListener().onProgressChanged(mix, 75, true);
        bar.findViewById(R.id.confirm).performClick();

        editor.findViewById(R.id.btn_right).performClick();
        AppStart.idle();
        VideoConvertParam param = shadowOf(editor).getNextStartedActivity().getParcelableExtra("param");
        assertEquals(track.getPath(), param.audioPath);
        assertEquals(250, param.musicStart);
        // A tolerance of 1 allows for rounding when the fraction is turned into milliseconds.
        assertEquals(1500, param.musicEnd, 1);
        assertEquals(50, param.musicVolume);

        editor.findViewById(R.id.none).performClick();
        // The "none" entry clears the audio path from the preview's output parameters.
        assertNull(preview.getOutputParam().audioPath);
    }
}
