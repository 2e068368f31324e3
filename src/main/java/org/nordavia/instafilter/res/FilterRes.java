/*
 * Adds a GPU filter type and a data source to the Material fields; defaults of NOFILTER and ASSERT
 * make a new instance apply no filter until set.
 */
package org.nordavia.instafilter.res;

import com.prirara.video.editor.effect.weights.widget.MVGPUFilterType;

import org.nordavia.lib.material.Material;

/**
 * A filter offered to a photo or a theme: a material (name, icon, caption) with the GPU filter
 * type it applies.
 */
public class FilterRes extends Material {
    /**
     * NOFILTER until setFilterType is called.
     */
    private MVGPUFilterType filterType = MVGPUFilterType.NOFILTER;
    private Source source = Source.ASSERT;

    public MVGPUFilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(MVGPUFilterType filterType) {
        this.filterType = filterType;
    }

    /** Where the filter's data is read from. */
    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }
}
