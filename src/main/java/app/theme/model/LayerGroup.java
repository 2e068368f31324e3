package app.theme.model;

import java.util.List;

/**
 * Layer group configuration.
 * 层组配置
 */
public class LayerGroup {

    /** 层列表 */
    public List<KeyFrame> layers;
}
