/*
 * Save-as-new handler on the save sheet. The sheet is dismissed first, then its saveCallback's
 * onSaveNew runs if one is set; with no callback, the tap only closes the sheet.
 */
package unnamed;

import android.view.View;

import com.obtatec.xeq.presets.SavePresetBottomSheetFragment;

/** The save sheet's save-as-new option: closes the sheet and runs it through the sheet's callback. */
public final class SaveNewClickListener implements View.OnClickListener {
    public final SavePresetBottomSheetFragment fragment;

    public SaveNewClickListener(SavePresetBottomSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
        if (fragment.saveCallback != null) {
            fragment.saveCallback.onSaveNew();
        }
    }
}
