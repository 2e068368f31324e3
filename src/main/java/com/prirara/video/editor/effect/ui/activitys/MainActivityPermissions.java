/*
 * Runtime permission gate for the home screen's pick flows. Each request method checks its
 * permission set and, if all are held, calls the matching MVMainActivity pick method at once;
 * otherwise it asks the system using its own request code. handlePermissionResult maps that code
 * back to the same pick method when every result is granted. Each of the four flows therefore ends
 * in the same picker, whichever way access was obtained.
 */
package com.prirara.video.editor.effect.ui.activitys;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissions {
    /**
     * Legacy sets are used below API 33, where storage access is the read/write pair. The API 33+
     * sets list the media permissions instead.
     */
    private static final String[] videoPermissionsLegacy = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};
    private static final String[] videoPermissions = {"android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO"};
    private static final String[] photoPermissionsLegacy = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};
    private static final String[] photoPermissions = {"android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO"};
    /**
     * Distinct codes are what let handlePermissionResult tell the four flows apart, even though
     * the video and photo sets hold the same permissions. Example: on API 34, a photo tap without
     * access sends code 3, and a full grant then calls pickPhotoAlt.
     */
    private static final int REQUEST_VIDEO = 1;
    private static final int REQUEST_VIDEO_LEGACY = 0;
    private static final int REQUEST_PHOTO = 3;
    private static final int REQUEST_PHOTO_LEGACY = 2;
    static void requestVideoLegacy(@NonNull MVMainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, videoPermissionsLegacy)) {
            target.pickVideo();
        } else {
            ActivityCompat.requestPermissions(target, videoPermissionsLegacy, REQUEST_VIDEO_LEGACY);
        }
    }

    static void requestVideo(@NonNull MVMainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, videoPermissions)) {
            target.pickVideoAlt();
        } else {
            ActivityCompat.requestPermissions(target, videoPermissions, REQUEST_VIDEO);
        }
    }

    static void requestPhotoLegacy(@NonNull MVMainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, photoPermissionsLegacy)) {
            target.pickPhoto();
        } else {
            ActivityCompat.requestPermissions(target, photoPermissionsLegacy, REQUEST_PHOTO_LEGACY);
        }
    }

    static void requestPhoto(@NonNull MVMainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, photoPermissions)) {
            target.pickPhotoAlt();
        } else {
            ActivityCompat.requestPermissions(target, photoPermissions, REQUEST_PHOTO);
        }
    }

    static void handlePermissionResult(@NonNull MVMainActivity target, int requestCode, @NonNull int[] grantResults) {
        // Request codes other than these four are ignored.
        switch (requestCode) {
            case REQUEST_VIDEO_LEGACY:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.pickVideo();
                }
                break;
            case REQUEST_VIDEO:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.pickVideoAlt();
                }
                break;
            case REQUEST_PHOTO_LEGACY:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.pickPhoto();
                }
                break;
            case REQUEST_PHOTO:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.pickPhotoAlt();
                }
                break;
            default:
                break;
        }
    }
}
