/*
 * Configures a settings bottom sheet as it appears. It expands the sheet, stops it from resting in
 * the collapsed state, and then asks the owning fragment to size the pipeline description view.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

import com.obtatec.xeq.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class BottomSheetShowListener implements DialogInterface.OnShowListener {
    public final SettingsFragment owner;
    public final BottomSheetDialog dialog;
    public final View contentView;

    public BottomSheetShowListener(SettingsFragment settingsFragment, BottomSheetDialog bottomSheetDialog, View view) {
        this.owner = settingsFragment;
        this.dialog = bottomSheetDialog;
        this.contentView = view;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // design_bottom_sheet is the Material container view inside the dialog; if it is not
        // found, the behavior changes are skipped.
        View bottomSheet = this.dialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            // Open the sheet fully expanded.
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // With collapsed skipped, dragging the sheet down hides it instead of stopping at the
            // peek height.
            behavior.setSkipCollapsed(true);
        }
        // Runs on every show, even when the sheet container was not found.
        this.owner.fitDescriptionHeight(this.contentView.findViewById(R.id.pipeline_description));
    }
}
