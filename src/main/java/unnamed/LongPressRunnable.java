/*
 * The Runnable a PeqKnobView posts as its delayed long press. When the delay runs out, it calls
 * the knob's triggerLongPress.
 */
package unnamed;

import com.obtatec.xeq.CustomComponents.PeqKnobView;

/** The long-press a PeqKnobView posts on ACTION_DOWN (kind 2). */
public final class LongPressRunnable implements Runnable {
    public final PeqKnobView knob;
    public final byte kind;

    public LongPressRunnable(PeqKnobView knob, byte kind) {
        this.knob = knob;
        this.kind = kind;
    }

    @Override
    public final void run() {
        knob.triggerLongPress();
    }
}
