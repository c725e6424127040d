/*
 * Upgrade-button handler on the Pro sheet. It switches the sheet into its loading state, then
 * starts the purchase on the shared PurchaseFlowState. setLoading takes the views held by the
 * flow, so the constructor's view arguments are not stored, and the loading state is shown before
 * the purchase starts.
 */
package unnamed;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

/** Upgrade on the Pro sheet: shows the loading state and starts the purchase. */
public final class UpgradeClickListener implements View.OnClickListener {
    public final ProConversionSheet sheet;
    public final PurchaseFlowState flow;

    public UpgradeClickListener(ProConversionSheet sheet, MaterialButton upgradeButton, TextView restoreButton,
                                View closeButton, ProgressBar progress, TextView status, PurchaseFlowState flow) {
        // The views are the ones the shared flow state holds.
        this.sheet = sheet;
        this.flow = flow;
    }

    @Override
    public void onClick(View view) {
        sheet.setLoading(true, flow.upgradeButton, flow.restoreButton, flow.closeButton, flow.progress, flow.status);
        flow.startPurchase();
    }
}
