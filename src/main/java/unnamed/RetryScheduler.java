/*
 * State machine for one session retry, driven by playback-change reports. A single shared
 * timeoutRunnable is re-posted at each step and ends the retry after 700 ms without progress.
 * cancel and timeout both fall back to IDLE, except when a pause was already sent: cancel then
 * moves to CANCELED_PAUSE so playback is still resumed once that pause is heard.
 */
package unnamed;

import android.os.Handler;
import android.view.KeyEvent;

import java.util.function.IntConsumer;

/**
 * A session retry makes the player reopen its audio session: it pauses playback (media key pause),
 * plays again once the pause is heard (resumePlayback), and waits for the session broadcast. Each
 * step has 700 ms; when the time runs out the retry ends and onTimeout runs.
 */
public final class RetryScheduler {
    public final Handler handler;
    public final IntConsumer keySender;
    public final Runnable onTimeout;
    public final Runnable timeoutRunnable = this::timeout;
    public State state = State.IDLE;

    public RetryScheduler(Handler handler, IntConsumer keySender, Runnable onTimeout) {
        this.handler = handler;
        this.keySender = keySender;
        this.onTimeout = onTimeout;
    }

    /** Ends a retry. A pause already sent is left to land; playback is then resumed (CANCELED_PAUSE). */
    public void cancel() {
        // The pending time-out is removed first so that it cannot fire after the cancel.
        handler.removeCallbacks(timeoutRunnable);
        if (state == State.PAUSED) {
            state = State.CANCELED_PAUSE;
        } else if (state != State.CANCELED_PAUSE) {
            state = State.IDLE;
        }
    }

    /** Sends the media key play. */
    public void resumePlayback() {
        // State is reset before the key is sent, so a time-out that fires afterwards returns at
        // once.
        state = State.IDLE;
        keySender.accept(KeyEvent.KEYCODE_MEDIA_PLAY);
    }

    /** Called when playback starts or stops. */
    public void onPlaybackChanged(boolean playing) {
        // When the pause is heard, the time-out restarts for the play step; a pause heard 300 ms
        // in gets a fresh 700 ms for playback to start.
        if (!playing && state == State.PAUSED) {
            handler.removeCallbacks(timeoutRunnable);
            resumePlayback();
            // This is set after resumePlayback, because resumePlayback resets the state to IDLE.
            state = State.WAITING_FOR_PLAY;
            handler.postDelayed(timeoutRunnable, 700L);
        } else if (!playing && state == State.CANCELED_PAUSE) {
            resumePlayback();
        } else if (playing && state == State.WAITING_FOR_PLAY) {
            // Playing again: the time-out keeps running for the player's session broadcast.
            state = State.WAITING_FOR_SKIP;
        }
    }

    /**
     * Only an active retry reaches onTimeout. From PAUSED, playback is resumed first so the player
     * is not left paused.
     */
    private void timeout() {
        State last = state;
        if (last == State.IDLE || last == State.CANCELED_PAUSE) {
            return;
        }
        state = State.IDLE;
        if (last == State.PAUSED) {
            resumePlayback();
        }
        onTimeout.run();
    }

    public enum State {
        IDLE,
        /** Pause sent, not heard yet. */
        PAUSED,
        /** Play sent after the pause. */
        WAITING_FOR_PLAY,
        /** Playing again, waiting for the session broadcast. */
        WAITING_FOR_SKIP,
        /** Cancelled after the pause was sent: playback is resumed when the pause lands. */
        CANCELED_PAUSE
    }
}
