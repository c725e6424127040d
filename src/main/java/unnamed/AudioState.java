/*
 * A Runnable whose run does nothing, so scheduling one only adds an empty step.
 */
package unnamed;

/**
 * A deferred step that runs after the app-open ad load (DeferredAction's application branch). Its
 * kinds belong to screens of another version (PeqHintCard): nothing of this version creates one.
 */
public final class AudioState implements Runnable {
    @Override
    public void run() {
    }
}
