package app.slideshow.playback;

import android.os.Handler;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.b1;

/**
 * Wraps the player so that every control call runs on the player's application looper thread.
 * Calls from other threads are posted to a handler on that looper.
 */
public class VideoPlayer {
    private b1 player;
    private Handler handler;
    private OnEndedListener endedListener;
    private OnIdleListener idleListener;
    private PlayerEventListener eventListener = new PlayerEventListener();

    public PlayerEventListener getEventListener() {
        return this.eventListener;
    }

    /**
     * Playing means the player is neither ended nor idle and play-when-ready is set.
     */
    public boolean isPlaying() {
        return player != null && player.p() != Player.STATE_ENDED && player.p() != Player.STATE_IDLE && player.h();
    }

    public void pause() {
        if (player != null) {
            if (Thread.currentThread() == player.t().getThread()) {
                player.n(false);
            } else {
                if (handler != null) {
                    handler.post(() -> player.n(false));
                }
            }
        }
    }

    public void play() {
        if (player != null) {
            if (Thread.currentThread() == player.t().getThread()) {
                player.n(true);
            } else {
                if (handler != null) {
                    handler.post(() -> player.n(true));
                }
            }
        }
    }

    public void seekTo(long positionMs) {
        if (player != null) {
            if (Thread.currentThread() == player.t().getThread()) {
                player.l(positionMs);
            } else {
                if (handler != null) {
                    handler.post(() -> player.l(positionMs));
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
     * setPlayer must be called before control calls from other threads, since those calls are
     * dropped while handler is null. A null player throws here.
     */
    public void setPlayer(b1 player) {
        this.player = player;
        handler = new Handler(player.t());
    }

    public void setVolume(float audioVolume) {
        if (player != null) {
            if (Thread.currentThread() == player.t().getThread()) {
                player.d(audioVolume);
            } else {
                if (handler != null) {
                    handler.post(() -> player.d(audioVolume));
                }
            }
        }
    }

    final class PlayerEventListener implements Player.Listener {
        private PlayerEventListener() {

        }

        @Override
        public void G(boolean playWhenReady, int playbackState) {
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
