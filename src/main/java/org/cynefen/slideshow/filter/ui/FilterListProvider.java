/*
 * Supplies a fixed list of filter materials through the MaterialProvider interface, built once in
 * the constructor. Each entry pairs a short name with an icon asset path and a filter type, and
 * createFilter adds the settings that every entry shares. Positions follow insertion order: ORI
 * first, then the C, B and V series.
 */
package org.cynefen.slideshow.filter.ui;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.instafilter.res.FilterRes;
import com.prirara.video.editor.effect.weights.widget.MVGPUFilterType;
import org.nordavia.lib.material.Material;
import org.nordavia.lib.material.provider.MaterialProvider;

public class FilterListProvider implements MaterialProvider {

    /**
     * The order of this list is the order getMaterial serves, so ORI is at index 0.
     */
    private List<FilterRes> filters = new ArrayList<>();

    private Context context;

    public FilterListProvider(Context context) {
        this.context = context;

        // Each name is also set as the entry's display text.
        filters.add(createFilter("ORI", "", MVGPUFilterType.NOFILTER));
        filters.add(createFilter("C1", "filter/Film/Agx100/map.png", MVGPUFilterType.LOFI));
        filters.add(createFilter("C2", "filter/Film/Kuc100.jpg", MVGPUFilterType.XPRO2));
        filters.add(createFilter("C3", "filter/Era/1977.jpg", MVGPUFilterType.Y1977));
        filters.add(createFilter("C4", "filter/Vintage/Weson.jpg", MVGPUFilterType.EARLYBIRD));
        filters.add(createFilter("C5", "filter/Vintage/Lethe.jpg", MVGPUFilterType.SUTRO));
        filters.add(createFilter("C6", "filter/Era/1970.jpg", MVGPUFilterType.Y1970));
        filters.add(createFilter("C7", "filter/Era/1974.jpg", MVGPUFilterType.Y1975));
        filters.add(createFilter("C8", "filter/Classic/Alone.jpg", MVGPUFilterType.KELVIN));
        filters.add(createFilter("C9", "filter/Classic/Passion.jpg", MVGPUFilterType.HEFE));
        filters.add(createFilter("C10", "filter/Classic/Vigour.jpg", MVGPUFilterType.TOASTER));
        filters.add(createFilter("C11", "filter/Classic/Drama.jpg", MVGPUFilterType.BRANNAN));
        filters.add(createFilter("C12", "filter/Classic/Pizazz.jpg", MVGPUFilterType.NASHVILLE));

        filters.add(createFilter("B1", "filter/BW/Kopan.jpg", MVGPUFilterType.CHARMES));
        filters.add(createFilter("B2", "filter/BW/BWRetro.jpg", MVGPUFilterType.GINGHAM));
        filters.add(createFilter("B3", "filter/BW/Selium.jpg", MVGPUFilterType.WILLOW));
        // Several entries reuse an icon asset with a different filter type, so the icon path does
        // not identify a filter; the type does.
        filters.add(createFilter("B4", "filter/BW/Selium.jpg", MVGPUFilterType.ASHBY));
        filters.add(createFilter("B5", "filter/BW/BWRetro.jpg", MVGPUFilterType.BWRetro));
        filters.add(createFilter("B6", "filter/BW/Kopan.jpg", MVGPUFilterType.CLARENDON));
        filters.add(createFilter("B7", "filter/BW/Kopan.jpg", MVGPUFilterType.INKWELL));
        filters.add(createFilter("B8", "filter/BW/Kopan.jpg", MVGPUFilterType.DOGPATCH));

        filters.add(createFilter("V1", "filter/Classic/Fade.jpg", MVGPUFilterType.VALENCIA));
        filters.add(createFilter("V2", "filter/Classic/Gloss.jpg", MVGPUFilterType.AMARO));
        filters.add(createFilter("V3", "filter/Classic/Pale.jpg", MVGPUFilterType.WALDEN));
        filters.add(createFilter("V4", "filter/Classic/Icy.jpg", MVGPUFilterType.HUDSON));
        filters.add(createFilter("V5", "filter/Classic/Versa.jpg", MVGPUFilterType.MAYFAIR));
        filters.add(createFilter("V6", "filter/Classic/Listless.jpg", MVGPUFilterType.RISE));
        filters.add(createFilter("V7", "filter/Classic/Mild.jpg", MVGPUFilterType.SIERRA));
    }

    @Override
    public int getCount() {
        // Always 28 after construction: 1 plus 12 C, 8 B and 7 V entries, and nothing else in this
        // class changes the list.
        return filters.size();
    }

    @Override
    public Material getMaterial(int position) {
        // Positions outside 0 to 27 throw IndexOutOfBoundsException from List.get.
        return filters.get(position);
    }

    /**
     * Every entry gets this context, icon type FILTERED, source ASSERT, and its name shown as
     * white text. The constructor calls this, so an override in a subclass runs before that
     * subclass's own fields are initialized.
     */
    protected FilterRes createFilter(String name, String iconPath, MVGPUFilterType type) {
        FilterRes finalFilter = new FilterRes();
        finalFilter.setContext(context);
        finalFilter.setName(name);
        finalFilter.setFilterType(type);
        finalFilter.setIconFileName(iconPath);
        finalFilter.setIconType(Material.Source.FILTERED);
        finalFilter.setSource(Material.Source.ASSERT);
        finalFilter.setShowText(name);
        finalFilter.setIsShowText(true);
        finalFilter.setTextColor(Color.WHITE);
        return finalFilter;
    }

}
