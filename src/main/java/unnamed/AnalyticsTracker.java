/*
 * Builds the billing client with this object as both its purchase listener and its setup listener,
 * then starts the connection. When setup reports OK, a RunnableDispatcher with code 1 is run.
 * Purchase results go to the one-shot purchaseFlow set before a flow is launched. logEvent turns
 * its non-null strings into a Bundle for Firebase Analytics.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

/**
 * Logs the app's analytics events and holds the billing client of the Pro purchase; the product
 * found by the product query and the running purchase flow are kept here.
 */
public final class AnalyticsTracker implements BillingClientStateListener, PurchasesUpdatedListener {
    public static final String PRO_PRODUCT_ID = "pro_version";

    public final Context context;
    public final FirebaseAnalytics analytics;
    public final BillingClient billingClient;
    public ProductDetails proProduct;
    public PurchasesUpdatedListener purchaseFlow;

    public AnalyticsTracker(Context context) {
        this.context = context;
        analytics = FirebaseAnalytics.getInstance(context);
        // setListener(this) routes purchase results to onPurchasesUpdated; startConnection reports
        // asynchronously to onBillingSetupFinished.
        billingClient = BillingClient.newBuilder(context).setListener(this).build();
        billingClient.startConnection(this);
    }

    /** Null values are left out of the event's parameters. */
    public void logEvent(String event, String source, String item, String result) {
        Bundle params = new Bundle();
        if (source != null) params.putString("source", source);
        if (item != null) params.putString("item", item);
        if (result != null) params.putString("result", result);
        analytics.logEvent(event, params);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Any response code other than OK runs nothing.
            new RunnableDispatcher(this, (byte) 1).run();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The listener is cleared before it is called, so each flow gets at most one update; a
        // result that arrives with no flow set is dropped.
        PurchasesUpdatedListener flow = purchaseFlow;
        purchaseFlow = null;
        if (flow != null) {
            flow.onPurchasesUpdated(billingResult, purchases);
        }
    }
}
