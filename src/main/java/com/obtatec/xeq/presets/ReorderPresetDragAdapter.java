/*
 * Adapts preset summaries, each wrapped with an editable current name, into rows of a
 * drag-reorderable list. Binding a row picks its shown name, type icon and device icon. A row is
 * selected when its current name equals selectedPresetName: selected rows get the accent color and
 * a share button, plus an edit button only if no device is assigned. The adapter works on its own
 * copy of the given list, and the unsaved-changes marker reads the shared equalizer view model on
 * every bind.
 */
package com.obtatec.xeq.presets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obtatec.xeq.R;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.CodecInfo;
import unnamed.EqClickListener;
import unnamed.EqDatabaseHelper;
import unnamed.EqualizerViewModel;
import unnamed.ItemClickListener;
import unnamed.PreferencesHelper;

public final class ReorderPresetDragAdapter
        extends DragItemAdapter<ReorderPresetDragAdapter.PresetItemWrapper, ReorderPresetDragAdapter.ViewHolder> {

    /**
     * Layout, drag handle and long-press flag are fixed in the constructor and passed to each new
     * ViewHolder for the drag library.
     */
    public final int layoutResId;
    public final int dragHandleId;
    public final boolean dragOnLongPress;

    public interface OnRenameClickListener {
        void onRenameClick(int position, PresetItemWrapper item);
    }

    public interface OnShareClickListener {
        void onShareClick(int position, PresetItemWrapper item);
    }

    public RenameClickListener clickListener;
    public EqClickListener eqListener;

    public final EqualizerViewModel presetState;
    /**
     * Matched against each wrapper's currentName; null selects no row.
     */
    public String selectedPresetName = null;
    public boolean showActiveMarker = true;

    public ReorderPresetDragAdapter(List<PresetItemWrapper> itemList, EqualizerViewModel presetState) {
        this.layoutResId = R.layout.item_preset;
        this.dragHandleId = R.id.item_to_drag;
        this.dragOnLongPress = true;
        this.presetState = presetState;

        // Copying the list keeps drag reordering out of the caller's list.
        setItemList(new ArrayList<>(itemList));
    }

    @Override
    public long getUniqueItemId(int position) {
        // Uses the hash of the original name, not the current one, so an item keeps its id through
        // drags and renames; a null item or name falls back to the position.
        PresetItemWrapper item = getItemList().get(position);
        return item != null && item.original.name != null
                ? item.original.name.hashCode()
                : position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new ViewHolder(view, dragHandleId, dragOnLongPress);
    }

    static class ViewHolder extends DragItemAdapter.ViewHolder {
        TextView textView;
        ImageView editIcon;
        ImageView shareIcon;
        ImageView typeIcon;
        ImageView deviceIcon;

        public ViewHolder(View itemView, int handleId, boolean dragOnLongPress) {
            super(itemView, handleId, dragOnLongPress);
            textView = itemView.findViewById(R.id.preset_name);
            typeIcon = itemView.findViewById(R.id.preset_type_icon);
            deviceIcon = itemView.findViewById(R.id.preset_device_icon);
            editIcon = itemView.findViewById(R.id.edit_icon);
            shareIcon = itemView.findViewById(R.id.share_icon);
        }
    }

    @Override
    public void onBindViewHolder(ReorderPresetDragAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        PresetItemWrapper wrapper = getItemList().get(position);
        // A null entry leaves whatever the recycled row showed before.
        if (wrapper == null) {
            return;
        }

        EqDatabaseHelper.PresetSummary ps = wrapper.original;
        String displayName = getDisplayName(wrapper);
        String type = ps.isPeq ? "PEQ" : "GEQ";
        String deviceName = ps.deviceName;

        holder.typeIcon.setImageResource(
                ps.isPeq ? R.drawable.ic_eq_mode_peq : R.drawable.ic_eq_mode_geq);
        holder.typeIcon.setVisibility(
                PreferencesHelper.getInstance(holder.itemView.getContext()).showPresetTypeIcons()
                        ? View.VISIBLE
                        : View.GONE);

        // Blank or whitespace-only device names count as no device.
        boolean hasDevice = deviceName != null && !deviceName.trim().isEmpty();
        if (hasDevice) {
            int iconRes = R.drawable.headphones_24;
            // Only a positive icon code maps to a codec-specific icon; null, zero or negative keep
            // the headphones icon.
            if (ps.deviceIcon != null && ps.deviceIcon > 0) {
                iconRes = CodecInfo.getDeviceIconRes(ps.deviceIcon);
            }
            holder.deviceIcon.setImageResource(iconRes);
            holder.deviceIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the icon's layout space.
            holder.deviceIcon.setVisibility(View.INVISIBLE);
        }

        // Reads as type, shown name and device, for example "PEQ, Rock*, Buds"; an empty device
        // name still adds a trailing comma and space.
        holder.textView.setContentDescription(type + ", " + getDisplayName(wrapper) + (deviceName == null ? "" : (", " + deviceName)));

        holder.textView.setText(displayName);
        boolean isSelected = wrapper.currentName != null && wrapper.currentName.equals(selectedPresetName);

        int textColor = isSelected
                ? ContextCompat.getColor(holder.itemView.getContext(), R.color.colorAccent)
                : ContextCompat.getColor(holder.itemView.getContext(), android.R.color.white);
        holder.textView.setTextColor(textColor);

        // Listeners are cleared on unselected rows because holders are reused, so a stale listener
        // would act on whichever preset the row showed before.
        if (isSelected && !hasDevice) {
            holder.editIcon.setVisibility(View.VISIBLE);
            holder.editIcon.setOnClickListener(new EditClickListener(this, holder, wrapper));
        } else {
            holder.editIcon.setVisibility(View.GONE);
            holder.editIcon.setOnClickListener(null);
        }

        if (isSelected) {
            holder.shareIcon.setVisibility(View.VISIBLE);
            holder.shareIcon.setOnClickListener(new ShareClickListener(this, holder, wrapper));
        } else {
            holder.shareIcon.setVisibility(View.GONE);
            holder.shareIcon.setOnClickListener(null);
        }

        holder.itemView.setOnClickListener(new ItemClickListener(this, wrapper));
    }

    public final String getDisplayName(PresetItemWrapper wrapper) {
        // A non-blank device rename wins over currentName, and a null result becomes an empty
        // string.
        String name = wrapper.original.deviceRename != null && !wrapper.original.deviceRename.trim().isEmpty() ? wrapper.original.deviceRename : wrapper.currentName;
        if (name == null) name = "";

        if (this.showActiveMarker) {
            String activeName = presetState.activePreset.presetName;
            // A null unsaved-changes value counts as false. The star goes only on the row whose
            // original name equals the active preset's name, for example "Rock" becoming "Rock*".
            boolean unsaved = Boolean.TRUE.equals(presetState.hasUnsavedChanges.getValue());

            if (unsaved && wrapper.original.name != null && (wrapper.original.name).equals(activeName)) {
                name += "*";
            }
        }

        return name;
    }

    /**
     * Pairs a stored summary with a name that can change in the list; currentName starts as the
     * stored name, and isRenamed needs it non-null.
     */
    public static class PresetItemWrapper {
        public final EqDatabaseHelper.PresetSummary original;
        public String currentName;

        public PresetItemWrapper(EqDatabaseHelper.PresetSummary original) {
            this.original = original;
            this.currentName = original.name;
        }

        public boolean isRenamed() {
            return !currentName.equals(original.name);
        }
    }
}
