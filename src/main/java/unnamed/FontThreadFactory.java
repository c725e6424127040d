package unnamed;

import java.util.concurrent.ThreadFactory;

public final class FontThreadFactory implements ThreadFactory {
   @Override
   public final Thread newThread(Runnable runnable) {
      return new FontThreadFactory.PriorityThread(runnable);
   }

   public static final class PriorityThread extends Thread {
      public final byte priority = android.os.Process.THREAD_PRIORITY_BACKGROUND;

      public PriorityThread(Runnable runnable) {
         super(runnable, "fonts-androidx");
      }

      @Override
      public final void run() {
         // The priority is set inside the new thread, because setThreadPriority applies to the
         // calling thread.
         android.os.Process.setThreadPriority(this.priority);
         super.run();
      }
   }
}
