/*
 * Saves a set of named bitmaps through the shared BitmapSaver after checking preconditions. A
 * missing context, unmounted external storage, or too little free space each end the call with
 * onError, and the two storage cases also show a toast. The method then creates the target
 * directory and hands the bitmaps, format and title map to BitmapSaver. The wrapped listener
 * destroys BitmapSaver before forwarding either outcome, so the next export starts from a new
 * instance.
 */
package org.cynefen.slideshow.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.List;
import java.util.Map;

import app.editor.storage.util.StorageUtils;
import org.bridazo.musicvideo.slideshowtemp.R;

public class ImageExporter {
    
    public static void exportBitmaps(final Context activity, String path, final Map<String, Bitmap> bitmaps, Bitmap.CompressFormat compressFormat, final BitmapSaver.SaveListener listener, Map<String, String> titleMap) {
        // Without a context no toast can be shown, so only the listener hears about it.
        if(activity == null) {
            if (listener != null) {
                listener.onError(new Exception("context is null"));
            }
            return;
        }

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        	if (activity != null)
        		ToastUtils.showToast(activity, activity.getResources().getString(R.string.warning_no_sd), Toast.LENGTH_LONG);
            if (listener != null) {
                listener.onError(new Exception("sd is null"));
            }
            return;
        }

        // The available size is in kilobytes, so at least 10 MB must be free.
        if (StorageUtils.getAvailableExternalStorageSize() / 1024L < 10L) {
        	if (activity != null)
        		ToastUtils.showToast(activity, activity.getResources().getString(R.string.warning_no_sdmemory), Toast.LENGTH_LONG);
        	if (listener != null) {
                listener.onError(new Exception("sd is full"));
            }
            return;
        }

        // An exception here is passed to onError, yet the method still goes on to the save below.
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
            }
        }

        // init runs before getInstance on each export, since the listener below destroys the
        // instance after every save.
        BitmapSaver.init(activity);
        BitmapSaver saver = BitmapSaver.getInstance();
        saver.configure(activity, bitmaps, compressFormat, titleMap);
        saver.setListener(new BitmapSaver.SaveListener() {

            @Override
            public void onSaved(List<String> savedFiles) {
                // The saver is released before the caller's listener runs, so the listener may
                // start another export straight away.
                BitmapSaver.destroy();
                if (listener != null) {
                    listener.onSaved(savedFiles);
                }
            }

            @Override
            public void onError(Exception e) {
                BitmapSaver.destroy();
                if (listener != null) {
                    listener.onError(e);
                }
            }
        });
        saver.saveAll();
    }
}
