/*
 * Holds one slideshow theme's settings as public fields that a builder such as ThemeCatalog fills
 * in. It also decodes the theme's icon on demand and caches that bitmap for later calls.
 */
package org.cynefen.slideshow.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class Theme {
	/** Id of the template the theme was loaded from. */
	public String tid = null;
	public String name = null;
	public int nameResId = 0;
	public String iconPath = null;
	public int fromIndex = 0;
	public int sourceType = 0;
	public boolean hasBasePath = false;
	public String basePath = null;
	public boolean hasInTransition = false;
	public boolean hasOutTransition = false;
	public int transitionType = 0;
	public int inDuration = 0;
	public int inTime = 0;
	public int outDelay = 0;
	public int outTime = 0;
	public int outType = 0;
	public List<ThemeInfo> inFilters = null;
	public List<ThemeInfo> overlayFilters = null;
	public List<ThemeInfo> outFilters = null;
	public List<ThemeInfo> overlayOutFilters = null;
	public boolean hasSound = false;

	private boolean enabled = false;
	Bitmap bitmap = null;

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Returns the cached bitmap unless it is missing or recycled. Otherwise, sourceType 0 decodes
	 * iconPath from the app assets, and any other sourceType decodes basePath plus iconPath from
	 * disk, but only when hasBasePath is set. A decode exception is printed and swallowed, so the
	 * result is whatever the field then holds, which may be null.
	 */
	public Bitmap loadBitmap(Context context) {
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}

		// source type 0 reads the icon from the assets, otherwise from basePath
		if (sourceType == 0) {
			try {
				InputStream in = context.getAssets().open(iconPath);
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (hasBasePath) {
			try {
				bitmap = BitmapFactory.decodeFile(basePath + File.separator
						+ iconPath);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return bitmap;
	}
}
