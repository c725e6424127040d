/*
 * Observes curve results and hands each one to MainActivity's PEQ curve view.
 */
package unnamed;

import androidx.lifecycle.Observer;

import com.obtatec.xeq.MainActivity;
import com.obtatec.xeq.ui.PeqCurveView;

public final class MainActivityResultListener implements Observer<CurveModel.Result> {
    public final MainActivity activity;

    public MainActivityResultListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onChanged(CurveModel.Result result) {
        PeqCurveView peqCurveView = this.activity.peqCurveView;
        // While the activity has no curve view, the result is dropped, not queued.
        if (peqCurveView != null) {
            peqCurveView.setResult(result);
        }
    }
}
