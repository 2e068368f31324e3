package app.theme.model;

import java.util.List;

/**
 * 模板配置
 * Template configuration.
 */
public class TemplateConfig {

    /**
     * 模板ID
     * Template ID.
     */
    public String templateId;

    /**
     * 模板名称
     * Template name.
     */
    public String templateName;

    /**
     * 模板目录
     * Template directory.
     */
    public String templateDir;

    /**
     * 修订版本号
     * Edit revision.
     */
    public int editRevision = 0;

    /**
     * 最大层数
     * Maximum layers.
     */
    public int maxLayers = 16;

    /**
     * 循环次数
     * Loop count.
     */
    public int loopCount = 0;

    /**
     * 时长
     * Duration.
     */
    public int durationMs = 0;

    /**
     * 帧率
     * FPS.
     */
    public int fps = 0;

    /**
     * 封面路径
     * Cover path.
     */
    public String coverPath = null;

    /**
     * 起始帧
     * Start frame.
     */
    public int startFrame = 0;

    /**
     * 结束帧
     * End frame.
     */
    public int endFrame = 0;

    /**
     * 锁定状态
     * Lock status.
     */
    public int locked = 0;

    /**
     * 选中页
     * Selected page.
     */
    public int selectedPage = -1;

    /**
     * 编辑器配置列表
     * Editor config list.
     */
    public List<EditorConfig> editors = null;

    /**
     * 状态
     * State.
     */
    public int state = 0;

}
