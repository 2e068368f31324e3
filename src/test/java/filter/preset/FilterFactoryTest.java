/*
 * Checks that FilterFactory.createFilter turns MVGPUFilterType values into the expected
 * GPUImageFilter objects. Depending on the type, this is a single LookupFilter, a
 * GPUImageFilterGroup chain in a fixed order, or a blend filter, while a type with no preset
 * throws IllegalStateException. Lookup and map bitmaps are loaded from the assets through the
 * application context.
 */
package filter.preset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.prirara.video.editor.effect.weights.widget.MVGPUFilterType;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.lib.filter.gpu.adjust.ContrastFilter;
import org.nordavia.lib.filter.gpu.blend.NormalBlendFilter;
import org.nordavia.lib.filter.gpu.blend.ScreenBlendFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageFilterGroup;
import org.nordavia.lib.filter.gpu.lookup.LookupFilter;
import org.nordavia.lib.filter.gpu.vignette.VignetteFilter;
import org.nordavia.lib.filter.gpu.vignette.VignetteMapFilter;
import org.nordavia.lib.filter.gpu.vignette.VignetteOverlayFilter;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The preset types of the FILTER tool and the slideshow map to their filter chains, with the
 * map images read from the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void presetTypesBuildTheirChains() {
        // WALDEN is a single lookup filter, and its bitmap must have been loaded from the assets.
        GPUImageFilter walden = FilterFactory.createFilter(context, MVGPUFilterType.WALDEN);
        assertTrue(walden instanceof LookupFilter);
        assertNotNull(((LookupFilter) walden).getBitmap());

        GPUImageFilter amaro = FilterFactory.createFilter(context, MVGPUFilterType.AMARO);
        // AMARO is a group whose order is fixed: contrast, then vignette map, vignette and
        // vignette overlay.
        List<GPUImageFilter> chain = ((GPUImageFilterGroup) amaro).getFilters();
        assertEquals(4, chain.size());
        assertTrue(chain.get(0) instanceof ContrastFilter);
        assertTrue(chain.get(1) instanceof VignetteMapFilter);
        assertTrue(chain.get(2) instanceof VignetteFilter);
        assertTrue(chain.get(3) instanceof VignetteOverlayFilter);
        VignetteMapFilter map = (VignetteMapFilter) chain.get(1);
        assertNotNull(map.getBitmap());
        // The map's centre x must be 0.55 and its end 0.75, each compared to within 1e-6.
        assertEquals(0.55f, map.getCenter().x, 1e-6);
        assertEquals(0.75f, map.getEnd(), 1e-6);

        // MAYFAIR moves its centre after the first vignette: each vignette keeps its own centre.
        List<GPUImageFilter> mayfair = ((GPUImageFilterGroup) FilterFactory.createFilter(context, MVGPUFilterType.MAYFAIR)).getFilters();
        // Index 2 keeps x 0.3 after index 3 is given 0.6, which shows the two vignettes do not
        // share one centre object.
        assertEquals(0.3f, ((VignetteFilter) mayfair.get(2)).getCenter().x, 1e-6);
        assertEquals(0.6f, ((VignetteFilter) mayfair.get(3)).getCenter().x, 1e-6);
    }

    @Test
    public void blendTypesIncludingTheImageGroupsDefault() {
        assertTrue(FilterFactory.createFilter(context, MVGPUFilterType.BLEND_SCREEN) instanceof ScreenBlendFilter);
        // FilterGroupLoader gives image entries without a type BLEND_NORMAL.
        assertTrue(FilterFactory.createFilter(context, MVGPUFilterType.BLEND_NORMAL) instanceof NormalBlendFilter);
        try {
            // LOFI must throw IllegalStateException; if it returns a filter instead, the test
            // reaches fail.
            FilterFactory.createFilter(context, MVGPUFilterType.LOFI);
            fail("LOFI has no preset filter");
        } catch (IllegalStateException expected) {
        }
    }
}
