/*
 * Handles a click on any reset dialog button, since which is ignored. It refreshes the equalizer
 * engine, selects band 0 and resets the view model to defaults. Last, it updates the top app icon
 * view.
 */
package unnamed;

import android.content.DialogInterface;

import com.obtatec.xeq.MainActivity;
import com.obtatec.xeq.R;

public final class ResetDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ResetDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.equalizerEngine.requestRefresh();
        MainActivity.equalizerViewModel.selectBand(0);
        MainActivity.equalizerViewModel.resetToDefaults();
        this.activity.updateTopIcon(this.activity.findViewById(R.id.TopAppIcon));
    }
}
