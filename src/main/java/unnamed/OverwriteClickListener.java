/*
 * Handles the save sheet's overwrite choice. It dismisses the sheet, then calls onOverwrite on the
 * sheet's callback when one is set.
 */
package unnamed;

import android.view.View;

import com.obtatec.xeq.presets.SavePresetBottomSheetFragment;

/** The save sheet's overwrite option: closes the sheet and runs it through the sheet's callback. */
public final class OverwriteClickListener implements View.OnClickListener {
    public final SavePresetBottomSheetFragment fragment;

    public OverwriteClickListener(SavePresetBottomSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes first, so the sheet closes even when no callback is set. A null
        // saveCallback is allowed and simply skipped.
        fragment.dismiss();
        if (fragment.saveCallback != null) {
            fragment.saveCallback.onOverwrite();
        }
    }
}
