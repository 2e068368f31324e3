package com.prirara.video.editor.effect.cut.utils.saver;

/**
 * Where ImageSaver writes a picture.
 */
public enum SaveDirectory {
    /** Pictures/&lt;app name&gt; on shared storage. */
    PICTURESAPPDIR
}
