/*
 * Theme entry holding a display name and an image path, which loadBitmap decodes from assets or
 * from a file depending on sourceType.
 */
package com.dorvaTro.videoeditor.theme.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class ThemeEffect
{
	public String name = "None";
	public int sourceType = 0; // 0=asset，1=文件
	public String path = null; // 资源的路径

	/**
	 * Returns null when path is null, when decoding yields nothing, or when an exception such as a
	 * missing asset is caught and logged. sourceType 0 reads from assets and any other value reads
	 * from the file system.
	 */
	public Bitmap loadBitmap(Context context)
	{
		if (this.path == null)
		{
			return null;
		}

		try
		{
			InputStream inputStream = null;
			if (sourceType == 0)
			{
				inputStream = context.getAssets().open(this.path);
				Bitmap mBitmap = BitmapFactory.decodeStream(inputStream);
				return mBitmap;

			}
			else
			{
				Bitmap mbmp = BitmapFactory.decodeFile(this.path);
				return mbmp;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return null;
	}
}
