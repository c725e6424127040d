/*
 * Runs when the preset name dialog appears: the name field takes focus, then the soft keyboard is
 * asked to show for it. Both requests wait for onShow so that they are made only once the dialog's
 * window exists.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.textfield.TextInputEditText;
import com.obtatec.xeq.presets.ReorderPresetsDialogFragment;

/** Once the name dialog shows, its name field takes the focus and the keyboard. */
public final class RenameDialogShowListener implements DialogInterface.OnShowListener {
    public final ReorderPresetsDialogFragment fragment;
    public final TextInputEditText input;

    public RenameDialogShowListener(ReorderPresetsDialogFragment fragment, TextInputEditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT marks the request as not started by the user, so the system may decline
        // it.
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }
}
