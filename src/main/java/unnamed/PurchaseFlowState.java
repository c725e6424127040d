/*
 * Runs the Pro sheet's purchase and restore. Both paths end in finish(), which turns off the
 * loading state and shows a message. A purchase is reported through onPurchasesUpdated and a
 * restore through onQueryPurchasesResponse. hasPro decides success in both.
 */
package unnamed;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.button.MaterialButton;
import com.obtatec.xeq.R;

import java.util.Collections;
import java.util.List;

/** The purchase and restore of the Pro sheet: each ends with a status message and the buttons enabled again. */
public final class PurchaseFlowState implements PurchasesUpdatedListener, PurchasesResponseListener {
    public final ProConversionSheet sheet;
    public final MaterialButton upgradeButton;
    public final TextView restoreButton;
    public final View closeButton;
    public final ProgressBar progress;
    public final TextView status;

    public PurchaseFlowState(ProConversionSheet sheet, MaterialButton upgradeButton, TextView restoreButton,
                             View closeButton, ProgressBar progress, TextView status) {
        this.sheet = sheet;
        this.upgradeButton = upgradeButton;
        this.restoreButton = restoreButton;
        this.closeButton = closeButton;
        this.progress = progress;
        this.status = status;
    }

    public void startPurchase() {
        AnalyticsTracker tracker = sheet.analytics;
        // Without the product from the store's product query there is nothing to buy.
        if (tracker.proProduct == null) {
            finish(R.string.pro_purchase_failed);
            return;
        }
        // Stored on the tracker before the launch, so the tracker can route the later purchase
        // reply to this object.
        tracker.purchaseFlow = this;
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(tracker.proProduct).build()))
                .build();
        // launchBillingFlow needs the host activity, and requireActivity throws if the sheet has
        // been detached.
        BillingResult result = tracker.billingClient.launchBillingFlow(sheet.requireActivity(), params);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // A launch that fails at once goes through the tracker's purchase-update handler with
            // no purchases, the same route a store reply takes.
            tracker.onPurchasesUpdated(result, null);
        }
    }

    public void startRestore() {
        // Asks for the one-time (INAPP) purchases the account owns. The answer arrives later in
        // onQueryPurchasesResponse.
        sheet.analytics.billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), this);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // An OK result with no purchased Pro entry, for example one that is still pending, falls
        // through to the failure message.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && hasPro(purchases)) {
            finish(R.string.pro_purchase_success);
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            finish(R.string.pro_purchase_cancelled);
        } else {
            finish(R.string.pro_purchase_failed);
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            finish(R.string.pro_restore_failed);
        } else {
            // A successful query is split by hasPro: owned Pro gives the success text, anything
            // else gives "none".
            finish(hasPro(purchases) ? R.string.pro_restore_success : R.string.pro_restore_none);
        }
    }

    public void finish(int messageId) {
        // The sheet may have gone while the store answered.
        if (!sheet.isAdded()) return;
        // Re-enables the buttons and hides the progress bar, whatever the outcome was.
        sheet.setLoading(false, upgradeButton, restoreButton, closeButton, progress, status);
        sheet.showMessage(status, messageId);
    }

    public static boolean hasPro(List<Purchase> purchases) {
        // A null list, as the failed-launch path passes, counts as no Pro.
        if (purchases == null) return false;
        for (Purchase purchase : purchases) {
            // Only purchases in the PURCHASED state that include the Pro id count. Example: Pro
            // pending plus some other product purchased gives false.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && purchase.getProducts().contains(AnalyticsTracker.PRO_PRODUCT_ID)) {
                return true;
            }
        }
        return false;
    }
}
