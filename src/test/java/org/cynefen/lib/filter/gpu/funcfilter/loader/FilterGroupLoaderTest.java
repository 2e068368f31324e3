/*
 * Loads the FILTER tool's groups from the application's assets and checks their count, order and
 * entries. Each group list starts with a header entry that carries the group name and icon, so the
 * real entries begin at index 1. The last group holds the preset types.
 */
package org.cynefen.lib.filter.gpu.funcfilter.loader;

import static org.junit.Assert.assertEquals;

import com.prirara.video.editor.effect.weights.widget.MVGPUFilterType;

import java.util.ArrayList;
import java.util.List;

import org.cynefen.lib.filter.gpu.funcfilter.entity.PlusFilterRes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The FILTER tool's groups from assets/filter: a header from groupicon.data, then one entry per
 * folder's info.json, blend images for Leak and Light, tone curves for Beauty, a missing filter
 * type falling back per kind; then the presets.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterGroupLoaderTest {

    @Test
    public void groupsAndEntriesFollowTheAssetFolders() {
        List<ArrayList<PlusFilterRes>> groups =
                FilterGroupLoader.getInstance().loadFilterGroups(RuntimeEnvironment.getApplication());
        // There are four groups, in asset order.
        assertEquals(4, groups.size());

        ArrayList<PlusFilterRes> leak = groups.get(0);
        // The Leak group holds a header plus two entries.
        assertEquals(3, leak.size());
        assertEquals("Leak", leak.get(0).getName());
        assertEquals("filter/leak/groupicon.data", leak.get(0).getIconName());
        PlusFilterRes l28 = leak.get(1);
        assertEquals("L28", l28.getName());
        // Res type 2 goes with a blend image; arg1 is 60 and the image path points at the folder's
        // img_main.data.
        assertEquals(2, l28.getResType());
        assertEquals(MVGPUFilterType.BLEND_OVERLAY, l28.getFilterType());
        assertEquals(60, l28.getArg1());
        assertEquals("filter/leak/effect_overlay_leak_28/img_main.data", l28.getImageName());

        // no gpufiltertype in info.json: a blend image defaults to normal, a curve to colour
        assertEquals(MVGPUFilterType.BLEND_NORMAL, groups.get(1).get(1).getFilterType());
        PlusFilterRes soft = groups.get(2).get(1);
        // Res type 3 goes with an .acv curve file as its image name.
        assertEquals(3, soft.getResType());
        assertEquals(MVGPUFilterType.BLEND_COLOR, soft.getFilterType());
        assertEquals("filter/Beauty/beauty_1/main.acv", soft.getImageName());

        ArrayList<PlusFilterRes> classic = groups.get(3);
        // The last group is a header plus twelve presets; the entry at index 1 has res type 1 and
        // the type AMARO.
        assertEquals(13, classic.size());
        assertEquals(1, classic.get(1).getResType());
        assertEquals(MVGPUFilterType.AMARO, classic.get(1).getFilterType());
    }
}
