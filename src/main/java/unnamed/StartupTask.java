package unnamed;

import android.content.Context;

import com.obtatec.xeq.ForegroundService;

/**
 * 0: the service sets up session tracking again (the broadcast receiver or, with notification
 * access, the session watcher). 3: at app start, off the main thread, the A2DP tracking is set up.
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
            if (service.destroyed) {
                return;
            }
            service.updateSessionReceiver();
            if (SessionWatcher.isActive(service) && SessionWatcher.enabled) {
                service.sessionWatcher.refresh();
            }
        } else {
            new BluetoothUtils().register(context.getApplicationContext());
        }
    }
}
