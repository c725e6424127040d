/*
 * Turns a single tap on a ModernKnobView into a performClick call.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.obtatec.xeq.CustomComponents.ModernKnobView;

/** A single tap on a ModernKnobView is its click. */
public final class KnobGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final ModernKnobView knob;

    public KnobGestureListener(ModernKnobView knob) {
        this.knob = knob;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        // Without true here GestureDetector drops the rest of the gesture, and onSingleTapUp never
        // fires.
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return knob.performClick();
    }
}
