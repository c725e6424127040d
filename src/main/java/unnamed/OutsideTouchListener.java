/*
 * Forwards touches that land outside a panel to an AlertDialog. The panel is the content view of
 * the touched view, shifted by the top-left corner of a target rectangle captured at construction,
 * and touches inside it are not consumed.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class OutsideTouchListener implements View.OnTouchListener {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final int left;
    public final int top;

    public OutsideTouchListener(androidx.appcompat.app.AlertDialog dialog, Rect target) {
        this.dialog = dialog;
        this.left = target.left;
        this.top = target.top;
        ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        View view = v.findViewById(android.R.id.content);
        // Example: left 10 with a content left of 5 and a width of 100 gives a panel from x 15 to
        // x 115.
        int l = left + view.getLeft();
        int r = l + view.getWidth();
        int t = top + view.getTop();
        int b = t + view.getHeight();

        RectF panel = new RectF(l, t, r, b);

        // Forward the event to the dialog if it is outside the panel bounds
        if (!panel.contains(event.getX(), event.getY())) {
            // Copy the motion event so the original stays unchanged
            MotionEvent clone = MotionEvent.obtain(event);
            // A finished gesture outside the panel reaches the dialog as ACTION_OUTSIDE, while
            // other actions pass through with their own type.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                clone.setAction(MotionEvent.ACTION_OUTSIDE);
            }

            v.performClick();
            return dialog.onTouchEvent(clone);
        }

        // Returning false leaves touches inside the panel to the view's own handling.
        return false;
    }
}
