/*
 * Starts the privacy consent screen from a plain host activity through showPrivacyDialog, and
 * builds it from the intent that call queued. It checks how agree and disagree are stored in
 * PrivacyResult, and whether the next showPrivacyDialog starts the screen again. The second test
 * also follows the policy link's span into WebViewActivity and reads the URL it loads.
 */
package com.prirara.video.editor.effect.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.prirara.video.editor.effect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The privacy consent screen and the web page it links to; nothing in the app starts them, so they
 * are started from their intents.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogActivityTest {

    @Test
    public void agreeIsStoredAndTheDialogIsNotShownAgain() {
        // A bare Activity is enough as host; the dialog is only observed through the host's
        // started-activity queue.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyDialogActivity.showPrivacyDialog(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PrivacyDialogActivity.class.getName(), started.getComponent().getClassName());

        PrivacyDialogActivity dialog = Robolectric.buildActivity(PrivacyDialogActivity.class, started).setup().get();
        dialog.findViewById(R.id.privacy_agree).performClick();
        // Idling runs the click's posted work before finishing and the stored answer are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isFinishing());
        // PrivacyResult holds the answer as its value, TRUE after agree.
        assertEquals(Boolean.TRUE, PrivacyResult.get().getValue());

        // Once agreed, a further call starts nothing, so the queue is empty.
        PrivacyDialogActivity.showPrivacyDialog(host);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void disagreeAnswersFalseAndThePolicyLinkOpensThePolicyPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyDialogActivity.showPrivacyDialog(host);
        PrivacyDialogActivity dialog = Robolectric.buildActivity(PrivacyDialogActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        TextView link = dialog.findViewById(R.id.privacy_link);
        // The link text carries several clickable spans; the one at index 1 opens the policy page
        // with action "policy".
        ClickableSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.getText().length(), ClickableSpan.class);
        spans[1].onClick(link);
        Intent page = shadowOf(dialog).getNextStartedActivity();
        assertEquals("policy", page.getAction());

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // Only the ending of the web view's last loaded URL is checked.
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/privacy.html"));

        dialog.findViewById(R.id.privacy_disagree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, PrivacyResult.get().getValue());
        // After disagree the answer is FALSE, and unlike after agree, the next call starts the
        // dialog again.
        PrivacyDialogActivity.showPrivacyDialog(host);
        assertEquals(PrivacyDialogActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
