package app.theme.model;

import java.util.List;

/**
 * Theme configuration.
 * 主题配置
 */
public class ThemeConfig {

    /** 是否启用 */
    public boolean enabled;

    /** 标题 */
    public String title;

    /** 尺寸配置列表 */
    public List<SizeConfig> sizes;

    /** 层组列表 */
    public List<LayerGroup> layerGroups;

    /** 网格列表 */
    public List<MeshConfig> meshes;

    /** 混合层列表 */
    public List<BlendLayer> blendLayers;

    /** 额外数据 */
    public List<Object> extras;

    /** 源路径 */
    public String sourcePath = null;

    /** 资源路径 */
    public String resourcePath = null;

    /** 滤镜名称 */
    public String filterName = "ThemeFilter";
}
