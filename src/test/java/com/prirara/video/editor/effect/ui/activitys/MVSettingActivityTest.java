/*
 * Checks the settings screen the way a user reaches it, through the home settings button. Each
 * test either unwraps the intent a button hands to a system chooser, or checks that back finishes
 * the screen.
 */
package com.prirara.video.editor.effect.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.prirara.video.editor.effect.AppStart;
import com.prirara.video.editor.effect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings: share the app, rate it, send feedback, go back.
 */
@RunWith(RobolectricTestRunner.class)
public class MVSettingActivityTest {

    /**
     * Settings is reached through the real home button, not built directly, so these tests also
     * cover the home-to-settings path; the running activity is taken from AppStart.startNext(home)
     * after the click.
     */
    private static Activity openSettings() {
        MVMainActivity home = AppStart.home();
        home.findViewById(R.id.MV_ID_HOME_SETTING_AKBTN).performClick();
        return AppStart.startNext(home).get();
    }

    /**
     * Clicks a settings button, asserts that the started intent is a chooser, and returns the
     * intent wrapped in its EXTRA_INTENT so callers assert on the real share, view or mail intent.
     * Each call takes one entry from the started-activity queue, so the buttons are checked one
     * after another.
     */
    private static Intent chosen(Activity settings, int buttonId) {
        settings.findViewById(buttonId).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareRateAndFeedbackGoThroughChoosers() {
        Activity settings = openSettings();
        // The share text and the rate link are the same store page for the running package, so the
        // expected string is built once from getPackageName().
        String store = "https://play.google.com/store/apps/details?id=" + settings.getPackageName();

        Intent share = chosen(settings, R.id.MV_ID_BTN_SETTING_SHARE);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(store, share.getStringExtra(Intent.EXTRA_TEXT));

        Intent rate = chosen(settings, R.id.MV_ID_BTN_SETTING_RATE);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store, rate.getDataString());

        // Feedback uses ACTION_SENDTO with a mailto URI, which limits the chooser to mail apps.
        Intent mail = chosen(settings, R.id.MV_ID_BTN_SETTING_FEEDBACK);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@app.example", mail.getDataString());
    }

    @Test
    public void backClosesSettings() {
        Activity settings = openSettings();
        settings.findViewById(R.id.MV_ID_BTN_SETTING_BACK).performClick();
        assertTrue(settings.isFinishing());
    }
}
