/*
 * Wraps a single GPUImageFilter and forwards lifecycle, rotation and draw calls to it. Static
 * factories build the wrapped filter in two ways: a curve filter from an asset file, or a blend
 * filter from an asset bitmap. The position, rangeStart and rangeEnd fields feed isEnabled, so a
 * filter group draws the wrapper only while the position lies inside the range. After each onDraw
 * the wrapper records a texture id, which getTextureId exposes. Several forwarding methods act
 * only when the wrapped filter is a FrameBufferFilter.
 */
package org.cynefen.lib.filter.gpu.funcfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.IOException;
import java.nio.FloatBuffer;

import org.nordavia.lib.bitmap.BitmapTransformUtils;
import com.prirara.video.editor.effect.weights.widget.MVGPUFilterType;
import org.nordavia.lib.filter.gpu.curve.CurveFilter;
import org.nordavia.lib.filter.gpu.father.BitmapFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.filter.gpu.father.MaskUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import filter.preset.FilterFactory;

/**
 * 各种类型的效果处理;
 *
 */
public class FunctionFilterWrapper extends GPUImageFilter {
	private GPUImageFilter wrappedFilter;
	private int textureId = -1;

	private int rangeStart = -1;
	private int rangeEnd = -1;
	private int position = -1;

	
	/**
	 * Builds a CurveFilter from the asset at filePath. If opening or loading the asset throws
	 * IOException, it returns a plain GPUImageFilter instead, so an IO failure does not leave the
	 * caller with null.
	 */
	public static GPUImageFilter createAssetFilter(Context c, String filePath) {
		GPUImageFilter filter = new GPUImageFilter();
		try {
			filter = new CurveFilter();
			((CurveFilter) filter).loadCurveFile(c.getResources().getAssets().open(filePath));
		} catch (IOException e) {
			filter = new GPUImageFilter();
			e.printStackTrace();
		}

		return filter;
	}

	public static GPUImageFilter createAssetFilterFromHelper(Context c, FunctionFilterHelper helper) {
		return createAssetFilter(c, helper.getImageName());
	}

	/**
	 * Loads the asset named by the helper and scales it so its longer side is 800 px. It then
	 * wraps a mutable ARGB_8888 copy in a bitmap filter whose mix is strength/100, so a strength
	 * of 75 gives a mix of 0.75. A null or NOFILTER type falls back to BLEND_SCREEN, and if the
	 * asset bitmap fails to load the method returns null.
	 */
	public static GPUImageFilter createBlendFilter(Context c, FunctionFilterHelper helper) {
		String fileName = helper.getImageName();
		Bitmap bmp = BitmapTransformUtils.loadAssetBitmap(c.getResources(), fileName);
		if (bmp != null) bmp = scaleBitmap(bmp, 800);

		GPUImageFilter newfilter = null;
		MVGPUFilterType filtertype = helper.getFilterType();
		if (filtertype == null || filtertype.equals(MVGPUFilterType.NOFILTER)) {
			filtertype = MVGPUFilterType.BLEND_SCREEN;
		}
		int strength = helper.getStrength();
		if (bmp != null) {
			newfilter = createBitmapFilter(c, filtertype, bmp.copy(Bitmap.Config.ARGB_8888, true));
			newfilter.setMix(strength / 100f);
		}

		return newfilter;
	}

	private static GPUImageFilter createBitmapFilter(Context c, MVGPUFilterType filterType, Bitmap bm) {
		// If the factory returns null, or the bitmap is null or recycled, a plain GPUImageFilter
		// takes the place of the blend filter.
		GPUImageFilter newGroup = (BitmapFilter) FilterFactory.createFilter(c, filterType);
		if (newGroup != null && bm != null && !bm.isRecycled()) {
			((BitmapFilter) newGroup).setBitmap(bm);
		} else {
			newGroup = new GPUImageFilter();
		}

		return newGroup;
	}

	/**
	 * Called after each draw. It records either the input texture or the wrapped
	 * FrameBufferFilter's output texture, so getTextureId returns whichever one holds this
	 * wrapper's result; the id stays -1 until the first draw.
	 */
	private void updateTextureId(int textureId) {
		this.textureId = textureId;
		if (wrappedFilter != null) {
			// a frame buffer filter renders into its own texture
			if (wrappedFilter instanceof FrameBufferFilter) {
				this.textureId = ((FrameBufferFilter) wrappedFilter).getOutputTextureId();
			}
		}
	}

	/**
	 * Takes the smaller of the two ratios so the longer side becomes maxLen and the aspect ratio
	 * is kept. For example, 1600x1200 with maxLen 800 gives scale 0.5 and an 800x600 result, while
	 * 400x200 is enlarged by 2 to 800x400.
	 */
	private static Bitmap scaleBitmap(Bitmap bitmap, int maxLen) {

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scaleWidth = 1;
		float scaleHeight = 1;
		float scale = 1;
		scaleWidth = ((float) maxLen) / w;
		scaleHeight = ((float) maxLen) / h;

		if (scaleWidth < scaleHeight) {
			scale = scaleWidth;
		} else {
			scale = scaleHeight;
		}

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		return newbmp;
	}

	public FunctionFilterWrapper(GPUImageFilter gPUImageFilter) {
		wrappedFilter = gPUImageFilter;
	}

	public FunctionFilterWrapper(Context c, MVGPUFilterType type) {
		wrappedFilter = FilterFactory.createFilter(c, type);
	}

	@Override
	public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
		if (wrappedFilter != null) {
			wrappedFilter.setRotation(rotation, flipHorizontal, flipVertical);
		}
	}

	/**
	 * Forwards the size only to a wrapped FrameBufferFilter; any other wrapped type is not told
	 * about the size.
	 */
	public void setOutputSize(int width, int height) {
		if (wrappedFilter != null && (wrappedFilter instanceof FrameBufferFilter)) {
			wrappedFilter.onOutputSizeChanged(width, height);
		}
	}

	/**
	 * With rangeStart 10, rangeEnd 20 and position 25 this returns false. When the position is
	 * inside the range, or rangeEnd is -1, it returns true only if a wrapped filter exists.
	 */
	public boolean isInRange() {

		// a range end of -1 means the position is not limited
		if (rangeEnd != -1) {
			if (rangeStart > position || position > rangeEnd) return false;
		}

		if (wrappedFilter != null)
			return true;
		else
			return false;
	}

	/**
	 * A filter group draws this wrapper only while the position is inside its range.
	 */
	@Override
	public boolean isEnabled() {
		return isInRange();
	}

	public int getRangeEnd() {
		return rangeEnd;
	}

	public int getTextureId() {
		return textureId;
	}

	public boolean isLoaderFilter() {
		if (wrappedFilter != null && (wrappedFilter instanceof FrameBufferFilter)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Position, range start and range end are written under a lock on the class object, which
	 * every wrapper instance shares.
	 */
	public void setPosition(int position) {
		synchronized (FunctionFilterWrapper.class) {
			this.position = position;
		}
	}

	public void setRangeEnd(int rangeEnd) {
		synchronized (FunctionFilterWrapper.class) {
			this.rangeEnd = rangeEnd;
		}
	}

	/**
	 * Draws the input texture through the wrapped filter's buffer path: drawToTexture for a
	 * FrameBufferFilter and drawFrameToBuffer for MaskUtils. Any other wrapped type draws nothing
	 * here.
	 */
	public void drawFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, boolean renderFbo) {
		if (wrappedFilter != null) {
			if (wrappedFilter instanceof FrameBufferFilter) {
				((FrameBufferFilter) wrappedFilter).drawToTexture(textureId, vertexBuffer, textureBuffer, renderFbo);
			} else if (wrappedFilter instanceof MaskUtils) {
				((MaskUtils) wrappedFilter).drawFrameToBuffer(textureId, vertexBuffer, textureBuffer, renderFbo);
			}
		}
	}

	public void setRangeStart(int rangeStart) {
		synchronized (FunctionFilterWrapper.class) {
			this.rangeStart = rangeStart;
		}
	}

	public void setLocked(boolean isLocked) {
		if (wrappedFilter != null && (wrappedFilter instanceof FrameBufferFilter)) {
			((FrameBufferFilter) wrappedFilter).setLockState(true);
		}
	}

	@Override
	public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
		// Lazily initializes on the first draw if onInit() has not yet marked this wrapper as ready.
		if (!isInitialized) init();

		wrappedFilter.onDraw(textureId, cubeBuffer, textureBuffer);
		updateTextureId(textureId);
	}

	@Override
	public void onInit() {
		// Marks the wrapper ready only when a wrapped filter was initialized along with it; onDraw
		// reads this flag to decide whether to call init() first.
		super.onInit();
		if (wrappedFilter != null) {
			wrappedFilter.onInit();
			isInitialized = true;
		}
	}

	@Override
	public void onInitialized() {
		super.onInitialized();
		if (wrappedFilter != null) wrappedFilter.onInitialized();
	}

	@Override
	public void onOutputSizeChanged(int width, int height) {
		// The wrapper itself always takes the new size, but the wrapped filter receives it only
		// when it is a FrameBufferFilter.
		super.onOutputSizeChanged(width, height);
		if (wrappedFilter != null) {
			if (wrappedFilter instanceof FrameBufferFilter) {
				wrappedFilter.onOutputSizeChanged(width, height);
			}
		}
	}

	@Override
	public void setFlipped(boolean flipVertical) {
		if (wrappedFilter != null) wrappedFilter.setFlipped(flipVertical);
	}
}
