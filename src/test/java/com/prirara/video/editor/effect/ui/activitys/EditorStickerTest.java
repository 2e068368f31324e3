package com.prirara.video.editor.effect.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvaTro.slideshow.res.gif.save.VideoGif;
import com.dorvaTro.videoeditor.widget.VideoImageShowView;
import com.prirara.video.editor.effect.AppStart;
import com.prirara.video.editor.effect.R;

import java.io.File;

import org.cynefen.slideshow.effect.model.EffectManager2;
import org.cynefen.slideshow.saveVideo.MVVideoImage;
import org.cyvirix.slideshow.save.VideoConvertParam;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

    /** Taps the first item of the open picker's first page. */
    private static void pickFirst(MVVideoEditActivity editor) {
        ViewPager pager = editor.findViewById(R.id.vp_sticker);
        RecyclerView page = (RecyclerView) pager.getChildAt(0);
        AppStart.layout(page, 320, 400);
        page.getChildAt(0).performClick();
        AppStart.idle();
    }

    @Test
    public void gifStickerBuiltInStickerAndTextReachTheExportLists() throws Exception {
        MVVideoEditActivity editor = AppStart.editorOnPhoto();
        VideoImageShowView preview = editor.findViewById(R.id.video_view);

        AppStart.menu(editor, 7);
        pickFirst(editor); // Haha.gif, the first of the local GIFs
        AppStart.menu(editor, 8);
        pickFirst(editor); // the first sticker of the first group

        AppStart.menu(editor, 9);
        EditText text = editor.findViewById(R.id.editText1);
        text.setText("Hello");
        View finish = editor.findViewById(R.id.bottom_finish);
        finish.performClick();
        finish.performClick();
        AppStart.idle();

        EffectManager2 stickers = preview.getStickerManager();
        assertEquals(1, stickers.getCountInGroup(4));
        assertEquals(1, stickers.getCountInGroup(2));
        assertEquals(1, stickers.getCountInGroup(3));
        assertEquals(3, preview.getStickerCount());

        editor.findViewById(R.id.btn_right).performClick();
        AppStart.idle();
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
