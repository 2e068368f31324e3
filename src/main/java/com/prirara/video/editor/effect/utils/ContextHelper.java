/*
 * init accepts a Context but does nothing with it.
 */
package com.prirara.video.editor.effect.utils;

import android.content.Context;

public class ContextHelper {
    public static void init(Context context) {
    }
}
