/*
 * Tracks one playing flag for the service's music output. start seeds the flag and registers a
 * PlaybackController once, as an AudioManager playback callback on the service's main handler.
 * onPlaybackChanged then reports only real transitions to callback. initialState reads
 * isMusicActive at construction and is false without an AudioManager.
 */
package unnamed;

import android.media.AudioManager;

import com.obtatec.xeq.ForegroundService;

/** Follows whether music plays while the service is in the foreground, and reports each change. */
public final class SessionMonitor {
    public final ForegroundService service;
    public final boolean initialState;
    public MonitorCallback callback;
    public PlaybackController playback;
    public boolean playing;

    public SessionMonitor(ForegroundService service) {
        this.service = service;
        this.initialState = service.audioManager != null && service.audioManager.isMusicActive();
    }

    public void start(boolean playing) {
        this.playing = playing;
        AudioManager audioManager = service.audioManager;
        if (audioManager != null && playback == null) {
            playback = new PlaybackController(this, audioManager);
            audioManager.registerAudioPlaybackCallback(playback, service.mainHandler);
        }
    }

    public void onPlaybackChanged(boolean playing) {
        // Repeated reports of the same value are dropped; after start(false), the reports true,
        // true, false notify the callback twice.
        if (playing != this.playing) {
            this.playing = playing;
            if (callback != null) {
                callback.accept(playing);
            }
        }
    }
}
