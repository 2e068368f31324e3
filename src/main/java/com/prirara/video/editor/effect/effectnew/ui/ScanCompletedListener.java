/*
 * Passed to MediaScannerConnection as the scan callback; once a file is scanned, it starts an
 * ACTION_VIEW for the returned content uri.
 */
package com.prirara.video.editor.effect.effectnew.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Opens a video in a player once the media scanner has added it.
 */
public class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    private final Activity activity;

    public ScanCompletedListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // A null uri means the scan did not add the file, so nothing opens.
        if (uri == null) return;
        // Hands off to the UI thread, because the scanner's callback may arrive on another thread.
        activity.runOnUiThread(() -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });
    }
}
