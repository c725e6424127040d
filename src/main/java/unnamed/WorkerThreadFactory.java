/*
 * Every thread it makes has the same fixed name. Because they are daemon threads, they do not keep
 * the JVM alive at exit.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;

/** Names the service's worker thread and keeps it from holding the process open. */
public final class WorkerThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "xeq-worker");
        thread.setDaemon(true);
        return thread;
    }
}
