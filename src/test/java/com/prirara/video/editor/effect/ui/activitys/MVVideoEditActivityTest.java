/*
 * Runs the editor under Robolectric with AppStart's media and GL setup. Each test opens it either
 * on generated photos through AppStart.editor or on a generated video through the gallery. The
 * tests read the timeline back from the preview's input operator as a list of InputRes, and they
 * drive the tool bars that openTool slides into the overlay container. Saving is followed through
 * the Intent to the share screen, the VideoConvertParam it carries, and the conversion service.
 * Some checks read private fields through reflection, or poll the main looper for up to 5 seconds
 * when a result arrives asynchronously.
 */
package com.prirara.video.editor.effect.ui.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.prirara.video.editor.effect.AppStart.idle;
import static com.prirara.video.editor.effect.AppStart.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.coremedia.iso.boxes.FileTypeBox;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.TrackHeaderBox;
import com.dorvaTro.videoeditor.resouce.InputRes;
import com.google.android.gms.ads.AdView;
import com.dorvaTro.videoeditor.widget.VideoImageShowView;
import com.prirara.video.editor.effect.AppStart;
import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.effectnew.ui.ExitConfirmDialog;
import com.prirara.video.editor.effect.gallery.view.MVGalleryActivity;
import com.prirara.video.editor.effect.weights.widget2.MVPreViewSeekBar2;
import com.prirara.video.editor.effect.weights.widget2.opbar.MVTimeOpBar;
import com.prirara.video.editor.effect.weights.widget2.opbar.VideoEditOpBar;

import app.blur.RectBlurFilter;
import app.slideshow.playback.PlayController;
import app.slideshow.playback.SlideShowController;
import org.cynefen.lib.filter.gpu.video.GPUVideoView;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageFilterGroup;
import org.cynefen.slideshow.saveVideo.MVConvertService;
import org.cynefen.slideshow.ui.activity.ShareActivity;
import org.cyvirix.slideshow.save.VideoConvertParam;
import org.nordavia.lib.color.ColorPalette;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;


/**
 * The editor opened from home's photo or video entry through the gallery: the timeline it builds,
 * play and pause on the preview, the EDIT and TIME tools, back, the save through the share screen
 * and the conversion service, and the refusal of an empty selection.
 */
@RunWith(RobolectricTestRunner.class)
public class MVVideoEditActivityTest {

    /**
     * Runs before every test, so each one starts with AppStart's media and GL setup in place.
     */
    @Before
    public void setUp() {
        AppStart.mediaAndGl();
    }

    /** A video of the given length in the library: just the MP4 header the media library reads. */
    private void video(String name, long durationMs) throws Exception {
        // With a timescale of 1000 units per second the duration is in milliseconds, so 4000 gives
        // a 4 second video.
        MovieHeaderBox mvhd = new MovieHeaderBox();
        mvhd.setTimescale(1000);
        mvhd.setDuration(durationMs);
        // Fixed epoch dates keep the written header independent of the clock.
        mvhd.setCreationTime(new Date(0));
        mvhd.setModificationTime(new Date(0));
        TrackHeaderBox tkhd = new TrackHeaderBox();
        // The track header gives the video a 320 by 240 size, a 4:3 frame.
        tkhd.setWidth(320);
        tkhd.setHeight(240);
        tkhd.setCreationTime(new Date(0));
        tkhd.setModificationTime(new Date(0));
        TrackBox trak = new TrackBox();
        trak.addBox(tkhd);
        MovieBox moov = new MovieBox();
        moov.addBox(mvhd);
        moov.addBox(trak);
        // The file is written where AppStart.camera(name) points, with the ftyp box first and the
        // moov box after it.
        try (FileOutputStream out = new FileOutputStream(AppStart.camera(name))) {
            new FileTypeBox("isom", 0, Arrays.asList("isom", "mp41")).getBox(out.getChannel());
            moov.getBox(out.getChannel());
        }
    }

    /** The editor on count 4:3 photos, red on the left half and blue on the right. */
    private static MVVideoEditActivity editorOnPhotos(int count) throws Exception {
        // Scaling the 2 by 1 bitmap to 64 by 48 without filtering makes columns 0 to 31 pure red
        // and columns 32 to 63 pure blue, with no blended middle.
        Bitmap photo = Bitmap.createScaledBitmap(Bitmap.createBitmap(new int[]{Color.RED, Color.BLUE}, 2, 1,
                Bitmap.Config.ARGB_8888), 64, 48, false);
        for (int i = 0; i < count; i++) {
            // The copies are saved as p0.jpg, p1.jpg and so on before the editor is opened on
            // count items.
            AppStart.photo("p" + i + ".jpg", photo);
        }
        return AppStart.editor(count);
    }

    private static VideoImageShowView preview(MVVideoEditActivity editor) {
        return editor.findViewById(R.id.video_view);
    }

    private static List<InputRes> resources(MVVideoEditActivity editor) {
        return preview(editor).getInputOperator().getResources();
    }

    /** Opens a tool from the main bar's menu and returns the bar it slid in. */
    private static View openTool(MVVideoEditActivity editor, int menuPosition) throws Exception {
        ViewGroup overlay = editor.findViewById(R.id.effect_overlay_container);
        AppStart.menu(editor, menuPosition);
        // The newest child of the overlay is the bar that the menu just added.
        return overlay.getChildAt(overlay.getChildCount() - 1);
    }

    @Test
    public void photosOpenAsThreeSecondsEachPlayOnTapAndSeekWithTheStrip() throws Exception {
        MVVideoEditActivity editor = editorOnPhotos(2);
        List<InputRes> list = resources(editor);
        assertEquals(2, list.size());
        for (InputRes res : list) {
            // Type 1 marks a photo; a video's resource has type 0.
            assertEquals(1, res.type);
        }
        VideoImageShowView preview = preview(editor);
        // Two photos at 3000 ms each make a 6000 ms timeline.
        assertEquals(6000, preview.getTotalTimeMs());

        // The assertions compare against the state before the taps, so they hold whether or not
        // the preview starts out playing.
        boolean playing = preview.isPlaying();
        preview.performClick();
        assertEquals(!playing, preview.isPlaying());
        preview.performClick();
        assertEquals(playing, preview.isPlaying());

        // Letting go of the strip at its middle moves the preview to the middle of the timeline.
        MVPreViewSeekBar2 strip = editor.findViewById(R.id.mv_seek_bar);
        // Laying the strip out 300 pixels wide makes x = 150 its middle.
        strip.layout(0, 0, 300, 50);
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 20, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 150, 20, 0));
        idle();
        assertFalse(preview.isPlaying());
        // Half of 6000 ms is 3000 ms.
        assertEquals(3000, preview.getCurPlayMs());
    }

    @Test
    public void editRotatesEveryClipAndTrimsTheTimeline() throws Exception {
        MVVideoEditActivity editor = editorOnPhotos(2);
        // For photos, menu position 6 opens the EDIT bar.
        VideoEditOpBar edit = (VideoEditOpBar) openTool(editor, 6);

        edit.findViewById(R.id.cut_iv_rotate).performClick();
        for (InputRes res : resources(editor)) {
            // One press of rotate turns every clip to 90 degrees, not only the current one.
            assertEquals(90, res.rotation);
        }

        // Keep the second half: the first photo goes, the second stays whole.
        edit.onClipChanged(0.5f, 1f);
        // The range 0.5 to 1 covers 3000 to 6000 ms of the 6000 ms timeline, which is exactly the
        // second photo.
        edit.findViewById(R.id.confirm).performClick();
        idle();
        assertEquals(1, resources(editor).size());
        assertEquals(3000, preview(editor).getTotalTimeMs());
    }

    @Test
    public void theVideoEntryOpensTheEditorOnTheWholeClipWithoutTime() throws Exception {
        video("v.mp4", 4000);
        // The video gallery takes one video and goes on at its first tap.
        MVGalleryActivity gallery = AppStart.pick(R.id.MV_VIEW_ID_VIDEO_ENTRY, 1);
        MVVideoEditActivity editor = (MVVideoEditActivity) AppStart.startNext(gallery).get();
        idle();

        List<InputRes> list = resources(editor);
        assertEquals(1, list.size());
        assertEquals(0, list.get(0).type);
        assertEquals(0, list.get(0).startTime);
        // The whole clip is kept: startTime 0 to endTime 4000, the duration written into the
        // header.
        assertEquals(4000, list.get(0).endTime);
        assertEquals(4000, preview(editor).getTotalTimeMs());
        // A video's menu has no TIME: the entry in its place is EDIT.
        assertTrue(openTool(editor, 5) instanceof VideoEditOpBar);
    }

    /** The rectangle a video blur draws its clip in: left, top, right, bottom in output heights. */
    private static float[] blurRect(GPUImageFilter filter) {
        // The message is the filter's string, so a failure names what was found in place of a
        // RectBlurFilter.
        assertTrue(String.valueOf(filter), filter instanceof RectBlurFilter);
        // rectMin and rectMax are private and are read through reflection; the result is ordered
        // left, top, right, bottom.
        float[] min = ReflectionHelpers.getField(filter, "rectMin");
        float[] max = ReflectionHelpers.getField(filter, "rectMax");
        return new float[]{min[0], min[1], max[0], max[1]};
    }

    @Test
    public void aVideosBlurPickedFirstFramesItsClipInThePreviewAndTheExport() throws Exception {
        video("v.mp4", 4000);
        String path = AppStart.camera("v.mp4").getPath();
        // Robolectric's metadata retriever returns only the values registered for a path, so the
        // video's 320 by 240 size is added here by hand.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        MVGalleryActivity gallery = AppStart.pick(R.id.MV_VIEW_ID_VIDEO_ENTRY, 1);
        MVVideoEditActivity editor = (MVVideoEditActivity) AppStart.startNext(gallery).get();
        idle();
        View edit = openTool(editor, 5);
        edit.findViewById(R.id.cut_bottom_tab_second).performClick();
        tap(edit.findViewById(R.id.cut_bottom_ratio_list), 3); // blur icon 80 %: radius 8, before any ratio
        // blurSize is read from the preview's play controller before any ratio is picked, so the
        // radius comes from the blur icon alone.
        assertEquals(8, (int) ReflectionHelpers.getField(preview(editor).getPlayController(), "blurSize"));
        tap(edit.findViewById(R.id.cut_bottom_effects_list), 10); // 9:16
        // idle(1100) lets the work that follows the ratio change run before the filter is read.
        idle(1100);

        // The 4:3 clip fits the 9:16 frame's width: 0.5625 heights wide, 0.421875 high, centred.
        float[] fitted = {0f, 0.2890625f, 0.5625f, 0.7109375f};
        GPUVideoView view = editor.findViewById(R.id.video_texture);
        // The blur is the second filter, at index 1, of the GL view's filter group.
        assertArrayEquals(fitted, blurRect(((GPUImageFilterGroup) view.getFilter()).getFilters().get(1)), 1e-4f);

        editor.findViewById(R.id.btn_right).performClick();
        idle();
        // btn_right is save, and the intent of the activity it starts carries the export settings
        // as param.
        VideoConvertParam param = shadowOf(editor).getNextStartedActivity().getParcelableExtra("param");
        InputRes res = param.inputResList.get(0);
        assertTrue(res.blurBackground);
        assertEquals(8, res.blurRadius);
        // The export's player, set for the clip as VideoExporter sets it.
        SlideShowController slides = new SlideShowController();
        slides.setResources(param.inputResList);
        PlayController export = new PlayController(editor, true);
        export.setSlideShowController(slides);
        export.setOutputSize(param.width, param.height);
        export.setCurrentIndex(0);
        export.setFitMode(res.scale);
        // The second argument is true only when res.scale is above 2 and isBlurBackground()
        // returns true.
        export.setBlur(res.blurRadius, res.scale > 2 && res.isBlurBackground());
        // Both rectangles must equal fitted, so the preview and the export frame the clip in the
        // same place.
        assertArrayEquals(fitted, blurRect(export.createFilterGroup().getFilters().get(1)), 1e-4f);
    }

    @Test
    public void editFlipsAndFramesWhatTheSaveExports() throws Exception {
        MVVideoEditActivity editor = editorOnPhotos(1);
        View edit = openTool(editor, 6);
        // The flip shows up in the saved resource as flipHorizontal.
        edit.findViewById(R.id.cut_iv_flip).performClick();

        edit.findViewById(R.id.cut_bottom_tab_second).performClick();
        tap(edit.findViewById(R.id.cut_bottom_ratio_list), 3); // blur icon 80 %: radius 8
        tap(edit.findViewById(R.id.cut_bottom_color_list), 8); // a colour background: blur off
        tap(edit.findViewById(R.id.cut_bottom_effects_list), 10); // 9:16
        idle(1100);

        editor.findViewById(R.id.btn_right).performClick();
        idle();
        VideoConvertParam param = shadowOf(editor).getNextStartedActivity().getParcelableExtra("param");
        // A 9:16 output 720 high is 720 × 9 / 16 = 405 wide.
        assertEquals(405, param.width);
        assertEquals(720, param.height);
        InputRes res = param.inputResList.get(0);
        assertTrue(res.flipHorizontal);
        assertEquals(ColorPalette.getColor(8), res.backgroundColor);
        assertFalse(res.blurBackground);
        // Picking a colour turns blur off but keeps the radius chosen earlier at 8.
        assertEquals(8, res.blurRadius);
    }

    @Test
    public void aRatioTappedAfterScrollingIsTheOnlyOneSelected() throws Exception {
        View edit = openTool(editorOnPhotos(1), 6);
        edit.findViewById(R.id.cut_bottom_tab_second).performClick();
        RecyclerView ratios = edit.findViewById(R.id.cut_bottom_effects_list);
        // With no item view cache, rows scrolled off go to the recycled pool and come back bound
        // to different holders, which is the case under test.
        ratios.setItemViewCacheSize(0);
        // AppStart.layout sizes the list so that its rows are laid out and their holders can be
        // found.
        AppStart.layout(ratios, 200, 200);
        // Row 1 is selected first, before any scrolling.
        ratios.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Scrolled to the end, narrowed and scrolled back, the rows are shown by other holders.
        ratios.scrollBy(2000, 0);
        AppStart.layout(ratios, 120, 200);
        ratios.scrollBy(-2000, 0);
        AppStart.layout(ratios, 200, 200);
        ratios.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        AppStart.layout(ratios, 200, 200);
        // Only laid-out children are counted, so a stale selection left on a recycled holder would
        // show up as a second selected icon.
        int selected = 0;
        for (int i = 0; i < ratios.getChildCount(); i++) {
            if (ratios.getChildAt(i).findViewById(R.id.icon).isSelected()) selected++;
        }
        assertEquals(1, selected);
    }

    /** The frame the preview handed its GL view last, once the photo has loaded. */
    private static Bitmap shownFrame(MVVideoEditActivity editor) throws Exception {
        GPUVideoView view = editor.findViewById(R.id.video_texture);
        // Polls every 20 ms for up to 5 seconds, idling the main looper between tries; null is
        // returned if no frame arrives in time.
        long end = System.currentTimeMillis() + 5000;
        Bitmap frame;
        // currentImage is private to the GL view's controller and is read through reflection.
        while ((frame = ReflectionHelpers.getField(view.controller, "currentImage")) == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        return frame;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePhotoFrameHasItsBlurredCopyOrTheChosenColourAroundItInTheOutputShape() throws Exception {
        MVVideoEditActivity editor = editorOnPhotos(1);
        // Blur is on at first: the photo fills the square's width, and the band above it shows
        // its blurred copy, where the red and blue halves run together.
        Bitmap frame = shownFrame(editor);
        assertEquals(720, frame.getWidth());
        assertEquals(720, frame.getHeight());
        // A 4:3 photo fitted to 720 pixels of width is 540 high, which leaves a band of (720 −
        // 540) / 2 = 90 pixels above it, so row 20 lies in that band.
        int band = frame.getPixel(360, 20);
        assertTrue(Color.red(band) > 60 && Color.blue(band) > 60);

        View edit = openTool(editor, 6);
        edit.findViewById(R.id.cut_bottom_tab_second).performClick();
        tap(edit.findViewById(R.id.cut_bottom_color_list), 8); // a colour background: blur off
        // A fresh frame is awaited, and its band pixel must be exactly the palette colour.
        assertEquals(ColorPalette.getColor(8), shownFrame(editor).getPixel(360, 20));
        tap(edit.findViewById(R.id.cut_bottom_effects_list), 10); // 9:16
        idle(1100);
        frame = shownFrame(editor);
        // The frame has the same 405 by 720 shape as the saved output.
        assertEquals(405, frame.getWidth());
        assertEquals(720, frame.getHeight());
        // Fitted to 405 of width, the photo is 303.75 high, so a band of about 208 pixels sits
        // above it and (200, 20) falls in the colour.
        assertEquals(ColorPalette.getColor(8), frame.getPixel(200, 20));
        // Row 360 is the middle of the photo, and x = 100 is left of half the width, 202.5, so it
        // lands in the red half.
        assertEquals(Color.RED, frame.getPixel(100, 360));
    }

    @Test
    public void backClosesTheOpenToolThenAsksBeforeLeaving() throws Exception {
        MVVideoEditActivity editor = editorOnPhotos(1);
        ViewGroup overlay = editor.findViewById(R.id.effect_overlay_container);
        openTool(editor, 6);
        assertEquals(2, overlay.getChildCount());

        // The first back only closes the open tool: the overlay drops from 2 children to 1 and no
        // dialog is shown.
        editor.onBackPressed();
        idle();
        assertEquals(1, overlay.getChildCount());
        assertNull(ShadowDialog.getLatestDialog());

        editor.onBackPressed();
        idle();
        // The second back, with no tool open, asks through ExitConfirmDialog and does not finish
        // the editor yet.
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitConfirmDialog && exit.isShowing());
        assertFalse(editor.isFinishing());
        // Only tv_close in that dialog finishes the editor.
        exit.findViewById(R.id.tv_close).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveRunsTheExportThroughTheShareScreenAndAFailureReturnsToTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MVVideoEditActivity editor = editorOnPhotos(1);
        editor.findViewById(R.id.btn_right).performClick();
        idle();
        // Peeking leaves the Intent queued so that AppStart.startNext can still start the share
        // screen from it; the copy is kept for delivering the result back later.
        Intent toShare = shadowOf(editor).peekNextStartedActivity();
        ShareActivity share = (ShareActivity) AppStart.startNext(editor).get();
        idle();

        Intent job = shadowOf(app).getNextStartedService();
        // The app's class loader is set so the VideoConvertParam extra can be unparcelled in the
        // test.
        job.setExtrasClassLoader(VideoConvertParam.class.getClassLoader());
        VideoConvertParam param = job.getParcelableExtra("param");
        assertEquals(4, param.volume);
        assertEquals(1, param.inputResList.size());
        // The single resource is the photo saved as p0.jpg.
        assertTrue(param.inputResList.get(0).getMediaPath().endsWith("p0.jpg"));

        // Job 4 goes to the exporter, which finds no encoder surface here (no MediaCodec) and fails.
        Robolectric.buildService(MVConvertService.class, job).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 5000;
        // Polls every 20 ms for up to 5 seconds until the share screen finishes, idling the main
        // looper so that its callbacks run.
        while (!share.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        // After the failure, the share screen must finish with result code 304.
        assertEquals(304, shadowOf(share).getResultCode());

        // Back in the editor, save opens the share screen again.
        shadowOf(editor).receiveResult(toShare, 304, shadowOf(share).getResultIntent());
        editor.findViewById(R.id.btn_right).performClick();
        idle();
        // A second save must start ShareActivity again, showing that the failure left the editor
        // able to save.
        assertEquals(ShareActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timeGivesEveryPhotoTheChosenDuration() throws Exception {
        MVVideoEditActivity editor = editorOnPhotos(3);
        // For photos, menu position 5 opens the TIME bar.
        MVTimeOpBar time = (MVTimeOpBar) openTool(editor, 5);
        SeekBar seek = time.findViewById(R.id.seek_bar);
        seek.setProgress(50);
        // setProgress does not call the listener's stop-tracking callback, so it is invoked by
        // hand, as a finished drag would do.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        time.findViewById(R.id.confirm).performClick();
        idle();

        for (InputRes res : resources(editor)) {
            // Progress 50 must give every photo 5000 ms, and three photos make 15000 ms.
            assertEquals(5000, res.durationMs);
        }
        assertEquals(15000, preview(editor).getTotalTimeMs());
    }

    @Test
    public void bannerShowsUnderTheEditorWhenSwitchedOn() throws Exception {
        // Both the main and the banner placements are set to 100 before the editor is built.
        AppStart.remoteConfig("adshow_js", "{\"main_ba_as\":\"100\",\"banner_as\":\"100\"}");
        try {
            ViewGroup ad = editorOnPhotos(1).findViewById(R.id.ad_container);
            // The first child of ad_container must be the AdView.
            assertTrue(ad.getChildAt(0) instanceof AdView);
        } finally {
            // Resetting in finally keeps the placements off for later tests, even when the
            // assertion fails.
            AppStart.remoteConfig();
        }
    }

    @Test
    public void anEmptySelectionIsRefusedWithTheMessage() {
        Application app = RuntimeEnvironment.getApplication();
        // MEDIA_TYP 1 with an empty video_and_image list is a selection with nothing in it.
        Intent intent = new Intent(app, MVVideoEditActivity.class)
                .putExtra("MEDIA_TYP", 1)
                .putParcelableArrayListExtra("video_and_image", new ArrayList<>());
        MVVideoEditActivity editor = Robolectric.buildActivity(MVVideoEditActivity.class, intent).setup().get();
        idle();
        // The editor finishes at once and shows the atleast_one_file string as a toast, and the
        // preview never starts playing.
        assertTrue(editor.isFinishing());
        assertEquals(app.getString(R.string.atleast_one_file), ShadowToast.getTextOfLatestToast());
        assertFalse(preview(editor).isPlaying());
    }
}
