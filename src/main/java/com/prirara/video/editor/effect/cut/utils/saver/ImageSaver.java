/*
 * Starts a new thread for each save. On it the code makes the folder, picks a free timestamp name,
 * compresses the bitmap and asks the media scanner to index the file. It then posts the result, or
 * any exception, to the main looper.
 */
package com.prirara.video.editor.effect.cut.utils.saver;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.prirara.video.editor.effect.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a bitmap to an image file off the main thread, adds it to the media store and reports the
 * file path on the main thread.
 */
public class ImageSaver {

    public static void save(Context context, Bitmap bitmap, SaveDirectory dir, Bitmap.CompressFormat format,
                            SaveResultListener listener) {
        // The application context outlives the activity that started the save.
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                File folder = getDirectory(app, dir);
                // A folder that already exists is fine; the only error is a failed mkdirs on a
                // missing folder.
                if (!folder.exists() && !folder.mkdirs()) throw new IOException("cannot create " + folder);
                String ext = format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg";
                String name = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                File file = new File(folder, name + ext);
                // Two saves in the same second get a suffix: if name.jpg is taken, the next tries
                // are name_1.jpg, then name_2.jpg, and so on.
                for (int i = 1; file.exists(); i++) file = new File(folder, name + "_" + i + ext);
                try (OutputStream out = new FileOutputStream(file)) {
                    // Quality 100; PNG ignores it because it is lossless.
                    if (!bitmap.compress(format, 100, out)) throw new IOException("compress failed");
                }
                final File saved = file;
                // The scan runs asynchronously, and the code does not wait for its result.
                MediaScannerConnection.scanFile(app, new String[]{saved.getAbsolutePath()}, null, null);
                main.post(() -> listener.onSaved(saved.getAbsolutePath(), Uri.fromFile(saved)));
            } catch (Exception e) {
                // Any exception from the steps above, not only an IOException, reaches onError.
                main.post(() -> listener.onError(e));
            }
        }).start();
    }

    /**
     * The folder for a save directory.
     */
    static File getDirectory(Context context, SaveDirectory dir) {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(pictures, context.getString(R.string.app_name));
    }
}
