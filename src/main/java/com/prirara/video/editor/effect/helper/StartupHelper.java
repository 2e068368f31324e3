package com.prirara.video.editor.effect.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.prirara.video.editor.effect.effectnew.resmanager.EffectManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Start-of-day work of the home screen: on the first start of a new day the daily gift is
 * cleared, so a new gift is picked for the day.
 */
public class StartupHelper {
    private static final String PREFS = "startup";
    private static final String KEY_DAY = "last_start_day";

    public static void init(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!today.equals(prefs.getString(KEY_DAY, null))) {
            EffectManager.getInstance().resetTodayGift();
            prefs.edit().putString(KEY_DAY, today).apply();
        }
    }
}
