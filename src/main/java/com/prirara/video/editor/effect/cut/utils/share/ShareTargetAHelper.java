/*
 * Sends an image straight to one package, and shows a toast instead when that package is not
 * installed.
 */
package com.prirara.video.editor.effect.cut.utils.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.cut.utils.EffectView;
import com.prirara.video.editor.effect.cut.utils.MaskUtils;

/**
 * Shares an image to the first named app (EffectView.PACKAGE_A).
 */
public class ShareTargetAHelper {

    /**
     * With grantRead set the target app is given read access to the Uri.
     */
    public static void shareWithFlag(Activity activity, Uri uri, boolean grantRead) {
        // Without this check, startActivity would throw ActivityNotFoundException for a package
        // that is absent.
        if (!MaskUtils.isAppInstalled(activity, EffectView.PACKAGE_A)) {
            Toast.makeText(activity, R.string.warning_no_installed, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // setPackage skips the chooser and limits the intent to that one app.
        intent.setPackage(EffectView.PACKAGE_A);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // When grantRead is false no read grant is added, so the target must be able to open the
        // Uri on its own.
        if (grantRead) intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
