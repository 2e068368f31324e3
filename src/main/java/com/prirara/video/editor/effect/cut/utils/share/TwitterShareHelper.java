/*
 * Sends one image, with an optional title and text, to a single named app through an ACTION_SEND
 * intent; if that app is not installed it only shows a toast and returns.
 */
package com.prirara.video.editor.effect.cut.utils.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.cut.utils.MaskUtils;

/**
 * Shares an image with a title and text to one app, or tells the user the app is missing.
 */
public class TwitterShareHelper {

    public static void shareWithText(Activity activity, String pkg, String title, String text, Uri uri) {
        if (!MaskUtils.isAppInstalled(activity, pkg)) {
            Toast.makeText(activity, R.string.warning_no_installed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // setPackage sends the intent straight to pkg instead of through a chooser.
        intent.setPackage(pkg);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (title != null) intent.putExtra(Intent.EXTRA_TITLE, title);
        if (text != null) intent.putExtra(Intent.EXTRA_TEXT, text);
        // Lets the receiving app read the content uri without holding a permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
