/*
 * Dispatches on action, and context must match the branch or the cast fails. With 0, context is
 * the ForegroundService: unless it is destroyed, session tracking is registered again, and the
 * watcher is refreshed only with notification access and SessionWatcher.enabled. Any other action
 * treats context as the XeqApplication.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obtatec.xeq.ForegroundService;
import com.obtatec.xeq.XeqApplication;

/**
 * 0: the service sets up session tracking again (the broadcast receiver or, with notification
 * access, the session watcher). 3: at app start, off the main thread, the A2DP tracking is set up,
 * then the app-open ad may load.
 */
public final class StartupTask implements Runnable {
    public final Context context;
    public final byte action;

    public StartupTask(Context context, byte action) {
        this.context = context;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 0) {
            ForegroundService service = (ForegroundService) context;
            // The task may run after the service is torn down; it then does nothing.
            if (service.destroyed) {
                return;
            }
            service.updateSessionReceiver();
            if (SessionWatcher.hasNotificationAccess(service) && SessionWatcher.enabled) {
                service.sessionWatcher.refresh();
            }
        } else {
            new BluetoothUtils().register(context.getApplicationContext());
            // Start-up is done: DeferredAction's application branch lets the app-open ad load.
            XeqApplication app = (XeqApplication) context;
            // The DeferredAction is posted to the main looper because this branch runs off the
            // main thread, and it is posted only after the Bluetooth registration has returned.
            new Handler(Looper.getMainLooper()).post(new DeferredAction(app, app.audioState, (byte) 5));
        }
    }
}
