/*
 * Plays a video through a VideoPlayer that applies a GPU filter, and draws frames on a
 * java.util.Timer thread. The player is created in surfaceCreated from the stored path, source
 * type and filter. Setters called before that only store values; setters called after it also pass
 * them to the player. surfaceChanged schedules the frame task once, with a period taken from the
 * video's frame rate. release and the frame task lock on the view, so a drawing tick and release
 * never run at the same time.
 */
package com.prirara.video.editor.effect.effectnew.video_effect.ui;

import android.content.Context;
import android.media.MediaFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.prirara.video.editor.effect.video.player.core.VideoPlayer;
import com.prirara.video.editor.effect.video.player.core.MediaSource;
import com.prirara.video.editor.effect.video.player.util.MediaFormatUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

public class EffectVideoView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Runs frameTask on its own single background thread; once cancelled, it cannot schedule
     * anything again.
     */
    private final Timer timer = new Timer();
    private final Context context;

    private String videoPath;
    private MediaSource.SourceType sourceType;
    private VideoPlayer player;
    /**
     * Set once frameTask is scheduled: a TimerTask may be scheduled only once, and a second
     * schedule call throws IllegalStateException.
     */
    private boolean playing;
    // Milliseconds between two rendered frames.
    private int frameInterval;

    private GPUImageFilter filter;

    public EffectVideoView(Context context) {
        super(context);
        this.context = context;
        SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    public EffectVideoView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    /**
     * Uses the same lock as frameTask, so a tick that is drawing finishes before the player is
     * released and set to null.
     */
    public synchronized void release(){
        timer.cancel();
        frameTask.cancel();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void pause(){
        if (player != null) {
            player.pause();
        }
    }

    public void resume(){
        if (player != null) {
            player.resume();
        }
    }

    /**
     * Runs on the timer thread, not the UI thread, and draws under the view's lock so release
     * cannot free the player during a tick.
     */
    private final TimerTask frameTask = new TimerTask() {
        @Override
        public void run() {
            synchronized (EffectVideoView.this) {
                if (player != null) {
                    player.drawFrame();
                }
            }
        }
    };

    public void setVideoPath(String videoPath, MediaSource.SourceType sourceType){
        this.videoPath = videoPath;
        this.sourceType = sourceType;
        MediaFormat mediaFormat = null;
        if (sourceType == MediaSource.SourceType.SDCard) {
            mediaFormat = MediaFormatUtil.getFormatFromFile(videoPath);
        } else if (sourceType == MediaSource.SourceType.Asset) {
            mediaFormat = MediaFormatUtil.getFormatFromAsset(context, videoPath);
        }

        // Path and type stay stored even when no format could be read, but frameInterval and the
        // player are left as they were.
        if (mediaFormat == null) {
            return;
        }

        // Integer division: 25 fps gives 1000/25 = 40 ms, and a format without a frame rate gives
        // 1000/30 = 33 ms.
        frameInterval = 1000 / (mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE) ? mediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 30);
        if (player != null) {
            player.setVideoSource(videoPath, sourceType);
        }
    }

    public void setFilter(GPUImageFilter imageFilter){
        this.filter = imageFilter;
        if (player != null) {
            player.setFilter(imageFilter);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.d("VideoFilterView", "surfaceCreated");
        // Builds a new player when there is none, or when its holder or surface is no longer
        // valid; otherwise the existing player is reused.
        if (player == null || player.getSurfaceHolder() == null || !player.getSurfaceHolder().getSurface().isValid()) {
            player = new VideoPlayer(context, getHolder());
            player.setFilter(filter);
            player.setVideoSource(videoPath, sourceType);
            player.start();
        }
        player.onSurfaceCreated();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.d("VideoFilterView", "surfaceChanged");
        // surfaceCreated always runs first and leaves player non-null.
        player.setSurfaceSize(width, height);
        if (!playing) {
            // Falls back to 30 ms when setVideoPath never set an interval.
            if (frameInterval <= 0) {
                frameInterval = 30;
            }
            // Fixed-delay schedule that starts at once: each tick waits frameInterval ms after the
            // previous one.
            timer.schedule(frameTask, 0, frameInterval);
            playing = true;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.d("VideoFilterView", "surfaceDestroyed");
    }
}
