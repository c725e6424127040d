/*
 * Centres a band in the main screen's horizontal scroll view. It finds the band's child view and
 * smooth-scrolls so that the band sits in the middle.
 */
package unnamed;

import android.view.View;

import com.obtatec.xeq.MainActivity;

/** Kind 0: scrolls the band view so the given band is centred. */
public final class MainActivityUpdate implements Runnable {
    public final byte kind;
    public final MainActivity activity;
    public final int band;

    public MainActivityUpdate(byte kind, MainActivity activity, int band) {
        this.kind = kind;
        this.activity = activity;
        this.band = band;
    }

    @Override
    public final void run() {
        // getChildAt returns null for an index outside the container, so a band with no view is
        // skipped.
        View bandView = activity.eqContainer.getChildAt(band);
        if (bandView != null) {
            // Example: left 600, viewport 1000, band 100 gives 600 - 900/2 = 150. Math.max keeps
            // the first bands from asking for a negative scroll.
            int x = bandView.getLeft() - (activity.eqScrollView.getWidth() - bandView.getWidth()) / 2;
            activity.eqScrollView.smoothScrollTo(Math.max(0, x), 0);
        }
    }
}
