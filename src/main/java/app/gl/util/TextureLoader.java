/*
 * Loads an image, from an asset path or a resource id, into a new OpenGL ES 2.0 texture and
 * returns its handle, or 0 on failure. Both paths set linear filtering and edge clamping, upload
 * with GLUtils, recycle the bitmap and unbind, so they need a current GL context. The asset path
 * creates the handle before decoding; the resource path decodes first.
 */
package app.gl.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 纹理工具
 * 
 */
public class TextureLoader {

	/**
	 * 加载纹理
	 * 
	 * @param context
	 * @param name 资源名
	 * @return 纹理id
	 */
	public static int loadTexture(final Context context, final String name) {
		final int[] textureHandle = new int[1];

		// The handle is made before decoding, so a failed decode must delete it again.
		GLES20.glGenTextures(1, textureHandle, 0);

		if (textureHandle[0] != 0) {
			Bitmap bitmap = null;
			InputStream is = null;
			try {
				is = context.getResources().getAssets().open(name, AssetManager.ACCESS_STREAMING);
				bitmap = BitmapFactory.decodeStream(is);
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			// A missing or recycled bitmap frees the generated handle and returns 0 rather than
			// leaving an empty texture.
			if (bitmap == null || bitmap.isRecycled()) {
				GLES20.glDeleteTextures(1, textureHandle, 0);
				return 0;
			}
			
			
			// Bind to the texture in OpenGL
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);

			// Set filtering
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
					GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
					GLES20.GL_LINEAR);
			// Edge clamping with linear, non-mipmapped filtering lets OpenGL ES 2.0 sample
			// textures whose sides are not powers of two.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
			// Load the bitmap into the bound texture.
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

			// texImage2D has already copied the pixels to GL, so the bitmap can be recycled at
			// once.
			bitmap.recycle();
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		}
		return textureHandle[0];
	}

	/**
	 * 加载纹理：从 drawable 资源解码并上传
	 *
	 * @param context
	 * @param resId 资源 id
	 * @return 纹理id, 0 表示失败
	 */
	public static int loadTexture(final Context context, final int resId) {
		final int[] textureHandle = new int[1];
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Turns off density scaling so the texture keeps the resource's stored pixel size.
		options.inScaled = false;
		final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		// Because decoding comes first, a failed decode returns 0 without creating a texture.
		if (bitmap == null) {
			return 0;
		}
		GLES20.glGenTextures(1, textureHandle, 0);
		if (textureHandle[0] != 0) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		}
		bitmap.recycle();
		return textureHandle[0];
	}
}
