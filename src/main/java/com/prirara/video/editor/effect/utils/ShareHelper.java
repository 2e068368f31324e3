/*
 * Builds implicit intents for sharing text, viewing a link and writing an e-mail, and starts each
 * one from the given Activity through a chooser. shareApp reuses AppInfo's store link, so sharing
 * the app and rating it point at the same page.
 */
package com.prirara.video.editor.effect.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands the app's link, a web link or an e-mail to other apps, each through a chooser.
 */
public class ShareHelper {

    /**
     * Shares the app's store link as text.
     */
    public static void shareApp(Activity activity, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Marked as plain text, so apps that receive text can take the link.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, AppInfo.getRateUrl());
        start(activity, Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Opens the link in an app the user picks.
     */
    public static void openLink(Activity activity, String url, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        start(activity, Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Starts an e-mail to the address with the subject and body, in a mail app the user picks.
     */
    public static void sendEmail(Activity activity, String to, String subject, String chooserTitle, String body) {
        // SENDTO with a mailto uri keeps the targets to mail apps; the address goes both in the
        // uri and in EXTRA_EMAIL, so an app reading either one finds it.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(activity, Intent.createChooser(intent, chooserTitle));
    }

    /**
     * The single launch point for all three helpers; because each intent is a chooser, the user
     * picks an app every time instead of a remembered default.
     */
    private static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
