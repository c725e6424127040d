/*
 * Generation and target come from the newer request: a queued force of true merged with a new
 * false keeps force true.
 */
package unnamed;

import java.util.function.BiFunction;

/** Merges two queued full applies: the newer one wins, but a force flag already queued is kept. */
public final class FullApplyCallback implements BiFunction<AudioEngine.Request, AudioEngine.Request, AudioEngine.Request> {
    @Override
    public AudioEngine.Request apply(AudioEngine.Request queued, AudioEngine.Request request) {
        return new AudioEngine.Request(request.generation, queued.force || request.force, request.target);
    }
}
