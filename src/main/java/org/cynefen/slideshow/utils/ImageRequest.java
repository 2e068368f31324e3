/*
 * Describes one load for BitmapLoader3. It holds either a file or asset path, or an
 * MVVideoImageRes, together with the callback, the context used for assets, and the thumbnail
 * flag. equals decides which queued requests the loader treats as the same load: resource requests
 * match on the identical media item object, path requests on an equal path. The loader may replace
 * the callback of a matching request already in its queue.
 */
package org.cynefen.slideshow.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class ImageRequest {
    private String path = null;
    private boolean fromAssets = false;
    private LoadCallback callback = null;
    private Context context = null;
    /**
     * Null for path requests. When set, path is null and the loader works from this resource
     * instead.
     */
    private MVVideoImageRes resource;
    /**
     * When set, the loader also gives the resource a small thumbnail and writes a rebuilt image to
     * its cache path.
     */
    private boolean saveThumbnail = false;
    
	public interface LoadCallback {
        void onLoaded(Bitmap bmp, MVVideoImageRes resource, String path);
    }
	
	public ImageRequest(Context context, String path, boolean isFromAssets, LoadCallback callback) {
		this.context = context;
		resource = null;
		this.callback = callback;
		this.path = path;
		this.fromAssets = isFromAssets;
	}
	
	/**
	 * fromAssets stays false, and path stays null, so the loader finds the file through
	 * resolvePath.
	 */
	public ImageRequest(Context context, MVVideoImageRes resource, LoadCallback callback) {
		this.context = context;
        this.resource = resource;
        this.callback = callback;
        this.path = null;
	}
	
	private boolean isExistingFile(String path) {
		if (path == null || !new File(path).exists())
			return false;
		return true;
	}
	
	public LoadCallback getCallback() {
		return this.callback;
	}
	
	public Context getContext() {
		return this.context;
	}
	
	public String getPath() {
		return this.path;
	}
	
	public MVVideoImageRes getResource() {
		return this.resource;
	}
	
	/**
	 * Always null for path requests. For a resource it returns the cache file if it exists,
	 * otherwise the media path without checking that it exists.
	 */
	public String resolvePath()  {
		String targetPath = null;
		if (this.resource != null) {
	    	targetPath = getResourcePath();
			if (!isExistingFile(targetPath)) {
				targetPath = this.resource.getMediaPath();
	    	}
		}
		
		return targetPath;
	}
	
	@Override
	public boolean equals(Object o) {
		ImageRequest req = null;
		if (this == o)
			return true;
		
		if (o == null)
			return false;
		
		if (ImageRequest.class != o.getClass()) {
			return false;
		} else {
			req = (ImageRequest) o;
		}
		
		// Equal decision based on Resource first
		if (this.resource != null) {
			// Media items are compared by reference. Two different requests whose resources have
			// null media items are never equal, and a resource request never equals a path
			// request.
			if (this.resource.getMediaItem() != null && req.resource != null
				&& this.resource.getMediaItem() == req.resource.getMediaItem())
				return true;
			else
				return false;
		}
		
		// Equal decision based on path if Resource is NULL
		if (this.path != null && req.getPath() != null && this.path.equals(req.getPath()))
			return true;
		else
			return false;
	}

	/**
	 * Null unless the request carries a resource.
	 */
	public String getResourcePath() {
		String targetPath = null;
		if (this.resource != null)
	    	targetPath = this.resource.buildCachePath();
		return targetPath;
	}
	
	public boolean isFromAssets() {
		return this.fromAssets;
	}
	
	public boolean isSaveThumbnail() {
		return saveThumbnail;
	}
	
	public void setCallback(LoadCallback callback) {
		this.callback = callback;
	}
	
	public void setSaveThumbnail(boolean saveThumbnail) {
		this.saveThumbnail = saveThumbnail;
	}
	
	@Override
	public String toString() {
		// Falls back to the plain path for requests without a resource.
		return "MVImageRequest MediaItem.ImgId=" + (this.resource != null ? this.resource.getMediaPath() : this.path);
	}
	
}
