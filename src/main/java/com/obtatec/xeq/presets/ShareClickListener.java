/*
 * Forwards a share tap on a reorder-list row to the adapter's eqListener, passing the row's
 * position at tap time and its preset item; with no listener set the tap is ignored.
 */
package com.obtatec.xeq.presets;

import android.view.View;

import unnamed.EqClickListener;

public final class ShareClickListener implements View.OnClickListener {
    public final ReorderPresetDragAdapter adapter;
    public final ReorderPresetDragAdapter.ViewHolder holder;
    public final ReorderPresetDragAdapter.PresetItemWrapper item;

    public ShareClickListener(ReorderPresetDragAdapter adapter, ReorderPresetDragAdapter.ViewHolder holder, ReorderPresetDragAdapter.PresetItemWrapper item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        EqClickListener listener = adapter.eqListener;
        if (listener != null) {
            // The position is read at tap time, so it reflects drags made since binding;
            // RecyclerView gives NO_POSITION (-1) for a row being removed.
            listener.onShareClick(holder.getBindingAdapterPosition(), item);
        }
    }
}
