/*
 * Handles a tap on a preset row. It looks the preset up by the row's name, marks it selected,
 * applies it through the repository and reloads the view model. It pushes the config to the engine
 * only when the band layout changed.
 */
package unnamed;

import android.view.View;

import com.obtatec.xeq.presets.EffectsParametersEntity;
import com.obtatec.xeq.presets.ReorderPresetDragAdapter;

/** A tap on a preset row: selects the preset and applies it to the main screen and the engine. */
public final class ItemClickListener implements View.OnClickListener {
    public final ReorderPresetDragAdapter adapter;
    public final ReorderPresetDragAdapter.PresetItemWrapper item;

    public ItemClickListener(ReorderPresetDragAdapter adapter, ReorderPresetDragAdapter.PresetItemWrapper item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        EqualizerViewModel viewModel = adapter.presetState;
        EffectsParametersEntity preset = viewModel.repository.findByName(item.currentName);
        // When the row's name no longer finds a stored preset, the tap does nothing: the
        // selection, the repository and the engine are left as they were.
        if (preset == null) {
            return;
        }
        adapter.selectedPresetName = item.currentName;
        // Rebinds every row so that each one sees the new selected name.
        adapter.notifyDataSetChanged();
        // Read before applyPreset and load so that the check below can tell whether they replaced
        // the engine's band layout.
        EqBandTable layout = viewModel.engine.type;
        viewModel.repository.applyPreset(preset);
        viewModel.load(viewModel.repository.loadWorkingState());
        // Another band layout needs the service to take the stored layout and reload.
        if (viewModel.engine.type != layout) {
            viewModel.engine.apply(viewModel.currentEntity, true);
        }
    }
}
