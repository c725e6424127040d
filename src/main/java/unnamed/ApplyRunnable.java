/*
 * Runs on the engine thread as a non-forced full apply, key -1, of the generation it was made
 * with. AudioEngine.apply drops it if the engine's generation has moved past it.
 */
package unnamed;

/** Applies the engine's whole config on the engine thread, unless a newer generation came first. */
public final class ApplyRunnable implements Runnable {
    public final AudioEngine engine;
    public final long generation;

    public ApplyRunnable(AudioEngine engine, long generation) {
        this.engine = engine;
        this.generation = generation;
    }

    @Override
    public void run() {
        // The null target is harmless because key -1 goes to applyAll, which sets both EQ stages.
        engine.apply(-1, new AudioEngine.Request(generation, false, null));
    }
}
