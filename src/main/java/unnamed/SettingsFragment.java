/*
 * Settings screen built from R.xml.preferences. A tap on sample_buffer_size opens a bottom sheet
 * with R.layout.bottom_sheet_pipeline, and BottomSheetShowListener gets the dialog and its content
 * view when the sheet shows. ForegroundService.SAMPLE_STATE is observed through a
 * MappedValueDispatcher tied to the view's lifecycle, so updates stop when the view is destroyed.
 */
package unnamed;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obtatec.xeq.ForegroundService;
import com.obtatec.xeq.R;

/** The settings screen; a tap on the sample buffer setting explains the audio pipeline. */
public final class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
        findPreference("sample_buffer_size").setOnPreferenceClickListener(preference -> {
            showPipelineDescription();
            // Returning true consumes the click, so the preference's default click handling does
            // not run.
            return true;
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Using the view lifecycle owner instead of the fragment keeps a re-created view from
        // adding a second live observer.
        ForegroundService.SAMPLE_STATE.observe(getViewLifecycleOwner(), new MappedValueDispatcher(this, (byte) 1));
    }

    public void showPipelineDescription() {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        View content = getLayoutInflater().inflate(R.layout.bottom_sheet_pipeline, null);
        dialog.setContentView(content);
        dialog.setOnShowListener(new BottomSheetShowListener(this, dialog, content));
        dialog.show();
    }

    /** Keeps the description within two thirds of the screen; longer text scrolls. */
    public void fitDescriptionHeight(TextView description) {
        // Example: a 2400 px tall display caps the text at 1600 px; the integer division rounds
        // down.
        description.setMaxHeight(getResources().getDisplayMetrics().heightPixels * 2 / 3);
        description.setMovementMethod(new ScrollingMovementMethod());
    }
}
