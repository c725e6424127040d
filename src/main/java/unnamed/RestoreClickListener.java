package unnamed;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

/** Restore on the Pro sheet: shows the loading state and looks for a Pro purchase. */
public final class RestoreClickListener implements View.OnClickListener {
    public final ProConversionSheet sheet;
    public final MaterialButton upgradeButton;
    public final TextView restoreButton;
    public final View closeButton;
    public final ProgressBar progress;
    public final TextView status;
    public final PurchaseFlowState flow;

    public RestoreClickListener(ProConversionSheet sheet, MaterialButton upgradeButton, TextView restoreButton,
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
        flow.startRestore();
    }
}
