/*
 * Keeps one-time "new" flags in their own preference file. A flag counts as first-run until
 * markShown stores a value for its key.
 */
package com.prirara.video.editor.effect.utils;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.video.editor.effect.cut.utils.PreferenceUtils;

/**
 * newFlag的保存
 *
 */

public class NewFlagPrefs {
    private static final String SP_FILE_NAME = "new_sp_new";

    /**
     * 调用 markShown() 之前返回true.
     */
    public static boolean isFirstRun(Context context, String key) {
        // Returns true only when the stored value is null or empty; if reading throws, the error
        // is printed and false is returned.
        String sValue = null;
        try {
            sValue = PreferenceUtils.getString(context, SP_FILE_NAME, key);
            if (TextUtils.isEmpty(sValue)) return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 保存状态,此后再调用 isFirstRun()会返回false;
     */
    public static void markShown(Context context, String key) {
        try {
            // Stores the key as its own value, so an empty key stores an empty value and
            // isFirstRun keeps returning true for it; failures are only printed.
            PreferenceUtils.putString(context, SP_FILE_NAME, key, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
