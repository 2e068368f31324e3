package app.theme.model;

/**
 * Size configuration.
 * 尺寸配置
 */
public class SizeConfig {

    /** 宽度 */
    public int width = 1024;

    /** 高度 */
    public int height = 1024;

    /** X轴缩放 */
    public int scaleX = 1;

    /** Y轴缩放 */
    public int scaleY = 1;

    /** 标签 */
    public String tag = null;

    /** X轴偏移 */
    public int offsetX = -100;
}
