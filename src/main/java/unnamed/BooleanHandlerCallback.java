/*
 * Forwards each boolean change from a state monitor to the owner's handler as message code 1, with
 * the boxed value as the message object.
 */
package unnamed;

import android.os.Handler;

public final class BooleanHandlerCallback implements StateMonitor.Listener {
   public final HandlerOwner host;

   public BooleanHandlerCallback(HandlerOwner owner) {
      this.host = owner;
   }

   @Override
   public final void onValueChanged(boolean value) {
      Handler handler = this.host.handler;
      handler.sendMessage(handler.obtainMessage(1, Boolean.valueOf(value)));
   }
}
