/*
 * Sends a FunctionFilterHelper through a Parcel and checks that its type and strength survive the
 * trip. It then checks that the FunctionFilterWrapper it creates reports isInRange only between
 * its start and end times. The position is set either through the FilterGroup's texture index or
 * directly on the wrapper.
 */
package org.cynefen.lib.filter.gpu.funcfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.prirara.video.editor.effect.weights.widget.MVGPUFilterType;

import app.gpu.group.FilterGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A held filter goes to the export as a helper and comes back as a filter drawn only inside its
 * time range.
 */
@RunWith(RobolectricTestRunner.class)
public class FunctionFilterHelperTest {

    @Test
    public void helperCrossesTheParcelAndDrawsOnlyInItsRange() {
        FunctionFilterHelper helper = new FunctionFilterHelper(MVGPUFilterType.BLEND_OVERLAY);
        helper.setResType(2);
        helper.setStrength(60);
        helper.setImageName("filter/leak/effect_overlay_leak_28/img_main.data");
        helper.setStartTime(1000);
        helper.setEndTime(3000);

        Parcel parcel = Parcel.obtain();
        parcel.writeTypedObject(helper, 0);
        // The read must begin where the write began, so the data position is reset to 0 between
        // the two.
        parcel.setDataPosition(0);
        FunctionFilterHelper back = parcel.readTypedObject(FunctionFilterHelper.CREATOR);
        parcel.recycle();
        assertEquals(MVGPUFilterType.BLEND_OVERLAY, back.getFilterType());
        assertEquals(60, back.getStrength());

        FunctionFilterWrapper wrapper = back.createWrapper(RuntimeEnvironment.getApplication());
        FilterGroup group = new FilterGroup();
        group.addFilter(wrapper);
        // With a start of 1000 and an end of 3000, position 500 is before the range, 2000 is
        // inside it and 3500 is after it; the position reaches the wrapper through the group it
        // was added to.
        group.setTextureIndex(500);
        assertFalse(wrapper.isInRange());
        group.setTextureIndex(2000);
        assertTrue(wrapper.isInRange());
        group.setTextureIndex(3500);
        assertFalse(wrapper.isInRange());

        // a filter still held (end -1) draws from any position
        FunctionFilterHelper held = new FunctionFilterHelper(MVGPUFilterType.AMARO);
        held.setStartTime(2000);
        FunctionFilterWrapper open = held.createWrapper(RuntimeEnvironment.getApplication());
        // With no end time set, even position 100, before the start of 2000, counts as in range.
        open.setPosition(100);
        assertTrue(open.isInRange());
    }
}
