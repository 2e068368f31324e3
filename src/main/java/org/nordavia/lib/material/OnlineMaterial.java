/*
 * Describes a material whose image comes from a resource id, an asset path, or a URL that is
 * downloaded into app storage. Downloaded files are stored at filesDir/material/<name>/<name>,
 * where name is getName(). download writes to that path and findLocalPath checks the same one, so
 * both must build it identically. getBitmap decodes only the RES and ASSERT sources, while
 * isAvailable counts an ONLINE material as available only once its file exists.
 */
package org.nordavia.lib.material;

import android.content.Context;
import android.graphics.Bitmap;

import org.nordavia.lib.bitmap.BitmapTransformUtils;
import org.nordavia.lib.onlineImage.OnlineImageLoader;

import java.io.File;

public  class OnlineMaterial extends Material {
    /**
     * Used as the asset path for ASSERT sources and as the download URL for ONLINE sources.
     */
    protected String url;

    protected Material.Source source;

    /**
     * Resource id that getBitmap decodes when the source is RES.
     */
    private int resId;


    // Returns the path of the downloaded file for this material, or null if it is not on disk.
    private String findLocalPath(Context context) {
        String basePath =  context.getFilesDir().getAbsolutePath();
        String materialPathDir = basePath + "/material";

        File materialDir = new File(materialPathDir);
        if (!materialDir.exists()) {
            materialDir.mkdir();
        }

        String materialOnlineDir = basePath + "/material/" + getName();
        File MaterialOnlineDiskCache = new File(materialOnlineDir);
        if (MaterialOnlineDiskCache.exists()) {
            // The file is named after the material and sits inside its own folder, e.g. the name
            // heart gives filesDir/material/heart/heart.
            String path = basePath + "/material/" + getName() + "/" + getName();
            File file = new File(path);

            if (file.exists()) {
                return path;
            }
        }

        return null;
    }

    private Boolean downloaded = false;

    /**
     * Creates the folder path one level at a time, then hands the URL and target path to
     * OnlineImageLoader. The result reaches callback only through the loader's listener, except
     * when context is null.
     */
    public void download(Context context, final DownloadCallback callback) {

        // Without a context there is no filesDir, so the failure is reported at once.
        if (context == null) {
            callback.onError();
            return;
        }

        String basePath = context.getFilesDir().getAbsolutePath();
        String materialPathDir = basePath + "/material";

        File materialDir = new File(materialPathDir);
        if (!materialDir.exists()) {
            materialDir.mkdir();
        }

        String materialOnlineDir = basePath + "/material/" + getName();
        File MaterialOnlineDiskCache = new File(materialOnlineDir);
        // mkdir creates a single level, so the parent material folder must exist first, which the
        // step above ensures.
        if (!MaterialOnlineDiskCache.exists()) {
            MaterialOnlineDiskCache.mkdir();
        }


        String path = basePath + "/material/" + getName() + "/" + getName();
        OnlineImageLoader image = new OnlineImageLoader();
        image.downloadToFile(context, getUrl(), path, new OnlineImageLoader.OnDownloadListener() {
            @Override
            public void onDownloaded(String filepath) {
                if (callback != null) {
                    callback.onSuccess(filepath);
                }
            }
            @Override
            public void onFailed(Exception e) {
                callback.onError();
            }
        });
    }


    public String getUrl() {
        return url;
    }

    public Source getSource() {
        return source;
    }

    public Boolean getDownloaded() {
        return downloaded;
    }

    public Bitmap getBitmap() {
        // A null source gives no bitmap, even though isAvailable treats it as available.
        if (source == null) return null;
        if (source == Source.RES) {
            return BitmapTransformUtils.getImageFromResId(getResources(), resId);
        } else if (source == Source.ASSERT) {
            Bitmap bitmapCache = BitmapTransformUtils.loadAssetBitmap(getResources(), getUrl());

            return bitmapCache;
        } else {
            return null;
        }
    }

    /**
     * Every source except ONLINE counts as available without touching the disk. ONLINE needs the
     * file located by findLocalPath.
     */
    public boolean isAvailable(Context context) {
        if (source == Source.RES) {
            return true;
        } else if (source == Source.ASSERT) {
            return true;
        } else if (source == null) {
            return true;
        } else if (source == Source.CACHE) {
            return true;
        } else if (source == Source.ONLINE) {
            String path = findLocalPath(context);
            if (path != null) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Outcome of download: onSuccess gets the saved file's path, and onError fires for a null
     * context or a loader failure.
     */
    public interface DownloadCallback {
        void onSuccess(String path);

        void onError();
    }

    public void setUrl(String url2) {
        url = url2;
    }

    public void setSource(Source source2) {
        source = source2;
    }
}
