package com.obtatec.xeq.presets;

import android.view.View;

// Deselects every pending import.
public final class DeselectAllImportsListener implements View.OnClickListener {
    public final PresetImportDialogFragment fragment;
    public final PresetImportDialogFragment.ImportAdapter adapter;

    public DeselectAllImportsListener(PresetImportDialogFragment fragment, PresetImportDialogFragment.ImportAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Every row gets SKIP, the value duplicates get from select-new. Then all rows are redrawn
        // and the confirm button refreshed.
        for (PresetZipImporter.PendingImport p : fragment.pendingImports) p.action = PresetZipImporter.PendingImport.SKIP;
        adapter.notifyItemRangeChanged(0, fragment.pendingImports.size());
        fragment.updateConfirmButton();
    }
}
