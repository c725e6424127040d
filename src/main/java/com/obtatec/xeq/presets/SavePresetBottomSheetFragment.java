/*
 * Shows a bottom sheet with three ways to save the current preset: overwrite, save as new, or
 * assign to a device. The caller sets the name fields, overwriteAvailable and presetEntity before
 * showing it. onCreateView uses them to word the title and device line and to enable or dim the
 * overwrite and assign options, and it gives this fragment to each option's click listener.
 * onStart then opens the sheet fully expanded with a peek height of 65% of the screen.
 */
package com.obtatec.xeq.presets;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtatec.xeq.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import unnamed.AssignToDeviceClickListener;
import unnamed.CrashLogger;
import unnamed.OverwriteClickListener;
import unnamed.SaveNewClickListener;

public class SavePresetBottomSheetFragment extends BottomSheetDialogFragment {
    /**
     * Non-null defaults, so the missing-args check only fails when a caller sets one of them to
     * null; deviceRenameLabel is not part of that check.
     */
    public String defaultPresetName = "Preset";
    public String defaultDeviceName = "DeviceName";
    public String deviceRenameLabel = "DeviceRename";

    public Boolean overwriteAvailable;  // overwrite option is enabled only when true

    public EffectsParametersEntity presetEntity;
    public SavePresetCallback saveCallback;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three name fields, overwriteAvailable and presetEntity must all be set before the
        // view is built. Otherwise it logs, dismisses and returns no view. Logging errors are
        // swallowed so they cannot block that path.
        if (defaultPresetName == null || defaultDeviceName == null || overwriteAvailable == null || presetEntity == null) {
            try {
                CrashLogger.getInstance().log("SavePresetBottomSheetFragment closed: missing args");
            } catch (Throwable ignored) {
            }

            dismiss();

            return null;
        }

        View view = inflater.inflate(R.layout.bottom_sheet_save_preset, container, false);

        TextView updatePresetTitle = view.findViewById(R.id.UpdatePresetTitle);
        TextView deviceNameText = view.findViewById(R.id.deviceNameText);

        // A preset with no device is titled with the preset name, one with a device with the
        // rename label.
        if (presetEntity.deviceName == null || presetEntity.deviceName.isEmpty()) {
            updatePresetTitle.setText(getString(R.string.save) + " \"" + defaultPresetName + "\"");
        } else {
            updatePresetTitle.setText(getString(R.string.save) + " \"" + deviceRenameLabel + "\"");
        }

        deviceNameText.setText(getString(R.string.save_preset_for_device) + deviceRenameLabel + "\"");

        boolean canOverwrite = Boolean.TRUE.equals(overwriteAvailable);
        View overwriteBtn = view.findViewById(R.id.optionOverwrite);
        overwriteBtn.setEnabled(canOverwrite);
        overwriteBtn.setAlpha(canOverwrite ? 1.0f : 0.3f);

        // Assigning is disabled only when the preset already has a non-empty device name equal to
        // defaultDeviceName, for example "Buds" and "Buds"; "Buds" and "Pods", or no device, keep
        // it enabled.
        boolean canAssign = presetEntity.deviceName == null
                || presetEntity.deviceName.isEmpty()
                || !presetEntity.deviceName.equals(defaultDeviceName);

        View assignBtn = view.findViewById(R.id.optionAssignToDevice);
        assignBtn.setEnabled(canAssign);
        if (!canAssign) {
            assignBtn.setAlpha(0.3f);
        } else {
            assignBtn.setAlpha(1.0f);
        }

        // Listeners are attached to disabled options too; a disabled view does not deliver clicks.
        overwriteBtn.setOnClickListener(new OverwriteClickListener(this));
        view.findViewById(R.id.optionSaveNew).setOnClickListener(new SaveNewClickListener(this));
        assignBtn.setOnClickListener(new AssignToDeviceClickListener(this));

        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog instanceof BottomSheetDialog) {
            BottomSheetDialog bottomSheet = (BottomSheetDialog) dialog;

            View bottomSheetInternal = bottomSheet.findViewById(R.id.design_bottom_sheet);
            if (bottomSheetInternal != null) {
                BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(bottomSheetInternal);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                // Real metrics include the system bars, so on a 2400-pixel-high display the peek
                // height is 1560 pixels.
                requireActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

                int desiredHeight = (int) (displayMetrics.heightPixels * 0.65f);

                behavior.setPeekHeight(desiredHeight, true);
                // With the collapsed state skipped, a downward drag from expanded hides the sheet
                // instead of leaving it at the peek height.
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    /**
     * One method per option; nothing in this class calls them directly.
     */
    public interface SavePresetCallback {
        void onOverwrite();

        void onSaveNew();

        void onAssignToDevice();
    }
}
