/*
 * A thin adapter over VideoExporter: the constructor checks the job once, and setListener maps
 * four of the exporter's callbacks onto RenderListener. release hands cleanup back to the
 * exporter.
 */
package media.engine.video.render.core.task;

import android.content.Context;

import app.audio.transcode.VideoExporter;

import org.cyvirix.slideshow.save.VideoConvertParam;

/**
 * Renders a video job (param.volume 3) to param.inputPath. The work is VideoExporter's; this
 * class reports it through RenderListener, the callbacks MVConvertService listens to.
 */
public class MaskUtils extends VideoExporter {

    /**
     * Computed once at construction; later changes to param do not update it.
     */
    private final boolean ready;

    public interface RenderListener {
        void onProgress(float progress);

        void onFailure();

        void onError();

        void onCancelled();

        void onKilled();

        void onFinished();
    }

    public MaskUtils(Context context, VideoConvertParam param) {
        super(context, param);
        ready = param != null && param.inputResList != null && !param.inputResList.isEmpty()
                && param.inputPath != null;
    }

    /**
     * True when the job has something to render and a file to write.
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * listener must not be null: every forwarded callback calls it without a check.
     */
    public void setListener(final RenderListener listener) {
        setExportListener(new ExportListener() {
            @Override
            public void onFailed() {
                listener.onFailure();
            }

            @Override
            public void onAudioMixed() {
                // The job is reported finished when the exporter signals onAudioMixed.
                listener.onFinished();
            }

            @Override
            public void onProgress(float progress) {
                listener.onProgress(progress);
            }

            @Override
            public void onAborted() {
                listener.onCancelled();
            }
        });
    }

    public void release() {
        // Delegates to the exporter's cleanup.
        cleanup();
    }
}
