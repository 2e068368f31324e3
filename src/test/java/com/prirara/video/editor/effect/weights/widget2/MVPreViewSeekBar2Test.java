package com.prirara.video.editor.effect.weights.widget2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

/**
 * The editor's thumbnail strip: every slot gets a frame, and new data replaces the frames of a
 * load still on its way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MVPreViewSeekBar2Test {

    private static ResourceItemFactory.ResourceItem photo(String path, long durationMs) {
        ResourceItemFactory.ResourceItem item = new ResourceItemFactory.ResourceItem();
        item.type = 1;
        item.path = path;
        item.duration = durationMs;
        return item;
    }

    private static String png(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static void loadFor(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ms);
    }

    @Test
    public void clipsRoundedDownGiveTheLastClipTheMissingFrames() {
        // 1.4 frames each round to 1 and 1, one short of the 3 slots: the last clip takes 2.
        MVPreViewSeekBar2.FrameLoader loader = new MVPreViewSeekBar2.FrameLoader(
                Arrays.asList(photo("a", 1400), photo("b", 1400)), 1000, 3, 10, 10, null);
        assertArrayEquals(new int[]{1, 2}, loader.computeFrameCounts());
    }

    @Test
    public void newDataDropsTheFramesOfTheLoadItReplaces() throws Exception {
        Activity screenHost = Robolectric.buildActivity(Activity.class).setup().get();
        MVPreViewSeekBar2 strip = new MVPreViewSeekBar2(screenHost, null);
        screenHost.setContentView(strip, new ViewGroup.LayoutParams(300, 60));
        strip.setData(Collections.singletonList(photo(png("red.png", Color.RED), 1000)), 1000);
        // The red frames are decoded and wait for the main thread when the blue clip comes.
        loadFor(500);
        strip.setData(Collections.singletonList(photo(png("blue.png", Color.BLUE), 1000)), 1000);

        // The first slot is drawn until a frame shows there, however slowly the blue load runs.
        Bitmap screen = Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 100 && screen.getPixel(18, 30) == Color.TRANSPARENT; i++) {
            loadFor(50);
            shadowOf(Looper.getMainLooper()).idle();
            strip.draw(new Canvas(screen));
        }
        assertEquals(Color.BLUE, screen.getPixel(18, 30));
    }
}
