/*
 * Runs one of three deferred tasks chosen by action. It can query billing details for the pro
 * product, finish a foreground service's retry attempt, or ask the service to retry its audio
 * session from an activity. An action outside 1 to 3 does nothing.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.obtatec.xeq.ForegroundService;
import com.obtatec.xeq.SessionEvents;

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
      // action selects the payload type: 1 AnalyticsTracker, 2 ForegroundService, 3 an activity.
      // A mismatch throws ClassCastException.
      switch (this.action) {
         case 1:
            AnalyticsTracker tracker = (AnalyticsTracker)this.payload;
            // The product is requested as an in-app type, and the result goes to a
            // ProductQueryCallback bound to the same tracker.
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(AnalyticsTracker.PRO_PRODUCT_ID).setProductType(BillingClient.ProductType.INAPP).build();
            List products = Collections.singletonList(product);
            // build() fails unless the builder holds a non-empty product list.
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
            tracker.billingClient.queryProductDetailsAsync(params, new ProductQueryCallback(tracker));
            break;
         case 2:
            ForegroundService service = (ForegroundService)this.payload;
            // A pending launch retry is consumed once: the recovery-suspended preference is
            // written and the flag is cleared, so a later run skips this step.
            if (service.retryOnLaunch) {
               PreferencesHelper.getInstance(service).prefs.edit().putBoolean("session_recovery_on_launch_suspended", true).apply();
               service.retryOnLaunch = false;
            }

            // A manual retry publishes FAILED and clears its flag; otherwise a pending detection
            // with null and 0 is posted.
            if (service.manualRetry) {
               service.manualRetry = false;
               SessionEvents.publish(SessionEvents.Status.FAILED);
            } else {
               SessionEvents.pendingDetections.post(new SessionEvents.PendingDetection(null, 0));
            }
            break;
         case 3:
            Context context = (AppCompatActivity)this.payload;
            // The retry intent marks itself as not manual by setting manual_session_retry to
            // false.
            Intent retryIntent = (new Intent(context, ForegroundService.class)).setAction("ACTION_RETRY_AUDIO_SESSION").putExtra("manual_session_retry", false);
            context.startService(retryIntent);
            break;
      }

   }
}
