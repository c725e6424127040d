/*
 * Confirms the zip import preview. On click it reads the "skipped" and "failed" counts from the
 * fragment's arguments and passes them, with the fragment's pending entries, to the importer that
 * the host activity exposes through Host.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

import com.obtatec.xeq.presets.PresetImportDialogFragment;
import com.obtatec.xeq.presets.PresetZipImporter;

/** The zip preview's import button: the host activity's importer saves the chosen entries. */
public final class ImportConfirmListener implements DialogInterface.OnClickListener {
    /** The activity that shows the preview holds the importer that opened it. */
    public interface Host {
        PresetZipImporter getPresetZipImporter();
    }

    public final PresetImportDialogFragment fragment;

    public ImportConfirmListener(PresetImportDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // requireArguments and requireActivity throw when the fragment has no arguments or is
        // detached, so the click has to arrive while the fragment is attached. Missing counts read
        // as 0.
        Bundle args = fragment.requireArguments();
        ((Host) fragment.requireActivity()).getPresetZipImporter()
                .importPendingEntries(args.getInt("skipped"), args.getInt("failed"), fragment.pendingImports);
    }
}
