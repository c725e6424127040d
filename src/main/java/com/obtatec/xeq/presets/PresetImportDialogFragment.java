/*
 * Shows a preview of presets about to be imported and lets the user choose which to import.
 * onCreateDialog reads a JSON list of pending imports from the file path in the "payload"
 * argument, reapplies any saved per-row actions, and builds an AlertDialog with a summary line and
 * a checkbox list. Toggling a checkbox rewrites that item's action and calls updateConfirmButton,
 * which counts the non-SKIP items to relabel and enable the positive button. Only the action ints
 * survive recreation, matched back by position. The payload file is deleted on dismiss unless the
 * activity is being recreated.
 */
package com.obtatec.xeq.presets;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtatec.xeq.R;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import unnamed.ImportConfirmListener;

public class PresetImportDialogFragment extends DialogFragment {

    /**
     * Filled by onCreateDialog and stays null if reading fails; the adapter, the select listeners
     * and updateConfirmButton all read and change these same objects.
     */
    public List<PresetZipImporter.PendingImport> pendingImports;

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingImports == null) {
            return;
        }
        // Only actions are saved, because the items are read again from the payload file after
        // recreation and the array is matched back to them by index.
        int[] actions = new int[pendingImports.size()];
        for (int i = 0; i < pendingImports.size(); i++) {
            actions[i] = pendingImports.get(i).action;
        }
        outState.putIntArray("actions", actions);
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // super.onStart has shown the dialog, so its positive button exists now and
            // updateConfirmButton can set the first label and enabled state.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            updateConfirmButton();
        } else {
            Log.w("PresetImportDialog", "DialogFragment " + this + " does not have a Dialog.");
        }
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            String payloadPath = getArguments().getString("payload");
            String json = new String(Files.readAllBytes(new File(payloadPath).toPath()), StandardCharsets.UTF_8);
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<PresetZipImporter.PendingImport>>() {
            }.getType();
            pendingImports = gson.fromJson(json, type);
        } catch (IOException | JsonParseException e) {
            // On a read or parse failure a plain message dialog is returned instead and
            // pendingImports stays unset, so updateConfirmButton returns early for it.
            Toast.makeText(requireContext(), R.string.import_error_read, Toast.LENGTH_LONG).show();
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), 0);
            builder.setMessage(R.string.import_error_read);
            builder.setPositiveButton(android.R.string.ok, null);
            return builder.create();
        }
        if (savedInstanceState != null) {
            int[] actions = savedInstanceState.getIntArray("actions");
            // Saved actions are applied only when the counts agree, for example 3 saved ints for 3
            // items; any other array is ignored and the constructor defaults stand.
            if (actions != null && actions.length == pendingImports.size()) {
                for (int i = 0; i < actions.length; i++) {
                    pendingImports.get(i).action = actions[i];
                }
            }
        }
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_preset_import, null);
        // Duplicates are counted to split the summary, so 5 items with 2 duplicates format as 3
        // new and 2 duplicates.
        int duplicates = 0;
        for (PresetZipImporter.PendingImport item : pendingImports) {
            if (item.duplicate) {
                duplicates++;
            }
        }
        TextView summary = dialogView.findViewById(R.id.import_preview_summary);
        String text = getString(R.string.import_preview_summary,
                pendingImports.size() - duplicates, duplicates);
        // These counts come from the zip parse; the second line is added only when either is above
        // zero.
        int skipped = getArguments().getInt("skipped");
        int failed = getArguments().getInt("failed");
        if (skipped > 0 || failed > 0) {
            text += "\n" + getString(R.string.import_unreadable, skipped, failed);
        }
        summary.setText(text);
        RecyclerView list = dialogView.findViewById(R.id.import_preview_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        ImportAdapter adapter = new ImportAdapter();
        list.setAdapter(adapter);
        dialogView.findViewById(R.id.import_select_new)
                .setOnClickListener(new SelectNewImportsListener(this, adapter));
        dialogView.findViewById(R.id.import_select_none)
                .setOnClickListener(new DeselectAllImportsListener(this, adapter));
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), 0);
        builder.setTitle(R.string.import_preview_title);
        builder.setView(dialogView);
        // A null listener makes Cancel only dismiss, leaving every action unused.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.import_, new ImportConfirmListener(this));
        return builder.create();
    }

    public final void updateConfirmButton() {
        AlertDialog dialog = (AlertDialog) getDialog();
        // Returns early before onStart, after a read failure, or while the button is not created,
        // so checkbox callbacks can call this at any time.
        if (pendingImports == null || dialog == null || dialog.getButton(AlertDialog.BUTTON_POSITIVE) == null) {
            return;
        }
        int selected = 0;
        for (PresetZipImporter.PendingImport item : pendingImports) {
            if (item.action != PresetZipImporter.PendingImport.SKIP) {
                selected++;
            }
        }
        // For example, 4 items with one set to SKIP label the button with 3 and enable it; all
        // SKIP gives 0 and disables it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(getString(R.string.import_selected, selected));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(selected > 0);
    }

    @Override
    public final void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // During a configuration change the recreated fragment reads the same path again in
        // onCreateDialog, so the file must survive.
        if (getActivity() != null && getActivity().isChangingConfigurations()) {
            return;
        }
        new File(getArguments().getString("payload")).delete();
    }

    class ImportAdapter extends RecyclerView.Adapter<ImportRow> {
        @Override
        public int getItemCount() {
            return pendingImports.size();
        }

        @Override
        public ImportRow onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImportRow(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_preset_import, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ImportRow row, int position) {
            PresetZipImporter.PendingImport item = pendingImports.get(position);
            // The listener is removed before setChecked so binding a recycled row does not fire
            // the previous item's listener and change its action.
            row.selected.setOnCheckedChangeListener(null);
            row.selected.setText(item.entity.presetName);
            row.selected.setChecked(item.action != PresetZipImporter.PendingImport.SKIP);
            row.status.setText(item.duplicate ? R.string.import_duplicate : R.string.import_new_preset);
            row.selected.setContentDescription(getString(R.string.import_action_for,
                    item.entity.presetName, getString(item.duplicate ? R.string.import_duplicate : R.string.import_new_preset)));
            row.selected.setOnCheckedChangeListener((button, checked) -> {
                // Checking picks OVERWRITE for duplicates and IMPORT for new names; unchecking
                // picks SKIP.
                item.action = checked
                        ? (item.duplicate ? PresetZipImporter.PendingImport.OVERWRITE : PresetZipImporter.PendingImport.IMPORT)
                        : PresetZipImporter.PendingImport.SKIP;
                updateConfirmButton();
            });
        }
    }

    /**
     * Caches the checkbox, which carries the preset name, and the status label of one row.
     */
    private static class ImportRow extends RecyclerView.ViewHolder {
        final MaterialCheckBox selected;
        final TextView status;

        ImportRow(View itemView) {
            super(itemView);
            status = itemView.findViewById(R.id.import_item_status);
            selected = itemView.findViewById(R.id.import_item_selected);
        }
    }
}
