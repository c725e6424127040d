/*
 * Handles a pick in the dropdown of a MaterialAutoCompleteTextView. It writes the picked item's
 * text into the field, passes the click on to the field's own item listener, and then closes the
 * popup. A negative position means the item comes from the popup's current selection.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

public final class DropdownItemClickListener implements AdapterView.OnItemClickListener {
    public final MaterialAutoCompleteTextView view;

    public DropdownItemClickListener(MaterialAutoCompleteTextView materialAutoCompleteTextView) {
        this.view = materialAutoCompleteTextView;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        MaterialAutoCompleteTextView materialAutoCompleteTextView = this.view;
        DropdownPopup popup = materialAutoCompleteTextView.s;
        // A valid position reads the item from the adapter. A negative one uses the popup list's
        // selected item while the popup is showing, and null when it is not.
        Object item = i < 0 ? !popup.popupWindow.isShowing() ? null : popup.listView.getSelectedItem() : materialAutoCompleteTextView.getAdapter().getItem(i);
        // Passing false writes the text without running the dropdown filter again.
        materialAutoCompleteTextView.setText(MaterialAutoCompleteTextView.a(materialAutoCompleteTextView, item), false);
        AdapterView.OnItemClickListener onItemClickListener = materialAutoCompleteTextView.getOnItemClickListener();
        if (onItemClickListener != null) {
            // Fall back to the popup's current selection when no valid position was given.
            if (view == null || i < 0) {
                if (!popup.popupWindow.isShowing()) {
                    view = null;
                } else {
                    view = popup.listView.getSelectedView();
                }
                if (!popup.popupWindow.isShowing()) {
                    i = -1;
                } else {
                    i = popup.listView.getSelectedItemPosition();
                }
                if (!popup.popupWindow.isShowing()) {
                    // -1 and Long.MIN_VALUE are AdapterView's INVALID_POSITION and INVALID_ROW_ID,
                    // passed on when there is no showing popup to read from.
                    j = Long.MIN_VALUE;
                } else {
                    j = popup.listView.getSelectedItemId();
                }
            }
            // The popup's list view is passed as the parent, not the adapterView this method
            // received.
            onItemClickListener.onItemClick(popup.listView, view, i, j);
        }
        // The popup is dismissed whether or not a listener was set.
        popup.dismiss();
    }
}
