/*
 * Builds a shared Temp path under the app's external cache directory; if any step throws, tempPath
 * keeps its previous value.
 */
package org.cynefen.slideshow.ui.activity;

import android.content.Context;

import java.io.File;

public class TempDirHelper {

    public static String tempPath = "";

    public static void initTempPath(Context context)
    {
        try
        {
            tempPath = context.getExternalCacheDir().getAbsolutePath();
            tempPath += File.separator + "/Temp";
        }catch ( Exception e)
        {
        }
    }
}
