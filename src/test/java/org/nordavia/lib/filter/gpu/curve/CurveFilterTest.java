/*
 * Checks that CurveFilter turns .acv curve data into a table of three rows indexed by channel (0
 * red, 1 green, 2 blue) and by input level 0 to 255. One test reads a packaged asset, which
 * Robolectric supplies through the test application. The other feeds bytes built in the test,
 * holding only a composite curve.
 */
package org.nordavia.lib.filter.gpu.curve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Photoshop curve files (.acv) of the FILTER tool's Beauty group become per-channel tables.
 */
@RunWith(RobolectricTestRunner.class)
public class CurveFilterTest {

    @Test
    public void compositeThenChannelCurvesFromAsset() throws IOException {
        CurveFilter filter = new CurveFilter();
        filter.loadCurveFile(RuntimeEnvironment.getApplication().getAssets().open("filter/Beauty/beauty_2/main.acv"));
        // Each row is indexed by input level, so row 0 holds the red output for every level from 0
        // to 255.
        int[][] lut = filter.getLut();
        // red curve (0,10)-(255,255): the black point is lifted, white kept
        assertEquals(10, lut[0][0]);
        assertEquals(255, lut[0][255]);
        // green curve ends at 245
        assertEquals(245, lut[1][255]);
        // blue passes (128 -> 110): midtones darker, rising monotonically
        assertEquals(110, lut[2][128]);
        // The loop starts at 1 so each level is compared with the one below it; equal neighbours
        // pass, so flat stretches are allowed.
        for (int i = 1; i < 256; i++) {
            assertTrue(lut[2][i] >= lut[2][i - 1]);
        }
    }

    @Test
    public void compositeCurveAppliesToEveryChannel() throws IOException {
        // version 4, one curve (the composite) with points (0,0) (128,160) (255,255); shorts are (output, input)
        byte[] acv = {0, 4, 0, 1, 0, 3, 0, 0, 0, 0, 0, (byte) 160, 0, (byte) 128, 0, (byte) 255, 0, (byte) 255};
        CurveFilter filter = new CurveFilter();
        filter.loadCurveFile(new ByteArrayInputStream(acv));
        int[][] lut = filter.getLut();
        for (int c = 0; c < 3; c++) {
            assertEquals(0, lut[c][0]);
            // Input 128 maps straight to its point's output 160, read from the (output, input)
            // pair 160, 128 in the bytes.
            assertEquals(160, lut[c][128]);
            assertEquals(255, lut[c][255]);
            // Level 64 lies between the points (0,0) and (128,160). Expecting it above 64 means
            // the curve between the points must rise with them rather than stay on the identity
            // line.
            assertTrue(lut[c][64] > 64);
        }
    }
}
