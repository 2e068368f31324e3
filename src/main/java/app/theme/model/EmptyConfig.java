package app.theme.model;

/**
 * 空配置类
 * Empty configuration class.
 */
public class EmptyConfig {

}
