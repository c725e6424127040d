/*
 * Forwards a tap on a preset row's edit icon to the adapter's clickListener, along with the row
 * position and item.
 */
package com.obtatec.xeq.presets;

import android.view.View;

/** The selected row's edit icon: opens the rename dialog. */
public final class EditClickListener implements View.OnClickListener {
    public final ReorderPresetDragAdapter adapter;
    public final ReorderPresetDragAdapter.ViewHolder holder;
    public final ReorderPresetDragAdapter.PresetItemWrapper item;

    public EditClickListener(ReorderPresetDragAdapter adapter, ReorderPresetDragAdapter.ViewHolder holder, ReorderPresetDragAdapter.PresetItemWrapper item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, the tap does nothing.
        if (adapter.clickListener != null) {
            // The position is read at tap time, because dragging can move a row after it was
            // bound.
            adapter.clickListener.onRenameClick(holder.getBindingAdapterPosition(), item);
        }
    }
}
