/*
 * Decodes a list of content URIs into bitmaps on a worker thread and reports the results through a
 * Listener on the Handler's thread. For each URI, decodeUri asks the ContentResolver for the file
 * path and orientation, decodes the file sampled to size and rotates it upright. URIs that yield
 * no bitmap are dropped. The Listener sees onStart, then either onLoaded or onError.
 */
package org.cynefen.slideshow.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.lib.bitmap.BitmapTransformUtils;

public class UriBitmapLoader {
    private Context context;
    private List<Uri> uris;
    private int size;

    /**
     * Returns at once; the results arrive later through the listener.
     */
    public static void load(Context context, List<Uri> uris, int size, Listener listener){
        UriBitmapLoader task = new UriBitmapLoader(context, uris, size);
        task.setListener(listener);
        task.execute();
    }

    public UriBitmapLoader(Context context, List<Uri> uris, int size){
        this.context = context;
        this.uris = uris;
        this.size = size;
    }

    private Listener listener ;
    /**
     * Bound to the constructing thread's Looper, so the loader must be created on a thread that
     * has one.
     */
    final private Handler handler = new Handler();

    /**
     * Reads only the first row of the query; no row or no path gives null.
     */
    private Bitmap decodeUri(Uri imageUri){
        String originPath = null;
        String orientation = null;
        ContentResolver cr = context.getContentResolver();
        Bitmap originImg = null;
        Cursor cur = cr.query(imageUri, null, null, null, null);
        if (cur != null && cur.moveToFirst()) {
            // Retrieving original path
            String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
            int index = cur.getColumnIndex(columns[0]);
            int orientationIndex = cur.getColumnIndex(columns[1]);
            originPath = cur.getString(index);
            orientation = cur.getString(orientationIndex);
            cur.close();
            if(originPath != null) {
                originImg = BitmapTransformUtils.decodeSampledBitmap(originPath, size);

                int rotate = 0;
                // A missing or empty orientation means no rotation; a non-numeric one makes
                // parseInt throw, which execute reports as onError.
                if(orientation == null || "".equals(orientation)) {
                    rotate = 0;
                } else {
                    rotate = Integer.parseInt(orientation);
                }

                // E.g. 90 degrees turns a 600x800 decode into 800x600; the source is recycled only
                // when createBitmap returned a different object.
                if (rotate != 0 && originImg != null) {
                    Matrix m = new Matrix();
                    int width = originImg.getWidth();
                    int height = originImg.getHeight();
                    m.setRotate(rotate);
                    Bitmap newBitmap = Bitmap.createBitmap(originImg, 0, 0, width, height, m, true);
                    if (originImg != newBitmap && originImg != null && !originImg.isRecycled()) {
                        originImg.recycle();
                    }
                    originImg = newBitmap;
                }
            }
        }

        return originImg;
    }

    public void execute(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(listener != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onStart();
                            }
                        });
                    }
                    final List<Bitmap> loaded = new ArrayList<>();
                    // A null uris list throws here and ends in onError; null decodes are skipped,
                    // so loaded can be shorter than uris.
                    for (Uri uri : uris) {
                        Bitmap bitmap = decodeUri(uri);
                        if(bitmap != null && !bitmap.isRecycled()) {
                            loaded.add(bitmap);
                        }
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null){
                                listener.onLoaded(loaded);
                            }
                        }
                    });
                } catch(Exception e){
                    // Any exception discards the partial list and posts onError instead of
                    // onLoaded.
                    if(listener != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError();
                            }
                        });
                    }
                }

            }
        }).start();
    }
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        public void onStart();
        public void onLoaded(List<Bitmap> loaded);
        public void onError();
    }
}
