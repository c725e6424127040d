package unnamed;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

/** Upgrade on the Pro sheet: shows the loading state and starts the purchase. */
public final class UpgradeClickListener implements View.OnClickListener {
    public final ProConversionSheet sheet;
    public final MaterialButton upgradeButton;
    public final TextView restoreButton;
    public final View closeButton;
    public final ProgressBar progress;
    public final TextView status;
    public final PurchaseFlowState flow;

    public UpgradeClickListener(ProConversionSheet sheet, MaterialButton upgradeButton, TextView restoreButton,
                                View closeButton, ProgressBar progress, TextView status, PurchaseFlowState flow) {
        this.sheet = sheet;
        this.upgradeButton = upgradeButton;
        this.restoreButton = restoreButton;
        this.closeButton = closeButton;
        this.progress = progress;
        this.status = status;
        this.flow = flow;
    }

    @Override
    public void onClick(View view) {
        sheet.setLoading(true, upgradeButton, restoreButton, closeButton, progress, status);
        flow.startPurchase();
    }
}
