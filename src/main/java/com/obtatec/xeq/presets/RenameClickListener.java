/*
 * Opens a rename dialog for a preset row in the reorder list. It reuses the save-preset layout,
 * hides the message, relabels the button and fills in the current name. The names to check against
 * are the adapter's items plus, while PEQ is disabled, PEQ presets from the repository that the
 * list does not contain, so a rename cannot reuse one of their names. NameInputValidator runs on
 * every text change and once before showing; saving, closing and focus on show are left to
 * separate listener classes.
 */
package com.obtatec.xeq.presets;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obtatec.xeq.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import unnamed.EqDatabaseHelper;
import unnamed.NameInputValidator;
import unnamed.PreferencesHelper;
import unnamed.RenameCloseClickListener;
import unnamed.RenameDialogShowListener;
import unnamed.RenameSaveClickListener;

public final class RenameClickListener implements ReorderPresetDragAdapter.OnRenameClickListener {
    public final ReorderPresetsDialogFragment fragment;

    public RenameClickListener(ReorderPresetsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRenameClick(int pos, ReorderPresetDragAdapter.PresetItemWrapper item) {
        final var currentName = item.currentName;

        // Inflated without a parent; the dialog supplies the container when its view is set.
        View view = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_save_presetname, null);

        ((TextView) view.findViewById(R.id.dialogTitle)).setText(R.string.rename_preset);
        view.findViewById(R.id.dialogMessage).setVisibility(View.GONE);

        final TextInputLayout textInputLayout = view.findViewById(R.id.presetInputLayout);
        final TextInputEditText inputEditText = view.findViewById(R.id.editTextDialogUserInput);
        final MaterialButton btnSaveAsNew = view.findViewById(R.id.btnSaveAsNew);
        final ImageButton btnDialogClose = view.findViewById(R.id.btnDialogClose);

        final View buttonLayout = view.findViewById(R.id.layout_root);
        if (buttonLayout.findViewById(R.id.btnSaveAsNew).getParent() instanceof ViewGroup) {
            ((ViewGroup) view.findViewById(R.id.btnSaveAsNew).getParent()).getChildAt(1);
        }
        btnSaveAsNew.setText(R.string.save);

        inputEditText.setText(currentName);
        // Selecting all on focus lets typing replace the old name at once.
        inputEditText.setSelectAllOnFocus(true);

        var builder = new AlertDialog.Builder(fragment.requireContext(), R.style.ThemeOverlay_Material3_Dialog_Xeq);
        builder.setView(view);
        builder.setCancelable(true);
        var dialog = builder.create();

        // Copies the adapter's current items, so names from renames already made in this list are
        // included.
        List<String> availableNames = new ArrayList<>(fragment.dragAdapter.getItemList()).stream()
                .map(it -> it.currentName).collect(Collectors.toList());

        // The ordered list with includePeq true includes PEQ presets; only those not already in
        // the list are added.
        if (!PreferencesHelper.getInstance(fragment.requireContext()).isPeqEnabled()) {
            ArrayList<EqDatabaseHelper.PresetSummary> allPresets = ((com.obtatec.xeq.MainActivity) fragment.requireActivity()).presetRepository.getOrderedPresets(fragment.requireContext(), true);
            for (var p : allPresets) {
                if (p.isPeq && !availableNames.contains(p.name)) {
                    availableNames.add(p.name);
                }
            }
        }

        Runnable validateAndSetVisuals = new NameInputValidator(fragment, inputEditText, item, availableNames, textInputLayout, btnSaveAsNew);

        inputEditText.addTextChangedListener(new ReorderPresetsDialogFragment.SimpleTextWatcher(fragment, validateAndSetVisuals));
        // Runs once so the error state and button reflect the prefilled name before any typing.
        validateAndSetVisuals.run();

        btnSaveAsNew.setOnClickListener(new RenameSaveClickListener(fragment, inputEditText, item, pos, dialog));

        btnDialogClose.setOnClickListener(new RenameCloseClickListener(fragment, inputEditText, dialog));

        dialog.setOnShowListener(new RenameDialogShowListener(fragment, inputEditText));

        // A transparent background lets the layout's own shape show; the window spans the full
        // width and wraps its height.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), 0));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        dialog.show();
    }
}
