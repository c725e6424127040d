/*
 * A bottom sheet that inflates the privacy layout and wires its link view to a LinkClickListener
 * built with this sheet.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obtatec.xeq.R;

/** The privacy note; its link opens the privacy policy. */
public final class PrivacySheet extends BottomSheetDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_privacy, container, false);
        // The listener gets the sheet itself, so it can start its intent through launchIntent.
        view.findViewById(R.id.privacy_link).setOnClickListener(new LinkClickListener(this, (byte) 0));
        return view;
    }

    public void launchIntent(Intent intent) {
        // startActivity on a fragment throws when the fragment is not attached to an activity, so
        // this must be called while the sheet is shown.
        startActivity(intent);
    }
}
