/*
 * Looks up EFFECT tool entries in SpecialEffectProvider by display name and checks that copyRes
 * builds the filter class each one needs, with a new filter for every copy. It then walks every
 * entry to check that each builds a filter, and getFilterClassName labels any entry that fails.
 */
package org.cynefen.slideshow.res.filter.effect;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import app.blur.MirrorFilter;
import app.blur.ReverseFilter;
import app.blur.ZoomModeFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each held effect of the EFFECT tool draws through its own filter, built from the name the list
 * gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialEffectFilterTest {

    @Test
    public void effectsOfTheListGetTheirFilters() {
        SpecialEffectProvider provider = new SpecialEffectProvider();
        MVSpecialEffectRes ghost = provider.findEffectByName("Ghost").copyRes();
        MVSpecialEffectRes again = provider.findEffectByName("Ghost").copyRes();
        assertTrue(ghost.getFilter() instanceof ZoomModeFilter);
        // two uses of one effect never share GPU state
        assertNotSame(ghost.getFilter(), again.getFilter());
        assertTrue(provider.findEffectByName("X-ray").copyRes().getFilter() instanceof ReverseFilter);
        MirrorFilter nine = (MirrorFilter) provider.findEffectByName("9 Mirror").copyRes().getFilter();
        assertNotNull(nine);
        // MirrorFilter is checked through its fragment shader source, which must contain the style
        // test for this entry.
        assertTrue(nine.getFragmentShader().contains("mirrorsyle == 5"));
        // Every entry the provider lists must build a filter, and a failure reports that entry's
        // filter class name.
        for (int i = 0; i < provider.getCount(); i++) {
            MVSpecialEffectRes effect = provider.getMaterial(i);
            assertNotNull(effect.getFilterClassName(), effect.copyRes().getFilter());
        }
    }
}
