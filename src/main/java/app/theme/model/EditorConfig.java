package app.theme.model;

/**
 * Template editor configuration.
 * 模板编辑器配置
 */
public class EditorConfig {
    /** 主题配置 */
    public ThemeConfig theme;

    /** 选中索引 */
    public int selectedIndex = -1;

    /** 质量等级 */
    public int quality = 3;

    /** 输出路径 */
    public String outputPath = null;

    /** 最大帧数 */
    public int frameCount = 0;

    /** 最大时长 */
    public int maxDuration = 9999999;

    /** 超时时间 */
    public int timeoutMs = 1000;

    /** 缓存key */
    public String cacheKey = null;

    /** 版本号 */
    public int version = 1;

    /** 偏移量 */
    public int offset = 0;

    /** 标志位 */
    public int flags = 0;

    /** 配置文件名 */
    public String configFileName = "config.json";

    /** 重试次数 */
    public int retryCount = 0;
}
