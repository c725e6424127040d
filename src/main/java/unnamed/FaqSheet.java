/*
 * Inflates sheet_faq without attaching it, since the dialog fragment adds the returned view
 * itself, and gives the link a LinkClickListener holding this sheet and kind 1.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obtatec.xeq.R;

/** Short answers; its link opens the full FAQ. */
public final class FaqSheet extends BottomSheetDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_faq, container, false);
        view.findViewById(R.id.faq_link).setOnClickListener(new LinkClickListener(this, (byte) 1));
        return view;
    }
}
