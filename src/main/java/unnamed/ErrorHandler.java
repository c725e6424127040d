/*
 * Always records the error. The FAILED state, with both values NaN, goes to SAMPLE_STATE followers
 * only while the service is not destroyed.
 */
package unnamed;

import com.obtatec.xeq.ForegroundService;

import java.util.function.Consumer;

/** Records an error of the engine thread and tells followers the effect is not ready. */
public final class ErrorHandler implements Consumer<Throwable> {
    public final ForegroundService service;

    public ErrorHandler(ForegroundService service) {
        this.service = service;
    }

    @Override
    public void accept(Throwable error) {
        CrashLogger.getInstance().record(error);
        // Once the service is destroyed nothing is posted, so followers keep the last state they
        // received.
        if (!service.destroyed) {
            ForegroundService.SAMPLE_STATE.post(new SampleState(SampleState.State.FAILED, Float.NaN, Float.NaN));
        }
    }
}
