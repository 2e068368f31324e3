package app.theme.model;

/**
 * Mesh configuration.
 * 网格配置
 */
public class MeshConfig {

    /** 顶点缓冲区ID */
    public int bufferId = -1;

    /** 顶点数据 */
    public float[] positions;

    /** 纹理坐标 */
    public float[] texCoords;

    /** 图元类型 */
    public String primitiveType = "TRIANGLE_STRIP";

    /** 起始顶点索引 */
    public int firstVertex = 0;

    /** 顶点步长 */
    public int vertexStride = 4;

    /** 每顶点坐标数 */
    public int coordsPerVertex = 2;

    /** 索引步长 */
    public int indexStride = 2;

    /** 索引基址 */
    public int baseIndex = 0;

    /** 实例数 */
    public int instanceCount = 0;

    /** 组件数 */
    public int componentCount = 1;
}
