/*
 * Registered with AudioManager. On each playback change it passes the system-wide music-active
 * state to the service's retry scheduler.
 */
package unnamed;

import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;

import com.obtatec.xeq.ForegroundService;

import java.util.List;

/** Tells the retry scheduler when music starts or stops. */
public final class PlaybackCallbackImpl extends AudioManager.AudioPlaybackCallback {
    public final ForegroundService service;

    public PlaybackCallbackImpl(ForegroundService service) {
        this.service = service;
    }

    @Override
    public void onPlaybackConfigChanged(List<AudioPlaybackConfiguration> configs) {
        // Callbacks that arrive after the service is destroyed, or before it has an AudioManager,
        // are ignored.
        if (!service.destroyed && service.audioManager != null) {
            // The configs list is not inspected; isMusicActive alone decides whether music is
            // playing.
            service.retryScheduler.onPlaybackChanged(service.audioManager.isMusicActive());
        }
    }
}
