/*
 * Describes one entry of a filter picker group: its display name, icon and image asset paths,
 * filter type, a resType code and untyped extra arguments. It also caches a filtered preview
 * bitmap. getAsyncIconBitmap hands the listener the cached preview at once, or filters a source
 * bitmap asynchronously and caches the result before calling the listener.
 */
package org.cynefen.lib.filter.gpu.funcfilter.entity;

import android.content.Context;
import android.graphics.Bitmap;

import org.nordavia.instafilter.FilterProcessor;
import org.nordavia.lib.async.callback.PostFilterCallback;
import com.prirara.video.editor.effect.weights.widget.MVGPUFilterType;
import org.nordavia.lib.material.BitmapCallback;

public class PlusFilterRes {
	private String name;
	private String iconName;
	private String imageName;
	/**
	 * The group loader stores an entry's strength in arg1 and its rotation in arg2 as boxed
	 * Integer values; arg3 is never set there.
	 */
	private Object arg1;
	private Object arg2;
	private Object arg3;
	private MVGPUFilterType filterType;
	/**
	 * The cached preview, reused by getAsyncIconBitmap until it is recycled.
	 */
	private Bitmap filtered;
	private int resType;

	public Object getArg1() {
		return arg1;
	}

	public Object getArg2() {
		return arg2;
	}

	public Object getArg3() {
		return arg3;
	}

	/**
	 * Only the scheduling of the async filter is synchronized on the source bitmap. If starting it
	 * throws anything, the Throwable is swallowed and the listener is never called.
	 */
	public void getAsyncIconBitmap(final BitmapCallback listener, final Bitmap bit, final Context context) {
		if (filtered == null || filtered.isRecycled()) {
			try {
				synchronized (bit) {
					FilterProcessor.filterBitmapAsync(context, bit, filterType, new PostFilterCallback() {

						@Override
						public void postFiltered(Bitmap outBit) {
							filtered = outBit;
							listener.onBitmapLoaded(filtered);
						}
					});
				}
			} catch (Throwable e) {
				return;
			}
		} else {
			listener.onBitmapLoaded(filtered);
			return;
		}
	}

	public MVGPUFilterType getFilterType() {
		return filterType;
	}

	public String getIconName() {
		return iconName;
	}

	public String getImageName() {
		return imageName;
	}

	public String getName() {
		return name;
	}

	public int getResType() {
		return resType;
	}

	public void setArg1(Object arg1) {
		this.arg1 = arg1;
	}

	public void setArg2(Object arg2) {
		this.arg2 = arg2;
	}

	public void setArg3(Object arg3) {
		this.arg3 = arg3;
	}

	public void setFilterType(MVGPUFilterType filterType) {
		this.filterType = filterType;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setResType(int resType) {
		this.resType = resType;
	}

}
