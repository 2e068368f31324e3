/*
 * Shares an image to PACKAGE_B by reusing TwitterShareHelper.shareWithText.
 */
package com.prirara.video.editor.effect.cut.utils.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.prirara.video.editor.effect.cut.utils.EffectView;

/**
 * Shares an image to the second named app (EffectView.PACKAGE_B).
 */
public class ShareTargetBHelper {

    public static void share(Activity activity, Uri uri) {
        // Only the package and the Uri carry values; the two middle arguments are null.
        TwitterShareHelper.shareWithText(activity, EffectView.PACKAGE_B, null, null, uri);
    }
}
