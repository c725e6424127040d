/*
 * Sends named commands to a remote service with an empty extras bundle, passing along the stored
 * callback.
 */
package unnamed;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.RemoteException;

public final class RemoteCallHelper {
   public final Object lock = new Object();
   public final RemoteService service;
   public final RemoteCallback callback;
   public final ComponentName componentName;

   public RemoteCallHelper(RemoteService service, RemoteCallback callback, ComponentName componentName) {
      this.service = service;
      this.callback = callback;
      this.componentName = componentName;
   }

   public final void sendCommand(String command) {
      Bundle extras = new Bundle();
      // The lock makes sends from this helper run one at a time; a RemoteException is swallowed,
      // so a failed command is simply lost.
      synchronized (this.lock) {
         try {
            this.service.send(this.callback, command, extras);
         } catch (RemoteException e) {
            return;
         }

      }
   }
}
