/*
 * Composes a masked still image over a background for a video effect and exports the result as a
 * video. setResource builds the working bitmaps, then in order a touch controller that places the
 * masked image, a video view whose filter gets a copy of the composed base layer, a preview image
 * and a loading overlay. While dragging, onDraw renders into outputBitmap for the preview; on
 * release the base layer is redrawn and handed to the video filter. setSaveCallback exports the
 * foreground video with the base layer as source bitmap, and onDestroy releases the player and
 * recycles the bitmaps.
 */
package com.prirara.video.editor.effect.effectnew.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.media.render.filter.SourceBitmapFilter;
import com.prirara.video.editor.effect.media.render.export.VideoExporter;
import com.prirara.video.editor.effect.video.player.core.MediaSource;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectRes;
import com.prirara.video.editor.effect.effectnew.video_effect.ui.EffectVideoView;
import org.nordavia.lib.filter.gpu.father.BitmapFilter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoComposeView extends EffectFrameLayout {
    /**
     * Background from the effect resource, stretched over the whole base layer.
     */
    private Bitmap bgBitmap;
    /**
     * Same size as the source image; drawMaskedForeground paints the image through the mask into
     * it, and the touch matrix then places it.
     */
    private Bitmap composedBitmap;
    /**
     * Background plus placed foreground, viewHeight wide and viewWidth tall; copies of it feed the
     * video filter and the exporter.
     */
    private Bitmap baseBitmap;
    private SourceBitmapFilter sourceFilter;
    private ImageTouchController touchController;
    private EffectVideoView videoView;
    /**
     * Same composition as baseBitmap, redrawn on every onDraw and shown by previewImage while a
     * drag is in progress.
     */
    private Bitmap outputBitmap;
    private ImageView previewImage;
    private FrameLayout overlayLayout;
    /**
     * Empty until setResource sets it from the effect resource.
     */
    String fgPath = "";
    String savePath;

    public VideoComposeView(Context context, int w, int h) {
        super(context, w, h);
        setWillNotDraw(false);
    }

    /**
     * Formats the current time as fourteen digits, year to second, with no separators, for use as
     * a file name.
     */
    public static String getCurrentTimeString() {
        Date currentTime = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return simpleDateFormat.format(currentTime);
    }

    /**
     * Paints the inherited source bitmap at the origin into composedBitmap, then draws the mask
     * with DST_IN so each pixel keeps the image only as far as the mask is opaque; if either
     * bitmap is null, composedBitmap is left as it was.
     */
    private void drawMaskedForeground() {
        if (bitmap == null) return;
        if (maskBitmap == null) return;
        Canvas cCanvas = new Canvas(composedBitmap);
        Matrix matrix = new Matrix();
        cCanvas.drawBitmap(bitmap,matrix,null);

        //处理遮罩混合
        Paint mPaint = new Paint();
        cCanvas.drawBitmap(bitmap, matrix, null);//先把要显示图片画上
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        cCanvas.drawBitmap(maskBitmap, matrix, mPaint);//画遮罩时会用到上面的PorterDuffXfermode
    }

    /**
     * Builds the preview frame: the background stretched to full size, then the masked foreground
     * placed by the controller's matrix. It does nothing before setResource has created the
     * bitmaps or after onDestroy has recycled them.
     */
    private void renderFrame() {
        if (baseBitmap == null || baseBitmap.isRecycled()) return;
        if (outputBitmap == null || outputBitmap.isRecycled()) return;
        if (bgBitmap == null || bgBitmap.isRecycled()) return;
        if (composedBitmap == null || composedBitmap.isRecycled()) return;

        // Recomputes the matrix from the latest touch state before it is used below.
        touchController.updateMatrix();
        Canvas canvas = new Canvas(outputBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (bgBitmap != null) {
            Rect srcRect = new Rect(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight());
            Rect dstRect = new Rect(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
            canvas.drawBitmap(bgBitmap, srcRect, dstRect, null);
        }

        drawMaskedForeground();

        canvas.drawBitmap(composedBitmap, touchController.getMatrix(), null);
    }

    /**
     * Same composition as renderFrame but into baseBitmap and without refreshing the matrix, so it
     * uses the matrix from the last updateMatrix call.
     */
    private void renderBaseLayer() {
        if (baseBitmap == null || baseBitmap.isRecycled()) return;
        if (bgBitmap == null || bgBitmap.isRecycled()) return;
        if (composedBitmap == null || composedBitmap.isRecycled()) return;

        Canvas canvas = new Canvas(baseBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (bgBitmap != null) {
            Rect srcRect = new Rect(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight());
            Rect dstRect = new Rect(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
            canvas.drawBitmap(bgBitmap, srcRect, dstRect, null);
        }

        drawMaskedForeground();

        canvas.drawBitmap(composedBitmap, touchController.getMatrix(), null);
    }

    /**
     * Ensures an app-named folder under the public Pictures directory exists, ignoring the result
     * of mkdirs, and returns a .mp4 path named by the current time.
     */
    public static String buildOutputPath(Context context) {
        String VIDEO_FOLDER = context.getResources().getString(R.string.app_name);
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
                + "/" + VIDEO_FOLDER;
        File destDir = new File(path);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        String result_path = path + "/" + getCurrentTimeString() + ".mp4";
        return result_path;
    }

    /**
     * Asks the media scanner to index the saved file; the completion callback does nothing and any
     * exception is only printed.
     */
    private static void scanMediaFile(String path, Context context) {
        try {
            MediaScannerConnection.scanFile(
                    context, new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSaveCallback(SaveCallback callback) {
        // A new path is built on every call, and getVideoSavePath returns the latest one whether
        // or not that export succeeds.
        savePath = buildOutputPath(context);
        try {
            BitmapFilter filter = new SourceBitmapFilter();
            // The filter gets its own mutable copy, so later touch edits that redraw baseBitmap do
            // not reach this export.
            filter.setBitmap(baseBitmap.copy(Bitmap.Config.ARGB_8888, true));
            // The last two arguments are viewHeight then viewWidth, the same order used to size
            // baseBitmap.
            VideoExporter videoExporter = VideoExporter.create(context, filter,
                    fgPath, effectRes.isOnlineRes() ? MediaSource.SourceType.SDCard : MediaSource.SourceType.Asset,
                    savePath, viewHeight, viewWidth);
            // Every progress callback is forwarded to the caller; a failed export (progress -1) is
            // reported as a failed start is, below. Only the final one releases the exporter, and
            // only a complete file is scanned into the media store.
            videoExporter.setProgressListener((source, finished, progress) -> {
                Log.d("xlbtest","videosave listener:finished + progress " + finished + progress);
                // Results are delivered on the UI thread; a negative progress is reported as a
                // failure with progress clamped to 0, so -1 gives success false and progress 0.
                ThreadUtils.runOnUiThread(() -> {
                    callback.onResult(finished, progress >= 0, null, Math.max(progress, 0));
                    if (finished) {
                        if (progress >= 0) scanMediaFile(savePath, context);
                        videoExporter.release();
                    }
                });
            });
            videoExporter.start();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(true, false, null, 0);
        }
    }

    /**
     * fitScale maps the image's short side onto the view's short side; a 2000x1500 image in a view
     * with short side 1080 gives 1080 / 1500 = 0.72.
     */
    private void setupTouchView(Bitmap orgBitmap) {
        int viewShortSide = Math.min(viewHeight, viewWidth);
        int bitmapShortSide = Math.min(orgBitmap.getWidth(), orgBitmap.getHeight());
        float fitScale = (viewShortSide * 1.0f) / bitmapShortSide;
        touchController = new ImageTouchController(this, composedBitmap, orgBitmap) {

            @Override
            public void onTouchDown() {
                super.onTouchDown();
                previewImage.setVisibility(View.VISIBLE);
            }

            // On release the base layer is redrawn with the final placement and a fresh copy goes
            // to the video filter; touch is disabled and the loading overlay is shown for one
            // second.
            @Override
            public void onTouchUp() {
                super.onTouchUp();
                renderBaseLayer();
                touchController.setTouchEnabled(false);
                sourceFilter.setBitmap(baseBitmap.copy(Bitmap.Config.ARGB_8888, true));
                overlayLayout.setVisibility(View.VISIBLE);

                // Posted on previewImage, so the reset runs on the UI thread after 1000 ms and
                // hides the preview and overlay again.
                previewImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        touchController.setTouchEnabled(true);
                        previewImage.setVisibility(View.INVISIBLE);
                        overlayLayout.setVisibility(View.INVISIBLE);
                    }
                }, 1000);
            }
        };

        // Offsets that center the image in a viewHeight-wide, viewWidth-tall area; they are
        // negative when the image is larger than that area.
        int left = (viewHeight - orgBitmap.getWidth()) / 2;
        int top = (viewWidth - orgBitmap.getHeight()) / 2;

        if (clipRect != null) {
            int clipWidth = clipRect.right - clipRect.left;
            int clipHeight = clipRect.bottom - clipRect.top;
            // Fits the clip region to 80% of the view's short side. For example, a short side of 1000, a
            // 500x400 clip gives scaleRatio 0.8 * 1000 / 500 = 1.6, whatever fitScale is.
            float scaleRatio = fitScale * 0.8f / (Math.max(clipWidth, clipHeight) * fitScale / viewShortSide);

            // The x offset scales the distance from the clip center to the image's horizontal
            // middle and adds left; the y offset measures from 45% of the image height instead of
            // half, then adds top.
            touchController.setInitTransform(
                    ((orgBitmap.getWidth() * 0.5f - clipRect.left - clipWidth * 0.5f) * scaleRatio) + left,
                    ((orgBitmap.getHeight() * 0.45f - clipRect.top - clipHeight * 0.5f) * scaleRatio) + top,
                    scaleRatio);
        } else {
            // Without a clip region the image starts at the origin, scaled so its short side spans
            // the view's short side.
            touchController.setInitTransform(0, 0, fitScale);
        }

        touchController.setMinScale(0.3f);
        touchController.setMaxScale(4);
    }

    private void setupVideoView(EffectRes res) {
        // Must run before the copy below, so the filter starts with the initial placement.
        renderBaseLayer();

        videoView = new EffectVideoView(context);
        videoView.setVideoPath(fgPath,res.isOnlineRes() ? MediaSource.SourceType.SDCard : MediaSource.SourceType.Asset);
        sourceFilter = new SourceBitmapFilter();
        sourceFilter.setBitmap(baseBitmap.copy(Bitmap.Config.ARGB_8888, true));
        videoView.setFilter(sourceFilter);
        // Added before previewImage and overlayLayout, so those children stack above the video.
        addView(videoView, new LayoutParams(viewHeight, viewWidth));
    }

    private void setupPreviewImage() {
        previewImage = new ImageView(context);
        previewImage.setImageBitmap(outputBitmap);
        previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Hidden until a touch goes down; onDraw keeps its bitmap current.
        previewImage.setVisibility(View.INVISIBLE);
        addView(previewImage, new LayoutParams(viewHeight, viewWidth));
    }

    private void setupOverlay() {
        overlayLayout = new FrameLayout(context);
        // Clickable so it consumes taps while the loading indicator is visible.
        overlayLayout.setClickable(true);
        overlayLayout.setBackgroundColor(0x55000000);
        // GONE at first; after the first release it switches between VISIBLE and INVISIBLE.
        overlayLayout.setVisibility(View.GONE);

        ImageView loadingImg = new ImageView(context);
        int size = SizeUtils.dp2px(100);
        overlayLayout.addView(loadingImg, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));

        Glide.with(loadingImg).load(R.drawable.loader).into(loadingImg);
        addView(overlayLayout, new FrameLayout.LayoutParams(viewHeight, viewWidth));
    }

    @Override
    public void setResource(EffectRes effectRes, Bitmap orgBitmap, Bitmap maskBitmap, Rect clipRect) {
        super.setResource(effectRes, orgBitmap, maskBitmap, clipRect);

        fgPath = effectRes.getFgPath();

        //==数据初始化==
        composedBitmap = Bitmap.createBitmap(orgBitmap.getWidth(), orgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        bgBitmap = effectRes.getBgBitmap(context);
        baseBitmap = Bitmap.createBitmap(viewHeight, viewWidth, Bitmap.Config.ARGB_8888);
        outputBitmap = Bitmap.createBitmap(viewHeight, viewWidth, Bitmap.Config.ARGB_8888);

        // Order matters: the controller must exist before updateMatrix, and its matrix must be set
        // before setupVideoView renders the base layer.
        setupTouchView(orgBitmap);
        touchController.updateMatrix();

        setupVideoView(effectRes);

        setupPreviewImage();

        setupOverlay();

        invalidate();
    }

    @Override
    public String getVideoSavePath() {
        // Null until setSaveCallback has run.
        return savePath;
    }

    @Override
    public void onDestroy() {
        // Releases the player first, then recycles each bitmap at most once and nulls it, so the
        // render methods return early afterwards.
        super.onDestroy();

        if (videoView != null) {
            videoView.release();
            videoView = null;
        }

        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
        if (composedBitmap != null && !composedBitmap.isRecycled()) {
            composedBitmap.recycle();
            composedBitmap = null;
        }
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        if (outputBitmap != null && !outputBitmap.isRecycled()) {
            outputBitmap.recycle();
            outputBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        renderFrame();
        // previewImage is created in setResource, which has to run before the first draw reaches
        // this line.
        previewImage.setImageBitmap(outputBitmap);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) videoView.resume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored until setResource has created the controller, filter and base layer,
        // but every event is still reported as consumed.
        if (touchController != null && sourceFilter != null && baseBitmap != null) {
            touchController.handleTouchEvent(event);
        }
        return true;
    }
}
