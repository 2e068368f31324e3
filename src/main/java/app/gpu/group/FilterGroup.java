package app.gpu.group;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterWrapper;

/**
 * Holds a list of filters that are drawn in turn.
 */
public class FilterGroup extends GPUImageFilter {
	/**
	 * Copy-on-write lets filters be added or removed while a draw loop is iterating, without a
	 * ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<FunctionFilterWrapper> filters = new CopyOnWriteArrayList<FunctionFilterWrapper>();
	private int outputTexture;

	public FilterGroup() {
		outputTexture = -1;
	}

	@Override
	public void setRotation(Rotation s, boolean flipHorizontal,
			boolean flipVertical) {
		for (FunctionFilterWrapper filter : filters) {
			filter.setRotation(s, flipHorizontal, flipVertical);
		}
	}

	public void addFilter(final FunctionFilterWrapper aFilter) {
		if (aFilter == null)
			return;

		filters.add(aFilter);
	}

	public void drawFrame(int textureId, FloatBuffer cubeBuffer,
			FloatBuffer textureBuffer) {

		// Initialises lazily, then skips drawing if initialisation still did not succeed.
		if (!isInitialized) {
			init();
		}
		if (!isInitialized)
			return;
		super.onDraw(textureId, cubeBuffer, textureBuffer);
	}

	/**
	 * Draws every active filter with the given texture. Filters without
	 * their own framebuffer draw into the given framebuffer.
	 * 
	 * @param defaultFrameBuffer
	 *            The initially bound framebuffer.
	 * @param textureId
	 *            The input texture.
	 * @param cubeBuffer
	 *            The cube vertex array.
	 * @param textureBuffer
	 *            The texture vertex array.
	 */
	public void drawToFramebuffer(int defaultFrameBuffer, int textureId,
			FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
		// The input texture is passed to every active filter, not chained from one filter's output
		// to the next. outputTexture ends up as the output of the last active filter, or as the
		// input when none is active.
		outputTexture = textureId;
		boolean hasDraw = false;
		for (FunctionFilterWrapper filter : filters) {
			if (!filter.isInRange()) {
				continue;
			}
			// Filters without their own framebuffer draw into defaultFrameBuffer. Filters that
			// have one are assumed to bind it themselves.
			if (!filter.isLoaderFilter()) {
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER,
						defaultFrameBuffer);
			}
			filter.onDraw(textureId, cubeBuffer, textureBuffer);
			hasDraw = true;
			outputTexture = filter.getTextureId();
		}
		// No active filter: draw the input texture unchanged
		if (!hasDraw) {
			if (!isInitialized) {
				init();
			}
			super.onDraw(textureId, cubeBuffer, textureBuffer);
		}
	}

	public int getOutputTexture() {
		return outputTexture;
	}

	/**
	 * Does nothing when the list is empty.
	 */
	public void removeLastFilter() {
		if (filters.size() > 0)
			filters.remove(filters.size() - 1);
	}

	public void setTextureIndex(int index) {
		for (FunctionFilterWrapper filter : filters) {
			filter.setPosition(index);
		}
	}

	public void updateVertexBuffers(int gLTextureId,
			FloatBuffer gLVertexBuffer, FloatBuffer gLTextureBuffer,
			boolean aFlag) {
		for (FunctionFilterWrapper filter : filters) {
			filter.drawFrame(gLTextureId, gLVertexBuffer, gLTextureBuffer,
					aFlag);
		}
	}

	@Override
	public void onOutputSizeChanged(final int width, final int height) {
		super.onOutputSizeChanged(width, height);

		for (final FunctionFilterWrapper filter : filters) {
			filter.onOutputSizeChanged(width, height);
		}
	}

	@Override
	public void setFlipped(boolean b) {
		for (final FunctionFilterWrapper filter : filters) {
			filter.setFlipped(b);
		}

	}
}
