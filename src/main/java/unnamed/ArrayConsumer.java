/*
 * Forwards each SampleState to the main thread. It wraps the sample in an EngineUpdateTask
 * together with the engine, binder and timestamp captured when the consumer was built.
 */
package unnamed;

import com.obtatec.xeq.ForegroundService;

import java.util.function.Consumer;

public final class ArrayConsumer implements Consumer<SampleState> {
    public final EqualizerEngine engine;
    public final ForegroundService.LocalBinder binder;
    public final long timestamp;

    public ArrayConsumer(EqualizerEngine equalizerEngine, ForegroundService.LocalBinder localBinder, long timestamp) {
        this.engine = equalizerEngine;
        this.binder = localBinder;
        this.timestamp = timestamp;
    }

    @Override
    public final void accept(SampleState sampleState) {
        EqualizerEngine equalizerEngine = this.engine;
        // The task runs later on the main executor, not on the thread that called accept, so all
        // instances share the main-thread ordering.
        equalizerEngine.context.getMainExecutor().execute(new EngineUpdateTask(equalizerEngine, this.binder, this.timestamp, sampleState));
    }
}
