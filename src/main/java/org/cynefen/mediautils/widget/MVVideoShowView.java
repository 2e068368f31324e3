/*
 * Plays a time window of a video through a MediaPlayer onto an inflated TextureView, with a
 * ProgressBar and a play button overlay. When the surface becomes available, the player gets that
 * surface and is prepared. Its prepared callback runs onReady, which seeks into the window if
 * needed and calls startPlayback. startPlayback schedules completionRunnable for the end of the
 * window and starts progressUpdater, which polls the position every 100 ms. Both runnables share
 * one Handler, and pausePlayback cancels both. The window ends come from timeBundle and mediaInfo;
 * startPosition and endPosition drive onReady and the bar offset.
 */
package org.cynefen.mediautils.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import media.decoder.core.info.MediaInfo;

import org.bridazo.musicvideo.slideshowtemp.R;

public class MVVideoShowView extends RelativeLayout implements TextureView.SurfaceTextureListener {
    /**
     * Keys into timeBundle for the window bounds in milliseconds, read by getStartTime and
     * getEndTime.
     */
    private static String START_TIME_KEY = "video_start_time";
    private static String END_TIME_KEY = "video_end_time";
    /**
     * Set by completionRunnable when the window end is reached, so the next onReady resets the
     * progress bar to 0.
     */
    private boolean finished;
    private ImageView playButton;
    private boolean prepared;
    private MediaPlayer mediaPlayer;
    private Handler handler;
    private Bundle timeBundle;
    private float volume;
    private VideoShowListener videoListener;
    private ProgressBar progressBar;
    private TextureView textureView;
    private MediaInfo mediaInfo;

    private Runnable completionRunnable;
    /**
     * When set, the prepared callback also calls onResumePlayback on the listener.
     */
    private boolean resumeOnPrepare;
    private Runnable progressUpdater;
    /**
     * Window bounds used by onReady for its range check and by progressUpdater as the bar's zero
     * point; they are separate from the values in timeBundle.
     */
    int startPosition;
    int endPosition;

    public MVVideoShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.timeBundle = new Bundle();
        this.volume = 1.0F;
        this.prepared = false;
        this.resumeOnPrepare = false;
        this.finished = false;
        this.handler = new Handler();
        this.mediaInfo = null;
        this.startPosition = 0;
        this.endPosition = 0;
        // Runs when the window end is reached. It shows the play button, stops polling, marks the
        // view finished, pauses the player and fills the bar to end minus start. It then calls the
        // listener's onPlaybackStarted and, 200 ms later, seeks back to the start time. Pausing
        // goes through pausePlayback, which also removes this runnable and calls
        // onPlaybackStopped(true).
        this.completionRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    MVVideoShowView.this.playButton.setVisibility(View.VISIBLE);
                    MVVideoShowView.this.stopProgressUpdater();
                    MVVideoShowView.this.finished = true;
                    MVVideoShowView.this.pauseIfPlaying();
                    if (MVVideoShowView.this.progressBar != null) {
                        MVVideoShowView.this.progressBar.setProgress(MVVideoShowView.this.getEndTime() - MVVideoShowView.this.getStartTime());
                    }

                    if (MVVideoShowView.this.videoListener != null) {
                        MVVideoShowView.this.videoListener.onPlaybackStarted();
                    }

                    if (MVVideoShowView.this.handler != null) {
                        MVVideoShowView.this.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int startTime = MVVideoShowView.this.getStartTime();
                                    MVVideoShowView.this.seekToPosition(startTime);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, 200L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // Re-posts itself through startProgressUpdater while the player is playing, so the bar is
        // updated about every 100 ms. Once playback has stopped, it calls onPlaybackStarted once
        // and stops polling. Any exception from the player, such as a null player in isPlaying,
        // runs completionRunnable 10 ms later.
        this.progressUpdater = new Runnable() {
            @Override
            public void run() {
                try {
                    if (MVVideoShowView.this.isPlaying()) {
                        int currentPosition = MVVideoShowView.this.getCurrentPosition();
                        MVVideoShowView.this.progressBar.setProgress(currentPosition - MVVideoShowView.this.startPosition);
                        MVVideoShowView.this.startProgressUpdater();
                    } else if (MVVideoShowView.this.videoListener != null) {
                        MVVideoShowView.this.videoListener.onPlaybackStarted();
                    }
                } catch (Exception e) {
                    MVVideoShowView.this.handler.postDelayed(MVVideoShowView.this.completionRunnable, 10L);
                    e.printStackTrace();
                }

            }
        };
        this.initView();
    }

    /**
     * Same field setup and runnables as the three-argument constructor; the two must be kept in
     * step.
     */
    public MVVideoShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.timeBundle = new Bundle();
        this.volume = 1.0F;
        this.prepared = false;
        this.resumeOnPrepare = false;
        this.finished = false;
        this.handler = new Handler();
        this.mediaInfo = null;
        this.startPosition = 0;
        this.endPosition = 0;
        this.completionRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    MVVideoShowView.this.playButton.setVisibility(View.VISIBLE);
                    MVVideoShowView.this.stopProgressUpdater();
                    MVVideoShowView.this.finished = true;
                    MVVideoShowView.this.pauseIfPlaying();
                    if (MVVideoShowView.this.progressBar != null) {
                        MVVideoShowView.this.progressBar.setProgress(MVVideoShowView.this.getEndTime() - MVVideoShowView.this.getStartTime());
                    }

                    if (MVVideoShowView.this.videoListener != null) {
                        MVVideoShowView.this.videoListener.onPlaybackStarted();
                    }

                    if (MVVideoShowView.this.handler != null) {
                        MVVideoShowView.this.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int startTime = MVVideoShowView.this.getStartTime();
                                    MVVideoShowView.this.seekToPosition(startTime);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, 200L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        this.progressUpdater = new Runnable() {
            @Override
            public void run() {
                try {
                    if (MVVideoShowView.this.isPlaying()) {
                        int currentPosition = MVVideoShowView.this.getCurrentPosition();
                        MVVideoShowView.this.progressBar.setProgress(currentPosition - MVVideoShowView.this.startPosition);
                        MVVideoShowView.this.startProgressUpdater();
                    } else if (MVVideoShowView.this.videoListener != null) {
                        MVVideoShowView.this.videoListener.onPlaybackStarted();
                    }
                } catch (Exception e) {
                    MVVideoShowView.this.handler.postDelayed(MVVideoShowView.this.completionRunnable, 10L);
                    e.printStackTrace();
                }

            }
        };
        this.initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout makes the children findable by id on the next lines; the view's
        // surface callbacks come from registering this class as the texture listener.
        inflater.inflate(R.layout.view_video_show, this, true);
        this.textureView = (TextureView)this.findViewById(R.id.video_texture);
        this.textureView.setSurfaceTextureListener(this);
        this.progressBar = (ProgressBar)this.findViewById(R.id.video_progress);
        this.playButton = (ImageView)this.findViewById(R.id.btn_start);
        this.textureView.getSurfaceTexture();
    }

    private void cancelCompletion() {
        this.handler.removeCallbacks(this.completionRunnable);
    }

    /**
     * All three helpers use the Handler created with the view, so the runnables run on the looper
     * of the thread that built the view.
     */
    private void startProgressUpdater() {
        this.handler.postDelayed(this.progressUpdater, 100L);
    }

    private void stopProgressUpdater() {
        this.handler.removeCallbacks(this.progressUpdater);
    }

    /**
     * Returns 0 when there is no player or it throws, so callers comparing against window bounds
     * see position 0 in those cases.
     */
    public int getCurrentPosition() {
        int currentPosition = 0;
        if (this.mediaPlayer != null) {
            try {
                currentPosition = this.mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return currentPosition;
    }

    /**
     * These getters read mediaInfo, which starts null, so they throw until it is set. getEndTime
     * falls back to the full duration when no end time is stored.
     */
    public int getDuringTime() {
        return (int) this.mediaInfo.getDuration();
    }

    public int getEndTime() {
        return this.timeBundle.getInt(END_TIME_KEY, (int) this.mediaInfo.getDuration());
    }

    public int getStartTime() {
        return this.timeBundle.getInt(START_TIME_KEY, 0);
    }

    public float getVideoAngle() {
        return this.mediaInfo.getRotation();
    }

    public float getVideoHeight() {
        return this.mediaInfo.getHeight();
    }

    public float getVideoVolume() {
        return this.volume;
    }

    public float getVideoWidth() {
        return this.mediaInfo.getWidth();
    }

    /**
     * Throws when mediaPlayer is null; pauseIfPlaying and progressUpdater call it inside try
     * blocks.
     */
    public boolean isPlaying() {
        return this.mediaPlayer.isPlaying();
    }

    /**
     * Calls the listener without a null check, so a listener must be set first. Removing the
     * pending completion and the updater before pausing keeps neither from firing after the pause.
     */
    public void pausePlayback() {
        this.playButton.setVisibility(View.VISIBLE);
        this.videoListener.onPlaybackStopped(true);
        this.cancelCompletion();

        try {
            this.stopProgressUpdater();
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pausing before the seek leaves the player paused at the new position; any exception is
     * printed and swallowed.
     */
    public void seekToPosition(int position) {
        try {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.pause();
            }

            this.mediaPlayer.seekTo(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            // The new Surface wraps the texture the view just made available, and becomes the
            // player's output.
            Surface surfaceTexture = new Surface(surface);
            this.mediaPlayer.setSurface(surfaceTexture);

            try {
                this.mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Before the first prepared callback, registers it and notifies onPreparing. The
            // callback starts playback through onReady, then calls onResumePlayback when
            // resumeOnPrepare is set, and finally onPrepared2. Any exception in the outer block is
            // printed and skips the remaining steps, including the final seek.
            if (!this.prepared) {
                this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        MVVideoShowView.this.prepared = true;
                        MVVideoShowView.this.onReady();
                        if (MVVideoShowView.this.resumeOnPrepare) {
                            MVVideoShowView.this.videoListener.onResumePlayback();
                        }

                        MVVideoShowView.this.videoListener.onPrepared2();
                    }
                });
                this.videoListener.onPreparing();
                this.mediaPlayer.prepare();
            }

            int currentPosition = this.getCurrentPosition();
            this.mediaPlayer.seekTo(currentPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (this.mediaPlayer != null) {
            this.pauseIfPlaying();
            this.videoListener.onPlaybackStopped(true);
        }

        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        long timestamp = surface.getTimestamp();
        if (timestamp > 0L) {
            ;
        }

    }

    public void onReady() {
        int currentPosition = this.getCurrentPosition();
        // The window is half-open, [startPosition, endPosition). With both at their default 0,
        // position 0 already counts as outside, so onReady seeks to 0 and clears the bar.
        if (currentPosition < this.startPosition || currentPosition >= this.endPosition) {
            this.seekToPosition(this.startPosition);
            this.progressBar.setProgress(0);
        }

        if (this.finished) {
            this.finished = false;
            this.progressBar.setProgress(0);
        }

        this.startPlayback();
    }

    // Intentionally empty.
    public void setBgVisibility(boolean isHide) {
    }

    // Intentionally empty.
    public void setContainerWidthAndHeight(int direction) {
    }

    public void startPlayback() {
        this.playButton.setVisibility(View.INVISIBLE);
        // The completion is timed for the rest of the window; with end time 10000 ms and current
        // position 4000 ms it fires after 6000 ms. Any pending updater is removed before the
        // player starts, so only one polling chain runs.
        this.handler.postDelayed(this.completionRunnable, (long)(this.getEndTime() - this.getCurrentPosition()));
        this.handler.removeCallbacks(this.progressUpdater);
        this.mediaPlayer.start();
        this.mediaPlayer.setLooping(false);
        this.startProgressUpdater();
    }

    /**
     * Must be set before the surface becomes available or playback is paused, since those paths
     * call the listener without null checks.
     */
    public void setOnVideoViewListener(VideoShowListener listener) {
        this.videoListener = listener;
    }

    /**
     * isPlaying throws when there is no player; the exception is caught here, so the call then
     * does nothing.
     */
    public void pauseIfPlaying() {
        try {
            if (this.isPlaying()) {
                this.pausePlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * onPlaybackStopped(true) comes from pausePlayback and surface destruction, and onPreparing
     * comes just before prepare. onPlaybackStarted comes when the window ends and when polling
     * finds the player stopped. onResumePlayback and onPrepared2 come from the prepared callback,
     * after onReady.
     */
    public interface VideoShowListener {
        void onPlaybackStopped(boolean stopped);

        void onPreparing();

        void onPlaybackStarted();

        void onResumePlayback();

        void onPrepared2();
    }
}
