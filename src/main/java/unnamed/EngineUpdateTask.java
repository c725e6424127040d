/*
 * Carries the binder and the connect time that an engine report arrived with.
 */
package unnamed;

import com.obtatec.xeq.ForegroundService;

/** Keeps the sample state the engine reported, if it came through the current connection. */
public final class EngineUpdateTask implements Runnable {
    public final EqualizerEngine engine;
    public final ForegroundService.LocalBinder binder;
    public final long timestamp;
    public final SampleState sampleState;

    public EngineUpdateTask(EqualizerEngine engine, ForegroundService.LocalBinder binder, long timestamp, SampleState sampleState) {
        this.engine = engine;
        this.binder = binder;
        this.timestamp = timestamp;
        this.sampleState = sampleState;
    }

    @Override
    public final void run() {
        // Both values must match. connectedAt changes on every reconnect even if the same binder
        // object comes back, and the binder check rejects reports from any other binder.
        if (engine.binder == binder && engine.connectedAt == timestamp) {
            engine.sampleState = sampleState;
        }
    }
}
