/*
 * Save-button handler for the preset rename dialog. It finds the preset by its current name
 * through the activity's PresetRepository, then rewrites both the name column and the
 * JSON-serialized preset in its eqpreset_v2 row. The list wrapper and the fragment are updated
 * only when that update touches a row. The keyboard is hidden and the dialog dismissed on every
 * path.
 */
package unnamed;

import android.content.ContentValues;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.obtatec.xeq.presets.EffectsParametersEntity;
import com.obtatec.xeq.presets.PresetRepository;
import com.obtatec.xeq.presets.ReorderPresetDragAdapter;
import com.obtatec.xeq.presets.ReorderPresetsDialogFragment;

/** The rename dialog's save button: renames the preset in the database and in the list. */
public final class RenameSaveClickListener implements View.OnClickListener {
    public final ReorderPresetsDialogFragment fragment;
    public final TextInputEditText input;
    public final ReorderPresetDragAdapter.PresetItemWrapper item;
    public final int position;
    public final AlertDialog dialog;

    public RenameSaveClickListener(ReorderPresetsDialogFragment fragment, TextInputEditText input,
                                   ReorderPresetDragAdapter.PresetItemWrapper item, int position, AlertDialog dialog) {
        this.fragment = fragment;
        this.input = input;
        this.item = item;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String oldName = item.currentName;
        // The input is trimmed, so " Rock " and "Rock" count as the same name.
        String newName = input.getText().toString().trim();
        PresetRepository repository = fragment.mainActivity().presetRepository;
        EffectsParametersEntity preset = repository.findByName(oldName);
        // Nothing is written when no preset has the old name or the name is unchanged; for
        // example, old "Rock" and new "Rock" only close the dialog.
        if (preset != null && !newName.equals(oldName)) {
            preset.presetName = newName;
            ContentValues values = new ContentValues();
            values.put("presetname", newName);
            values.put("preset", repository.database.gson.toJson(preset));
            // The row is matched on the old name. With 0 rows updated, the list and fragment keep
            // the old name, although the loaded preset object already carries the new one.
            if (repository.database.getWritableDatabase().update("eqpreset_v2", values, "presetname = ?", new String[]{oldName}) > 0) {
                item.currentName = newName;
                fragment.onPresetRenamed(position, oldName, newName);
            }
        }
        RenameCloseClickListener.hideKeyboard(input);
        dialog.dismiss();
    }
}
