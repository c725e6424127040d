/*
 * Runs the given action on a long press and returns true to consume the event, so no click follows
 * the release.
 */
package unnamed;

import android.view.View;

public final class LongClickListener implements View.OnLongClickListener {
    public final Runnable action;

    public LongClickListener(Runnable action) {
        this.action = action;
    }

    @Override
    public final boolean onLongClick(View v) {
        action.run();
        return true;
    }
}
