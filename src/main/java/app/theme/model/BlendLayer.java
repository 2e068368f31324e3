package app.theme.model;

/**
 * Blend layer configuration.
 * 混合层配置
 */
public class BlendLayer {

    /** 层索引 */
    public int layerIndex = -1;

    /** 透明度 */
    public int opacityLevel = -100;

    /** 混合模式 */
    public String blendMode = "blend_1_1";

    /** 曲线数据 */
    public float[] curve = null;

    /** 翻转模式 */
    public int flipMode = 0;

    /** 偏移量 */
    public int originOffset = 0;

    /** 最小值 */
    public int minValue = -100;

    /** 计数 */
    public int count = 0;

    /** 矩阵A */
    public float[] matrixA = null;

    /** 矩阵B */
    public float[] matrixB = null;

    /** 步长 */
    public int step = 0;

    /** 权重 */
    public float[] weights = null;

    /** 顶点数据 */
    public float[] vertices;

    /** 索引数据 */
    public int[] indices;
}
