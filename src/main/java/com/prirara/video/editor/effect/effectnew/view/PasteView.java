/*
 * Composites a user-supplied source bitmap with picture layers (background, mask, frame,
 * foreground) named in a JSON config, using one of two DrawLayer painters chosen by styleMode:
 * bwPainter mixes gray and color copies of the source, and colorPainter mixes the source with a
 * mosaic or polka-dot filtered copy. drawContent builds the fit matrices from the first canvas
 * size and then calls the painter's drawBase; drawToCanvas reuses those same matrices through
 * drawFit, scaled to another canvas. Touch drags, pinch-scales and rotates sourceMatrix, and
 * records a stroke path that the painters use when the splash type is touch. loadConfig and
 * setSourceBitmap must come before the first draw, because updateMatrices returns early without a
 * source and builds the matrices only once.
 */
package com.prirara.video.editor.effect.effectnew.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.prirara.video.editor.effect.effectnew.resmanager.EffectRes;
import com.prirara.video.editor.effect.effectnew.utils.BitmapLoader2;

import java.io.File;

import org.json.JSONObject;
import org.nordavia.instafilter.FilterProcessor;
import org.nordavia.lib.async.callback.PostFilterCallback;
import org.nordavia.lib.filter.gpu.stylize.MosaicFilter;
import org.nordavia.lib.filter.gpu.stylize.PolkaDotFilter;

public class PasteView extends DMReDrawView implements BodyEffectView {

	/**
	 * Root folder from loadConfig; each layer path read from the JSON is joined to it with
	 * File.separator before loading.
	 */
	private String basePath;
	private String framePath;
	private String maskPath;
	private String backgroundPath;
	private String foregroundPath;
	/**
	 * Set only by setSourceBitmap or replaceSourceBitmap; unlike the layer bitmaps, this view
	 * never recycles it.
	 */
	private Bitmap sourceBitmap;
	private Bitmap frameBitmap;
	private Bitmap maskBitmap;
	private Bitmap backgroundBitmap;
	private Bitmap foregroundBitmap;
	/**
	 * Maps the source, or the clip area inside it, into view pixels; rotate, scale and translate
	 * post-multiply onto it. Both matrices stay null until updateMatrices has both a source and a
	 * background.
	 */
	private Matrix sourceMatrix;
	private Matrix backgroundMatrix;
	private ColorMatrixColorFilter grayFilter;
	/**
	 * Part of the source to fit, in source pixel coordinates; it is used only when both its width
	 * and height are positive.
	 */
	private RectF clipRect2;
	private StyleMode styleMode = StyleMode.B_W;
	private SplashShapeView.SplashShape splashType = SplashShapeView.SplashShape.shape;
	/**
	 * Last tag passed to setMaskType; passing the same tag again toggles gray instead of
	 * rebuilding the mask.
	 */
	private int styleIndex = 0;
	/**
	 * Output of the async mosaic or polka-dot filter; it is recycled whenever the mode changes or
	 * a new filter starts.
	 */
	private Bitmap filteredBitmap;
	private boolean grayed = false;

	/**
	 * Returns an empty string instead of throwing when the key is missing or its value is not a
	 * string, so one bad key does not stop the other paths from being read.
	 */
	private String readJsonString(JSONObject json, String key) {
		String result = "";
		try {
			result = json.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * drawBase paints at view size with the stored matrices; drawFit paints the same layers onto
	 * any canvas by scaling copies of those matrices by canvas width over viewWidth.
	 */
	private interface DrawLayer {
		public void drawBase(Canvas canvas);

		public void drawFit(Canvas canvas);
	}

	/**
	 * Saturation 0 turns every pixel into its gray level; the one filter is built in the
	 * constructor and shared by all draws.
	 */
	private void initGrayFilter() {
		ColorMatrix grayMatrix = new ColorMatrix();
		grayMatrix.setSaturation(0);
		grayFilter = new ColorMatrixColorFilter(grayMatrix);
	}

	/**
	 * Loads the background if needed, then computes both matrices only once: after
	 * backgroundMatrix exists it returns at once, so later size changes do not refit and gesture
	 * edits on sourceMatrix survive every redraw.
	 */
	private void updateMatrices(int width, int height) {
		try {
			if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
				backgroundBitmap = BitmapLoader2.loadBitmap(getContext(), basePath + File.separator + backgroundPath);
			}
		} catch (Throwable tx) {
			tx.printStackTrace();
		}

		if (sourceBitmap == null || sourceBitmap.isRecycled()) {
			return;
		}
		if (backgroundBitmap == null || backgroundBitmap.isRecycled() || backgroundMatrix != null) {
			return;
		}
		int bgWidth = backgroundBitmap.getWidth();
		int bgHeight = backgroundBitmap.getHeight();
		float ratioH = height / (float) width;
		float ratioV = bgHeight / (float) bgWidth;
		// Fit-inside rule: if the view is taller for its width than the background, scale by
		// width, else by height. Example: view 1080x1920 and background 720x1280 give equal
		// ratios, so bgScale = 1280/1920 ≈ 0.667 and the background is drawn 1.5x at 1080x1920.
		float bgScale = (ratioH > ratioV) ? bgWidth / (float) width : bgHeight / (float) height;

		int contentWidth;
		int contentHeight;
		boolean useClip = clipRect2 != null && clipRect2.width() > 0 && clipRect2.height() > 0;
		if (useClip) {
			contentWidth = (int) clipRect2.width();
			contentHeight = (int) clipRect2.height();
		} else {
			contentWidth = sourceBitmap.getWidth();
			contentHeight = sourceBitmap.getHeight();
		}

		ratioV = contentHeight / (float) contentWidth;
		// Same fit rule for the content. Example: a 1000x1000 source in a 1080x1920 view has ratio
		// 1 < 1.78, so contentScale = 1000/1080 and it is drawn 1080x1080.
		float contentScale = (ratioH > ratioV) ? contentWidth / (float) width : contentHeight / (float) height;
		backgroundMatrix = new Matrix();
		sourceMatrix = new Matrix();
		sourceMatrix.postScale(1f / contentScale, 1f / contentScale);
		// Centers the content horizontally and aligns it to the bottom; the 1080x1080 example
		// lands at y = 1920 - 1080 = 840.
		sourceMatrix.postTranslate((width - contentWidth / contentScale) / 2, height - contentHeight / contentScale);
		backgroundMatrix.postScale(1f / bgScale, 1f / bgScale);

		// With a clip, the clip rectangle is mapped through the matrix and shifted so that its
		// center lands on the view center, which overrides the bottom alignment above.
		if (useClip) {
			RectF destRect = new RectF(clipRect2);
			sourceMatrix.mapRect(destRect);
			sourceMatrix.postTranslate(-(destRect.centerX() - width / 2f), -(destRect.centerY() - height / 2f));
		}
	}

	/**
	 * Draws the background in color, then the whole source gray while grayed is false. In shape
	 * mode an offscreen layer holds the source in the opposite gray state, masked by the mask, and
	 * the frame and foreground go on top.
	 */
	private DrawLayer bwPainter = new DrawLayer() {
		@Override
		public void drawBase(Canvas canvas) {
			try {
				if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
					// Bitmaps that were never loaded or were recycled (setMaskType recycles mask
					// and frame) are reloaded here, unless their path is empty.
					if (!TextUtils.isEmpty(backgroundPath)) {
						backgroundBitmap = BitmapLoader2.loadBitmap(getContext(), basePath + File.separator + backgroundPath);
					}
				}
				if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
					canvas.drawBitmap(backgroundBitmap, backgroundMatrix, paint);
					// The paint is shared by every layer and by the stroke, so each color filter
					// or transfer mode is cleared right after its draw; otherwise it would carry
					// over to the next bitmap.
					paint.setColorFilter(null);
				}
				if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
					if (!grayed) {
						paint.setColorFilter(grayFilter);
					}
					canvas.drawBitmap(sourceBitmap, sourceMatrix, paint);
					paint.setColorFilter(null);
				}
				if (splashType == SplashShapeView.SplashShape.shape) {
					// The offscreen layer keeps the dstInMode composite between the source copy
					// and the mask alone; drawn straight to the canvas, the mask would also cut
					// into the background already painted.
					int a = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.MATRIX_SAVE_FLAG
							| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
							| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
					{
						if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
							if (grayed) {
								paint.setColorFilter(grayFilter);
							}
							canvas.drawBitmap(sourceBitmap, sourceMatrix, paint);
							paint.setColorFilter(null);
						}
						if (maskBitmap == null || maskBitmap.isRecycled()) {
							if (!TextUtils.isEmpty(maskPath)) {
								maskBitmap = BitmapLoader2.loadBitmap(getContext(), basePath + File.separator + maskPath);
							}
						}
						if (maskBitmap != null && !maskBitmap.isRecycled()) {
							paint.setXfermode(dstInMode);
							canvas.drawBitmap(maskBitmap, backgroundMatrix, paint);
							paint.setXfermode(null);
						}
					}
					canvas.restoreToCount(a);

					// Frame and foreground are drawn after the layer is restored, so the mask does
					// not trim them.
					if (frameBitmap == null || frameBitmap.isRecycled()) {
						if (!TextUtils.isEmpty(framePath)) {
							frameBitmap = BitmapLoader2.loadBitmap(getContext(), basePath + File.separator + framePath);
						}
					}
					if (frameBitmap != null && !frameBitmap.isRecycled()) {
						canvas.drawBitmap(frameBitmap, backgroundMatrix, paint);
					}

					if (foregroundBitmap == null || foregroundBitmap.isRecycled()) {
						if (!TextUtils.isEmpty(foregroundPath)) {
							foregroundBitmap = BitmapLoader2.loadBitmap(getContext(), basePath + File.separator + foregroundPath);
						}
					}
					if (foregroundBitmap != null && !foregroundBitmap.isRecycled()) {
						canvas.drawBitmap(foregroundBitmap, backgroundMatrix, paint);
						paint.setColorFilter(null);
					}
				}
				// Touch mode draws the current stroke with the shared paint, which setSplashType
				// sets to a 12px round stroke, then draws the source over it through srcInMode
				// inside a separate layer.
				if (splashType == SplashShapeView.SplashShape.touch) {
					int a = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.MATRIX_SAVE_FLAG
							| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
							| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
					canvas.drawPath(strokePath, paint);
					paint.setXfermode(srcInMode);
					if (grayed) {
						paint.setColorFilter(grayFilter);
					}
					canvas.drawBitmap(sourceBitmap, backgroundMatrix, paint);
					paint.setColorFilter(null);
					paint.setXfermode(null);
					canvas.restoreToCount(a);
				}
			} catch (Throwable tx) {
				tx.printStackTrace();
			}
		}

		// Works on copies of the stored matrices, so exports never change the on-screen fit.
		// Example: viewWidth 1080 and a 270-wide canvas give a scale of 0.25. Only the width is
		// used, so the canvas should have the view's aspect; bitmaps are not loaded here, only
		// drawn if already present.
		public void drawFit(Canvas canvas) {
			try {
				int w = canvas.getWidth();
				int h = canvas.getHeight();
				float scale = w / (float) viewWidth;

				Matrix mb = new Matrix();
				mb.set(backgroundMatrix);
				Matrix ms = new Matrix();
				ms.set(sourceMatrix);
				mb.postScale(scale, scale);
				ms.postScale(scale, scale);

				if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
					canvas.drawBitmap(backgroundBitmap, mb, paint);
					paint.setColorFilter(null);
				}
				if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
					if (!grayed) {
						paint.setColorFilter(grayFilter);
					}
					canvas.drawBitmap(sourceBitmap, ms, paint);
					paint.setColorFilter(null);
				}
				if (splashType == SplashShapeView.SplashShape.shape) {
					int a = canvas.saveLayer(0, 0, w, h, null, Canvas.MATRIX_SAVE_FLAG
							| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
							| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
					{
						if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
							if (grayed) {
								paint.setColorFilter(grayFilter);
							}
							canvas.drawBitmap(sourceBitmap, ms, paint);
							paint.setColorFilter(null);
						}
						if (maskBitmap != null && !maskBitmap.isRecycled()) {
							paint.setXfermode(dstInMode);
							canvas.drawBitmap(maskBitmap, mb, paint);
							paint.setXfermode(null);
						}
					}
					canvas.restoreToCount(a);
					if (frameBitmap != null && !frameBitmap.isRecycled()) {
						canvas.drawBitmap(frameBitmap, mb, paint);
					}
					if (foregroundBitmap != null && !foregroundBitmap.isRecycled()) {
						canvas.drawBitmap(foregroundBitmap, mb, paint);
						paint.setColorFilter(null);
					}
				}
				if (splashType == SplashShapeView.SplashShape.touch) {
					int a = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.MATRIX_SAVE_FLAG
							| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
							| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
					canvas.drawPath(strokePath, paint);
					paint.setXfermode(srcInMode);
					if (grayed) {
						paint.setColorFilter(grayFilter);
					}
					canvas.drawBitmap(sourceBitmap, backgroundMatrix, paint);
					paint.setColorFilter(null);
					paint.setXfermode(null);
					canvas.restoreToCount(a);
				}
			} catch (Throwable tx) {
				tx.printStackTrace();
			}
		}
	};

	/**
	 * The base image is the filtered copy while grayed is false, or the plain source while grayed
	 * is true. In shape mode the other image is drawn through srcInMode over the mask in a layer.
	 * Here the mask and frame use sourceMatrix, so gestures move the cut-out while the images stay
	 * on backgroundMatrix.
	 */
	private DrawLayer colorPainter = new DrawLayer() {
		@Override
		public void drawBase(Canvas canvas) {
			try {
				if (!grayed) {
					if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
						canvas.drawBitmap(filteredBitmap, backgroundMatrix, paint);
						paint.setColorFilter(null);
					}
				} else {
					if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
						canvas.drawBitmap(sourceBitmap, backgroundMatrix, paint);
						paint.setColorFilter(null);
					}
				}
				if (splashType == SplashShapeView.SplashShape.shape) {
					int a = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.MATRIX_SAVE_FLAG
							| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
							| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
					{
						if (maskBitmap != null && !maskBitmap.isRecycled()) {
							canvas.drawBitmap(maskBitmap, sourceMatrix, paint);
						}
						if (grayed) {
							if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
								paint.setXfermode(srcInMode);
								canvas.drawBitmap(filteredBitmap, backgroundMatrix, paint);
								paint.setColorFilter(null);
								paint.setXfermode(null);
							}
						} else {
							if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
								paint.setXfermode(srcInMode);
								canvas.drawBitmap(sourceBitmap, backgroundMatrix, paint);
								paint.setColorFilter(null);
								paint.setXfermode(null);
							}
						}
					}
					canvas.restoreToCount(a);
					if (frameBitmap != null && !frameBitmap.isRecycled()) {
						canvas.drawBitmap(frameBitmap, sourceMatrix, paint);
					}
				}
				if (splashType == SplashShapeView.SplashShape.touch) {
					int a = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.MATRIX_SAVE_FLAG
							| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
							| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
					canvas.drawPath(strokePath, paint);
					paint.setXfermode(srcInMode);
					if (grayed) {
						paint.setColorFilter(grayFilter);
					}
					canvas.drawBitmap(sourceBitmap, backgroundMatrix, paint);
					paint.setColorFilter(null);
					paint.setXfermode(null);
					canvas.restoreToCount(a);
				}
			} catch (Throwable tx) {
				tx.printStackTrace();
			}
		}

		// Same layering as drawBase, scaled to the target canvas width with matrix copies as in
		// the black-and-white painter; the background and foreground layers are not drawn in this
		// painter.
		public void drawFit(Canvas canvas) {
			try {
				int w = canvas.getWidth();
				int h = canvas.getHeight();
				float scale = w / (float) viewWidth;

				Matrix mb = new Matrix();
				mb.set(backgroundMatrix);
				Matrix ms = new Matrix();
				ms.set(sourceMatrix);
				mb.postScale(scale, scale);
				ms.postScale(scale, scale);

				if (!grayed) {
					if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
						canvas.drawBitmap(filteredBitmap, mb, paint);
						paint.setColorFilter(null);
					}
				} else {
					if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
						canvas.drawBitmap(sourceBitmap, mb, paint);
						paint.setColorFilter(null);
					}
				}
				if (splashType == SplashShapeView.SplashShape.shape) {
					int a = canvas.saveLayer(0, 0, w, h, null, Canvas.MATRIX_SAVE_FLAG
							| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
							| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
					{
						if (maskBitmap != null && !maskBitmap.isRecycled()) {
							canvas.drawBitmap(maskBitmap, ms, paint);
						}
						if (grayed) {
							if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
								paint.setXfermode(srcInMode);
								canvas.drawBitmap(filteredBitmap, mb, paint);
								paint.setColorFilter(null);
								paint.setXfermode(null);
							}
						} else {
							if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
								paint.setXfermode(srcInMode);
								canvas.drawBitmap(sourceBitmap, mb, paint);
								paint.setColorFilter(null);
								paint.setXfermode(null);
							}
						}
					}
					canvas.restoreToCount(a);
					if (frameBitmap != null && !frameBitmap.isRecycled()) {
						canvas.drawBitmap(frameBitmap, ms, paint);
					}
				}
				if (splashType == SplashShapeView.SplashShape.touch) {
					int a = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.MATRIX_SAVE_FLAG
							| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
							| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
					canvas.drawPath(strokePath, paint);
					paint.setXfermode(srcInMode);
					if (grayed) {
						paint.setColorFilter(grayFilter);
					}
					canvas.drawBitmap(sourceBitmap, backgroundMatrix, paint);
					paint.setColorFilter(null);
					paint.setXfermode(null);
					canvas.restoreToCount(a);
				}
			} catch (Throwable tx) {
				tx.printStackTrace();
			}
		}
	};

	// 0: idle, 1: dragging, 2: a second pointer went up, 3: pinching
	protected int touchMode = 0;
	/**
	 * Last position of the first pointer; each drag move translates by the distance from it and
	 * then moves it forward.
	 */
	protected PointF startPoint = new PointF();
	/**
	 * Midpoint of the first two pointers, used as the pivot for scale and rotate.
	 */
	protected PointF pinchCenter = new PointF();
	/**
	 * Distance and angle from the previous pinch event; both are replaced after every move, so
	 * each step applies only the change since the last event.
	 */
	protected float pinchStartDistance;
	protected float pinchStartAngle;
	protected PointF touchPoint = new PointF();

	/**
	 * Uses pointer indices 0 and 1, so it needs at least two pointers down.
	 */
	private void computeMidpoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Angle in degrees, from -180 to 180, of the line from pointer 1 to pointer 0.
	 */
	private float computeAngle(MotionEvent event) {
		double deltaX = event.getX(0) - event.getX(1);
		double deltaY = event.getY(0) - event.getY(1);
		double radius = Math.atan2(deltaY, deltaX);
		return (float) Math.toDegrees(radius);
	}

	private double computeDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return Math.sqrt(x * x + y * y);
	}

	/**
	 * Only the stroke in progress: it is reset when a finger goes down and again when it lifts.
	 */
	private Path strokePath = new Path();
	private float lastStrokeX;
	private float lastStrokeY;

	/**
	 * Ignores moves under 4px on both axes, and curves to the midpoint with the last point as
	 * control to smooth the line. Example: last (100,100) and touch (110,104) add a curve ending
	 * at (105,102), and the last point becomes (110,104).
	 */
	private void continueStroke(PointF point) {
		float dx = Math.abs(point.x - lastStrokeX);
		float dy = Math.abs(point.y - lastStrokeY);
		if (dx >= 4 || dy >= 4) {
			strokePath.quadTo(lastStrokeX, lastStrokeY, (point.x + lastStrokeX) / 2, (point.y + lastStrokeY) / 2);
			lastStrokeX = point.x;
			lastStrokeY = point.y;
		}
	}

	private void startStroke(PointF point) {
		strokePath.reset();
		strokePath.moveTo(point.x, point.y);
		lastStrokeX = point.x;
		lastStrokeY = point.y;
	}

	/**
	 * The path is emptied right after the final segment, so nothing of the stroke is kept once the
	 * finger lifts.
	 */
	private void endStroke() {
		strokePath.lineTo(lastStrokeX, lastStrokeY);
		strokePath.reset();
	}

	public PasteView(Context context) {
		this(context, null);
	}

	public PasteView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PasteView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initGrayFilter();
	}

	/**
	 * Renders with the painter for the current mode through drawFit; the matrices must already
	 * exist from an earlier drawContent.
	 */
	public void drawToCanvas(Canvas canvas) {
		if (styleMode == StyleMode.B_W) {
			bwPainter.drawFit(canvas);
		} else {
			colorPainter.drawFit(canvas);
		}
	}

	/**
	 * Repeating the current tag only toggles gray. Otherwise the mask and frame are recycled. Tag
	 * 0 rebuilds them as a 68x90 white rectangle inset by 1px, plus a 1px white border whose
	 * interior is cleared with clearMode; this also leaves the shared paint white. For any other
	 * tag the mask stays null and the frame stays recycled, so bwPainter.drawBase reloads both
	 * from the config paths.
	 */
	public void setMaskType(int tag) {
		if (tag == styleIndex) {
			toggleGray();
		} else {
			if (maskBitmap != null && !maskBitmap.isRecycled()) {
				maskBitmap.recycle();
			}
			maskBitmap = null;
			if (frameBitmap != null && !frameBitmap.isRecycled()) {
				frameBitmap.recycle();
			}
			if (tag == 0) {
				int w = 68, h = 90;
				maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				frameBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas mc = new Canvas(maskBitmap);
				Canvas sc = new Canvas(frameBitmap);
				paint.setColor(Color.WHITE);
				mc.drawRect(1, 1, w - 1, h - 1, paint);
				sc.drawColor(Color.WHITE);
				paint.setXfermode(clearMode);
				sc.drawRect(1, 1, w - 1, h - 1, paint);
				paint.setXfermode(null);
			}
			styleIndex = tag;
			invalidate();
		}
	}

	/**
	 * These edit sourceMatrix, which must already have been built by updateMatrices; rotate and
	 * scale pivot on the last pinch midpoint.
	 */
	public void rotate(float angle) {
		sourceMatrix.postRotate(angle, pinchCenter.x, pinchCenter.y);
		invalidate();
	}

	public void scale(float s) {
		sourceMatrix.postScale(s, s, pinchCenter.x, pinchCenter.y);
		invalidate();
	}

	public void translate(float dx, float dy) {
		sourceMatrix.postTranslate(dx, dy);
		invalidate();
	}

	public void toggleGray() {
		grayed = !grayed;
		invalidate();
	}

	@Override
	public void loadConfig(String configRoot, String configJson) {
		try {
			basePath = configRoot;
			JSONObject json = new JSONObject(configJson);
			framePath = readJsonString(json, "s_frame");
			maskPath = readJsonString(json, "s_mask");
			backgroundPath = readJsonString(json, "s_bg");
			foregroundPath = readJsonString(json, "s_fg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			frameBitmap = BitmapLoader2.loadBitmap(getContext(), basePath + File.separator + framePath);
			maskBitmap = BitmapLoader2.loadBitmap(getContext(), basePath + File.separator + maskPath);
			backgroundBitmap = BitmapLoader2.loadBitmap(getContext(), basePath + File.separator + backgroundPath);
			foregroundBitmap = BitmapLoader2.loadBitmap(getContext(), basePath + File.separator + foregroundPath);
		} catch (Throwable tx) {
			tx.printStackTrace();
		}
	}

	@Override
	public Bitmap createPreviewBitmap(final int maxSize) {
		try {
			int w = getWidth();
			int h = getHeight();
			if (w > 0 && h > 0) {
				float scale = maxSize / (float) w;
				float ratio = w / (float) h;
				int previewH = (int) (maxSize / ratio);
				Bitmap pbitmap = Bitmap.createBitmap(maxSize, previewH, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(pbitmap);
				Matrix matrix = new Matrix();
				if (backgroundMatrix != null) {
					matrix.set(backgroundMatrix);
					matrix.postScale(scale, scale);
				}
				drawToCanvas(canvas);
				return pbitmap;
			}
		} catch (Throwable tx) {
			tx.printStackTrace();
		}
		return null;
	}

	@Override
	public void replaceSourceBitmap(Bitmap bitmap) {
		sourceBitmap = bitmap;
		setMaskType(1);
		invalidate();
	}

	@Override
	public void setSourceBitmap(Bitmap bitmap, RectF clipRect) {
		sourceBitmap = bitmap;
		clipRect2 = clipRect;
		setMaskType(1);
		invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void drawContent(Canvas canvas) {
		try {
			int w = canvas.getWidth();
			int h = canvas.getHeight();
			if (w > 0 && h > 0) {
				updateMatrices(w, h);
				if (styleMode == StyleMode.B_W) {
					bwPainter.drawBase(canvas);
				} else {
					colorPainter.drawBase(canvas);
				}
			}
		} catch (Throwable tx) {
			tx.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchPoint.set(event.getX(), event.getY());
		try {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				startStroke(touchPoint);
				touchMode = 1;
				startPoint.set(touchPoint.x, touchPoint.y);
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// startPoint is re-anchored only when the new pointer takes index 0, because the
				// drag tracks whatever pointer sits at index 0.
				if (event.getActionIndex() < 1) {
					startPoint.set(touchPoint.x, touchPoint.y);
				}
				pinchStartDistance = (float) computeDistance(event);
				pinchStartAngle = computeAngle(event);
				touchMode = 3;
				computeMidpoint(pinchCenter, event);
				break;
			case MotionEvent.ACTION_MOVE:
				continueStroke(touchPoint);
				float dx = touchPoint.x - startPoint.x, dy = touchPoint.y - startPoint.y;
				if (touchMode == 1) {
					translate(dx, dy);
					startPoint.set(touchPoint.x, touchPoint.y);
				}
				// After a second pointer lifts, the first move only re-anchors startPoint, so the
				// remaining finger does not cause a jump; translating resumes on the next move.
				if (touchMode == 2) {
					touchMode = 1;
					startPoint.set(touchPoint.x, touchPoint.y);
				}
				// Incremental pinch: a distance change from 200 to 220 scales by 1.1, and an angle
				// change from 30 to 35 rotates by 5 degrees, both around the new midpoint.
				if (touchMode == 3) {
					float newDistance = (float) computeDistance(event);
					computeMidpoint(pinchCenter, event);
					float scale = newDistance / pinchStartDistance;
					scale(scale);
					pinchStartDistance = newDistance;

					float newAngle = computeAngle(event);
					rotate(newAngle - pinchStartAngle);
					pinchStartAngle = newAngle;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				touchMode = 2;
				break;
			case MotionEvent.ACTION_UP:
				endStroke();
				touchMode = 0;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * The touch case turns the shared paint into a 12px stroke with round joins and caps for the
	 * stroke drawn in the painters' touch branches.
	 */
	public void setSplashType(SplashShapeView.SplashShape splashShape) {
		splashType = splashShape;
		if (splashShape == SplashShapeView.SplashShape.touch) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(12);
		}
	}

	/**
	 * B_W takes effect at once and frees the filtered copy. MOSAIC and POLKA_DOT need a source:
	 * they free the old copy and start the async filter, and styleMode changes only in the
	 * callback, so drawing keeps the previous painter until the result arrives.
	 */
	public void setStyleMode(final StyleMode mode) {
		if (styleMode == mode) {
			return;
		}
		if (mode == StyleMode.B_W) {
			styleMode = StyleMode.B_W;
			if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
				filteredBitmap.recycle();
				filteredBitmap = null;
			}
			invalidate();
		} else {
			if (mode == StyleMode.MOSAIC) {
				if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
					if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
						filteredBitmap.recycle();
						filteredBitmap = null;
					}

					MosaicFilter filter = new MosaicFilter();
					filter.setActive(true);
					filter.setPixelSize(0.04f);
					FilterProcessor.applyFilter(sourceBitmap, filter, new PostFilterCallback() {
						@Override
						public void postFiltered(Bitmap bmMask) {
							filteredBitmap = bmMask;
							styleMode = StyleMode.MOSAIC;
							invalidate();
						}
					});
				}
			} else if (mode == StyleMode.POLKA_DOT) {
				if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
					if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
						filteredBitmap.recycle();
						filteredBitmap = null;
					}
					PolkaDotFilter filter = new PolkaDotFilter();
					filter.setActive(true);
					filter.setPixelSize(0.04f);
					filter.setDotScale(0.8f);
					FilterProcessor.applyFilter(sourceBitmap, filter, new PostFilterCallback() {
						@Override
						public void postFiltered(Bitmap bmMask) {
							filteredBitmap = bmMask;
							styleMode = StyleMode.POLKA_DOT;
							invalidate();
						}
					});
				}
			}
		}
	}

	/**
	 * Saving, resources, the save path and lifecycle events are all passed to EffectViewDefaults
	 * with this view as the target.
	 */
	@Override
	public void setSaveCallback(EffectFrameLayout.SaveCallback listener) {
		EffectViewDefaults.setSaveCallback(this, listener);
	}

	@Override
	public void setResource(EffectRes res, Bitmap firstBitmap, Bitmap secondBitmap, Rect rect) {
		EffectViewDefaults.setResource(this, res, firstBitmap, secondBitmap, rect);
	}

	public EffectRes getRes() {
		return EffectViewDefaults.getEffectRes(this);
	}

	@Override
	public String getVideoSavePath() {
		return EffectViewDefaults.resolveVideoSavePath(this);
	}

	@Override
	public void onDestroy() {
		EffectViewDefaults.handleDestroy(this);
	}

	@Override
	public void onPause() {
		EffectViewDefaults.handlePause(this);
	}

	@Override
	public void onResume() {
		EffectViewDefaults.handleResume(this);
	}

	/**
	 * B_W draws with bwPainter; the two filter modes draw with colorPainter, using filteredBitmap.
	 */
	public static enum StyleMode {
		B_W, MOSAIC, POLKA_DOT;
	}

}
