/*
 * Holds two process-wide executors, each built once during static initialization with a c43 thread
 * factory given its own name.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared executors: a cached pool and a single-thread executor.
 */
public final class ClientExecutors {
  /**
   * The pool keeps two core threads. A SynchronousQueue holds no tasks, so each submission goes to
   * an idle thread or starts a new one, with no practical cap. Threads above the core two exit
   * after 10 idle seconds.
   */
  public static final ThreadPoolExecutor DEFAULT_EXECUTOR =
      new ThreadPoolExecutor(2, Integer.MAX_VALUE, 10L, TimeUnit.SECONDS,
              new SynchronousQueue<Runnable>(),
              new c43("ClientDefault"));
  /**
   * Runs submitted tasks one at a time, in submission order.
   */
  public static final ExecutorService SINGLE_EXECUTOR =
      Executors.newSingleThreadExecutor(new c43("ClientSingle"));
}
