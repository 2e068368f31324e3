/*
 * Drives the mask editor under Robolectric with native graphics, so drawing onto bitmaps gives
 * real pixels that can be counted. Each test builds the activity through open(), which fills the
 * activity's static hand-over fields before launch. The tests then feed the editor synthetic touch
 * events built by stroke() or fingers(). maskedPixels() renders the SplashView and counts the
 * non-transparent pixels of its result bitmap, and that count is how the stroke, undo and redo are
 * checked. Both tests clear the static bitmaps at the end, so no later test starts with them set.
 */
package com.prirara.video.editor.effect.effectnew.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.effectnew.view.SplashView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The mask editor: a stroke adds to the mask, undo takes it off, redo puts it back, and confirm
 * hands the mask back to the cut-out screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManualAdjustMaskActivityTest {

    /**
     * Draws the view once onto a throwaway canvas before reading getResultBitmap, then counts
     * every pixel whose alpha is above 0; a fully transparent mask gives 0.
     */
    private static int maskedPixels(SplashView view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        Bitmap mask = view.getResultBitmap();
        int[] px = new int[mask.getWidth() * mask.getHeight()];
        mask.getPixels(px, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
        int n = 0;
        for (int p : px) if (Color.alpha(p) > 0) n++;
        return n;
    }

    /** A finger drawn across the view, the view redrawn after each move as on a device. */
    private static void stroke(SplashView v, float x0, float y0, float x1, float y1) {
        // All events share the down time t; the moves follow 10 ms apart and the up comes at t +
        // 120, after the last move at t + 100.
        long t = SystemClock.uptimeMillis();
        Canvas screen = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten moves reach the end point in equal steps: i = 5 gives f = 0.5, the midpoint of the
        // two ends, and i = 10 lands exactly on x1, y1.
        for (int i = 1; i <= 10; i++) {
            float f = i / 10f;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
            // Drawing after each move lets the view do any drawing-time work between moves, as a
            // frame would on a device.
            v.draw(screen);
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** A touch event with one pointer for each x, y pair. */
    private static MotionEvent fingers(int action, float... xy) {
        // Pairs are read in order, so fingers(action, 10, 20, 30, 40) gives pointer 0 at (10, 20)
        // and pointer 1 at (30, 40); an odd trailing value is dropped by the integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both 0, precision is 1 on both axes, and meta state,
        // buttons, device, edge flags, source and flags are all 0.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The mask editor opened from the cut-out screen on a plain photo. */
    private static ManualAdjustMaskActivity open() {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 60, 30));
        // The activity reads these static fields, so they are set before it is built; resetting
        // resultBitmap and hasOriginal keeps a previous test's values from leaking in.
        ManualAdjustMaskActivity.sourceBitmap = photo;
        ManualAdjustMaskActivity.resultBitmap = null;
        ManualAdjustMaskActivity.hasOriginal = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManualAdjustMaskActivity.class)
                .putExtra("From", "fromCutEffect");
        // setup() takes the activity through create, start and resume, and idling the main looper
        // then runs whatever the activity posted meanwhile.
        ActivityController<ManualAdjustMaskActivity> controller = Robolectric.buildActivity(ManualAdjustMaskActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void aSecondPinchGoesOnFromTheZoomOfTheFirst() {
        SplashView splash = open().findViewById(R.id.id_color_splash_image_view);
        float x = splash.getWidth() / 2f;
        float y = splash.getHeight() / 2f;
        // OR-ing in 1 shifted by ACTION_POINTER_INDEX_SHIFT marks pointer index 1, the second
        // finger, as the one going down.
        int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        splash.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, x - 25, y));
        // The image's width is taken from imageBounds, index 2 minus index 0, while only the first
        // finger is down.
        float opened = splash.imageBounds[2] - splash.imageBounds[0];
        splash.dispatchTouchEvent(fingers(second, x - 25, y, x + 25, y));
        splash.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, x - 25, y, x + 25, y));
        // Fingers twice as far apart: the picture grows by the view's width.
        splash.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, x - 50, y, x + 50, y));
        float zoomed = splash.imageBounds[2] - splash.imageBounds[0];
        // The tolerance of 1 pixel absorbs float rounding in the zoom.
        assertEquals(opened + splash.getWidth(), zoomed, 1);

        // One finger lifts and comes down again: the new pinch starts at that size.
        splash.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 50, y, x + 50, y));
        splash.dispatchTouchEvent(fingers(second, x - 50, y, x + 50, y));
        splash.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, x - 50, y, x + 50, y));
        // If the second pinch restarted from the first scale, the width would fall back to opened
        // instead of staying at zoomed.
        assertEquals(zoomed, splash.imageBounds[2] - splash.imageBounds[0], 1);
        ManualAdjustMaskActivity.sourceBitmap = null;
        ManualAdjustMaskActivity.resultBitmap = null;
    }

    @Test
    public void strokeUndoRedoAndConfirmHandsTheMaskBack() {
        ManualAdjustMaskActivity activity = open();
        SplashView splash = activity.findViewById(R.id.id_color_splash_image_view);
        // A freshly opened editor has an empty mask and nothing to undo.
        assertEquals(0, maskedPixels(splash));
        assertFalse(activity.findViewById(R.id.btnUndo).isEnabled());

        // The stroke runs horizontally across the middle of the view, from 20% to 80% of its
        // width.
        stroke(splash, splash.getWidth() * 0.2f, splash.getHeight() * 0.5f, splash.getWidth() * 0.8f, splash.getHeight() * 0.5f);
        int drawn = maskedPixels(splash);
        assertTrue(drawn > 0);
        assertTrue(activity.findViewById(R.id.btnUndo).isEnabled());

        activity.findViewById(R.id.btnUndo).performClick();
        assertEquals(0, maskedPixels(splash));
        assertTrue(activity.findViewById(R.id.btnRedo).isEnabled());

        activity.findViewById(R.id.btnRedo).performClick();
        // Redo only has to bring back more than half of the drawn pixels, not the exact count.
        assertTrue(maskedPixels(splash) > drawn / 2);
        assertFalse(activity.findViewById(R.id.btnRedo).isEnabled());

        // Confirm must set REQUEST_CUT_OK as the result and finish the activity.
        activity.findViewById(R.id.tvUse).performClick();
        assertEquals(CutSpiralActivity.REQUEST_CUT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // The hand-back is the photo kept where the stroke went.
        Bitmap result = ManualAdjustMaskActivity.resultBitmap;
        int kept = 0;
        // Every second pixel in each direction is sampled, 100 by 100 = 10000 samples of the 200
        // by 200 photo; keeping some but not all of them shows the mask both kept and cut.
        for (int y = 0; y < 200; y += 2) for (int x = 0; x < 200; x += 2) if (Color.alpha(result.getPixel(x, y)) > 0) kept++;
        assertTrue(kept > 0 && kept < 100 * 100);
        // The cut-out screen would take both hand-overs; no later screen may find them.
        ManualAdjustMaskActivity.sourceBitmap = null;
        ManualAdjustMaskActivity.resultBitmap = null;
    }
}
