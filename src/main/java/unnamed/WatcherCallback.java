/*
 * Receives the package of a playing media session. It acts only while the service is alive and
 * both the session and global switches are on. The package must be a managed app with status 1 and
 * must match the current recorded session, whose id must be positive; only then does the service
 * move to that session.
 */
package unnamed;

import com.obtatec.xeq.ForegroundService;
import com.obtatec.xeq.ManagedApp;

import java.util.function.Consumer;

/** A managed app plays: the engine moves to the audio session last recorded for it. */
public final class WatcherCallback implements Consumer<String> {
    public final ForegroundService service;

    public WatcherCallback(ForegroundService service) {
        this.service = service;
    }

    @Override
    public void accept(String packageName) {
        PreferencesHelper helper = PreferencesHelper.getInstance(service);
        if (service.destroyed || !helper.isSessionActive() || !helper.isGlobalSwitchOn()) {
            return;
        }
        ManagedApp app = helper.findApp(packageName);
        AudioSessionInfo session = helper.currentSession();
        if (app != null && app.status == 1 && session.sessionId > 0 && packageName.equals(session.packageName)) {
            service.handleAudioSession(session.sessionId, packageName);
        }
    }
}
