/*
 * Forwards each playback change to SessionMonitor as a music-active flag, and unregisters itself
 * from the AudioManager it was built with.
 */
package unnamed;

import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;

import java.util.List;

/** The session monitor's playback callback; stop() unregisters it. */
public final class PlaybackController extends AudioManager.AudioPlaybackCallback {
    public final SessionMonitor monitor;
    public final AudioManager audioManager;

    public PlaybackController(SessionMonitor monitor, AudioManager audioManager) {
        this.monitor = monitor;
        this.audioManager = audioManager;
    }

    @Override
    public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
        // Only whether any music is active is passed on; the individual playback configurations
        // are ignored.
        monitor.onPlaybackChanged(audioManager.isMusicActive());
    }

    public void stop() {
        // Unregistering uses this very instance, so it must be the same object that was
        // registered.
        audioManager.unregisterAudioPlaybackCallback(this);
    }
}
