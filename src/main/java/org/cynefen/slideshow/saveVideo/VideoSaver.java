/*
 * Exports a slideshow to video on a background thread. start2 builds a SlideShowPlayer in save
 * mode from the VideoConvertParam (images, theme, effects, video images, GIFs) and wires its
 * callbacks to feed bitmaps, filters and frame requests into a GPUVideoRenderer. It then computes
 * the expected frame count and starts a thread running runExport. runExport creates and starts the
 * EffectView encoder, builds the renderer around it, lets the player render through saveVideo,
 * then tears everything down. Playback progress fills 0 to progressScale and the encoder callback
 * fills the rest; results are 0 for success, -1 for error and -2 for cancelled.
 */
package org.cynefen.slideshow.saveVideo;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

import app.audio.transcode.AudioTranscoder;
import media.core.codec.video.output.encoder.EffectView;

import org.cyvirix.slideshow.save.VideoConvertParam;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageFilterGroup;
import org.cynefen.lib.filter.gpu.video.GPUVideoRenderer;
import org.cynefen.slideshow.res.filter.effect.SpecialEffectResList;
import org.cynefen.slideshow.theme.Theme;
import org.cynefen.slideshow.theme.ThemeCatalog;
import org.cynefen.slideshow.utils.MVVideoImageRes;
import org.cynefen.slideshow.widget.SlideShowPlayer;

public class VideoSaver {
	private Context context = null;
	private VideoConvertParam param = null;
	private SaveListener listener = null;
	public List<MVVideoImageRes> images = null;

	public VideoSaver(Context context, VideoConvertParam param) {
		this.context = context;
		this.param = param;
	}

	SlideShowPlayer previewView = null;
	List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
	GPUImageFilterGroup filterGroup = new GPUImageFilterGroup(filters);

	GPUVideoRenderer videoRenderer = null;
	EffectView encoder;

	Theme themeItem = null;
	private Theme loadTheme(int index) {
		ThemeCatalog themeManager = new ThemeCatalog(context);
		Theme theme = themeManager.getTheme(index);
		return theme;
	}

	/**
	 * Expected frame count of the whole show; it is the denominator of playback progress.
	 */
	int totalDuration = 0;



	/**
	 * Sums the theme's four timing fields and, for each image, its duration, start offset and
	 * transition length. It then drops the last image's transition and converts milliseconds to
	 * frames. Example without a theme: two 3000 ms images with 1000 ms transitions give 8000 -
	 * 1000 = 7000 ms, and 7000 * 25 / 1000 = 175 frames. Returns 0 when there are no images.
	 */
	private int computeDuration() {
		int duration = 0;
		if (images != null && images.size() != 0) {
			if (themeItem != null) {
				duration += themeItem.inTime;
				duration += themeItem.outDelay;
				duration += themeItem.outTime;
				duration += themeItem.outType;
			}

			for (MVVideoImageRes im : images) {
				duration += im.getDurationMs();
				duration += im.getStartMs();
				duration += im.getTransitionDurationMs();
			}

			int index = images.size() - 1;
			MVVideoImageRes lastImage = images.get(index);
			duration -= lastImage.getTransitionDurationMs();
			duration = duration * VideoCodecConfig.frameRate / 1000;
		}
		return duration;
	}

	/**
	 * Share of the 0..1 progress range given to playback; the encoder callback fills the remaining
	 * progressOffset, so with the defaults playback covers 0 to 0.8.
	 */
	float progressScale = 0.8f;
	float progressOffset = (1.0f - progressScale);
	/**
	 * Written by cancel on the caller's thread and read by the export thread; once set, it turns
	 * the result into -2.
	 */
	volatile boolean cancelled = false;

	public int runExport() {
		if (previewView == null) {
			return -1;
		}
		int ret = -1;
		GPUImageNativeLibrary.initGpuNativeLibrary(context);
		try {
			// Recomputed from the current progressScale, which an earlier run without audio leaves
			// at 1.0.
			progressOffset = 1.0f - progressScale;
			encoder = new EffectView(param.inputPath);
			encoder.prepare(param.audioPath, param.filterType, param.transitionType,
					param.durationMode,param.fadeTime, false, param.effectType == 1);

			// Captured before the audio check below, so encoder progress keeps starting from this
			// value even if progressScale changes afterwards.
			final float baseProgress = progressScale;
			encoder.setProgressListener(new AudioTranscoder.ProgressListener() {
				@Override
				public void onProgress(float progress) {
					// Example with the defaults: encoder progress 0.5 gives 0.8 + 0.5 * 0.2 = 0.9.
					// The listener fires only when the whole percent (here 90) differs from the
					// last one sent.
					float fullProgress = baseProgress + progress * progressOffset;
					int percent = (int) (100 * fullProgress);
					if (percent != lastPercent) {
						lastPercent = percent;
						if (listener != null) {
							listener.onProgress(fullProgress);
						}
					}
				}
			});
			encoder.start();

			videoRenderer = new GPUVideoRenderer(encoder, filterGroup,
					VideoCodecConfig.videoWidth, VideoCodecConfig.videoHeight,
					VideoCodecConfig.videoWidth, VideoCodecConfig.videoHeight);
			videoRenderer.setRecordMode(true);
			// Without an audio track, playback progress is stretched over the whole range.
			if (!encoder.hasAudio()) {
				progressScale = 1.0f;
			}

			// The player renders into the renderer through the callbacks set in start2; its return
			// value is the result unless the run is cancelled.
			ret = previewView.saveVideo();

			// Teardown order is the player, the renderer, then the encoder, and finally the
			// filters. The encoder is detached from the renderer and finished only when the run
			// was not cancelled.
			if (previewView != null) {
				previewView.release();
				previewView = null;
			}
			videoRenderer.release();
			if (encoder != null) {
				if (!cancelled) {
					videoRenderer.setEncoder(null);
					encoder.finish();
				}
				encoder.release();
				encoder = null;
			}
			if (filterGroup != null) {
				filterGroup.destroy();
				filterGroup.releaseFilters();
				filterGroup = null;
			}
			videoRenderer = null;

			if (listener != null) {
				listener.onProgress(1.0f);
			}
		} catch (Exception e) {
			// Exceptions and other Throwables get the same cleanup, with each release guarded so a
			// second failure is swallowed; the result is -1, or -2 if cancel was requested.
			e.printStackTrace();
			if (previewView != null) {
				previewView.release();
				previewView = null;
			}

			try {
				if (videoRenderer != null) {
					videoRenderer.release();
					videoRenderer = null;
				}
				if (videoRenderer != null) {
					videoRenderer.setEncoder(null);
				}
				if (encoder != null) {
					encoder.release();
					encoder = null;
				}
			} catch (Throwable t) {
			}

			ret = -1;
			if (cancelled) {
				ret = -2;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				if (previewView != null) {
					previewView.release();
					previewView = null;
				}
				if (videoRenderer != null) {
					videoRenderer.release();
					videoRenderer = null;
				}
				if (videoRenderer != null) {
					videoRenderer.setEncoder(null);
				}
				if (encoder != null) {
					encoder.release();
					encoder = null;
				}
			} catch (Throwable t) {
			}

			ret = -1;
			if (cancelled) {
				ret = -2;
			}
		} finally {
			// Runs on every path: it releases whatever the branches above left set and always
			// drops the encoder reference.
			if (previewView != null) {
				filterGroup = null;
				previewView.release();
				previewView = null;
			}

			if (filterGroup != null) {
				filterGroup.destroy();
				filterGroup = null;
			}

			encoder = null;
		}

		return cancelled ? -2 : ret;
	}

	private int lastPercent = 0;
	private Thread exportThread;

	/**
	 * Returns -1 when the context, param or image list is missing or empty, otherwise 0 once the
	 * export thread has started. The export's outcome arrives later through the listener.
	 */
	public int start2() {
		if (context == null || param == null) {
			return -1;
		}
		this.images = param.imageResList;
		if (images == null || images.size() == 0) {
			return -1;
		}

		cancelled = false;
		// Teardown nulls filterGroup, so a reused saver rebuilds it here before the player takes
		// it.
		if (filterGroup == null) {
			filters = new ArrayList<GPUImageFilter>();
			filterGroup = new GPUImageFilterGroup(filters);
		}

		previewView = new SlideShowPlayer(context, filterGroup);
		previewView.setSaveMode(true);
		previewView.setImages(images);
		previewView.setPlayerCallback(new SlideShowPlayer.PlayerCallback() {

			@Override
			public void onPlayProgress(int currentTimeByMs) {
				if (listener != null) {

					// Converts playback time to a frame, clamps it to [0, totalDuration] and
					// scales it by progressScale. Example: 3500 ms at 25 fps is frame 87, and 87 /
					// 175 * 0.8 is about 0.40.
					int currentFrame = currentTimeByMs * VideoCodecConfig.frameRate / 1000;
					if (currentFrame < 0) {
						currentFrame = 0;
					}

					if (currentFrame > totalDuration) {
						currentFrame = totalDuration;
					}
					float progress = currentFrame * 1.0f / totalDuration * progressScale;

					listener.onProgress(progress);
				}
			}

			// Filter, bitmap and frame-ready events go to the renderer and are dropped while it is
			// not built or has been released.
			@Override
			public void onFilterChanged(GPUImageFilter v) {
				if(videoRenderer != null) {
					videoRenderer.setFilter(v);
				}
			}

			@Override
			public void onBitmapChanged(Bitmap bitmap) {

				if (bitmap != null && !bitmap.isRecycled()) {
				}

				if(videoRenderer != null) {
					videoRenderer.setImage(bitmap,false);
				}
			}

			@Override
			public void onPlayStarted() {
			}

			@Override
			public void onImageChanged(int pos) {
			}

			@Override
			public void onPlayStopped() {
			}

			@Override
			public void onClipMoved(int oldStartMs, int oldEndMs, int newStartMs,
					int newEndMs, String tag, float fromX, float toX) {

			}

			@Override
			public void onPlayPaused() {

			}

			@Override
			public void onFrameAvailable() {
				if(videoRenderer != null) {
					videoRenderer.requestRender();
				}
			}

			@Override
			public void onImageSelected(int pos) {
			}

			@Override
			public void onValueChanged(float value) {
			}
		});

		// The theme is set before computeDuration so that its timings are counted.
		if (param.videoIndex >= 0) {
			themeItem = loadTheme(param.videoIndex);
			previewView.setTheme(themeItem);
		}

		this.totalDuration = computeDuration();

		if (param.effectResList != null && param.effectResList.size() > 0) {
			SpecialEffectResList list = new SpecialEffectResList();
			list.setEffects(param.effectResList);

			previewView.setSpecialEffects(list);
		}

		if (param != null) {
			if (param.videoImages != null && param.videoImages.size() > 0) {
				previewView.setVideoImages(param.videoImages);
			}
		}

		if (param != null) {
			if (param.gifList != null && param.gifList.size() > 0) {
				previewView.setGifs(param.gifList);
			}
		}

		// Only 0 and -1 produce callbacks; a cancelled run (-2) reports nothing.
		exportThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int ret = runExport();
				if (ret == 0) {
					if (listener != null) {
						listener.onFinished(ret);
					}
				} else if (ret == -1) {
					if (listener != null) {
						listener.onError(ret);
					}
				}
			}
		});
		exportThread.start();

		return 0;
	}

	/**
	 * cancelled is set before teardown, so a running runExport returns -2. Called from another
	 * thread, it waits for the export thread to stop at its next frame and release what it holds.
	 */
	public void cancel() {
		cancelled = true;
		if (previewView != null) {
			previewView.release();
			previewView = null;
		}
		// Reads the field once so that the check and the join use the same thread; joining from
		// the export thread itself would wait forever.
		Thread export = exportThread;
		if (export != null && export != Thread.currentThread()) {
			try {
				export.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		// After the join, this releases whatever the export thread's teardown left set.
		try {
			if (encoder != null) {
				if (!cancelled) {
					videoRenderer.setEncoder(null);
					encoder.finish();
				}
				encoder.release();
				encoder = null;
			}
			if (videoRenderer != null) {
				videoRenderer.release();
				videoRenderer = null;
			}
			if (filterGroup != null) {
				filterGroup.destroy();
				filterGroup.releaseFilters();
				filterGroup = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setListener(SaveListener listener) {
		this.listener = listener;
	}

	public interface SaveListener {
		void onFinished(int ret);

		void onProgress(float progress);

		void onError(int ret);
	}
}
