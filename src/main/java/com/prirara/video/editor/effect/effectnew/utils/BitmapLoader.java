/*
 * Decodes images from URIs or raw resources into bitmaps whose longer side is capped, correcting
 * for stored rotation. loadBitmap turns document and content URIs into file URIs when it can and
 * reads the orientation from EXIF or MediaStore. It then reads the image size from one stream,
 * decodes a subsampled bitmap from a second one, and rotates and scales it in rotateAndScale. The
 * instance side is one shared loader: ensureInstance makes it and a fresh single-thread executor,
 * setSource and setCallback fill its fields, and execute copies them and loads in the background,
 * posting the result through a Handler. load runs that sequence and drops the shared loader before
 * the caller's callback runs.
 */
package com.prirara.video.editor.effect.effectnew.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapLoader {

    /**
     * The shared loader; null until ensureInstance runs and again after releaseInstance.
     */
    private static BitmapLoader sInstance;

    private Context context;
    private Uri uri;
    private int maxSize;
    /**
     * execute loads a raw resource, using resourceId, only when this is 2; every other value goes
     * through loadBitmap, and setSource sets it back to 1.
     */
    private int sourceType = 1;
    private int resourceId;

    /**
     * Built without a Looper, so it posts to the looper of the thread that constructs the loader,
     * and results are delivered on that thread.
     */
    private final Handler mainHandler = new Handler();

    private ExecutorService executor;
    LoadCallback callback;

    /**
     * Shuts the executor and clears the context before dropping the reference, so the next
     * ensureInstance builds a new loader.
     */
    public static void releaseInstance() {
        if (sInstance != null) {
            sInstance.release();
        }
        sInstance = null;
    }

    /**
     * Returns null for a null URI and when decoding throws. orientation stays -1 when it cannot be
     * read, which rotateAndScale treats as no rotation.
     */
    public static Bitmap loadBitmap(Context context,
                                    Uri uri,
                                    int maxSize) {
        if (uri == null) {
            return null;
        }
        // Falls back to the given URI when resolving throws, so the scheme checked below may still
        // be content.
        Uri resolvedUri = resolveUri(context, uri);

        Bitmap result = null;
        int orientation = -1;
        String scheme = resolvedUri.getScheme();
        if (scheme != null) {
            if (scheme.equalsIgnoreCase("file")) {
                try {
                    ExifInterface exifInterface = new ExifInterface(resolvedUri.getPath());
                    int orientationExif = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    orientation = (int) getRotationDegrees(orientationExif);
                } catch (Exception ignored) {
                }
            } else if (scheme.equalsIgnoreCase("content")) {
                try {
                    // The MediaStore ORIENTATION column already holds degrees. Only if that query
                    // throws is the EXIF tag at the DATA path read instead. Both look up the URI
                    // as passed in, not the resolved one.
                    orientation = getMediaOrientation(context, uri);
                } catch (Exception e) {
                    try {
                        ExifInterface exifInterface = new ExifInterface(getFilePathFromUri(context, uri));
                        int orientationExif = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        orientation = (int) getRotationDegrees(orientationExif);
                    } catch (Exception ignored) {
                    }
                }
            }
            try {
                InputStream in = context.getContentResolver().openInputStream(resolvedUri);
                // A bounds-only decode reads the stream for its header, so a second stream is
                // opened for the pixel decode.
                BitmapFactory.Options options = decodeBounds(in);
                in.close();
                in = context.getContentResolver().openInputStream(resolvedUri);
                Bitmap bitmap = decodeSampledBitmap(in, options, maxSize, maxSize);
                in.close();
                // When decodeStream returns null, rotateAndScale throws on it and the catch leaves
                // result null.
                result = rotateAndScale(bitmap, orientation, maxSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a scheme the URI is taken as a plain file path, both for the EXIF read and
            // for the FileInputStream. getExifRotation gives 0 when the tag is missing.
            try {
                orientation = getExifRotation(resolvedUri.getPath());
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            try {
                InputStream in = new FileInputStream(resolvedUri.toString());
                BitmapFactory.Options options = decodeBounds(in);
                in.close();
                in = new FileInputStream(resolvedUri.toString());
                Bitmap bitmap = decodeSampledBitmap(in, options, maxSize, maxSize);
                in.close();
                result = rotateAndScale(bitmap, orientation, maxSize);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Only the three pure rotations map to degrees; normal, flipped, transposed and unknown values
     * all give 0, so mirrored images are not mirrored back.
     */
    public static float getRotationDegrees(int orientationEnum) {
        float degrees;
        if (orientationEnum == ExifInterface.ORIENTATION_ROTATE_90) {
            degrees = 90;
        } else if (orientationEnum == ExifInterface.ORIENTATION_ROTATE_180) {
            degrees = 180;
        } else if (orientationEnum == ExifInterface.ORIENTATION_ROTATE_270) {
            degrees = 270;
        } else {
            degrees = 0;
        }
        return degrees;
    }


    /**
     * Loads in the background on the shared singleton and delivers on the main thread. The
     * singleton is released before the caller's callback runs, and each call keeps its own
     * source and callback.
     */
    public static void load(Context context,
                            Uri uri,
                            int maxSize,
                            LoadCallback callback) {
        // ensureInstance shuts down any previous executor before making a new one. Shutdown does
        // not cancel a task already submitted, and that task still uses the values execute copied
        // for it.
        BitmapLoader.ensureInstance();
        BitmapLoader loader = BitmapLoader.getInstance();
        loader.setSource(context, uri, maxSize);
        loader.setCallback(new LoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                BitmapLoader.releaseInstance();
                callback.onLoaded(bitmap);
            }
        });
        loader.execute();
    }

    /**
     * With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight. The returned
     * options are then reused for the pixel decode.
     */
    public static BitmapFactory.Options readResourceOptions(Resources resources, int id) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, id, bitmapOptions);
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return bitmapOptions;
    }

    /**
     * Picks the larger of the two rounded size ratios, or 1 if the image already fits. Example:
     * 4000 by 3000 with 1024 by 1024 gives a width ratio of round(3.91) = 4 and a height ratio of
     * round(2.93) = 3, so 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options bitmapOptions, int reqWidth, int reqHeight) {
        int height = bitmapOptions.outHeight;
        int width = bitmapOptions.outWidth;
        int sampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            sampleSize = Math.round((float) width / (float) reqWidth);
            if (heightRatio > widthRatio) {
                sampleSize = heightRatio;
            }
        }
        return sampleSize;
    }

    /**
     * Same decode and scale steps as loadBitmap, with rotation 0; any exception gives null.
     */
    public static Bitmap loadResourceBitmap(Context context, int resId, int maxSize) {
        BitmapFactory.Options bitmapOptions = BitmapLoader.readResourceOptions(context.getResources(), resId);
        InputStream in;
        Bitmap loadedBitmap = null;
        try {
            in = context.getResources().openRawResource(resId);
            loadedBitmap = BitmapLoader.decodeSampledBitmap(in, bitmapOptions, maxSize, maxSize);
            in.close();
            loadedBitmap = BitmapLoader.rotateAndScale(loadedBitmap, 0, maxSize);
        } catch (Exception e) {
            e.printStackTrace();
            loadedBitmap = null;
        }
        return loadedBitmap;
    }

    /**
     * Returns 90, 180 or 270 for the matching tags and 0 for every other case, including an
     * unreadable file.
     */
    public static int getExifRotation(String path) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                }
            }
        }
        return 0;
    }

    /**
     * Reads the DATA column of the first row that matches selection; null when there is no cursor
     * or no row.
     */
    public static String queryDataPath(Context context, Uri uri, String selection) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null); // 查询条件
        if (cursor != null && cursor.moveToFirst()) { // 游标从第一行开始移动并判断是否到底
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)); // 查询字段
        }
        if (cursor != null) {
            cursor.close();
        }
        return path;
    }


    public static BitmapLoader getInstance() {
        return sInstance;
    }

    /**
     * Returns the stored orientation in degrees. It returns -1 when the query throws
     * SQLiteException, gives no cursor or has no rows. Once a cursor exists, it is closed on every
     * path.
     */
    public static int getMediaOrientation(Context context, Uri photoUri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(photoUri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION},
                    null,
                    null,
                    null);
        } catch (SQLiteException e) {
            return -1;
        }

        try {
            if (cursor == null) {
                return -1;
            }
            if (!cursor.moveToFirst()) {
                return -1;
            }

            return cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Unlike queryDataPath, this returns an empty string rather than null when nothing matches.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        String file_path = "";
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
            file_path = cursor.getString(columnIndex);
        }
        if (cursor != null) {
            cursor.close();
        }
        return file_path;
    }

    /**
     * Always replaces the executor, even on an existing loader. Because resetExecutor calls
     * release, the context is cleared too, so setSource must come after this.
     */
    public static void ensureInstance() {
        if (sInstance == null) {
            sInstance = new BitmapLoader();
        }
        sInstance.resetExecutor();
    }


    /**
     * Leaves the stream consumed; callers close it and open a new one before decoding pixels.
     */
    public static BitmapFactory.Options decodeBounds(final InputStream inputStream) {
        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        return options;
    }

    /**
     * Maps document and content URIs to file URIs through the MediaStore DATA column, on API 19
     * and up. A media document id of the form "x:42" becomes the selection _id=42 on external
     * images. A downloads id is parsed as a number and appended to the public downloads URI. Any
     * exception, including a null path reaching new File, leaves the URI unchanged.
     */
    private static Uri resolveUri(Context context, Uri uri) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (DocumentsContract.isDocumentUri(context, uri)) {
                    String docId = DocumentsContract.getDocumentId(uri);
                    // MediaProvider
                    if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                        String id = docId.split(":")[1];
                        String selection = MediaStore.Images.Media._ID + "=" + id;
                        uri = Uri.fromFile(new File(queryDataPath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection)));
                    }
                    // DownloadsProvider
                    else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                        uri = Uri.fromFile(new File(queryDataPath(context, contentUri, null)));
                    }
                } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                    uri = Uri.fromFile(new File(queryDataPath(context, uri, null)));
                }
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return uri;
    }


    /**
     * Rotates when rotation is neither -1 nor 0, then scales so the longer side is at most
     * maxTextureSize while keeping the aspect ratio, recycling each input bitmap it replaces.
     * Example with a limit of 2048: 4000 by 3000 gives ratio 1.33, width 2048 and height 1536;
     * 3000 by 4000 gives height 2048 and width 1536.
     */
    protected static Bitmap rotateAndScale(Bitmap bitmap,
                                           int rotation,
                                           int maxTextureSize) {
        if ((rotation != -1) && (rotation != 0)) {
            final Matrix matrix = new Matrix();
            matrix.setRotate(rotation, bitmap.getWidth(), bitmap.getHeight());

            final Bitmap rotated = Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the source itself, so recycling only when a new bitmap came
            // back keeps the bitmap in use alive.
            if ((rotated != bitmap) && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        if ((bitmap != null) && (Math.max(bitmap.getWidth(), bitmap.getHeight()) >= maxTextureSize)) {
            float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
            if (ratio > 1) {
                h = (int) (w / ratio);
                w = w > maxTextureSize ? maxTextureSize : w;
                h = (int) (w / ratio);
            } else {
                w = (int) (h * ratio);
                h = h > maxTextureSize ? maxTextureSize : h;
                w = (int) (h * ratio);
            }
        }
        Bitmap newBitmap;
        try {
            newBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        } catch (OutOfMemoryError error) {
            // These retries multiply by a factor below 1, so each attempt asks for a smaller bitmap
            // than the one before.
            try {
                newBitmap = Bitmap.createScaledBitmap(bitmap, (int) (w * 0.9f), (int) (h * 0.9f), true);
            } catch (OutOfMemoryError error2) {
                try {
                    newBitmap = Bitmap.createScaledBitmap(bitmap, (int) (w * 0.8f), (int) (h * 0.8f), true);
                } catch (OutOfMemoryError error3) {
                    // A failure at 60% is not caught here, so the OutOfMemoryError reaches the
                    // caller.
                    newBitmap = Bitmap.createScaledBitmap(bitmap, (int) (w * 0.6f), (int) (h * 0.6f), true);
                }
            }
        }
        int newW = newBitmap.getWidth();
        int newH = newBitmap.getHeight();
        Log.v("t", newW + "" + newH);
        // createScaledBitmap can hand back the same object when the size does not change, so the
        // input is recycled only when a copy was made.
        if (bitmap != newBitmap) {
            bitmap.recycle();
        }
        return newBitmap;
    }


    /**
     * Writes inSampleSize into the given options and clears inJustDecodeBounds, so the options
     * from the bounds pass are reused in place.
     */
    public static Bitmap decodeSampledBitmap(final InputStream inputStream, BitmapFactory.Options bitmapOptions,
                                             int reqWidth, int reqHeight) {
        bitmapOptions.inSampleSize = calculateInSampleSize(bitmapOptions, reqWidth, reqHeight);
        bitmapOptions.inJustDecodeBounds = false;
        bitmapOptions.inPurgeable = true;
        bitmapOptions.inInputShareable = true;
        return BitmapFactory.decodeStream(inputStream, null, bitmapOptions);
    }


    /**
     * The callback field is left as is; only the executor and context are released.
     */
    public void release() {
        if (executor != null) {
            executor.shutdown();
        }
        context = null;
    }

    /**
     * Copies the fields first, so a later setSource or setCallback on the shared loader cannot
     * change a task already submitted. The executor must exist, so ensureInstance or resetExecutor
     * has to run before this.
     */
    public void execute() {
        final Context ctx = context;
        final Uri src = uri;
        final int size = maxSize;
        final int type = sourceType;
        final int resId = resourceId;
        final LoadCallback cb = callback;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor's single thread, so loads submitted to one executor run one
                // after another.
                final Bitmap bitmap = type == 2 ? loadResourceBitmap(ctx, resId, size) : BitmapLoader.loadBitmap(ctx, src, size);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback just drops the result; a failed load arrives as null.
                        if (cb != null) {
                            cb.onLoaded(bitmap);
                        }
                    }
                });
            }
        });
    }

    public void resetExecutor() {
        if (executor != null) {
            release();
        }
        executor = Executors.newFixedThreadPool(1);
    }

    public void setSource(Context context, Uri uri, int maxSize) {
        this.context = context;
        this.uri = uri;
        this.maxSize = maxSize;
        this.sourceType = 1;
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Receives null when the load fails.
     */
    public interface LoadCallback {
        void onLoaded(Bitmap bitmap);
    }
}
