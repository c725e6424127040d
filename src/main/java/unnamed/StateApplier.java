/*
 * Passes each SampleState to SAMPLE_STATE through post, which may be called off the main thread,
 * and then to the service's sampleConsumer if one is set. Nothing is passed on once the service is
 * destroyed.
 */
package unnamed;

import com.obtatec.xeq.ForegroundService;

import java.util.function.Consumer;

/** Hands what the engine reports about its effect to the service's followers. */
public final class StateApplier implements Consumer<SampleState> {
    public final ForegroundService service;

    public StateApplier(ForegroundService service) {
        this.service = service;
    }

    @Override
    public void accept(SampleState state) {
        if (service.destroyed) {
            return;
        }
        ForegroundService.SAMPLE_STATE.post(state);
        ArrayConsumer consumer = service.sampleConsumer;
        if (consumer != null) {
            consumer.accept(state);
        }
    }
}
