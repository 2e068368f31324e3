/*
 * Wraps an ExoPlayer so play, pause, seek and volume can be called from any thread: each call runs
 * directly when already on the player's application looper thread and otherwise is posted to a
 * Handler on that looper. PlayerEventListener turns ENDED and IDLE state changes into the two
 * listener callbacks; setPlayer does not register it, so the caller adds it to the player through
 * getEventListener. Each control call is ignored until setPlayer has run.
 */
package app.slideshow.playback;

import android.os.Handler;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;

public class VideoPlayer {
    private ExoPlayer player;
    private Handler handler;
    private OnEndedListener endedListener;
    private OnIdleListener idleListener;
    private PlayerEventListener eventListener = new PlayerEventListener();

    public PlayerEventListener getEventListener() {
        return this.eventListener;
    }

    /**
     * Reports true when playWhenReady is set and the state is neither ENDED nor IDLE, so buffering
     * with playWhenReady counts as playing.
     */
    public boolean isPlaying() {
        return player != null && player.getPlaybackState() != Player.STATE_ENDED && player.getPlaybackState() != Player.STATE_IDLE && player.getPlayWhenReady();
    }

    public void pause() {
        if (player != null) {
            // A posted call runs later, so isPlaying read right after on another thread can still
            // show the old state.
            if (Thread.currentThread() == player.getApplicationLooper().getThread()) {
                player.setPlayWhenReady(false);
            } else {
                if (handler != null) {
                    handler.post(() -> player.setPlayWhenReady(false));
                }
            }
        }
    }

    public void play() {
        if (player != null) {
            if (Thread.currentThread() == player.getApplicationLooper().getThread()) {
                player.setPlayWhenReady(true);
            } else {
                if (handler != null) {
                    handler.post(() -> player.setPlayWhenReady(true));
                }
            }
        }
    }

    public void seekTo(long positionMs) {
        if (player != null) {
            if (Thread.currentThread() == player.getApplicationLooper().getThread()) {
                player.seekTo(positionMs);
            } else {
                if (handler != null) {
                    handler.post(() -> player.seekTo(positionMs));
                }
            }
        }
    }

    public void setOnEndedListener(OnEndedListener listener) {
        endedListener = listener;
    }

    public void setOnIdleListener(OnIdleListener listener) {
        idleListener = listener;
    }

    /**
     * The Handler is bound to this player's application looper; player must be non-null, since its
     * looper is read here.
     */
    public void setPlayer(ExoPlayer player) {
        this.player = player;
        handler = new Handler(player.getApplicationLooper());
    }

    public void setVolume(float audioVolume) {
        if (player != null) {
            if (Thread.currentThread() == player.getApplicationLooper().getThread()) {
                player.setVolume(audioVolume);
            } else {
                if (handler != null) {
                    handler.post(() -> player.setVolume(audioVolume));
                }
            }
        }
    }

    /**
     * ENDED and IDLE are checked separately on each state change callback.
     */
    final class PlayerEventListener implements Player.Listener {
        /**
         * Private, so the field initializer is the only instance.
         */
        private PlayerEventListener() {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_ENDED && endedListener != null) {
                endedListener.onEnded();
            }

            if (playbackState == Player.STATE_IDLE && idleListener != null) {
                idleListener.onIdle();
            }
        }
    }

    public interface OnEndedListener {
        void onEnded();
    }

    public interface OnIdleListener {
        void onIdle();
    }
}
