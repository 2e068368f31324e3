package com.prirara.video.editor.effect.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvaTro.slideshow.res.gif.save.VideoGif;
import com.dorvaTro.videoeditor.widget.VideoImageShowView;
import com.prirara.video.editor.effect.AppStart;
import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.gallery.view.MVGalleryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.cynefen.slideshow.effect.model.EffectManager2;
import org.cynefen.slideshow.saveVideo.MVVideoImage;
import org.cyvirix.slideshow.save.VideoConvertParam;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import pl.droidsonroids.gif.GifDecoder;
import pl.droidsonroids.gif.GifOptions;
import pl.droidsonroids.gif.InputSource;


/**
 * Stickers and text in the editor opened on a photo: a GIF from the STICKER tool, a built-in
 * sticker from the STICKER_IMG tool and a written text go on the preview for the whole timeline
 * and reach the export's lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorStickerTest.GifDecoderShadow.class)
public class EditorStickerTest {
    /** android-gif-drawable decodes in native code, which does not load here: a one-frame 32 x 32 GIF. */
    @Implements(GifDecoder.class)
    public static class GifDecoderShadow {
        @Implementation protected void __constructor__(InputSource source, GifOptions options) { }
        @Implementation protected int getWidth() { return 32; }
        @Implementation protected int getHeight() { return 32; }
        @Implementation protected int getNumberOfFrames() { return 1; }
        @Implementation protected int getDuration() { return 100; }
        @Implementation protected int getFrameDuration(int index) { return 100; }
        @Implementation protected void seekToFrame(int index, Bitmap buffer) { }
    }

    private File library;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's start registers the media-library stand-in over external storage.
        library = android.os.Environment.getExternalStorageDirectory();
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 320, 400);
    }

    /** Home, photo entry, gallery: picks the one photo and goes on to the editor. */
    MVVideoEditActivity editorOnPhoto() throws Exception {
        File file = new File(library, "Camera/p0.png");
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
            idle();
        }
        layout(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        gallery.findViewById(R.id.media_pick_bottom_confirm_button).performClick();
        MVVideoEditActivity editor = (MVVideoEditActivity) AppStart.startNext(gallery).get();
        idle();
        return editor;
    }

    /** Taps the main bar's menu entry at the position (photo mode: 7 = STICKER, 8 = STICKER_IMG, 9 = TEXT). */
    static void menu(MVVideoEditActivity editor, int position) throws InterruptedException {
        Thread.sleep(600); // the menu ignores a tap within 500 ms of the last one
        RecyclerView list = editor.findViewById(R.id.operation_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Taps the first item of the open picker's first page. */
    private static void pickFirst(MVVideoEditActivity editor) {
        ViewPager pager = editor.findViewById(R.id.vp_sticker);
        RecyclerView page = (RecyclerView) pager.getChildAt(0);
        layout(page);
        page.getChildAt(0).performClick();
        idle();
    }

    @Test
    public void gifStickerBuiltInStickerAndTextReachTheExportLists() throws Exception {
        MVVideoEditActivity editor = editorOnPhoto();
        VideoImageShowView preview = editor.findViewById(R.id.video_view);

        menu(editor, 7);
        pickFirst(editor); // Haha.gif, the first of the local GIFs
        menu(editor, 8);
        pickFirst(editor); // the first sticker of the first group

        menu(editor, 9);
        EditText text = editor.findViewById(R.id.editText1);
        text.setText("Hello");
        View finish = editor.findViewById(R.id.bottom_finish);
        finish.performClick();
        finish.performClick();
        idle();

        EffectManager2 stickers = preview.getStickerManager();
        assertEquals(1, stickers.getCountInGroup(4));
        assertEquals(1, stickers.getCountInGroup(2));
        assertEquals(1, stickers.getCountInGroup(3));
        assertEquals(3, preview.getStickerCount());

        editor.findViewById(R.id.btn_right).performClick();
        idle();
        Intent share = shadowOf(editor).getNextStartedActivity();
        VideoConvertParam param = share.getParcelableExtra("param");
        assertEquals(preview.getTotalTimeMs(), param.repeatCount); // the times are in ms, as the exporter reads them
        assertEquals(2, param.videoImages.size());
        VideoGif gif = param.gifList.get(0);
        assertEquals(1, param.gifList.size());
        assertEquals("gif/gif_emoji/data/Haha.gif", gif.stickerName);
        assertEquals(0, gif.fileType); // an asset
        assertEquals(param.repeatCount, gif.endTime, 0f);
        for (float p : gif.cropPoints) {
            assertTrue(p >= -1f && p <= 1f);
        }
        for (MVVideoImage image : param.videoImages) {
            assertEquals(0f, image.startTime, 0f);
            assertEquals(param.repeatCount, image.endTime, 0f);
            assertTrue(new File(image.stickerName).isFile());
            assertTrue(image.width > 0 && image.height > 0);
        }
    }
}
