/*
 * Runs a video export through the native library loaded when the class is initialized, and reports
 * its outcome to a single registered listener. startDeal passes the VideoConvertParam given to the
 * constructor to the native dealVideo and returns its int result. Progress arrives through
 * dealPercent, which clamps it to 0–100 before forwarding it. Status codes delivered to mHanler
 * are turned into the listener callbacks on the Handler's thread.
 */
package org.cyvirix.slideshow.save;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class SaveVideo {
    private final static String TAG = "SlideShow";
    /**
     * Audio codes 5–7 and video codes 1–4 have distinct values, so a single Handler can tell them
     * apart by msg.what alone.
     */
    private final static int AUDIO_FILE_DESTROY = 5;//过程错误
    private final static int AUDIO_NO_AUDIO_STREAM = 6;//音频错误
    private final static int AUDIO_NO_AUDIO_DECODEC = 7;//解码错误

    private final int DO_TRANSCODING_MSG = 0;
    private final int STOP_TRANSCODING_MSG = 1;
    private final int FINISHED_TRANSCODING_MSG = 2;
    private final int VIDEO_NO_VIDEO_STREAM = 3;
    private final int VIDEO_NO_VIDEO_DECODEC = 4;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs SaveVideo, so
     * callbacks run there and construction on a thread without a Looper throws. Every branch
     * checks for a listener, so a message that arrives before setOnVideoProcessListener is
     * dropped.
     */
    Handler mHanler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FINISHED_TRANSCODING_MSG) {
                if (mListener != null) {
                    mListener.onFinished();
                }
            } else if (msg.what == STOP_TRANSCODING_MSG) {
                if (mListener != null) {
                    mListener.onStopped();
                }
            } else if (msg.what == VIDEO_NO_VIDEO_STREAM) {
                if (mListener != null) {
                    mListener.onNoVideoStream();
                }
            } else if (msg.what == VIDEO_NO_VIDEO_DECODEC) {
                // true marks a video decoder error; the audio branch below passes false for the
                // same callback.
                if (mListener != null) {
                    mListener.onDecodecError(true);
                }
            } else if (msg.what == AUDIO_FILE_DESTROY) {
                if (mListener != null) {
                    mListener.onAudioError();
                }
            } else if (msg.what == AUDIO_NO_AUDIO_STREAM) {
                if (mListener != null) {
                    mListener.onAudioError();
                }
            } else if (msg.what == AUDIO_NO_AUDIO_DECODEC) {
                if (mListener != null) {
                    mListener.onDecodecError(false);
                }
            }

        }
    };

    public interface VideoProcessListener {
        public void onStopped();

        public void onNoVideoStream();

        public void onProgress(int progress);

        public void onAudioError();

        public void onDecodecError(boolean isVideo);

        public void onFinished();
    }

    private VideoProcessListener mListener = null;

    private VideoConvertParam mVideoParam = null;

    public SaveVideo(VideoConvertParam videoParam) {
        mVideoParam = videoParam;
    }

    /**
     * Static, so it can be called before any SaveVideo exists.
     */
    public static native boolean initVideoConfig(Context context);

    public native void stopRun(int id);


    /**
     * Clamps the value before forwarding it, so -5 becomes 0 and 130 becomes 100. id appears only
     * in the log line, which replaces the callback when no listener is set.
     */
    public void dealPercent(int id, int percent) {
        int dp = percent;
        if (dp < 0) {
            dp = 0;
        }
        if (dp > 100) {
            dp = 100;
        }
        if (mListener != null) {
            mListener.onProgress(dp);
        } else {
            Log.i(TAG, "dealPercent(): step=" + id + ", percent=" + dp);
        }
    }

    /**
     * Only one listener is held; a later call replaces it, and null turns every callback and
     * progress report into a no-op or log line.
     */
    public void setOnVideoProcessListener(VideoProcessListener listener) {
        mListener = listener;
    }


    public native int dealVideo(VideoConvertParam param);

    /**
     * Uses the parameter given to the constructor as it stands now; changes made to its public
     * fields before this call are seen by the native code.
     */
    public int startDeal() {
        return dealVideo(mVideoParam);
    }

    static {
        // A failed load is logged and not rethrown, so the class still initializes and every later
        // native call throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("MediaUtils");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            Log.e("SlideShow", "Could not load library libSlideShowUtils.so!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
