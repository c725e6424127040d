/*
 * Producers call enqueue from any thread, and the drain Runnable, posted to the handler, must call
 * takeAll to empty the queue. Both methods guard pending with lock.
 */
package unnamed;

import android.os.Handler;

import java.util.LinkedHashMap;
import java.util.function.BiFunction;

/**
 * Pending engine commands, one per key: a command for a key already queued is merged into it, so
 * only the latest edit of each setting reaches the engine. The drain runs on the engine thread.
 */
public final class CommandQueue<K, V> {
    public final Object lock = new Object();
    public final LinkedHashMap<K, V> pending = new LinkedHashMap<>();
    public final Handler handler;
    public final Runnable drain;

    public CommandQueue(Handler handler, Runnable drain) {
        this.handler = handler;
        this.drain = drain;
    }

    public void enqueue(K key, V value, BiFunction<? super V, ? super V, ? extends V> merge) {
        boolean idle;
        synchronized (lock) {
            // Only the call that finds the queue empty posts the drain. Later calls made before
            // takeAll rely on that same drain, so a drain that skipped takeAll would leave the
            // queue with no drain posted.
            idle = pending.isEmpty();
            // merge passes the queued value first and the new one second; the key keeps the
            // position it had when first queued.
            pending.merge(key, value, merge);
        }
        if (idle) {
            handler.post(drain);
        }
    }

    /** Takes every queued command, in the order its key was first queued. */
    public LinkedHashMap<K, V> takeAll() {
        synchronized (lock) {
            LinkedHashMap<K, V> taken = new LinkedHashMap<>(pending);
            pending.clear();
            return taken;
        }
    }
}
