/*
 * Handles the billing client's product-details reply. It stores the first product on the tracker
 * for later purchases, and saves the one-time offer's formatted price in preferences.
 */
package unnamed;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

/** Keeps the Pro product for the purchase flow and caches its price for the Pro sheet. */
public final class ProductQueryCallback implements ProductDetailsResponseListener {
    public final AnalyticsTracker tracker;

    public ProductQueryCallback(AnalyticsTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        // A failed query or an empty list returns early, so a product stored by an earlier reply
        // stays in place.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList.isEmpty()) return;
        // Only the first entry is used; any others in the list are ignored.
        ProductDetails product = productDetailsList.get(0);
        tracker.proProduct = product;
        // Products without a one-time purchase offer return null here, and then the cached price
        // is left unchanged.
        ProductDetails.OneTimePurchaseOfferDetails offer = product.getOneTimePurchaseOfferDetails();
        if (offer != null) {
            PreferencesHelper.getInstance(tracker.context).prefs.edit()
                    .putString("pro_version_price_cache", offer.getFormattedPrice()).apply();
        }
    }
}
