/*
 * Sends an image Uri through the system chooser with a generic image type.
 */
package com.prirara.video.editor.effect.cut.utils.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares an image to any app the user picks.
 */
public class GenericShareHelper {

    public static void share(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the Uri, which it needs when the Uri comes from a content
        // provider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
