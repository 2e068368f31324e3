package com.prirara.video.editor.effect.utils;

import android.content.Context;
import android.text.TextUtils;

import org.nordavia.lib.util.SharedPrefsUtils;

public class TipPrefs {

    /**
     * Shown means any non-empty value is stored under the key in the tip_sp file.
     */
    public static boolean isTipShown(Context context, String key){
        return !TextUtils.isEmpty(SharedPrefsUtils.getString(context, "tip_sp", key));
    }

    public static void setTipShown(Context context, String key){
        SharedPrefsUtils.putString(context, "tip_sp", key, "true");
    }
}
