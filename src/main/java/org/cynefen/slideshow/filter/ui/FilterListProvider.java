package org.cynefen.slideshow.filter.ui;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.instafilter.material.FilterMaterial;
import org.nordavia.lib.filter.gpu.GPUFilterType;
import org.nordavia.lib.material.Material;
import org.nordavia.lib.material.provider.MaterialProvider;

/**
 * Supplies the fixed list of filter materials in insertion order, so a position from getMaterial
 * matches the order of the add calls below.
 */
public class FilterListProvider implements MaterialProvider {

    private List<FilterMaterial> filters = new ArrayList<>();

    private Context context;

    public FilterListProvider(Context context) {
        this.context = context;

        // The first entry has no icon path and applies no filter; callers that treat position 0 as
        // the unfiltered choice rely on it staying first.
        filters.add(createFilter("ORI", "", GPUFilterType.NOFILTER));
        filters.add(createFilter("C1", "filter/Film/Agx100/map.png", GPUFilterType.LOFI));
        filters.add(createFilter("C2", "filter/Film/Kuc100.jpg", GPUFilterType.XPRO2));
        filters.add(createFilter("C3", "filter/Era/1977.jpg", GPUFilterType.Y1977));
        filters.add(createFilter("C4", "filter/Vintage/Weson.jpg", GPUFilterType.EARLYBIRD));
        filters.add(createFilter("C5", "filter/Vintage/Lethe.jpg", GPUFilterType.SUTRO));
        filters.add(createFilter("C6", "filter/Era/1970.jpg", GPUFilterType.Y1970));
        filters.add(createFilter("C7", "filter/Era/1974.jpg", GPUFilterType.Y1975));
        filters.add(createFilter("C8", "filter/Classic/Alone.jpg", GPUFilterType.KELVIN));
        filters.add(createFilter("C9", "filter/Classic/Passion.jpg", GPUFilterType.HEFE));
        filters.add(createFilter("C10", "filter/Classic/Vigour.jpg", GPUFilterType.TOASTER));
        filters.add(createFilter("C11", "filter/Classic/Drama.jpg", GPUFilterType.BRANNAN));
        filters.add(createFilter("C12", "filter/Classic/Pizazz.jpg", GPUFilterType.NASHVILLE));

        filters.add(createFilter("B1", "filter/BW/Kopan.jpg", GPUFilterType.CHARMES));
        filters.add(createFilter("B2", "filter/BW/BWRetro.jpg", GPUFilterType.GINGHAM));
        filters.add(createFilter("B3", "filter/BW/Selium.jpg", GPUFilterType.WILLOW));
        // Several entries share one icon image but differ in filter type, so the icon path does
        // not identify a filter.
        filters.add(createFilter("B4", "filter/BW/Selium.jpg", GPUFilterType.ASHBY));
        filters.add(createFilter("B5", "filter/BW/BWRetro.jpg", GPUFilterType.BWRetro));
        filters.add(createFilter("B6", "filter/BW/Kopan.jpg", GPUFilterType.CLARENDON));
        filters.add(createFilter("B7", "filter/BW/Kopan.jpg", GPUFilterType.INKWELL));
        filters.add(createFilter("B8", "filter/BW/Kopan.jpg", GPUFilterType.DOGPATCH));

        filters.add(createFilter("V1", "filter/Classic/Fade.jpg", GPUFilterType.VALENCIA));
        filters.add(createFilter("V2", "filter/Classic/Gloss.jpg", GPUFilterType.AMARO));
        filters.add(createFilter("V3", "filter/Classic/Pale.jpg", GPUFilterType.WALDEN));
        filters.add(createFilter("V4", "filter/Classic/Icy.jpg", GPUFilterType.HUDSON));
        filters.add(createFilter("V5", "filter/Classic/Versa.jpg", GPUFilterType.MAYFAIR));
        filters.add(createFilter("V6", "filter/Classic/Listless.jpg", GPUFilterType.RISE));
        filters.add(createFilter("V7", "filter/Classic/Mild.jpg", GPUFilterType.SIERRA));
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Material getMaterial(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
        return filters.get(position);
    }

    /**
     * Every material gets the same display settings: the name doubles as the shown text, drawn in
     * white, and the icon is loaded from assets and then run through the filter.
     */
    protected FilterMaterial createFilter(String name, String iconPath, GPUFilterType type) {
        FilterMaterial finalFilter = new FilterMaterial();
        finalFilter.setContext(context);
        finalFilter.setName(name);
        finalFilter.setFilterType(type);
        finalFilter.setIconFileName(iconPath);
        finalFilter.setIconType(Material.Source.FILTERED);
        finalFilter.setImageType(Material.Source.ASSERT);
        finalFilter.setShowText(name);
        finalFilter.setIsShowText(true);
        finalFilter.setTextColor(Color.WHITE);
        return finalFilter;
    }

}
