/*
 * Shows the stored presets in a draggable list and keeps the shown order in the "preset_order"
 * preference. Taps, renames and share actions go to listeners owned by this fragment, and a rename
 * comes back through onPresetRenamed, which updates the order, the selection, the view model and
 * the last GEQ preset name. Export writes every preset into a user-chosen zip; import checks the
 * chosen zip, closes the list and hands the stream to PresetZipImporter.
 */
package com.obtatec.xeq.presets;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.obtatec.xeq.MainActivity;
import com.obtatec.xeq.R;
import com.woxthebox.draglistview.DragListView;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipOutputStream;

import unnamed.CrashLogger;
import unnamed.EqClickListener;
import unnamed.EqDatabaseHelper;
import unnamed.EqualizerViewModel;

/**
 * The preset list of the main screen: tap to apply, drag to reorder (kept in "preset_order"),
 * rename and share the selected preset, and zip export and import through the document pickers.
 */
public class ReorderPresetsDialogFragment extends DialogFragment implements DragListView.DragListListener {
    public ReorderPresetDragAdapter dragAdapter;

    /**
     * Registered as field initializers, because result launchers must be registered before the
     * fragment is started.
     */
    public final ActivityResultLauncher<String> exportLauncher = registerForActivityResult(
            new ActivityResultContracts.CreateDocument("application/zip"), this::exportTo);
    public final ActivityResultLauncher<String[]> importLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenDocument(), this::importFrom);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.ThemeOverlay_Material3_Dialog_Xeq);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_reorder_presets, container, false);
        EqualizerViewModel viewModel = MainActivity.equalizerViewModel;
        ArrayList<ReorderPresetDragAdapter.PresetItemWrapper> items = new ArrayList<>();
        // The list is filled from the repository's stored order when the view is created.
        for (EqDatabaseHelper.PresetSummary preset : mainActivity().presetRepository.getOrderedPresets(requireContext(), false)) {
            items.add(new ReorderPresetDragAdapter.PresetItemWrapper(preset));
        }
        dragAdapter = new ReorderPresetDragAdapter(items, viewModel);
        // The selected row is the preset the main screen currently shows, matched by name.
        dragAdapter.selectedPresetName = viewModel.currentEntity.presetName;
        dragAdapter.clickListener = new RenameClickListener(this);
        dragAdapter.eqListener = new EqClickListener(this);

        DragListView list = view.findViewById(R.id.preset_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(dragAdapter, true);
        // Rows move only vertically.
        list.setCanDragHorizontally(false);
        list.setDragListListener(this);
        // The launcher's argument is the suggested file name for the new zip.
        view.findViewById(R.id.btnExportPresets).setOnClickListener(v -> exportLauncher.launch(PresetZipImporter.createExportFileName()));
        view.findViewById(R.id.btnImportPresets).setOnClickListener(v -> importLauncher.launch(new String[]{"application/zip"}));
        view.findViewById(R.id.btnClosePresets).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window exists only after the dialog is created; sizing it here makes the
        // list fill the screen.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public MainActivity mainActivity() {
        return (MainActivity) requireActivity();
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragging(int itemPosition, float x, float y) {
    }

    @Override
    public void onItemDragEnded(int fromPosition, int toPosition) {
        // A drag that ends where it started writes nothing.
        if (fromPosition != toPosition) {
            saveOrder();
        }
    }

    /** Keeps the list's order, by current name, as the stored preset order. */
    public void saveOrder() {
        ArrayList<String> names = new ArrayList<>();
        for (ReorderPresetDragAdapter.PresetItemWrapper item : dragAdapter.getItemList()) {
            // Current names are used, so a rename made in this dialog is already reflected in the
            // stored order.
            names.add(item.currentName);
        }
        // Stored as a JSON array of names.
        mainActivity().presetRepository.stateManager.prefs.edit().putString("preset_order", new Gson().toJson(names)).apply();
    }

    /** After a rename in the database: the order, the selection and the main screen's name follow. */
    public void onPresetRenamed(int position, String oldName, String newName) {
        // Saved again because a stored name has changed.
        saveOrder();
        if (oldName.equals(dragAdapter.selectedPresetName)) {
            dragAdapter.selectedPresetName = newName;
        }
        dragAdapter.notifyItemChanged(position);
        EqualizerViewModel viewModel = MainActivity.equalizerViewModel;
        // The main screen's entity is renamed in place, then saved and published, so its name text
        // follows.
        if (oldName.equals(viewModel.currentEntity.presetName)) {
            viewModel.currentEntity.presetName = newName;
            viewModel.saveWorkingState();
            viewModel.notifyChanged();
            viewModel.publish();
        }
        // An empty default never matches a renamed preset's name, so nothing changes when no last
        // GEQ preset is stored.
        if (oldName.equals(mainActivity().presetRepository.stateManager.prefs.getString("last_geq_preset", ""))) {
            mainActivity().presetRepository.stateManager.setLastGeqPreset(newName);
        }
    }

    /** Writes every stored preset into the chosen zip. */
    public void exportTo(Uri uri) {
        // The document picker returns null when the user cancels.
        if (uri == null) {
            return;
        }
        PresetZipImporter importer = mainActivity().getPresetZipImporter();
        // Closing the zip stream finishes the archive before the output stream closes; any failure
        // reports, shows one toast and skips the success toast.
        try (OutputStream out = requireContext().getContentResolver().openOutputStream(uri);
             ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String name : mainActivity().presetRepository.getPresetNames()) {
                importer.writePresetEntry(zip, name);
            }
        } catch (Exception e) {
            CrashLogger.getInstance().report(e);
            Toast.makeText(requireContext(), R.string.presets_export_failed, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(requireContext(), R.string.presets_exported, Toast.LENGTH_SHORT).show();
    }

    /** Checks the chosen zip for presets, then shows its preview; the list closes for it. */
    public void importFrom(Uri uri) {
        // The document picker returns null when the user cancels.
        if (uri == null) {
            return;
        }
        PresetZipImporter importer = mainActivity().getPresetZipImporter();
        try {
            // The first stream is used up by the entry check, so the same document is opened a
            // second time for the import.
            try (InputStream peek = requireContext().getContentResolver().openInputStream(uri)) {
                if (!importer.hasPresetEntries(peek)) {
                    // A zip without preset entries is ignored without a message.
                    return;
                }
            }
            try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
                // The list closes before the preview appears.
                dismiss();
                importer.showPreviewOrImport(in);
            }
        } catch (Exception e) {
            CrashLogger.getInstance().report(e);
            // The toast uses the importer's activity, which does not depend on this fragment still
            // being shown.
            Toast.makeText(importer.activity, R.string.import_error_read, Toast.LENGTH_LONG).show();
        }
    }

    /** Runs the name check after every edit of the name field. */
    public static final class SimpleTextWatcher implements TextWatcher {
        public final ReorderPresetsDialogFragment fragment;
        public final Runnable onChange;

        public SimpleTextWatcher(ReorderPresetsDialogFragment fragment, Runnable onChange) {
            this.fragment = fragment;
            this.onChange = onChange;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, so the check always sees the final text.
            onChange.run();
        }
    }
}
