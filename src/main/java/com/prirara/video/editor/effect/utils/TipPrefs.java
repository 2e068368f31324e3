/*
 * Records which tips have been shown, using the "tip_sp" preference file.
 */
package com.prirara.video.editor.effect.utils;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.video.editor.effect.cut.utils.PreferenceUtils;

public class TipPrefs {

    public static boolean isTipShown(Context context, String key){
        // Any non-empty stored value counts as shown; setTipShown writes "true".
        return !TextUtils.isEmpty(PreferenceUtils.getString(context, "tip_sp", key));
    }

    public static void setTipShown(Context context, String key){
        PreferenceUtils.putString(context, "tip_sp", key, "true");
    }
}
