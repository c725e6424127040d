package com.obtatec.xeq.presets;

import android.view.View;

// Selects every pending import that is not a duplicate.
public final class SelectNewImportsListener implements View.OnClickListener {
    public final PresetImportDialogFragment fragment;
    public final PresetImportDialogFragment.ImportAdapter adapter;

    public SelectNewImportsListener(PresetImportDialogFragment fragment, PresetImportDialogFragment.ImportAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Duplicates get SKIP and all others IMPORT, replacing earlier choices. Every row is then redrawn
        // and the confirm button refreshed.
        for (PresetZipImporter.PendingImport p : fragment.pendingImports)
            p.action = p.duplicate ? PresetZipImporter.PendingImport.SKIP : PresetZipImporter.PendingImport.IMPORT;
        adapter.notifyItemRangeChanged(0, fragment.pendingImports.size());
        fragment.updateConfirmButton();
    }
}
