package unnamed;

import android.content.DialogInterface;
import android.widget.ImageView;

import com.obtatec.xeq.MainActivity;
import com.obtatec.xeq.R;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The pressed button is ignored, so every click on the dialog runs the same reset steps in order.
 */
public final class ResetDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ResetDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FirebaseAnalytics analytics = MainActivity.a1;
        this.activity.O.a();
        MainActivity.b1.t(0);
        MainActivity.b1.o();
        this.activity.B((ImageView) this.activity.findViewById(R.id.TopAppIcon));
    }
}
