package unnamed;

import android.content.Context;
import android.content.Intent;

import com.obtatec.xeq.ForegroundService;
import com.obtatec.xeq.SessionEvents;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.util.Collections;
import java.util.List;

public final class RunnableDispatcher implements Runnable {
   public final byte action;
   public final Object payload;

   public RunnableDispatcher(Object payload, byte action) {
      this.action = action;
      this.payload = payload;
   }

   @Override
   public final void run() {
      // action selects the payload type: 0 DeferredTask, 1 AnalyticsTracker, 2 ForegroundService,
      // 3 HostActivity, anything else SideSheetBehavior.d. A mismatch throws ClassCastException.
      switch (this.action) {
         case 0:
            ((DeferredTask)this.payload).execute();
            break;
         case 1:
            com.android.billingclient.api.f.a paramsBuilder = new com.android.billingclient.api.f.a();
            ((AnalyticsTracker)this.payload).getClass();
            com.android.billingclient.api.f.b product = new com.android.billingclient.api.f.b();
            List products = Collections.singletonList(product);
            paramsBuilder.a(products);
            List productList = paramsBuilder.a;
            // The query runs only if the builder holds a product list. Otherwise it fails.
            if (productList != null) {
               com.android.billingclient.api.f params = new com.android.billingclient.api.f(paramsBuilder);
               ((AnalyticsTracker)this.payload).billingClient.c(params, new ProductQueryCallback((AnalyticsTracker)this.payload));
            } else {
               BillingChecks.fail("Product list must be set to a non empty list.");
            }
            break;
         case 2:
            ForegroundService service = (ForegroundService)this.payload;
            CallbackList activeService = ForegroundService.activeService;
            // A pending recovery is written to preferences as suspended once, and then the flag is
            // cleared.
            if (service.recoveryPending) {
               PreferencesHelper.from(service).prefs.edit().putBoolean("session_recovery_on_launch_suspended", true).apply();
               service.recoveryPending = false;
            }

            // A pending retry reports FAILED and is cleared. Otherwise an empty pending detection
            // is posted.
            if (service.retryPending) {
               service.retryPending = false;
               SessionEvents.report(SessionEvents.Outcome.FAILED);
            } else {
               CallbackList detections = SessionEvents.pendingDetections;
               SessionEvents.PendingDetection detection = new SessionEvents.PendingDetection(null, 0);
               detections.post(detection);
            }
            break;
         case 3:
            Context context = (HostActivity)this.payload;
            CallbackList detections = SessionEvents.pendingDetections;
            // Starts the service with the retry action, marked as not manual.
            Intent retryIntent = (new Intent(context, ForegroundService.class)).setAction("ACTION_RETRY_AUDIO_SESSION").putExtra("manual_session_retry", false);
            context.startService(retryIntent);
            break;
         default:
            SideSheetBehavior.d tracker = (SideSheetBehavior.d)this.payload;
            tracker.b = false;
            SideSheetBehavior behavior = tracker.this$0;
            DragHelper dragHelper = behavior.w;
            // While the drag helper is settling, the tracker runs again with the same target.
            // Otherwise x is called only when v is 2.
            if (dragHelper != null && dragHelper.settling()) {
               tracker.a(tracker.a);
            } else if (behavior.v == 2) {
               behavior.x(tracker.a);
            }
      }

   }
}
