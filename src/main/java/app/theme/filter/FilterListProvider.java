/*
 * Serves a fixed list of eight filter materials, built once in the constructor, to a material
 * picker by position and count. Each entry is built by createFilter with the same display
 * settings, so entries differ only in name, icon asset and filter type.
 */
package app.theme.filter;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.instafilter.res.FilterRes;
import com.prirara.video.editor.effect.weights.widget.MVGPUFilterType;
import org.nordavia.lib.material.Material;
import org.nordavia.lib.material.provider.MaterialProvider;

public class FilterListProvider implements MaterialProvider {

    private List<FilterRes> filters = new ArrayList<>();
    private Context context;

    public FilterListProvider(Context context) {
        this.context = context;
        // The unfiltered entry comes first with an empty icon name, so position 0 applies no
        // filter.
        filters.add(createFilter("ORI", "", MVGPUFilterType.NOFILTER));
        filters.add(createFilter("B4", "filter/BW/Selium.jpg",MVGPUFilterType.ASHBY));
        filters.add(createFilter("B8", "filter/BW/Kopan.jpg",MVGPUFilterType.DOGPATCH));

        filters.add(createFilter("V4", "filter/Classic/Icy.jpg",MVGPUFilterType.HUDSON));

        filters.add(createFilter("Sunshine", "filter/curve/f6.png",MVGPUFilterType.F6));
        filters.add(createFilter("Chocolate", "filter/curve/f10.png",MVGPUFilterType.F10));
        filters.add(createFilter("Dream", "filter/curve/f13.png",MVGPUFilterType.F13));
        filters.add(createFilter("Ice", "filter/curve/f4.png",MVGPUFilterType.F4));
    }

    @Override
    public Material getMaterial(int position) {
        // A position outside 0 to getCount()-1 throws from List.get.
        return filters.get(position);
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    public Material  findByName(String name) {
        Material e = null;
        // Linear scan that returns the first material whose name matches exactly and
        // case-sensitively, or null when none does.
        for (int i=0; i<filters.size(); i++) {
            e = filters.get(i);
            if (e.getName().compareTo(name)==0)
              return e;
        }
        return null;
    }

    protected FilterRes createFilter(String caption, String icon, MVGPUFilterType type) {
        FilterRes mat = new FilterRes();

        mat.setContext(context);
        mat.setName(caption);
        mat.setFilterType(type);
        mat.setIconFileName(icon);
        // Every filter is marked as an asset source and shows its caption as white label text.
        mat.setIconType(Material.Source.FILTERED);
        mat.setSource(Material.Source.ASSERT);
        mat.setShowText(caption);
        mat.setIsShowText(true);
        mat.setTextColor(Color.WHITE);
        return mat;
    }
}
