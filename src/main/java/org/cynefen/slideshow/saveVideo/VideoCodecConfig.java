/*
 * Holds export settings as static fields (720x720 frames, 25 fps, a quality level, an output path
 * in the app's external files directory) and a lazily built singleton whose constructor searches
 * the device codec list for an encoder that accepts H.264 (AVC). If no encoder accepts it, the
 * constructor throws UnsupportedOperationException, nothing is stored, and the next getInstance
 * call searches again.
 */
package org.cynefen.slideshow.saveVideo;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import common.AppHolder;

public class VideoCodecConfig {
	public static int videoWidth = 720;
	public static int videoHeight = 720;
	public static int frameRate = 25;
	public static final String exportDir = AppHolder.context.getExternalFilesDir(null).getPath();
	public static final String defaultOutputPath = exportDir + "/1Test_720x720_4.mp4";
	public static int qualityLevel = 100;
	public final String outputPath = defaultOutputPath;
	public final String mimeType;

	private static volatile VideoCodecConfig instance = null;
	private static final Object instanceLock = new Object();

	private VideoCodecConfig() {
		String tmpMimeType = null;

		final int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; i++) {
			final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

			if (codecInfo.isEncoder()) {
				String[] types = codecInfo.getSupportedTypes();
				for (String type : types) {
					if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(type)) {
						tmpMimeType = type;
					}
				}
			}
		}

		if (tmpMimeType == null) {
			throw new UnsupportedOperationException(
					String.format("Not support MIME: %s", MediaFormat.MIMETYPE_VIDEO_AVC));
		}

		mimeType = tmpMimeType;
	}

	public static VideoCodecConfig getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				// Checked again under the lock so that a thread which waited on the lock does not
				// build a second instance.
				if (instance == null) {
					instance = new VideoCodecConfig();
				}
			}
		}

		return instance;
	}
}
