/*
 * Turns a downloaded template description into the lists and transition settings a slideshow Theme
 * uses. load parses each editor's ThemeConfig JSON from basePath/cacheKey/configFileName. By the
 * editor's quality it then fills the in and out transition fields, transitions, effects, shaders,
 * overlays or instaFilters, and removes from themeInfo.editors any editor it cannot use.
 * buildTransition turns an editor into an MVTransRes. applyTransformParams copies the key frames
 * of the editor's first layer group into start and end scale and point fields, and
 * computeCenterOffset shifts each offset.
 */
package app.theme.loader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;

import app.theme.filter.AssetFileReader;
import app.theme.filter.FilterListProvider;
import app.theme.model.BlendLayer;
import app.theme.model.EditorConfig;
import app.theme.model.EmptyConfig;
import app.theme.model.KeyFrame;
import app.theme.model.LayerGroup;
import app.theme.model.SizeConfig;
import app.theme.model.TemplateConfig;
import app.theme.model.ThemeConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.nordavia.instafilter.res.FilterRes;
import org.nordavia.lib.material.Material;
import org.cynefen.slideshow.res.filter.effect.MVSpecialEffectRes;
import org.cynefen.slideshow.res.filter.effect.SpecialEffectProvider;
import org.cynefen.slideshow.res.trans.MVTransRes;
import org.cynefen.slideshow.res.trans.TransResRepository;
import org.cynefen.slideshow.theme.Theme;
import org.bridazo.musicvideo.slideshowtemp.R;

public class ThemeLoader extends Theme {
    // 下载的素材源
    public TemplateConfig themeInfo;

    // 处理后的数据
    public List<MVTransRes> transitions = null;
    /**
     * These lists stay null until load adds the first item of their kind. load never clears them,
     * so a second load on the same instance appends to them.
     */
    public List<MVSpecialEffectRes> effects = null;
    public List<EmptyConfig> shaders = null;
    public List<EditorConfig> overlays = null;
    public List<FilterRes> instaFilters = null;

    public static int counter = 1;

    /**
     * The newest TemplateConfig.editRevision this loader reads.
     */
    public static final int SUPPORTED_REVISION = 0;

    /**
     * 计算点
     *
     * @param scale 缩放因子
     */
    public PointF computeCenterOffset(float scale, float offsetX, float offsetY) {
        // Adds half the size lost by scaling to both offsets. Scale 0.5 gives (1 - 0.5) / 2 =
        // 0.25, so offsets (0.1, 0) become (0.35, 0.25); scale 1 leaves the offsets unchanged.
        float xy = (1 - scale) / 2;
        return new PointF(offsetX + xy, offsetY + xy);
    }

    /**
     * Type -2 fills the Copy fields and sets flagged. Type -1, or any other type when forceEnable
     * is true, fills the primary fields and sets enabled. Type -2 wins over forceEnable, and other
     * types with forceEnable false change nothing.
     */
    public final void applyTransformParams(KeyFrame kf, MVTransRes res, boolean forceEnable) {
        if (kf == null || res == null) return;

        if (kf.type == -2) {
            res.flagged = true;
            // A missing or empty scales array leaves the scale fields as they were, and the point
            // below is then computed from that existing scale. A single value serves as both start
            // and end.
            if (kf.scales != null && kf.scales.length > 0) {
                res.startScaleCopy = kf.scales[0];
                if (kf.scales.length > 1) {
                    res.endScaleCopy = kf.scales[1];
                } else {
                    res.endScaleCopy = res.startScaleCopy;
                }
            }

            // Offsets default to 0 when xs or ys is missing or empty; a single value serves as
            // both start and end, as with the scales.
            float startOffsetX = 0;
            float endOffsetX = 0;
            if (kf.xs != null && kf.xs.length > 0) {
                startOffsetX = kf.xs[0];
                if (kf.xs.length > 1) {
                    endOffsetX = kf.xs[1];
                } else {
                    endOffsetX = startOffsetX;
                }
            }

            float startOffsetY = 0;
            float endOffsetY = 0;
            if (kf.ys != null && kf.ys.length > 0) {
                startOffsetY = kf.ys[0];
                if (kf.ys.length > 1) {
                    endOffsetY = kf.ys[1];
                } else {
                    endOffsetY = startOffsetY;
                }
            }

            // Example: scales {0.8, 1.0}, xs {0.1} and no ys give start point (0.2, 0.1) and end
            // point (0.1, 0.0).
            res.startPointCopy = computeCenterOffset(res.startScaleCopy, startOffsetX, startOffsetY);
            res.endPointCopy = computeCenterOffset(res.endScaleCopy, endOffsetX, endOffsetY);
        } else if (kf.type == -1 || forceEnable) {
            res.enabled = true;
            if (kf.scales != null && kf.scales.length > 0) {
                res.startScale = kf.scales[0];
                if (kf.scales.length > 1) {
                    res.endScale = kf.scales[1];
                } else {
                    res.endScale = res.startScale;
                }
            }

            float startOffsetX = 0;
            float endOffsetX = 0;
            if (kf.xs != null && kf.xs.length > 0) {
                startOffsetX = kf.xs[0];
                if (kf.xs.length > 1) {
                    endOffsetX = kf.xs[1];
                } else {
                    endOffsetX = startOffsetX;
                }
            }

            float startOffsetY = 0;
            float endOffsetY = 0;
            if (kf.ys != null && kf.ys.length > 0) {
                startOffsetY = kf.ys[0];
                if (kf.ys.length > 1) {
                    endOffsetY = kf.ys[1];
                } else {
                    endOffsetY = startOffsetY;
                }
            }

            res.startPoint = computeCenterOffset(res.startScale, startOffsetX, startOffsetY);
            res.endPoint = computeCenterOffset(res.endScale, endOffsetX, endOffsetY);
        }

    }

    /**
     * Returns null when the editor has no parsed theme. Otherwise the paths, type, extra value and
     * animation come from the editor and its ThemeConfig, and enable is passed on as forceEnable.
     */
    public MVTransRes buildTransition(EditorConfig editor, boolean enable) {
        if (editor == null) return null;

        ThemeConfig themeConfig = editor.theme;
        if (themeConfig == null) return null;

        MVTransRes mvTransRes = new MVTransRes();
        mvTransRes.setName(themeConfig.sourcePath);
        mvTransRes.setIndex(-1);
        mvTransRes.setPosition(editor.timeoutMs);
        // A resourcePath of null or "NONE" falls back to the template icon at basePath/iconPath;
        // otherwise the path is basePath/cacheKey/resourcePath.
        if (themeConfig.resourcePath == null || "NONE".equals(themeConfig.resourcePath)) {
            mvTransRes.setAssetPath(basePath + File.separator + iconPath);
        } else {
            mvTransRes.setAssetPath(basePath + File.separator + editor.cacheKey + File.separator + themeConfig.resourcePath);
        }

        if (themeConfig.sizes != null && themeConfig.sizes.size() > 0) {
            // Only the tag of the first SizeConfig is used as the file name.
            mvTransRes.setFileName(basePath + File.separator + editor.cacheKey + File.separator + themeConfig.sizes.get(0).tag);
        } else {
            mvTransRes.setFileName(null);
        }

        // A flags value other than 0, 1 or 2 leaves the res type unset.
        if (editor.flags == 0) {
            mvTransRes.setResType(MVTransRes.ResType.THEME_TRANS);
        } else if (editor.flags == 1) {
            mvTransRes.setResType(MVTransRes.ResType.FILTER);
        } else if (editor.flags == 2) {
            mvTransRes.setResType(MVTransRes.ResType.SHADER);
        }

        mvTransRes.setMode(30);

        if (themeConfig.sizes != null && themeConfig.sizes.size() > 0) {
            SizeConfig sizeConfig = themeConfig.sizes.get(0);
            // The first blend layer whose opacityLevel equals the first size's offsetX supplies
            // the extra value. With no match, setExtra is not called.
            int index = sizeConfig.offsetX;
            if (themeConfig.blendLayers != null) {
                for (BlendLayer bl : themeConfig.blendLayers) {
                    if (index == bl.opacityLevel) {
                        mvTransRes.setExtra(bl.flipMode);
                        break;
                    }
                }
            }
        }

        // 自定义
        mvTransRes.tag = editor;
        mvTransRes.rotation = editor.selectedIndex;

        // 处理动画
        if (editor.theme != null && editor.theme.layerGroups != null && editor.theme.layerGroups.size() > 0) {
            LayerGroup lg = editor.theme.layerGroups.get(0);
            if (lg != null && lg.layers != null && lg.layers.size() > 0) {
                // Key frames are applied in list order, so a later frame of the same kind
                // overwrites the fields set by an earlier one.
                for (KeyFrame kf : lg.layers) {
                    applyTransformParams(kf, mvTransRes, enable);
                }
            } else {
                // Without key frames, both the primary and the Copy animations are set to scale 1
                // at point (0, 0).
                mvTransRes.startScale = 1;
                mvTransRes.endScale = 1;
                mvTransRes.startPoint = new PointF(0, 0);
                mvTransRes.endPoint = new PointF(0, 0);

                mvTransRes.startScaleCopy = 1;
                mvTransRes.endScaleCopy = 1;
                mvTransRes.startPointCopy = new PointF(0, 0);
                mvTransRes.endPointCopy = new PointF(0, 0);
            }
        } else {
            mvTransRes.startScale = 1;
            mvTransRes.endScale = 1;
            mvTransRes.startPoint = new PointF(0, 0);
            mvTransRes.endPoint = new PointF(0, 0);

            mvTransRes.startScaleCopy = 1;
            mvTransRes.endScaleCopy = 1;
            mvTransRes.startPointCopy = new PointF(0, 0);
            mvTransRes.endPointCopy = new PointF(0, 0);
        }
        return mvTransRes;
    }

    /**
     * Does nothing when template is null or path is empty. path becomes basePath for every
     * relative lookup below, and sourceType is 0 when isOnline is true and 1 otherwise.
     */
    public void load(Context context, TemplateConfig template, String path, boolean isOnline) {

        if (template == null || TextUtils.isEmpty(path)) return;
        themeInfo = template;
        this.tid = themeInfo.templateId;
        this.basePath = path;
        this.iconPath = themeInfo.templateName;

        sourceType = !isOnline ? 1 : 0;

        if (themeInfo.coverPath != null) {
            // The return value is discarded; a coverPath that is not a valid colour is ignored.
            try {
                Color.parseColor(themeInfo.coverPath);
            } catch (IllegalArgumentException ignored) {
            }
        }

        // Without an editors list, only the template-level fields above are set.
        if (themeInfo.editors == null) return;

        FilterListProvider filterListProvider = null;
        // editors is changed while it is walked, so after a removal the index is decremented and
        // the element that slides into that slot is visited next. With editors A, B, C and B
        // removed at index 1, the index becomes 0 and the next pass reads C at 1.
        for (int index = 0; index < themeInfo.editors.size(); index++) {
            EditorConfig editor = themeInfo.editors.get(index);
            boolean remove = false;


            /** 解析主题信息 */
            ThemeConfig themeConfig = null;
            // An editor with an empty cacheKey gets no ThemeConfig parsed here, so branches that
            // check themeConfig treat it as missing.
            if (editor != null && !TextUtils.isEmpty(editor.cacheKey)) {
                themeConfig = AssetFileReader.parseJson(context, basePath + File.separator + editor.cacheKey + File.separator + editor.configFileName, sourceType == 0, ThemeConfig.class);
                // A config that cannot be read removes the editor at once and skips the quality
                // handling.
                if (themeConfig == null) {
                    themeInfo.editors.remove(editor);
                    index--;
                    continue;
                }
                // title holds the editor's own folder, basePath/cacheKey.
                themeConfig.title = basePath + File.separator + editor.cacheKey;
                themeConfig.enabled = isOnline;

                editor.theme = themeConfig;
            }

            /** 按类型处理各项 */
            if (editor.quality == 0) {
                // Qualities 0 and 1 only copy timing values into the Theme fields; the editor
                // stays in the list.
                hasInTransition = true;
                transitionType = editor.version;
                inTime = editor.timeoutMs;
            } else if (editor.quality == 1) {
                hasOutTransition = true;
                inDuration = editor.version;
                outTime = editor.timeoutMs;

            } else if (editor.quality == 5) {
                LayerGroup group = null;
                if (themeConfig != null && themeConfig.layerGroups != null && themeConfig.layerGroups.size() > 0) {
                    group = themeConfig.layerGroups.get(0);
                }
                // An overlay needs at least one key frame in its first layer group; without one,
                // the editor is removed.
                if (group == null || group.layers == null || group.layers.size() <= 0) {
                    remove = true;
                } else {
                    if (overlays == null) {
                        overlays = new ArrayList<>();
                    }
                    overlays.add(editor);
                }

            } else if (editor.quality == 8) {
                LayerGroup group = null;
                if (themeConfig != null && themeConfig.layerGroups != null && themeConfig.layerGroups.size() > 0) {
                    group = themeConfig.layerGroups.get(0);
                }
                // Quality 8 editors are kept only when they have key frames, but they are not
                // added to any list here.
                if (group == null || group.layers == null || group.layers.size() <= 0) {
                    remove = true;

                }
            } else if (editor.quality == 3) {
                MVTransRes item = null;
                // With offset 1, the transition is looked up by outputPath in TransResRepository.
                // Only its animation fields and position are replaced, by values built from this
                // editor with forceEnable true.
                if (editor.offset == 1) {
                    item = TransResRepository.getInstance(context).findResByName(editor.outputPath);
                    if (item != null) {
                        item = item.copy();
                        MVTransRes tr = buildTransition(editor, true);
                        if (tr != null) {
                            item.enabled = tr.enabled;
                            item.startScale = tr.startScale;
                            item.endScale = tr.endScale;
                            item.startPoint = tr.startPoint;
                            item.endPoint = tr.endPoint;

                            item.flagged = tr.flagged;
                            item.startScaleCopy = tr.startScaleCopy;
                            item.endScaleCopy = tr.endScaleCopy;
                            item.startPointCopy = tr.startPointCopy;
                            item.endPointCopy = tr.endPointCopy;
                        }
                        item.setPosition(editor.timeoutMs);
                    }
                } else {
                    if (themeConfig != null) {
                        // Otherwise the transition is built entirely from the parsed config, and
                        // only key frames of type -2 or -1 apply.
                        item = buildTransition(editor, false);

                    }
                }
                // A transition that cannot be found or built removes the editor; a found one is
                // added through copy().
                if (item != null) {
                    if (transitions == null)
                        transitions = new ArrayList<>();
                    transitions.add(item.copy());
                } else {
                    remove = true;
                }
            } else if (editor.quality == 2) {
                MVSpecialEffectRes item = null;
                if (editor.offset == 1) {
                    SpecialEffectProvider desp = new SpecialEffectProvider();
                    // An unknown effect leaves item null, so the editor is removed below.
                    item = desp.findEffectByName(editor.outputPath);
                    if (item != null) {
                        item.themeItem = editor;
                    }
                } else {
                    // An effect built from the config takes its icon path by the same NONE rule as
                    // buildTransition, and its filter class from filterName.
                    if (themeConfig != null) {
                        item = new MVSpecialEffectRes();
                        if (themeConfig != null) {
                            item.setName(themeConfig.sourcePath);
                            if (themeConfig.resourcePath == null || "NONE".equals(themeConfig.resourcePath)) {
                                item.setIconFileName(basePath + File.separator + iconPath);
                            } else {
                                item.setIconFileName(basePath + File.separator + editor.cacheKey + File.separator + themeConfig.resourcePath);
                            }
                            if (sourceType == 0) {
                                item.setIconType(Material.Source.ASSERT);
                            } else {
                                item.setIconType(Material.Source.ONLINE);
                            }
                            item.setFilterClassName(themeConfig.filterName);
                            item.setShowTimePositionSE(0f, 1f);
                            // The first two extras become reserve values. JSON numbers may arrive
                            // as Double and are truncated, so 2.9 becomes 2; other types, or fewer
                            // than two extras, leave the reserve values unset.
                            if (themeConfig.extras != null && themeConfig.extras.size() >= 2) {
                                Object extra1 = themeConfig.extras.get(0);
                                Object extra2 = themeConfig.extras.get(1);
                                if (extra1 instanceof Integer) {
                                    item.setReserve1((Integer) extra1);
                                } else if (extra1 instanceof Double) {
                                    item.setReserve1(((Double) (extra1)).intValue());
                                }

                                if (extra2 instanceof Integer) {
                                    item.setReserve2((Integer) extra2);
                                } else if (extra2 instanceof Double) {
                                    item.setReserve2(((Double) (extra2)).intValue());
                                }
                            }
                            // For this one source and filter pair, the second reserve value is
                            // replaced by the circle drawable resource id.
                            if ("FlareSun".equals(themeConfig.sourcePath) && "GPUImageParticleSystemFilter".equals(themeConfig.filterName)) {
                                item.setReserve2(R.drawable.circle);
                            }
                        }
                        item.themeEffectId = editor.selectedIndex;
                        item.themeItem = editor;
                    }
                }

                if (item != null) {
                    if (effects == null) effects = new ArrayList<>();
                    effects.add(item);
                } else {
                    remove = true;
                }
            } else if (editor.quality == 4) {
                LayerGroup lg = null;
                if (themeConfig != null) {
                    if (themeConfig.layerGroups != null && themeConfig.layerGroups.size() > 0) {
                        lg = themeConfig.layerGroups.get(0);
                    }
                    // One EmptyConfig is appended to the shared shaders list per key frame, so an
                    // editor with three key frames adds three entries.
                    if (lg != null && lg.layers != null && lg.layers.size() > 0) {
                        if (shaders == null) {
                            shaders = new ArrayList<>();
                        }
                        for (KeyFrame kf : lg.layers) {
                            EmptyConfig config = new EmptyConfig();
                            shaders.add(config);
                        }
                    } else {
                        remove = true;
                    }
                } else {
                    remove = true;
                }
            } else if (editor.quality == 9) {
                // One FilterListProvider is created on first use and reused for the rest of this
                // load call.
                if (filterListProvider == null) {
                    filterListProvider = new FilterListProvider(null);
                }
                if (instaFilters == null) {
                    instaFilters = new ArrayList<>();
                }

                // A name that is not found adds nothing, and this branch never marks the editor
                // for removal.
                FilterRes tmp = (FilterRes) filterListProvider.findByName(editor.outputPath);
                if (tmp != null) {
                    instaFilters.add(tmp);
                }
            }

            if (remove) {
                themeInfo.editors.remove(editor);
                index--;
            }
        }
    }
}
