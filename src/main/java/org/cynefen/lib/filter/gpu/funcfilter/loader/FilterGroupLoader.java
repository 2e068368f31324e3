/*
 * A singleton that builds the filter picker's groups from assets: two image-overlay folders, one
 * curve folder and a hard-coded preset group, in that order. Each group is a list whose first
 * entry is a header naming the group. Every subfolder's info.json is parsed into an EffectJsonRes
 * and turned into a PlusFilterRes whose resType marks its kind: 2 for image, 3 for curve, 1 for
 * preset. loadFilterGroups clears and refills the same list on every call, so every caller holds
 * one shared list.
 */
package org.cynefen.lib.filter.gpu.funcfilter.loader;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import com.prirara.video.editor.effect.weights.widget.MVGPUFilterType;
import org.cynefen.lib.filter.gpu.funcfilter.entity.EffectJsonRes;
import org.cynefen.lib.filter.gpu.funcfilter.entity.PlusFilterRes;

public class FilterGroupLoader {
    /**
     * The single list returned by loadFilterGroups; it is cleared and rebuilt on each load.
     */
    private List<ArrayList<PlusFilterRes>> groups = new ArrayList<>();
    /**
     * Created on the first getInstance call. The null check is repeated inside the class lock so
     * that two threads passing the first check together create only one loader.
     */
    private static FilterGroupLoader instance;

    private FilterGroupLoader() {
    }

    /**
     * Adds a curve group only if listing the folder succeeds. The header entry gets an empty type
     * name, which parseFilterType turns into null, so the header falls back to BLEND_COLOR. An
     * IOException on any subfolder, such as a missing info.json, skips the whole group.
     */
    private void loadGroup(Context context, String rootfolder, String groupName) {
        try {
            String fileRoot = rootfolder + "/";
            String[] uris = context.getAssets().list(rootfolder);
            if (uris == null) {
                return;
            }

            ArrayList<PlusFilterRes> group = new ArrayList<>();
            PlusFilterRes grp = buildGroupEntry(groupName, "", rootfolder + "/groupicon.data", "", 0, 0);
            group.add(grp);
            for (int i = 0; i < uris.length; i++) {
                // The group icon and group info files sit beside the effect folders. Every other
                // name is treated as a folder holding info.json, main.acv and icon.png.
                if (!"groupicon.data".equals(uris[i])) {

                    if ("groupinfo.json".equals(uris[i])) {
                        continue;
                    }
                    String filter_info = readAssetText(context, fileRoot + uris[i] + "/info.json");
                    EffectJsonRes data = JSON.parseObject(filter_info, EffectJsonRes.class);
                    // JSON that parses to null, such as an empty info.json, adds no entry but does
                    // not stop the loop.
                    if (data != null) {
                        grp = buildGroupEntry(data.getShowtext(), fileRoot + uris[i] + "/main.acv", fileRoot + uris[i] + "/icon.png", data.getGpufiltertype(), data.getStrength(), data.getRotation());
                        group.add(grp);
                    }
                }
            }
            groups.add(group);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The "Classical" header has a null filter type. The twelve entries C1 to C12 share one icon
     * and differ only in their preset filter type, all with resType 1 and no image name.
     */
    private void addPresetFilters() {
        ArrayList<PlusFilterRes> group = new ArrayList<>();

        PlusFilterRes grp = buildPresetEntry("Classical", "filter/classic_icon.png", null);
        group.add(grp);

        grp = buildPresetEntry("C1", "filter/image/mode5.png", MVGPUFilterType.AMARO);
        group.add(grp);

        grp = buildPresetEntry("C2", "filter/image/mode5.png", MVGPUFilterType.MAYFAIR);
        group.add(grp);

        grp = buildPresetEntry("C3", "filter/image/mode5.png", MVGPUFilterType.RISE);
        group.add(grp);

        grp = buildPresetEntry("C4", "filter/image/mode5.png", MVGPUFilterType.HUDSON);
        group.add(grp);

        grp = buildPresetEntry("C5", "filter/image/mode5.png", MVGPUFilterType.VALENCIA);
        group.add(grp);

        grp = buildPresetEntry("C6", "filter/image/mode5.png", MVGPUFilterType.SIERRA);
        group.add(grp);

        grp = buildPresetEntry("C7", "filter/image/mode5.png", MVGPUFilterType.TOASTER);
        group.add(grp);

        grp = buildPresetEntry("C8", "filter/image/mode5.png", MVGPUFilterType.BRANNAN);
        group.add(grp);

        grp = buildPresetEntry("C9", "filter/image/mode5.png", MVGPUFilterType.WALDEN);
        group.add(grp);

        grp = buildPresetEntry("C10", "filter/image/mode5.png", MVGPUFilterType.HEFE);
        group.add(grp);

        grp = buildPresetEntry("C11", "filter/image/mode5.png", MVGPUFilterType.NASHVILLE);
        group.add(grp);

        grp = buildPresetEntry("C12", "filter/image/mode5.png", MVGPUFilterType.KELVIN);
        group.add(grp);

        groups.add(group);
    }

    /**
     * Trims the name and requires an exact, case-sensitive constant name, so " AMARO " gives
     * AMARO. An empty string or unknown name throws IllegalArgumentException inside, which the
     * method turns into null.
     */
    private MVGPUFilterType parseFilterType(String name) {
        if (name == null) {
            return null;
        }
        try {
            return Enum.valueOf(MVGPUFilterType.class, name.trim());
        } catch (IllegalArgumentException e) {
        }
        return null;
    }

    public static FilterGroupLoader getInstance() {
        if (instance == null) {
            synchronized (FilterGroupLoader.class) {
                if (instance == null) {
                    instance = new FilterGroupLoader();
                }
            }
        }

        return instance;
    }

    /**
     * Works like loadGroup but for image overlays. Entries point at img_main.data and
     * img_main_icon.data, use resType 2, and fall back to BLEND_NORMAL when the type name does not
     * match.
     */
    private void loadGroupWithImages(Context context, String rootfolder, String groupName) {
        try {
            String fileRoot = rootfolder + "/";
            String[] uris = context.getAssets().list(rootfolder);
            if (uris == null) {
                return;
            }

            ArrayList<PlusFilterRes> group = new ArrayList<>();
            PlusFilterRes grp = buildImageEntry(groupName, "", rootfolder + "/groupicon.data", "", 0, 0);
            group.add(grp);
            for (int i = 0; i < uris.length; i++) {
                if (!"groupicon.data".equals(uris[i])) {

                    if ("groupinfo.json".equals(uris[i])) {
                        continue;
                    }
                    String filter_info = readAssetText(context, fileRoot + uris[i] + "/info.json");
                    EffectJsonRes pd = JSON.parseObject(filter_info, EffectJsonRes.class);
                    if (pd != null) {
                        grp = buildImageEntry(pd.getShowtext(), fileRoot + uris[i] + "/img_main.data", fileRoot + uris[i] + "/img_main_icon.data", pd.getGpufiltertype(), pd.getStrength(), pd.getRotation());
                        group.add(grp);
                    }
                }
            }
            groups.add(group);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The groupName parameter actually receives the effect's asset path and is stored as the image
     * name. arg1 and arg2 receive the effect's strength and rotation.
     */
    private PlusFilterRes buildGroupEntry(String name, String groupName, String iconName, String filterTypeName, int arg1, int arg2) {
        PlusFilterRes grp = new PlusFilterRes();
        grp.setName(name);
        grp.setIconName(iconName);
        grp.setImageName(groupName);
        final MVGPUFilterType filterType = parseFilterType(filterTypeName);
        if (filterType != null) {
            grp.setFilterType(filterType);
        } else {
            grp.setFilterType(MVGPUFilterType.BLEND_COLOR);
        }
        grp.setArg1(arg1);
        grp.setArg2(arg2);

        grp.setResType(3);
        return grp;
    }

    private PlusFilterRes buildPresetEntry(String name, String resource, MVGPUFilterType filterType) {
        PlusFilterRes grp;
        grp = new PlusFilterRes();
        grp.setName(name);
        grp.setFilterType(filterType);
        grp.setIconName(resource);

        grp.setResType(1);
        return grp;
    }

    private PlusFilterRes buildImageEntry(String name, String groupName, String iconName, String filterTypeName, int arg1, int arg2) {
        PlusFilterRes grp = new PlusFilterRes();
        grp.setName(name);
        grp.setIconName(iconName);
        grp.setImageName(groupName);
        final MVGPUFilterType filterType = parseFilterType(filterTypeName);
        if (filterType != null) {
            grp.setFilterType(filterType);
        } else {
            grp.setFilterType(MVGPUFilterType.BLEND_NORMAL);
        }
        grp.setArg1(arg1);
        grp.setArg2(arg2);

        grp.setResType(2);
        return grp;
    }

    /**
     * Joins the lines with their line breaks dropped, so the returned text is the file's content
     * without newlines.
     */
    private String readAssetText(Context context, String file) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(file)));

        String line;
        StringBuilder result = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }
        reader.close();

        return result.toString();
    }

    /**
     * Groups are rebuilt in a fixed order: Leak, Light, Beauty, then the Classical presets. A
     * folder that fails to load is simply missing, which shifts the later groups down by one
     * index.
     */
    public List<ArrayList<PlusFilterRes>> loadFilterGroups(Context context) {
        groups.clear();
        loadGroupWithImages(context, "filter/leak", "Leak");
        loadGroupWithImages(context, "filter/leak2", "Light");
        loadGroup(context, "filter/Beauty", "Beauty");
        addPresetFilters();

        return groups;
    }
}
