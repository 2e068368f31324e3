/*
 * Prepares the display bitmaps for a list of slideshow image resources on a worker thread and
 * reports them through a Callback on the thread whose Looper the Handler was built on. For each
 * resource, execute first asks the optional BitmapLoader3 cache for the finished filtered image,
 * then for the built image. Only when both lookups miss does it call buildBitmap, which decodes,
 * rotates, frames and squares the photo before any colour filter is applied on top. Newly built
 * bitmaps are gathered by cache path and, when save is set, written out as PNG files after
 * onLoaded has been posted, and resources lacking a bitmap also get a small thumbnail.
 */
package org.cynefen.slideshow.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nordavia.instafilter.FilterProcessor;
import org.nordavia.instafilter.res.FilterRes;
import org.nordavia.lib.bitmap.BitmapTransformUtils;
import com.prirara.video.editor.effect.weights.widget.MVGPUFilterType;
import org.nordavia.lib.image.effect.blur.FastBlur;
import org.cynefen.slideshow.res.border.BorderRenderer;
import org.cynefen.slideshow.res.border.MVWBBorderRes;
import org.cynefen.slideshow.saveVideo.VideoCodecConfig;

public class ImageListBuilder {
    private List<MVVideoImageRes> resources;
    private Context context;
    /**
     * Target edge in pixels, used as the target for the sampled decode and as the side of the
     * square canvas in buildBitmap.
     */
    private int size;
    /**
     * When true, each resource without a valid bitmap receives a thumbnail, and bitmaps built in
     * this run are exported once loading is reported.
     */
    private boolean save = false;
    private boolean useCache = false;

    /**
     * Builds a task, attaches the listener and starts it; the call returns at once and results
     * arrive later through the listener.
     */
    public static void start3(Context context, List<MVVideoImageRes> resources, int size, boolean save, Callback listener,Boolean useCache) {
        ImageListBuilder task = new ImageListBuilder(context, resources, size, save,useCache);
        task.setCallback(listener);
        task.execute();
    }

    /**
     * useCache is a Boolean, so passing null throws when it is unboxed into the field.
     */
    public ImageListBuilder(Context context, List<MVVideoImageRes> resources, int size, boolean save,Boolean useCache){
        this.context = context;
        this.resources = resources;
        this.size = size;
        this.save = save;
        this.useCache = useCache;
    }

    private Callback callback ;
    /**
     * Created with the constructing thread's Looper, so the builder must be made on a thread that
     * has one; every callback and the export step are posted here, and since posts from one thread
     * run in order, the export runs after onLoaded.
     */
    final private Handler handler = new Handler();

    public void execute(){
        // Resolved once, before the worker starts; null turns off every cache read and write
        // below, and each use also re-checks isDestroyed so a cache destroyed mid-loop is simply
        // skipped.
        final BitmapLoader3 cache = useCache ? BitmapLoader3.getInstance() : null;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 如果resources 为空的话，就直接回调，不继续往下面执行
                if (resources != null && resources.size() > 0) {

                }else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null){
                                callback.onLoaded(null, resources);
                            }
                        }
                    });
                    return;
                }

                // Gets at most one bitmap per resource, in resource order; a resource whose bitmap
                // can't be obtained adds nothing, so positions here can drift from those in
                // resources.
                final List<Bitmap> loaded = new ArrayList<>();
                try {
                    if(callback != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onStart();
                            }
                        });
                    }

                    // Holds the cache path of the most recently built bitmap; the export step
                    // derives its target directory from it, which works because every build path
                    // sits in the same temp directory.
                    String path = null;
                    // Bitmaps built in this run, keyed by cache path, with matching per-path flags
                    // for the exporter; cache hits are never entered here.
                    final Map<String,Bitmap> newBitmaps = new HashMap<>();
                    final Map<String,String> recycleFlags = new HashMap<>();

                    for (MVVideoImageRes res : resources) {
                        Bitmap bitmap = null;
                        // First choice is the finished image stored under the filter path, which
                        // already carries filter and border.
                        if(cache != null && !cache.isDestroyed()) {
                            bitmap = cache.getCachedBitmap(res.getFilterCachePath());            // 取处理好特效，边框等的图片
                        }

                        if(bitmap != null && !bitmap.isRecycled()){
                            if(cache != null && !cache.isDestroyed()) {
                                // Stores the hit again under the same key, then skips all further
                                // work for this resource.
                                cache.putBitmap(res.getFilterCachePath(), bitmap);
                            }
                            loaded.add(bitmap);
                            continue;
                        }

                        // Build Bitmap
                        if (cache != null && !cache.isDestroyed()) {
                            // Second choice is the unfiltered built image; a valid hit here still
                            // goes through filtering below.
                            bitmap = cache.getCachedBitmap(res.buildCachePath());
                        }

                        if (bitmap == null || bitmap.isRecycled()) {
                            long start = System.currentTimeMillis();
                            // A miss, or a recycled cached bitmap, triggers a full build; a null
                            // result leaves nothing to filter, add or export for this resource.
                            bitmap = ImageListBuilder.this.buildBitmap(res);
                            long end = System.currentTimeMillis();
                            if(bitmap != null && !bitmap.isRecycled()) {
                                path = res.buildCachePath();
                                newBitmaps.put(path,bitmap);
                                recycleFlags.put(path, "NoRecycle");
                            }
                        }
                        // Caches the unfiltered image under its build path, whether it came from
                        // the cache or was just built.
                        if(bitmap != null && !bitmap.isRecycled()) {
                            if(cache != null && !cache.isDestroyed()) {
                                cache.putBitmap(res.buildCachePath(), bitmap);
                            }
                            FilterRes filter = res.getFilter();
                            Bitmap filterBitmap;
                            // A missing filter or NOFILTER passes the built bitmap through
                            // unchanged, and a filter that returns null or a recycled bitmap falls
                            // back to the unfiltered one.
                            if (filter != null && filter.getFilterType() != MVGPUFilterType.NOFILTER) {
                                // Filter Bitmap
                                long start = System.currentTimeMillis();
                                filterBitmap = FilterProcessor.applyFilter(context, bitmap, filter.getFilterType());
                                if (filterBitmap == null || filterBitmap.isRecycled()) {
                                    filterBitmap = bitmap;
                                }
                                long end = System.currentTimeMillis();
                            } else {
                                filterBitmap = bitmap;
                            }

                            loaded.add(filterBitmap);

                            // Only a distinct filtered bitmap is stored; its key ends in _filter
                            // and is written into the resource, so the next run finds it in the
                            // first lookup.
                            if (filterBitmap != bitmap && cache != null && !cache.isDestroyed()) {
                                // This stores the filtered bitmap under the filter path, and
                                // also refreshes the resource's filterCachePath.
                                cache.putBitmap(res.updateFilterCachePath(), filterBitmap);
                            }
                        }

                        // Store a scaled-down copy as the resource's bitmap
                        if(save && bitmap != null && !res.hasValidBitmap()){
                            // With save on, a resource lacking a valid bitmap gets a qualityLevel
                            // by qualityLevel ARGB_4444 copy of the unfiltered image, stretched
                            // with no regard for aspect ratio; if qualityLevel were 256, a
                            // 1080x810 image would become 256x256.
                            Bitmap thumbnail = Bitmap.createBitmap(VideoCodecConfig.qualityLevel, VideoCodecConfig.qualityLevel, Bitmap.Config.ARGB_4444);
                            Canvas c = new Canvas(thumbnail);
                            c.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                                    new Rect(0, 0, VideoCodecConfig.qualityLevel, VideoCodecConfig.qualityLevel), null);
                            res.setBitmap(thumbnail);
                        }
                    }

                    // Posted before the export, so the caller gets results first; the loaded list
                    // itself is handed over, not copied.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(callback != null){
                                callback.onLoaded(loaded,resources);
                            }
                        }
                    });

                    if(save && newBitmaps.size() > 0 && resources != null){
                        // Cuts the last built path at its final separator to get one directory for
                        // every exported file, e.g. <temp>/42_7.datablur gives <temp>.
                        int lastIndex = path.lastIndexOf(File.separator);
                        final String dirPath = path.substring(0,lastIndex);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Runs on the Handler's thread after onLoaded, passing the
                                    // NoRecycle flag for each entry; its own failures are only
                                    // printed and never reach the callback.
                                    ImageExporter.exportBitmaps(context.getApplicationContext(), dirPath, newBitmaps, Bitmap.CompressFormat.PNG, null,recycleFlags);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                } catch(Exception e){
                    e.printStackTrace();

                    // On any exception the bitmaps gathered so far are recycled before onError is
                    // posted.
                    for (Bitmap bitmap : loaded) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    if(callback != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError();
                            }
                        });
                    }
                }

            }
        }).start();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Produces the unfiltered image for one resource. An existing icon file is decoded and
     * returned as is, skipping rotation, border and squaring; otherwise the media file is
     * sample-decoded with size as the target, rotated, framed and optionally centred on a square
     * canvas. Each intermediate bitmap is recycled once replaced, so only the returned one
     * survives. A null resource, a missing media path or a failed decode gives null.
     */
    public Bitmap buildBitmap(MVVideoImageRes res){
        if(res == null){
            return null;
        }
        String iconPath = res.getIconPath();
        if(iconPath != null) {
            File f = new File(iconPath);
            if (f.exists()) {
                try {
                    // decodeFile returns null rather than throwing for an undecodable file, so
                    // null can also come back from here.
                    Bitmap decoded = BitmapFactory.decodeFile(iconPath);
                    return decoded;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        Bitmap originImg = null;
        String originPath = res.getMediaPath();
        int rotate = res.getMediaOrientation();
        if(originPath != null) {
            originImg = BitmapTransformUtils.decodeSampledBitmap(originPath, size);
            if (originImg == null) {
                return null;
            }

            // Rotates by the orientation in degrees, e.g. 90 turns a 600x800 decode into 800x600;
            // createBitmap may hand back the same object, so the source is recycled only when a
            // distinct one came back.
            if (rotate != 0) {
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

            MVWBBorderRes border = res.getBorder();

            /// Apply border !!!
            if(border != null) {
                Bitmap borderImg = null;
                // Image borders come ready-made from the resource; other border types are rendered
                // at the photo's size.
                if(border.getBorderType()!=null && border.getBorderType() == MVWBBorderRes.BorderType.IMAGE) {
                    borderImg = border.getBorderBitmap();
                }else{
                    borderImg = BorderRenderer.createBorderBitmap(context,originImg.getWidth(),originImg.getHeight(),border,null);
                }

                Matrix matrix = new Matrix();
                // Scales the border to the photo on each axis separately, e.g. a 400x300 border
                // over an 800x600 photo gives 2.0 and 2.0, while a 400x400 one is stretched 2.0 by
                // 1.5.
                float scaleX = (float) originImg.getWidth() / borderImg.getWidth();       // 宽比
                float scaleY = (float) originImg.getHeight() / borderImg.getHeight();
                matrix.postScale(scaleX, scaleY);     // 把边框拉的一样大小
                Bitmap newBitmap = Bitmap.createBitmap((int) originImg.getWidth(), (int) originImg.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas mCanvas = new Canvas(newBitmap);
                mCanvas.drawBitmap(borderImg, matrix, null);
                if (borderImg != null && !borderImg.isRecycled()) {
                    borderImg.recycle();
                }

                // Draw the photo over the border, keeping it only where the border is opaque
                Rect mMaskRect = new Rect(0, 0, originImg.getWidth(), originImg.getHeight());
                Paint maskPaint = new Paint();
                maskPaint.setAntiAlias(true);

                // DST_ATOP keeps the border already on the canvas where it overlaps the photo and
                // lets the photo show through the border's transparent parts, while the result's
                // coverage follows the photo's alpha.
                PorterDuffXfermode mMaskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
                maskPaint.setXfermode(mMaskXfermode);
                mCanvas.drawBitmap(originImg, null, mMaskRect, maskPaint);
                originImg.recycle();
                originImg = newBitmap;
            }

            // Only non-square images are squared; an already square one is returned at its own
            // size even when that differs from size.
            if (res.isFitToSquare() && originImg != null && !originImg.isRecycled() && originImg.getHeight() != originImg.getWidth()) {
                Bitmap newBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                Canvas mCanvas = new Canvas(newBitmap);

                if (res.isBlurBackground()) {
                    // Render background
                    int outW = 200;
                    int outH = 200;
                    if (newBitmap.getWidth() < outW) {
                        outW = newBitmap.getWidth();
                    }
                    if (newBitmap.getHeight() < outH) {
                        outH = newBitmap.getHeight();
                    }
                    Bitmap background = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
                    Canvas bgCanvas = new Canvas(background);

                    // Centered square crop of the photo
                    Rect portraitRect = new Rect(0, (originImg.getHeight() - originImg.getWidth()) / 2, originImg.getWidth(),
                            (originImg.getHeight() + originImg.getWidth()) / 2);
                    // Draws the centred square crop of the photo: a landscape 800x600 uses
                    // (100,0)-(700,600) and a portrait 600x800 uses (0,100)-(600,700);
                    // portraitRect is built either way but only used for portrait.
                    bgCanvas.drawBitmap(originImg,
                            originImg.getWidth() > originImg.getHeight()
                                    ? new Rect((originImg.getWidth() - originImg.getHeight()) / 2, 0,
                                    (originImg.getWidth() + originImg.getHeight()) / 2, originImg.getHeight()) : portraitRect,
                            new Rect(0, 0, outW, outH), null);

                    long start = System.currentTimeMillis();
                    Bitmap blurred = FastBlur.blur(background, 16, true);
                    long end = System.currentTimeMillis();

                    if (blurred != null && !blurred.isRecycled()) {
                        // The blurred tile is stretched to cover the whole square and then
                        // recycled.
                        mCanvas.drawBitmap(blurred, new Rect(0, 0, outW, outH), new Rect(0, 0, size, size), null);
                        blurred.recycle();
                    }
                } else {
                    // Without blur the square is filled with the resource's background colour.
                    mCanvas.drawColor(res.getBackgroundColor());
                }

                // Render center contents
                mCanvas.drawBitmap(originImg, (size - originImg.getWidth()) / 2, (size - originImg.getHeight()) / 2, null);
                // The photo is drawn unscaled and centred just above: with size 1080, a 1080x810
                // image lands at (0,135), and any part beyond the square is clipped; the source is
                // then recycled so only the square remains.
                if (originImg != null && !originImg.isRecycled()) {
                    originImg.recycle();
                }

                originImg = newBitmap;
            }
            return originImg;
        }
        return null;
    }

    /**
     * The three callbacks run on the Handler's thread.
     */
    public interface Callback {
        /**
         * Called once, after the list is known to be non-empty and before any decoding; a null or
         * empty list skips it.
         */
        public void onStart();
        /**
         * loaded is null for a null or empty input and otherwise holds the produced bitmaps in
         * resource order; resultList is the same list that was passed in.
         */
        public void onLoaded(List<Bitmap> loaded, List<MVVideoImageRes> resultList);
        /**
         * Follows an exception in the worker, after the bitmaps collected so far have been
         * recycled.
         */
        public void onError();
    }
}
