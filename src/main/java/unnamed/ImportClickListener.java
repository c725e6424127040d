/*
 * Works on a copy, so the shared preset held by the sheet stays unchanged. If the save fails, the
 * sheet stays open and an error toast shows; if it succeeds, the view model rereads the active
 * preset before the sheet closes.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obtatec.xeq.R;
import com.obtatec.xeq.presets.EffectsParametersEntity;
import com.obtatec.xeq.presets.PresetRepository;

import java.util.ArrayList;
import java.util.HashSet;

/** The shared-preset sheet's import button: saves the preset under the shown name, or a free one if it is taken. */
public final class ImportClickListener implements View.OnClickListener {
    public final String name;
    public final PresetRepository repository;
    public final AppCompatActivity activity;
    public final EffectsParametersEntity preset;
    public final EqualizerViewModel viewModel;
    public final BottomSheetDialog dialog;

    public ImportClickListener(String name, PresetRepository repository, AppCompatActivity activity,
                               EffectsParametersEntity preset, EqualizerViewModel viewModel, BottomSheetDialog dialog) {
        this.name = name;
        this.repository = repository;
        this.activity = activity;
        this.preset = preset;
        this.viewModel = viewModel;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        EffectsParametersEntity entity = preset.copy();
        entity.presetName = name;
        // A taken name is kept: the shared preset gets a free one, as in the zip import.
        ArrayList<String> names = repository.getPresetNames();
        if (names.contains(name)) {
            // The activity must implement ImportConfirmListener.Host, or the cast throws;
            // uniqueName receives every current name as a set to avoid.
            entity.presetName = ((ImportConfirmListener.Host) activity).getPresetZipImporter().uniqueName(name, new HashSet<>(names));
        }
        if (repository.savePreset(entity)) {
            Toast.makeText(activity, activity.getString(R.string.import_shared_preset_saved, entity.presetName), Toast.LENGTH_SHORT).show();
            // notifyChanged rereads the stored preset of the current name, which the import may
            // have just added, and refreshes the unsaved-changes flag and the engine's status.
            viewModel.notifyChanged();
            dialog.dismiss();
        } else {
            Toast.makeText(activity, R.string.import_error_read, Toast.LENGTH_LONG).show();
        }
    }
}
