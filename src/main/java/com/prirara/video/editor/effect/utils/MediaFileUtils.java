package com.prirara.video.editor.effect.utils;

import android.content.Context;
import android.os.Environment;

import com.prirara.video.editor.effect.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaFileUtils {

    /**
     * Returns a new, not yet created file under the public Pictures directory, or null when the
     * folder cannot be made or the type is unknown.
     */
    public static File getOutputMediaFile(Context context, int mediaRecord) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        String FolderPath = context.getString(R.string.folder_path).replaceAll(" ", "_");
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).toString() + File.separator + FolderPath);

        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssS").format(new Date());
        File mediaFile;
        // Only 1 (image, .jpg) and 3 (video, .mp4) are accepted; any other value returns null.
        if (mediaRecord == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (mediaRecord == 3) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

}
