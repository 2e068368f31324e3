/*
 * Exercises the text tool wired to the sticker canvas as the editor would wire it: a
 * DMInstaTextView3 layered over a GifStickerCanvasView. A StickerController forwards touches on
 * the canvas to the text view's show view. The first test takes one text from typing to a sticker,
 * then through a tap-driven edit, export to a scaled PNG, a drag and deletion. The second checks
 * that the stroke seek bar redraws the edit field with a black outline. Recorder stands in for the
 * editor screen and keeps only the callbacks the assertions read.
 */
package org.nordavia.instatextview.textview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import app.slideshow.playback.StickerController;

import com.dorvaTro.slideshow.res.sticker.GifStickerCanvasView;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.instatextview.R;
import org.nordavia.lib.image.sticker.ImageHandle;
import org.nordavia.lib.sticker.output.ImageItem;
import org.nordavia.lib.text.sticker.core.TextHandle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The text tool as the editor joins it: the text view over the preview's sticker canvas, the
 * canvas's StickerController handing touches to it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerTest {

    /** Records what the text view reports, as the editor screen receives it. */
    static class Recorder implements DMInstaTextView3.FinishAddTextCallback {
        /**
         * Holds the sticker last reported by onImageAdded; it stays null until the text is
         * finished.
         */
        ImageHandle added;
        ImageHandle updated;
        /**
         * Counts onTextStickerEdit calls, so one tap on the selected text should leave it at
         * exactly 1.
         */
        int editAsked;

        @Override public void onImageAdded(ImageHandle imageItem) { added = imageItem; }
        @Override public void onStickerUpdated(ImageHandle imageItem) { updated = imageItem; }
        @Override public void onTextStickerEdit() { editAsked++; }
        @Override public void onStickerItemSelected(ImageHandle imageItem) { }
        @Override public void onNoStickerSelected() { }
        @Override public void onStickerChanged() { }
        @Override public void onStickerEdit() { }
        @Override public void onEditButtonClicked() { }
        @Override public void onImageDown(ImageHandle imageItem) { }
    }

    /**
     * Builds a one-pointer event with down time and event time both set to the current uptime, and
     * sends it through the view's normal touch dispatch. It then recycles the event, since obtain
     * hands it out from a pool.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void writtenTextBecomesASticker_isEditedByTapping_andRendersForExport() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        GifStickerCanvasView canvas = new GifStickerCanvasView(activity, null);
        DMInstaTextView3 textView = new DMInstaTextView3(activity);
        root.addView(canvas, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(root);
        // The controller wraps the canvas and gets the show view as a callback, and the show view
        // is pointed back at the canvas. This way canvas touches reach the text tool and the text
        // tool can place stickers on the canvas.
        StickerController controller = new StickerController(canvas);
        controller.addCallback(textView.getShowTextView());
        textView.getShowTextView().setStickerCanvasView(canvas);
        Recorder recorder = new Recorder();
        textView.setFinishAddTextCall(recorder);
        // Runs queued main-thread work, such as layout, before any text is added.
        shadowOf(Looper.getMainLooper()).idle();

        textView.addText();
        EditText edit = textView.findViewById(R.id.editText1);
        edit.setText("Hello");
        View finish = textView.findViewById(R.id.bottom_finish);
        // As the assertion below states, the first click on finish only opens the font list, so a
        // second click is what adds the sticker.
        finish.performClick();
        assertNull("the first tap only opens the font list", recorder.added);
        finish.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // added is typed as ImageHandle; the cast is expected to hold because the reported sticker
        // is a text sticker.
        TextHandle text = (TextHandle) recorder.added;
        assertEquals("Hello", text.getText());
        assertEquals(1, canvas.getStickersCount());
        assertEquals(View.INVISIBLE, textView.getEditTextView().getVisibility());

        // A tap on the selected text asks the editor to edit it; the edit redraws the same sticker.
        float[] centre = {text.getWidth() / 2f, text.getHeight() / 2f};
        // Maps the sticker's local centre through its matrix into canvas coordinates, which is
        // where the touches have to land.
        text.matrix.mapPoints(centre);
        touch(canvas, MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        touch(canvas, MotionEvent.ACTION_UP, centre[0], centre[1]);
        assertEquals(1, recorder.editAsked);
        // The test plays the editor's part here, answering the edit request by loading the text
        // back and showing the edit layout.
        textView.editText(text.getText());
        textView.showEditLayout();
        assertEquals("Hello", edit.getText().toString());
        edit.setText("Bye now");
        finish.performClick();
        // Finishing an edit changes the existing sticker in place: the same handle is reported and
        // the canvas still holds one sticker.
        assertSame(text, recorder.updated);
        assertEquals("Bye now", text.getText());
        assertEquals(1, canvas.getStickersCount());

        // Rendered for an output twice as wide as the preview: a PNG placed in output pixels.
        File dir = new File(activity.getCacheDir(), "video_sticker");
        // The preview size is passed with an output width twice the preview width, so positions
        // come out doubled. For example, a top-left at (30.2, 10.4) in the preview becomes (60.4,
        // 20.8), which rounds to (60, 21).
        List<ImageItem> items = canvas.loadStickerList(activity, dir.getPath(), "video_sticker",
                canvas.getWidth(), canvas.getHeight(), canvas.getWidth() * 2, null);
        assertEquals(1, items.size());
        ImageItem item = items.get(0);
        // The exported item is keyed by the sticker's id. Its file is a real image whose decoded
        // width matches the width the item reports.
        assertEquals(text.id, item.key);
        assertTrue(new File(item.getPath()).isFile());
        try (FileInputStream in = new FileInputStream(item.getPath())) {
            assertEquals(item.getWidth(), BitmapFactory.decodeStream(in).getWidth());
        }
        float[] topLeft = {0, 0};
        text.matrix.mapPoints(topLeft);
        assertEquals(Math.round(topLeft[0] * 2), item.getX());
        assertEquals(Math.round(topLeft[1] * 2), item.getY());

        // Dragging moves the sticker; its delete handle (top-left corner) removes it.
        final int[] seen = {0, -1};
        controller.setListener(new StickerController.StickerListener() {
            @Override public void onStickerSelected(int key) { }
            @Override public void onStickersUpdated() { seen[0]++; }
            @Override public void onStickerReleased(int key) { seen[1] = key; }
            @Override public void onStickerTouchEnded() { }
        });
        touch(canvas, MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        // A drag of (20, 10) from the centre must shift the matrix-mapped top-left by the same
        // amount, within 0.01.
        touch(canvas, MotionEvent.ACTION_MOVE, centre[0] + 20, centre[1] + 10);
        touch(canvas, MotionEvent.ACTION_UP, centre[0] + 20, centre[1] + 10);
        float[] moved = {0, 0};
        text.matrix.mapPoints(moved);
        assertEquals(topLeft[0] + 20, moved[0], 0.01f);
        assertEquals(topLeft[1] + 10, moved[1], 0.01f);
        // One drag is expected to produce exactly one stickers-updated report.
        assertEquals(1, seen[0]);
        // Tapping exactly on the moved top-left corner hits the delete handle, which removes the
        // sticker and reports its id as released.
        touch(canvas, MotionEvent.ACTION_DOWN, moved[0], moved[1]);
        touch(canvas, MotionEvent.ACTION_UP, moved[0], moved[1]);
        assertEquals(0, canvas.getStickersCount());
        assertEquals(text.id, seen[1]);
    }

    @Test
    public void theStrokeBarOutlinesTheTextInTheField() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DMInstaTextView3 textView = new DMInstaTextView3(activity);
        activity.setContentView(textView);
        textView.addText();
        EditText edit = textView.findViewById(R.id.editText1);
        edit.setText("Hello");
        shadowOf(Looper.getMainLooper()).idle();

        // Opening the stroke panel shows its layout, whose first child is the SeekBar used below.
        textView.findViewById(R.id.basic_stoke).performClick();
        SeekBar bar = (SeekBar) ((ViewGroup) textView.findViewById(R.id.basic_stoke_layout)).getChildAt(0);
        // The invalidation flag is cleared first so the check sees only the redraw caused by this
        // progress change.
        shadowOf(edit).clearWasInvalidated();
        // Calls the listener directly with progress 6 and fromUser true, as a user drag would.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 6, true);
        assertTrue("the field is redrawn", shadowOf(edit).wasInvalidated());

        Bitmap shown = Bitmap.createBitmap(edit.getWidth(), edit.getHeight(), Bitmap.Config.ARGB_8888);
        edit.draw(new Canvas(shown));
        // Counts pure black pixels over the whole drawn field; the test takes more than 20 as
        // evidence of an outline around the text.
        int outline = 0;
        for (int x = 0; x < shown.getWidth(); x++) {
            for (int y = 0; y < shown.getHeight(); y++) {
                if (shown.getPixel(x, y) == Color.BLACK) outline++;
            }
        }
        assertTrue("black outline pixels: " + outline, outline > 20);
    }
}
