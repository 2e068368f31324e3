/*
 * Loads bitmaps on a thread pool and keeps them in a memory cache keyed by path. A request either
 * decodes a file or asset path, or builds an image from an MVVideoImageRes: icon or sampled media,
 * rotation, border, square matting and filter. The public load methods return a cached bitmap at
 * once; otherwise they queue an ImageRequest in pendingRequests. processQueue hands as many
 * requests as there are free pool threads to startLoad, which marks them in loadingRequests so one
 * request is not run twice at once. Each worker reports through a ResultHandler, which removes the
 * request, schedules the next batch and then calls the request's callback. destroy shuts down the
 * pool, clears the cache and lists, and clears the singleton so getInstance builds a new loader.
 */
package org.cynefen.slideshow.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.nordavia.instafilter.FilterProcessor;
import org.nordavia.instafilter.res.FilterRes;
import org.nordavia.lib.bitmap.BitmapTransformUtils;
import org.nordavia.lib.effect.blur.util.BlurUtils;
import com.prirara.video.editor.effect.weights.widget.MVGPUFilterType;
import org.cynefen.slideshow.res.border.BorderRenderer;
import org.cynefen.slideshow.res.border.MVWBBorderRes;
import org.cynefen.slideshow.saveVideo.VideoCodecConfig;

public class BitmapLoader3 {
	private static BitmapLoader3 instance = new BitmapLoader3();
    /**
     * Keys are plain file paths or resource cache paths. This stays null if building it fails in
     * the constructor, and the cache methods then skip caching.
     */
    private b.b.e_2<String, Bitmap> memoryCache = null;
    private boolean destroyed = false;
	private ThreadPoolExecutor threadPool = null;
    /**
     * A request stays in this list while its load runs, until onRequestFinished removes it.
     * loadingRequests marks only those already handed to the pool.
     */
    private ArrayList<ImageRequest> pendingRequests = new ArrayList<ImageRequest>();
    private ArrayList<ImageRequest> loadingRequests = new ArrayList<ImageRequest>();
    /**
     * Set by processQueue and cleared only when onRequestFinished finds the queue empty. While it
     * is true, enqueue just appends and leaves scheduling to onRequestFinished.
     */
    private boolean running = false;
    /**
     * Used as the sampling target for media decodes and as the edge of the square canvas built by
     * fit-to-square matting.
     */
    private int imageSize = VideoCodecConfig.videoWidth;
    
    /**
     * Created in startLoad without a looper argument, so it binds to the looper of the thread that
     * ran startLoad. Results and callbacks therefore run there, not on the pool thread. The loader
     * is held weakly, so a pending message does not keep it alive.
     */
    private static class ResultHandler extends Handler {
		private final WeakReference<BitmapLoader3> loaderRef;
		private ImageRequest request = null;

		public ResultHandler(BitmapLoader3 loader, ImageRequest request) {
			this.loaderRef = new WeakReference<BitmapLoader3>(loader);
			this.request = request;
		}

		@Override
		public void handleMessage(Message msg) {
			if (this.request != null) {
				BitmapLoader3 loader = loaderRef.get();
				if (loader != null) {
					// The queue is advanced before the callback runs, so the next batch is already
					// scheduled when client code sees the result. If the loader has been
					// collected, only the callback runs.
					loader.onRequestFinished(this.request);
				}
				// Resource requests report the resource and its cache path. Path requests report a
				// null resource and their own path. msg.obj is null when loading failed.
				if (request.getCallback() != null) {
					MVVideoImageRes res = request.getResource();
					
					if (res != null) {
						request.getCallback().onLoaded((Bitmap)msg.obj, request.getResource(), res.buildCachePath());
					} else {
						request.getCallback().onLoaded((Bitmap)msg.obj, null, request.getPath());
					}
						
				}
			}
		}
	};
	
    private BitmapLoader3() {
    	// 开辟线程池
        int cpus = Runtime.getRuntime().availableProcessors();
        // The pool never has fewer than four threads: a two-core device gets 4, an eight-core
        // device gets 8.
        if (cpus < 4) {
            cpus = 4;
        }
		this.threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(cpus);

		// 初始化缓存空间大小，大小定为系统max的1/4
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024L) / 4; 
        try {
            this.memoryCache = new b.b.e_2<String, Bitmap>(memClass) {
                protected int sizeOf(String key, Bitmap value) {
                    // Reports each bitmap in kilobytes to match memClass. For example, a 1080x1080
                    // ARGB_8888 bitmap has 4320 row bytes × 1080 / 1024 = 4556 KB.
                    return (value.getRowBytes() * value.getHeight()) / 1024;
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            th.printStackTrace();
        }
		
	}
    
    // Cache bitmap if cache is available
    private void cacheBitmap(String path, Bitmap bmp) {
    	// The same bitmap, still live, under the same key is not stored again. Any other bitmap
    	// replaces the entry.
    	Bitmap old = getFromCache(path);
    	if (path == null ||
    		(old != null && !old.isRecycled() && old == bmp) ||
    		bmp == null ||
    		this.memoryCache == null)
    		return;
    	// After the put, a different previous bitmap for this key is recycled, so any caller still
    	// holding it ends up with a recycled bitmap.
    	synchronized (this.memoryCache) {
        	this.memoryCache.put(path, bmp);
        }
    	// Only destory old bitmap when new bitmap is not equal to the old one.
    	if (old != null && old != bmp)
    		old.recycle();
    }
    
    /**
     * Path requests use their path. Resource requests have a null path and fall back to
     * resolvePath, which is the cache file or the media path. A request with no usable path is
     * dropped without a callback.
     */
    private void enqueue(ImageRequest request) {
    	if (request == null || this.pendingRequests == null)
    		return;
    	String path = request.getPath();
    	if (path == null) {
    		path = request.resolvePath();
    		if (path == null)
    			return;
    	}
    	if (TextUtils.isEmpty(path))
            return;
    	
        synchronized (this.pendingRequests) {
        	// indexOf relies on ImageRequest.equals. Resource requests match on the same media
        	// item object, and path requests match on an equal path string.
        	int pos = this.pendingRequests.indexOf(request);
        	if (pos >= 0) {
        		ImageRequest exist = this.pendingRequests.get(pos);
        		if (exist != null) {
        			if (request.getCallback() != null) {
        				exist.setCallback(request.getCallback());
        			}
        			request = exist;
        		}
        	}
        	// The older request object is kept and moved to the tail, so a load already in flight
        	// runs the newest callback.
        	this.pendingRequests.remove(request);
        	this.pendingRequests.add(request);
        }
        // Only starts scheduling when idle. Otherwise the finish of an earlier request calls
        // processQueue again and picks this one up.
        if (!this.running) {
        	processQueue();
        }
    }
    
    /**
     * Fills free pool threads from the head of pendingRequests. Requests are not removed here;
     * that happens only when their result is delivered.
     */
    private void processQueue() {
        this.running = true;
        // running is already set, so even when the pool is full, a later onRequestFinished still
        // restarts scheduling.
        if (this.threadPool.getActiveCount() >= this.threadPool.getCorePoolSize()) {
        	return;
        }
        // Free slots: with a core size of 4 and 1 active thread, fetch is 3.
        int fetch = this.threadPool.getCorePoolSize() - this.threadPool.getActiveCount();
        synchronized (this.pendingRequests) {
        	// No active thread means no load is in flight, so stale loading marks are dropped and
        	// those requests can be started again.
        	if (this.threadPool.getActiveCount() == 0) {
	        	synchronized (this.loadingRequests) {
	        		this.loadingRequests.clear();
	        	}
	        }
	        if (this.pendingRequests.size() < fetch) {
	        	Iterator<ImageRequest> it = this.pendingRequests.iterator();
	        	while (it.hasNext()) {
	        		startLoad(it.next());
	        	}
	        } else {
	        	// Only the first fetch entries are tried. Entries already in loadingRequests are
	        	// skipped by startLoad but still use up one of the fetch slots.
	        	for (int i = 0; i < fetch && i < this.pendingRequests.size(); i++) {
	        		startLoad(this.pendingRequests.get(i));
	        	}
	        }
        }
    }

    /**
     * Reads the field into a local because destroy may null it while workers are still finishing.
     */
    private void unmarkLoading(ImageRequest request) {
        ArrayList<ImageRequest> loading = this.loadingRequests;
        if (loading != null) {
            synchronized (loading) {
                loading.remove(request);
            }
        }
    }

    /**
     * Each run sends exactly one message on every path it takes, including failures, so the
     * callback fires and the queue moves on.
     */
    private void startLoad(final ImageRequest request) {
        if (request == null)
            return;
    	// Duplicate guard: an equal request already handed to the pool is not submitted a second
    	// time.
    	synchronized (this.loadingRequests) {
    		if (this.loadingRequests.contains(request))
    			return;
    		this.loadingRequests.add(request);
    	}
        try {
			final ResultHandler handler = new ResultHandler(this, request);
			this.threadPool.execute(new Runnable() {
				public void run() {
				    try {
				    	MVVideoImageRes res = request.getResource();
				    	if (res == null) {
				    		// Image resource is null, then just load the image from path or assets
					    	String mPath = request.getPath();
					    	Bitmap bitmap = null;
					    	if (mPath != null && !TextUtils.isEmpty(mPath)) {
					    		try {
					    			// Asset paths are relative to the app's assets. Any other path
					    			// is decoded as a file, at full size.
					    			if (request.isFromAssets()) {
					    				AssetManager assetManager = request.getContext().getAssets();
					    				InputStream inputStream = assetManager.open(mPath);
					    				try {
					    					bitmap = BitmapFactory.decodeStream(inputStream);
					    				} finally {
					    					inputStream.close();
					    				}
						    		} else {
						    			bitmap = BitmapFactory.decodeFile(mPath);
						    		}
					    		} catch (Exception e) {
					    			e.printStackTrace();
					    		}
					    		// add the loaded bitmap to memory cache if possible
					    		if (bitmap != null && !bitmap.isRecycled()) {
									// Cached under the request path, so a later loadBitmap for the
									// same path is answered from memory.
									cacheBitmap(mPath, bitmap);
								}

					    	}
				    		// send message back through the handler to report the loaded bitmap
				    		unmarkLoading(request);
					    	// Sent even when decoding failed or the path was empty, in which case
					    	// the callback receives null.
					    	Message msg = handler.obtainMessage();
					    	msg.obj = bitmap;
							handler.sendMessage(msg);
				    	} else {
				    		// Load bitmap for image resource
				    		// check if the cached resource file exists first
				    		String targetPath = request.getResourcePath();
				    		// A cache file that exists is preferred. Otherwise resolvePath checks
				    		// the cache file again and falls back to the media path, which may
				    		// still be missing.
				    		if (targetPath != null && !new File(targetPath).exists())
				    				targetPath = null;
				    		if (targetPath == null)
				    			targetPath = request.resolvePath();;
				    		// Nothing readable on disk, so null is reported before any decoding.
				    		if (targetPath == null || !new File(targetPath).exists()) {
				    			unmarkLoading(request);
				    			Message msg = handler.obtainMessage();
								msg.obj = null;
								handler.sendMessage(msg);
				    			return;
				    		}
				    		
				    		// check if the image has been existing in cache
							String cachePath = res.buildCachePath();
				    		// A live bitmap in memory skips rebuilding, and then nothing is
				    		// written to disk.
				    		Bitmap bitmap = getCachedBitmap(cachePath);
				    		boolean needSave = false;
				    		if (bitmap == null || bitmap.isRecycled()) {
				    			long timeStart = System.currentTimeMillis();
				    			bitmap = buildResBitmap(request.getContext(), res);
				    			long timeEnd = System.currentTimeMillis();
				    			// needSave is false only when the file found is the cache file
				    			// itself. For example, targetPath equal to cachePath apart from
				    			// case skips the PNG write below.
				    			needSave = !targetPath.equalsIgnoreCase(cachePath);
				    		}
				    		
				    		unmarkLoading(request);
				    		// add the loaded bitmap to memory cache if possible
				    		if (cachePath != null)
				    			cacheBitmap(cachePath, bitmap);
	
							// The unfiltered image stays cached under cachePath. A new filtered
							// bitmap is stored separately, under the path returned by
							// updateFilterCachePath.
							Bitmap returnBmp = applyFilter(request.getContext(), bitmap, res);
							if (returnBmp != bitmap) {
								cacheBitmap(res.updateFilterCachePath(), returnBmp);
							}
							// send message back through the handler to report the loaded bitmap
							Message msg = handler.obtainMessage();
							// The result is delivered before the thumbnail and the disk write, so
							// the callback does not wait for PNG encoding.
							msg.obj = returnBmp;
							handler.sendMessage(msg);
				    		
				    		if (request.isSaveThumbnail()) {
				    			if (bitmap != null && !res.hasValidBitmap()) {
									// Stretches the whole image into a qualityLevel square in
									// ARGB_4444 without keeping its aspect ratio. It is only made
									// when the resource has no valid bitmap yet.
									Bitmap smallBmp = Bitmap.createBitmap(VideoCodecConfig.qualityLevel, VideoCodecConfig.qualityLevel, Bitmap.Config.ARGB_4444); 
									Canvas canvas = new Canvas(smallBmp);
									canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), 
											new Rect(0, 0, VideoCodecConfig.qualityLevel, VideoCodecConfig.qualityLevel), null);
									res.setBitmap(smallBmp);
								}
				    			
								// If the resource doesn't exist in cache, then save it now
								if (needSave) {
								    // The folder is the cache path up to its last separator:
								    // "/a/b/c.png" gives "/a/b".
								    String targetDir = cachePath.substring(0, cachePath.lastIndexOf(File.separator));
								    // Save bitmap to the cache path
								    try {
								    	File targetFolder = new File(targetDir);
										if (!targetFolder.exists()) {
											targetFolder.mkdirs();
										}
										
								    	if (bitmap != null && !bitmap.isRecycled()) {
									    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
									    	// Take care of the format of bitmap
									    	bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
									    	
											byte[] buffer = baos.toByteArray();
										    int len = buffer.length;
											FileOutputStream fout = new FileOutputStream(cachePath);
											// write data
											fout.write(buffer, 0, len);
											// close outputstream
											fout.close();
											baos.close();
								    	}
								    } catch (Exception e) {
								    	e.printStackTrace();
								    }
								}
				    		}
						}
				    } catch (Exception e) {
				    	// Any failure during the load reports null, so the callback and queue
				    	// handling still happen.
				    	e.printStackTrace();
				    	unmarkLoading(request);
				    	Message msg = handler.obtainMessage();
						msg.obj = null;
						handler.sendMessage(msg);
				    }
					return;
				}
			});
		} catch (Exception e) {
			// Reached when execute fails, for example once the pool has been shut down. The
			// callback then runs directly on this thread with all nulls, without going through
			// ResultHandler.
			e.printStackTrace();
			unmarkLoading(request);
			if (request.getCallback() != null)
				request.getCallback().onLoaded(null, null, null);
		} 
    }
    
    private Bitmap getFromCache(String path) {
    	// An empty key is treated as a miss, like null.
    	if (path == null || "".equalsIgnoreCase(path) || this.memoryCache == null)
    		return null;
    	
        synchronized (this.memoryCache) {
            Bitmap bitmap = this.memoryCache.get(path);
            if (bitmap != null) {
                this.memoryCache.remove(path);
                this.memoryCache.put(path, bitmap);
            }
            return bitmap;
        }
    }
    
    public static BitmapLoader3 getInstance() {
    	// Builds a new loader after destroy has cleared instance.
    	if (instance == null) {
            instance = new BitmapLoader3();
        }
        return instance;
    }
    
    private void onRequestFinished(ImageRequest request) {
        if (request == null) {
            return;
        }
        
        if (this.pendingRequests == null)
        	return;
        
        // Runs on the ResultHandler's thread. processQueue takes the pendingRequests lock again
        // inside this block, which is allowed because Java monitors are reentrant.
        synchronized (this.pendingRequests) {
            if (request != null) {
                this.pendingRequests.remove(request);
            }
            if (this.pendingRequests.size() > 0) {
                // Otherwise running is cleared, so the next enqueue starts scheduling again.
                processQueue();
            } else {
                this.running = false;
            }
        }
    }
    
    /**
     * Returns the input unchanged when there is no filter, when the type is NOFILTER, or when the
     * filter yields null or a recycled bitmap. The input is never recycled here, because callers
     * keep it cached.
     */
    public Bitmap applyFilter(Context context, Bitmap bmp, MVVideoImageRes imgRes) {
    	// Process bitmap with filter  
		if (bmp != null && !bmp.isRecycled() && imgRes != null) {
			FilterRes iFilter = imgRes.getFilter();
			if (iFilter != null && iFilter.getFilterType() != MVGPUFilterType.NOFILTER) {
	    		long timeStart = System.currentTimeMillis();
				Bitmap returnBmp = FilterProcessor.applyFilter(context, bmp, iFilter.getFilterType());
				if (returnBmp != null && !returnBmp.isRecycled()) {
					bmp = returnBmp;
				}
				long timeEnd = System.currentTimeMillis();
			}
		}
		return bmp;
    }
    
    public Bitmap buildResBitmap(Context context, MVVideoImageRes res) {
		if (res == null)
			return null;
    	String iconPath = res.getIconPath();
	    // An existing icon file wins. It is decoded as is, with no rotation, border or matting.
	    if (iconPath != null && new File(iconPath).exists()) {
			try {
				return BitmapFactory.decodeFile(iconPath);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	    String path = res.getMediaPath();
	    int orientation = res.getMediaOrientation();
	    if (path == null)
	    	return null;
	
	    Bitmap bmp = null;
    	try {
    		// Load bitmap
			bmp = BitmapTransformUtils.loadSampledBitmap(path, imageSize);
			
			// orientation is used directly as degrees of rotation. The unrotated bitmap is
			// recycled once a distinct rotated copy exists.
			if (orientation != 0) {
				// 旋转图片 动作
				Matrix matrix = new Matrix();
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				// 旋转图片 动作
				matrix.setRotate(orientation);
				// 创建新的图片
				Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
				if (bmp != resizedBitmap && bmp != null && !bmp.isRecycled())
					bmp.recycle();
				bmp = resizedBitmap;
			}

    	} catch (Exception e) {
			return null;
		}
    	
    	// Draw border
    	MVWBBorderRes border = res.getBorder();
		if (border != null) {
			Bitmap borderBmp = null;
    		// Any border type other than IMAGE, including null, is rendered at the photo's size.
    		// IMAGE uses the border's own bitmap, which is recycled below after drawing.
    		if (border.getBorderType() == null || border.getBorderType() != MVWBBorderRes.BorderType.IMAGE) {
    			borderBmp = BorderRenderer.createBorderBitmap(context, bmp.getWidth(), bmp.getHeight(), border, null);
			} else {
				borderBmp = border.getBorderBitmap();
			}
			Matrix matrix = new Matrix();
			// Scales the border to the photo: a 500x500 border over a 1000x750 photo gets factors
			// 2.0 and 1.5.
			matrix.postScale((float)bmp.getWidth() / borderBmp.getWidth(), (float)bmp.getHeight() / borderBmp.getHeight());
			Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			canvas.drawBitmap(borderBmp, matrix, null);
			if (borderBmp != null && !borderBmp.isRecycled())
				borderBmp.recycle();

			final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			// With the border already drawn as destination, DST_ATOP keeps border pixels where the
			// border is opaque and shows the photo where it is transparent. The result takes the
			// photo's alpha.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
			// 画需要剪形的图片
			canvas.drawBitmap(bmp, null, rect, paint);

			bmp.recycle();
			bmp = output;
		}
		
		// Draw matting if existing
		if (res.isFitToSquare() && bmp != null && !bmp.isRecycled() && bmp.getHeight() != bmp.getWidth()) {
			// Only non-square images are matted. The image is centred on an imageSize square,
			// filled with a blurred copy of itself or with the background colour.
			Bitmap returnBmp = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(returnBmp);
			if (res.isBlurBackground()) {
				// The blur source is at most 200 px per side, or the canvas edge if that is
				// smaller.
				int blurSize = 200;
				if (returnBmp.getWidth() < blurSize)
					blurSize = returnBmp.getWidth();
				if (returnBmp.getHeight() < blurSize)
					blurSize = returnBmp.getHeight();

				Bitmap smallBmp = Bitmap.createBitmap(blurSize, blurSize, Bitmap.Config.ARGB_8888);
				Canvas smallCanvas = new Canvas(smallBmp);
				// Centered square crop of the bitmap as blur source
				Rect rSrc = new Rect(0, (bmp.getHeight() - bmp.getWidth()) / 2, bmp.getWidth(), (bmp.getHeight() + bmp.getWidth()) / 2);
				if (bmp.getWidth() > bmp.getHeight()) {
					rSrc = new Rect((bmp.getWidth() - bmp.getHeight()) / 2, 0, (bmp.getWidth() + bmp.getHeight()) / 2, bmp.getHeight());
				}
				smallCanvas.drawBitmap(bmp, rSrc, new Rect(0, 0, blurSize, blurSize), null);
				long timeStart = System.currentTimeMillis();
				// The small blurred square is stretched over the whole canvas, then recycled.
				Bitmap blurBmp = BlurUtils.blur(smallBmp, 16, true);
				long timeEnd = System.currentTimeMillis();
				if (blurBmp != null && !blurBmp.isRecycled()) {
					c.drawBitmap(blurBmp, new Rect(0, 0, blurSize, blurSize), 
							new Rect(0, 0, imageSize, imageSize), null);
					blurBmp.recycle();
				}
			} else {
				c.drawColor(res.getBackgroundColor());
			}
			// The image is drawn at its own size, not scaled. A 720x480 image on a 720 square
			// lands at (0,120), and any side larger than imageSize gives a negative offset and is
			// clipped.
			c.drawBitmap(bmp, (imageSize - bmp.getWidth()) / 2, (imageSize - bmp.getHeight()) / 2, null);
			if (bmp != null && !bmp.isRecycled())
				bmp.recycle();
			bmp = returnBmp;
		}
		
		return bmp;
    }
    
    // 根据key查找缓存bitmap
    public Bitmap getCachedBitmap(String key) {
    	// A recycled cache entry counts as a miss.
    	Bitmap bitmap = this.getFromCache(key);
    	if (bitmap != null && bitmap.isRecycled())
    		bitmap = null;
        return bitmap;
    }
    
    public boolean isDestroyed() {
        return this.destroyed;
    }

    // 异步加载缓存，由ImageRequest方式load
    public Bitmap loadBitmap(Context context, String path, boolean isFromAssets, ImageRequest.LoadCallback callback, boolean saveThumbnail) {
    	if (path == null)
    		return null;
    	
    	ImageRequest request = new ImageRequest(context, path, isFromAssets, callback);
        request.setSaveThumbnail(saveThumbnail);
        Bitmap bmp = getFromCache(path);
        if (bmp != null && !bmp.isRecycled()) {
            if (callback != null)
                callback.onLoaded(bmp, null, path);
        } else {
            enqueue(request);
        }
        return bmp;
    }

    // 异步加载缓存，由ImageRequest方式load
    @SuppressLint("HandlerLeak")
	public Bitmap loadResBitmap(Context context, MVVideoImageRes res, ImageRequest.LoadCallback callback, boolean saveThumbnail) {
    	if (res == null) {
	    	if (callback != null)
	        	callback.onLoaded(null, null, null);
	    	return null;
	    }
    	
    	ImageRequest request = new ImageRequest(context, res, callback);
    	request.setSaveThumbnail(saveThumbnail);
    	
    	// Check if the bitmap has been existing in cache, and if yes, load bitmap directly
        Bitmap bmp = null;
        String basePath = res.buildCachePath();
        if (basePath != null) {
	        // A filtered resource is looked up only under its filter cache path. If that path is
	        // null, the request is always queued.
	        if (res.getFilter() != null && res.getFilter().getFilterType() != MVGPUFilterType.NOFILTER) {
	        	String filterPath = res.getFilterCachePath();
	        	if (filterPath != null)
	        		bmp = getFromCache(filterPath);
	        } else {
	        	bmp = getFromCache(basePath);
	        }
        }
	
        // The reported path is buildCachePath even when the hit came from the filter cache path.
        if (bmp != null && !bmp.isRecycled()) {
            if (callback != null)
                callback.onLoaded(bmp, res, res.buildCachePath());
        } else {
            enqueue(request);
        }
        
        return bmp;
    }
    
    // 将缓存设定为bmp
    public void putBitmap(String path, Bitmap srcBmp) {
    	// Null or recycled input is ignored. Otherwise the same replace-and-recycle rule as
    	// cacheBitmap applies.
    	if (path == null || srcBmp == null || srcBmp.isRecycled())
    		return;
    	cacheBitmap(path, srcBmp);
    }

    // 释放缓存
    public void destroy() {
        // Calling this a second time does nothing.
        if (this.destroyed) {
            return;
        }
        this.destroyed = true;
        if (this.threadPool != null) {
			try {
				// Interrupts running workers. Those that still finish find memoryCache and
				// loadingRequests null, and cacheBitmap and unmarkLoading then skip their work.
				this.threadPool.shutdownNow();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				this.threadPool = null;
			}
		}
        
        if (this.memoryCache != null) {
        	this.memoryCache.evictAll();
        	this.memoryCache = null;
        }
        
        if (this.pendingRequests != null) {
        	this.pendingRequests.clear();
        	this.pendingRequests = null;
        }
        
        if (this.loadingRequests != null) {
        	this.loadingRequests.clear();
        	this.loadingRequests = null;
        }
        
        // getInstance will build a fresh loader with a new pool and cache.
        instance = null;
    }
}
