package org.cynefen.slideshow;

import androidx.core.content.FileProvider;

/**
 * FileProvider是ContentProvider的一个特殊子类，它通过创建content://URI代替file:///URI，以封装文件。
 */
public class MVLibFileProvider extends FileProvider {
}
