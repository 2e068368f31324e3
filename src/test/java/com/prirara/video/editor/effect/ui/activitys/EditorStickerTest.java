/*
 * Puts stickers and text on the editor's preview and checks them in the sticker manager's groups,
 * in the timeline lists and in the export parameters. GIF decoding goes through the decoder
 * shadow, so GIF stickers get a fixed size and frame. Canvas gestures are built from a sticker's
 * own coordinates, mapped through its matrix and offset by the canvas's window position. They are
 * then sent to the root view, so they pass through the normal touch dispatch.
 */
package com.prirara.video.editor.effect.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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
import org.nordavia.lib.image.sticker.ImageHandle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import pl.droidsonroids.gif.GifDecoder;
import pl.droidsonroids.gif.GifOptions;
import pl.droidsonroids.gif.InputSource;


/**
 * Stickers and text in the editor opened on a photo: a GIF from the STICKER tool, a built-in
 * sticker from the STICKER_IMG tool and a written text go on the preview for the whole timeline
 * and reach the export's lists; on the preview's canvas a tap opens the text editor on a text, a
 * drag moves a sticker and its delete corner takes it off the preview, the timeline and the export.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorStickerTest.GifDecoderShadow.class)
public class EditorStickerTest {
    /** android-gif-drawable decodes in native code, which does not load here: a one-frame 32 x 32 GIF. */
    @Implements(GifDecoder.class)
    public static class GifDecoderShadow {
        /**
         * The constructor does nothing, so no native decoder is created, and the other methods
         * return fixed values.
         */
        @Implementation protected void __constructor__(InputSource source, GifOptions options) { }
        @Implementation protected int getWidth() { return 32; }
        @Implementation protected int getHeight() { return 32; }
        @Implementation protected int getNumberOfFrames() { return 1; }
        @Implementation protected int getDuration() { return 100; }
        @Implementation protected int getFrameDuration(int index) { return 100; }
        /**
         * Leaves the buffer untouched, so a GIF frame is a blank 32 x 32 bitmap.
         */
        @Implementation protected void seekToFrame(int index, Bitmap buffer) { }
    }

    /** Taps the first item of the open picker's first page. */
    private static void pickFirst(MVVideoEditActivity editor) {
        ViewPager pager = editor.findViewById(R.id.vp_sticker);
        RecyclerView page = (RecyclerView) pager.getChildAt(0);
        // Lays out the page so that its first child is the first item.
        AppStart.layout(page, 320, 400);
        page.getChildAt(0).performClick();
        AppStart.idle();
    }

    /** Writes the text with the TEXT tool and finishes it. */
    private static void write(MVVideoEditActivity editor, String words) throws InterruptedException {
        AppStart.menu(editor, 9);
        ((EditText) editor.findViewById(R.id.editText1)).setText(words);
        View finish = editor.findViewById(R.id.bottom_finish);
        finish.performClick();
        finish.performClick();
        AppStart.idle();
    }

    /** A finger at the sticker's point (fx, fy of its size), then moved by dy, as the window gets it. */
    private static void touch(View canvas, ImageHandle sticker, float fx, float fy, int action, float dy) {
        // The point is given as a fraction of the sticker's size and mapped through its matrix
        // into canvas pixels. For example, fx 0.5 on a sticker 200 wide gives 100 before the
        // mapping.
        float[] p = {fx * sticker.getWidth(), fy * sticker.getHeight()};
        sticker.matrix.mapPoints(p);
        int[] in = new int[2];
        // The event goes to the root view, which expects window coordinates, so the canvas's
        // offset in the window is added.
        canvas.getLocationInWindow(in);
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, p[0] + in[0], p[1] + in[1] + dy, 0);
        canvas.getRootView().dispatchTouchEvent(e);
        // Recycled because the event is not used after dispatch.
        e.recycle();
    }

    private static void tap(View canvas, ImageHandle sticker, float fx, float fy) {
        touch(canvas, sticker, fx, fy, MotionEvent.ACTION_DOWN, 0);
        touch(canvas, sticker, fx, fy, MotionEvent.ACTION_UP, 0);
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

        write(editor, "Hello");

        EffectManager2 stickers = preview.getStickerManager();
        // Group 4 holds the built-in sticker and group 2 the text, as the next test also reads
        // them; the GIF is the one in group 3.
        assertEquals(1, stickers.getCountInGroup(4));
        assertEquals(1, stickers.getCountInGroup(2));
        assertEquals(1, stickers.getCountInGroup(3));
        assertEquals(3, preview.getStickerCount());

        editor.findViewById(R.id.btn_right).performClick();
        AppStart.idle();
        Intent share = shadowOf(editor).getNextStartedActivity();
        VideoConvertParam param = share.getParcelableExtra("param");
        assertEquals(preview.getTotalTimeMs(), param.repeatCount); // the times are in ms, as the exporter reads them
        // The built-in sticker and the text both export as images; the GIF goes to gifList
        // instead.
        assertEquals(2, param.videoImages.size());
        VideoGif gif = param.gifList.get(0);
        assertEquals(1, param.gifList.size());
        assertEquals("gif/gif_emoji/data/Haha.gif", gif.stickerName);
        assertEquals(0, gif.fileType); // an asset
        assertEquals(param.repeatCount, gif.endTime, 0f);
        // Every crop point must lie within -1 to 1.
        for (float p : gif.cropPoints) {
            assertTrue(p >= -1f && p <= 1f);
        }
        for (MVVideoImage image : param.videoImages) {
            assertEquals(0f, image.startTime, 0f);
            assertEquals(param.repeatCount, image.endTime, 0f);
            // Each image sticker and text is exported as a file on disk with a real size.
            assertTrue(new File(image.stickerName).isFile());
            assertTrue(image.width > 0 && image.height > 0);
        }
    }

    @Test
    public void canvasTapEditsTextDragMovesAndDeleteCornerRemovesSticker() throws Exception {
        MVVideoEditActivity editor = AppStart.editorOnPhoto();
        VideoImageShowView preview = editor.findViewById(R.id.video_view);
        View canvas = preview.getSfcView_faces();
        EffectManager2 stickers = preview.getStickerManager();
        AppStart.menu(editor, 8);
        pickFirst(editor);
        ImageHandle image = stickers.getItemInGroup(0, 4).source;
        String words = "Hello from the sticker canvas of the editor"; // long, so its middle lies clear of the corner handles
        write(editor, words);
        ImageHandle written = stickers.getItemInGroup(0, 2).source;

        EditText field = editor.findViewById(R.id.editText1);
        // Emptying the field means the words shown after the tap can only come from the selected
        // text sticker.
        field.setText("");
        tap(canvas, written, 0.5f, 0.5f); // the text is selected as it is added
        assertTrue(field.isShown());
        assertEquals(words, field.getText().toString());
        editor.findViewById(R.id.bottom_finish).performClick();
        AppStart.idle();

        float[] corner = {0, 0};
        // The text's top-left corner on the canvas before the drag. The export position is
        // expected to be this point moved down by 40.
        written.matrix.mapPoints(corner);
        touch(canvas, written, 0.5f, 0.5f, MotionEvent.ACTION_DOWN, 0);
        // The same sticker point is moved 40 pixels down, and the up event comes at the point's
        // new mapped position.
        touch(canvas, written, 0.5f, 0.5f, MotionEvent.ACTION_MOVE, 40);
        touch(canvas, written, 0.5f, 0.5f, MotionEvent.ACTION_UP, 0);
        // The first tap selects the built-in sticker, so the next tap at its (0, 0) corner hits
        // the delete handle.
        tap(canvas, image, 0.5f, 0.5f);
        tap(canvas, image, 0, 0); // the selected sticker's delete corner

        assertEquals(1, preview.getStickerCount());
        assertEquals(0, stickers.getCountInGroup(4));
        RecyclerView imageList = editor.findViewById(R.id.video_main_sticker_image_recycler);
        RecyclerView textList = editor.findViewById(R.id.video_main_text_recycler);
        assertEquals(0, imageList.getAdapter().getItemCount());
        // Deleting the sticker removes its row from the image timeline list, while the text row
        // stays.
        assertEquals(1, textList.getAdapter().getItemCount());

        editor.findViewById(R.id.btn_right).performClick();
        AppStart.idle();
        VideoConvertParam param = shadowOf(editor).getNextStartedActivity().getParcelableExtra("param");
        assertEquals(1, param.videoImages.size());
        MVVideoImage text = param.videoImages.get(0);
        // The export width divided by the canvas width turns canvas pixels into export pixels, so
        // the text's exported x and y are its dragged corner times this scale.
        float scale = param.width / (float) canvas.getWidth();
        assertEquals(corner[0] * scale, text.x, 1f);
        assertEquals((corner[1] + 40) * scale, text.y, 1f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFontButtonListsTheShippedFontsAndAPickedOneReachesTheExport() throws Exception {
        MVVideoEditActivity editor = AppStart.editorOnPhoto();
        write(editor, "Hello"); // in the first font, DejaVuSans
        AppStart.menu(editor, 9);
        ((EditText) editor.findViewById(R.id.editText1)).setText("Hello");
        editor.findViewById(R.id.bottom_typeface).performClick();
        ListView fonts = editor.findViewById(R.id.font_list);
        // Three shipped fonts are listed; the second one is picked below.
        assertEquals(3, fonts.getAdapter().getCount());
        AppStart.layout(fonts, 320, 600);
        fonts.getChildAt(1).performClick(); // DejaVuSansMono
        editor.findViewById(R.id.bottom_finish).performClick();
        AppStart.idle();

        editor.findViewById(R.id.btn_right).performClick();
        AppStart.idle();
        VideoConvertParam param = shadowOf(editor).getNextStartedActivity().getParcelableExtra("param");
        // Two texts in the order written: the default-font one first, then the monospaced one.
        assertEquals(2, param.videoImages.size());
        // The same word is wider in the monospaced face.
        assertTrue(param.videoImages.get(1).width > param.videoImages.get(0).width);
    }
}
