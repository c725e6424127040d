/*
 * Merges queued requests for one setting: the newer request wins whole, and nothing from the
 * queued one is kept.
 */
package unnamed;

import java.util.function.BiFunction;

/** Merges two queued edits of one setting: the newer request replaces the queued one as it is. */
public final class NoOpCallback implements BiFunction<AudioEngine.Request, AudioEngine.Request, AudioEngine.Request> {
    @Override
    public AudioEngine.Request apply(AudioEngine.Request queued, AudioEngine.Request request) {
        return request;
    }
}
