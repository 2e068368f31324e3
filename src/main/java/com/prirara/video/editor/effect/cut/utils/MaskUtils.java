/*
 * Tells whether an app package is installed by asking PackageManager for its info.
 */
package com.prirara.video.editor.effect.cut.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks used before sharing to a named app.
 */
public class MaskUtils {

    /**
     * True when the package is installed on the device.
     */
    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
