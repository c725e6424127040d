package unnamed;

import com.obtatec.xeq.ForegroundService;

import java.util.function.Consumer;

public final class ArrayConsumer implements Consumer<SampleState> {
    public final EqualizerEngine activity;
    public final ForegroundService.LocalBinder listener;
    public final long timestamp;

    public ArrayConsumer(EqualizerEngine equalizerEngine, ForegroundService.LocalBinder localBinder, long timestamp) {
        this.activity = equalizerEngine;
        this.listener = localBinder;
        this.timestamp = timestamp;
    }

    @Override
    public final void accept(SampleState sampleState) {
        EqualizerEngine equalizerEngine = this.activity;
        // Runs the EngineUpdateTask on the context's main executor, so it always executes on the
        // main thread and not on whichever thread delivered the sample state.
        equalizerEngine.context.getMainExecutor().execute(new EngineUpdateTask(equalizerEngine, this.listener, this.timestamp, sampleState));
    }
}
