/*
 * Runs one of two engine jobs chosen by action. 0 reads the engine's generation under engine.lock
 * and passes it to apply with key -1, which marks a full apply. Any other value drains the
 * engine's queued commands.
 */
package unnamed;

/** Engine-thread work: 0 builds the effect anew and applies the whole config, 1 drains the command queue. */
public final class RefreshRunnable implements Runnable {
    public final AudioEngine engine;
    public final byte action;

    public RefreshRunnable(AudioEngine engine, byte action) {
        this.engine = engine;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 0) {
            long generation;
            synchronized (engine.lock) {
                generation = engine.generation;
            }
            engine.apply(-1, new AudioEngine.Request(generation, true, null));
        } else {
            engine.drain();
        }
    }
}
