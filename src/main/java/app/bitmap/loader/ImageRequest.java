/*
 * Describes one bitmap load, either for a media item or for a cache path, together with the
 * listener that receives the finished bitmap. Loader code reads the source through resolvePath or
 * getCachePath, tracks progress with the loading flag, and can swap the listener with setCallback.
 * equals lets two requests for the same cache path, or for the same media uid and variant, be
 * treated as one.
 */
package app.bitmap.loader;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorvaTro.videoeditor.resouce.InputRes;

import java.io.File;

import org.cynefen.slideshow.utils.MVVideoImageRes;

/**
 * 图片请求类
 * Image request
 */
public class ImageRequest {

    private Context context;
    private InputRes mediaItem;
    /**
     * Null for media-item requests; set only by the cache-path constructor.
     */
    private String cachePath = null;
    private boolean cached = false;
    private boolean loading = false;
    /**
     * Public flag that takes part in equals, so the same media uid with a different variant counts
     * as a separate request.
     */
    public boolean variant = false;
    private ImageLoadListener callback = null;

    /**
     * 构造函数
     * Constructor
     */
    public ImageRequest(Context context, InputRes mediaItem,
                                          ImageLoadListener callback) {

        // Media-item request: cached stays false and cachePath stays null.
        this.context = context;
        this.mediaItem = mediaItem;
        this.callback = callback;
        this.cachePath = null;
    }

    /**
     * 检查文件是否存在
     * Check whether file exists.
     */
    private boolean fileExists(String filePath) {
        // A null path counts as missing and never reaches the File constructor.
        if (filePath != null) {
            File f = new File(filePath);
            return f.exists();
        } else {
            return false;
        }
    }

    public ImageLoadListener getCallback() {
        return callback;
    }

    public Context getContext() {
        return context;
    }

    public String getCachePath() {
        return cachePath;
    }

    public InputRes getMediaItemRef() {
        return mediaItem;
    }

    /**
     * 解析图片路径
     * Resolve image path
     */
    public String resolvePath() {
        // Null when there is no media item; for type 1 the result comes from getMediaPath() rather
        // than the mediaPath field.
        String path = null;

        if (mediaItem!=null) {

            // Type 0 is a file path used only if the file exists; any type other than 0 or 1
            // yields the marker "ColorBitmap".
            if (mediaItem.type == 0) {
                path = mediaItem.mediaPath;
                if (fileExists(path))
                    return path;
            }
            else if (mediaItem.type != 1) {
                path="ColorBitmap";
            }
            else {
                path=null;
                if (fileExists(path))
                    return path;
                path = mediaItem.getMediaPath();
            }
        }

        return path;
    }

    /**
     * 重写equals方法
     * Override equals method
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (ImageRequest.class != o.getClass()) {
            return false;
        }

        ImageRequest other = (ImageRequest) o;

        // A shared cache path is checked first and wins even when the media items differ.
        if (cachePath != null && other.getCachePath() != null && cachePath.equals(other.getCachePath())) {
            return true;
        }
        // Otherwise both requests need media items with equal uid and equal variant; for example
        // uid 5 with variant false and uid 5 with variant true are not equal.
        if (this.mediaItem != null && other.mediaItem != null) {
            MVVideoImageRes pic1 = ((MVVideoImageRes)this.mediaItem);
            MVVideoImageRes pic2 = ((MVVideoImageRes)other.mediaItem);
            if (pic1.uid == pic2.uid && variant == other.variant )
                return true;
        }
        return false;

    }

    public boolean isCached() {
        return cached;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setCallback(ImageLoadListener callback) {
        this.callback = callback;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * 重写toString方法
     * Override toString method
     */
    @Override
    public String toString() {
        // Media-item requests print the media path; cache-path requests print cachePath.
        if (mediaItem != null)
            return "MVImageRequest MediaItem=" + mediaItem.getMediaPath();
        else
            return "MVImageRequest MediaItem=" + cachePath;
    }

    /**
     * 图片加载请求类
     * Load Image with the instance of ImageRequest
     */
    public ImageRequest(Context context, String cachePath, boolean cached,
                                          ImageLoadListener callback) {

        // Cache-path request: mediaItem is null, so resolvePath returns null and equals can match
        // only on cachePath.
        this.context = context;
        this.mediaItem = null;
        this.callback = callback;
        this.cachePath = cachePath;
        this.cached = cached;
    }

    /**
     * 图片加载监听器接口
     */
    public static interface ImageLoadListener {
        /**
         * Receives the loaded bitmap along with its source media item and path.
         */
        public void onImageReady(Bitmap bitmap, InputRes mediaItem, String path);
    }
}
