package app.audio.transcode;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaMetadataRetriever;

/**
 * Decides an output size the device's H.264 encoder takes before an export starts: never larger
 * than the biggest source video, and stepped down (1920, 1280, 720, 640 on the longer side, same
 * aspect, even sides) until the encoder supports it.
 */
public class VideoProcessor {

    public interface ExportCallback {
        void onFailure();

        void onSuccess(int width, int height);
    }

    /**
     * Like processSourceSize, but first caps the longer side of the output at the longer side of
     * the video at path (as displayed, rotation applied).
     */
    public void processVideoPath(String path, int width, int height, int frameRate, int bitRate,
                                 int iFrameInterval, ExportCallback callback) {
        int sourceMax = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int w = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int h = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            sourceMax = Math.max(w, h);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int outMax = Math.max(width, height);
        if (sourceMax > 0 && outMax > sourceMax) {
            width = even(width * sourceMax / outMax);
            height = even(height * sourceMax / outMax);
        }
        processSourceSize(width, height, frameRate, bitRate, iFrameInterval, callback);
    }

    /**
     * Reports through callback the largest size, from width x height down, that the encoder
     * supports, or a failure when none is.
     */
    public void processSourceSize(int width, int height, int frameRate, int bitRate,
                                  int iFrameInterval, ExportCallback callback) {
        width = even(width);
        height = even(height);
        float aspect = width * 1.0f / height;
        while (width > 10 && height > 10) {
            if (isSupported(width, height, frameRate)) {
                callback.onSuccess(width, height);
                return;
            }
            int max = Math.max(width, height);
            int step = max > 1920 ? 1920 : max > 1280 ? 1280 : max > 720 ? 720 : max > 640 ? 640 : 0;
            if (aspect >= 1.0f) {
                width = step;
                height = even((int) (step / aspect));
            } else {
                height = step;
                width = even((int) (step * aspect));
            }
        }
        callback.onFailure();
    }

    private static int even(int size) {
        return size % 2 == 1 ? size - 1 : size;
    }

    private static boolean isSupported(int width, int height, int frameRate) {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (!info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if ("video/avc".equalsIgnoreCase(type)) {
                        MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
                        if (caps != null && (frameRate <= 0 ? caps.isSizeSupported(width, height)
                                : caps.areSizeAndRateSupported(width, height, frameRate))) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
