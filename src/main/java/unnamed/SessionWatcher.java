/*
 * Follows active media sessions through MediaSessionManager, using PlaybackNotificationListener as
 * the listener component the platform requires. refresh registers the listener once, then checks
 * the current sessions at once. onActiveSessionsChanged hands the package of the first session in
 * STATE_PLAYING to callback and ignores the rest. stop and close unregister the listener, and a
 * later refresh can register it again.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;

import androidx.core.app.NotificationManagerCompat;

import com.obtatec.xeq.ForegroundService;
import com.obtatec.xeq.tracking.PlaybackNotificationListener;

import java.util.List;

/**
 * With notification access granted, follows the active media sessions and reports the package
 * of the one that plays.
 */
public final class SessionWatcher implements MediaSessionManager.OnActiveSessionsChangedListener {
    /** When false, the service reads the session broadcasts even with notification access. */
    public static volatile boolean enabled = true;
    public final ForegroundService service;
    public final WatcherCallback callback;
    public boolean listening;

    public SessionWatcher(ForegroundService service, WatcherCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    public static boolean hasNotificationAccess(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public void refresh() {
        // Without notification access, the session manager refuses to list sessions, so the whole
        // refresh is skipped and listening stays as it was.
        if (!hasNotificationAccess(service)) {
            return;
        }
        MediaSessionManager manager = service.getSystemService(MediaSessionManager.class);
        ComponentName listener = new ComponentName(service, PlaybackNotificationListener.class);
        // The listening flag keeps repeated refresh calls from adding this listener twice.
        if (!listening) {
            manager.addOnActiveSessionsChangedListener(this, listener);
            listening = true;
        }
        // The current sessions are checked right away because the listener only fires on later
        // changes.
        onActiveSessionsChanged(manager.getActiveSessions(listener));
    }

    @Override
    public void onActiveSessionsChanged(List<MediaController> controllers) {
        if (controllers == null) {
            return;
        }
        for (MediaController controller : controllers) {
            PlaybackState state = controller.getPlaybackState();
            // Sessions are scanned in the platform's list order and only the first playing one
            // counts; with two players playing, just the first is reported.
            if (state != null && state.getState() == PlaybackState.STATE_PLAYING) {
                callback.accept(controller.getPackageName());
                return;
            }
        }
    }

    public void stop() {
        if (listening) {
            service.getSystemService(MediaSessionManager.class).removeOnActiveSessionsChangedListener(this);
            listening = false;
        }
    }

    public void close() {
        stop();
    }
}
