/*
 * Receives playing-state changes. When music starts while the service holds no config, it restores
 * the engine; a stop, or a config already loaded, does nothing.
 */
package unnamed;

import com.obtatec.xeq.ForegroundService;

import java.util.function.Consumer;

/** When music starts and the engine holds no config yet, the service restores it from storage. */
public final class MonitorCallback implements Consumer<Boolean> {
    public final ForegroundService service;

    public MonitorCallback(ForegroundService service) {
        this.service = service;
    }

    @Override
    public void accept(Boolean playing) {
        if (playing && service.config == null) {
            service.restoreEngine();
        }
    }
}
