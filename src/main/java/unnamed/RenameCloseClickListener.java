/*
 * Close-button handler for the preset name dialog: it hides the soft keyboard attached to the name
 * field's window, then dismisses the dialog. hideKeyboard is static, so the save handler reuses it
 * before its own dismiss.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.obtatec.xeq.presets.ReorderPresetsDialogFragment;

/** The name dialog's close button: hides the keyboard and closes the dialog. */
public final class RenameCloseClickListener implements View.OnClickListener {
    public final ReorderPresetsDialogFragment fragment;
    public final TextInputEditText input;
    public final AlertDialog dialog;

    public RenameCloseClickListener(ReorderPresetsDialogFragment fragment, TextInputEditText input, AlertDialog dialog) {
        this.fragment = fragment;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        hideKeyboard(input);
        dialog.dismiss();
    }

    /**
     * The keyboard is hidden through the view's window token, so the view must still be attached.
     * Flags 0 adds no extra hide conditions.
     */
    public static void hideKeyboard(View input) {
        InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
