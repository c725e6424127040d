/*
 * Validates the name field of a preset name dialog each time it runs. The error text, the save
 * button's enabled state and its alpha are all derived from one error code.
 */
package unnamed;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obtatec.xeq.R;
import com.obtatec.xeq.presets.ReorderPresetDragAdapter;
import com.obtatec.xeq.presets.ReorderPresetsDialogFragment;

import java.util.List;

/**
 * Checks the name in a preset name dialog: an empty name, or one another preset has, shows an
 * error and turns the save button off. The preset being renamed (item; none for a new preset)
 * may keep its own name.
 */
public final class NameInputValidator implements Runnable {
    public final ReorderPresetsDialogFragment fragment;
    public final TextInputEditText input;
    public final ReorderPresetDragAdapter.PresetItemWrapper item;
    public final List<String> takenNames;
    public final TextInputLayout inputLayout;
    public final MaterialButton saveButton;

    public NameInputValidator(ReorderPresetsDialogFragment fragment, TextInputEditText input,
                              ReorderPresetDragAdapter.PresetItemWrapper item, List<String> takenNames,
                              TextInputLayout inputLayout, MaterialButton saveButton) {
        this.fragment = fragment;
        this.input = input;
        this.item = item;
        this.takenNames = takenNames;
        this.inputLayout = inputLayout;
        this.saveButton = saveButton;
    }

    @Override
    public void run() {
        // A null text counts as empty. Trimming turns "  " into an empty name and makes " Rock "
        // compare as "Rock".
        String name = input.getText() == null ? "" : input.getText().toString().trim();
        // 0 stands for no error, since no string resource id is 0.
        int error = 0;
        if (name.isEmpty()) {
            error = R.string.name_error_empty;
        } else if (takenNames.contains(name) && (item == null || !name.equals(item.currentName))) {
            error = R.string.name_error_taken;
        }
        inputLayout.setError(error == 0 ? null : input.getContext().getString(error));
        saveButton.setEnabled(error == 0);
        // A disabled button is also dimmed to 0.3, and full opacity comes back as soon as the name
        // is valid.
        saveButton.setAlpha(error == 0 ? 1f : 0.3f);
    }
}
