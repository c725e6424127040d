/*
 * Knob that handles its own touches: each event first feeds a gesture detector, then in circular
 * swipe mode a drag turns the knob to the finger's angle around the view centre, and in other
 * modes a lift steps it once. Rotation begins only after the finger passes the touch slop or turns
 * more than 3°; from then until the gesture ends, every ancestor is told not to intercept, so
 * scrolling containers cannot take the drag. rotating and parentInterceptDisabled carry that state
 * between events and are reset on DOWN and on UP/CANCEL.
 */
package com.obtatec.xeq.CustomComponents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import it.beppi.knoblibrary.Knob;

import unnamed.KnobGestureListener;

@SuppressLint("ClickableViewAccessibility")
public class ModernKnobView extends Knob {
    public final GestureDetector gestureDetector;
    public float lastTouchX = 0;
    public float lastTouchY = 0;
    public boolean rotating = false;
    public boolean parentInterceptDisabled = false;

    public ModernKnobView(Context context) {
        super(context);
        // Clears any touch listener installed during the base constructor so events reach
        // onTouchEvent below.
        setOnTouchListener(null);

        gestureDetector = new GestureDetector(getContext(), new KnobGestureListener(this));
    }

    public ModernKnobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(null);

        gestureDetector = new GestureDetector(getContext(), new KnobGestureListener(this));
    }

    @Override
    public boolean performClick() {
        Log.d("ModernKnobView", "performClick chiamato (tick/step/azione utente)");
        super.performClick();
        // Reports the click as handled whatever the superclass returns.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!knobEnabled) return false;
        // Fed before the mode handling so the detector sees the full event stream, including DOWN.
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        float x = event.getX(), y = event.getY();
        switch (getSwipeDirection()) {
            case SWIPEDIRECTION_CIRCULAR:
                if (action == MotionEvent.ACTION_DOWN) {
                    lastTouchX = x;
                    lastTouchY = y;
                    rotating = false;
                    parentInterceptDisabled = false;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    float moveX = x - lastTouchX;
                    float moveY = y - lastTouchY;
                    int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    boolean isSignificantMove = Math.abs(moveX) > touchSlop || Math.abs(moveY) > touchSlop;
                    double cx = getWidth() / 2.0;
                    double cy = getHeight() / 2.0;
                    double angle = Math.atan2(y - cy, x - cx);
                    double lastAngle = Math.atan2(lastTouchY - cy, lastTouchX - cx);
                    // Brought into [-π, π]: moving from 170° to -170° gives a raw -340°, which
                    // becomes +20°.
                    double deltaAngle = angle - lastAngle;
                    while (deltaAngle > Math.PI) deltaAngle -= 2 * Math.PI;
                    while (deltaAngle < -Math.PI) deltaAngle += 2 * Math.PI;
                    // π/60 is 3°. Until rotation starts, the last point stays at the DOWN
                    // position, so small moves add up.
                    if (!rotating && (isSignificantMove || Math.abs(deltaAngle) > Math.PI / 60)) {
                        rotating = true;
                    }
                    if (rotating) {
                        if (!parentInterceptDisabled) {
                            ViewParent parent = getParent();
                            // Walks up to the root so every ancestor, not just the direct parent,
                            // stops intercepting.
                            while (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(true);
                                parent = parent.getParent();
                            }
                            parentInterceptDisabled = true;
                        }
                        // Uses the absolute finger angle rather than the delta, so the knob
                        // follows the finger's position.
                        turnToAngle(angle, animation);
                        lastTouchX = x;
                        lastTouchY = y;
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // Undoes the disallow only if this gesture set it.
                    if (parentInterceptDisabled) {
                        ViewParent parent = getParent();
                        while (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(false);
                            parent = parent.getParent();
                        }
                        parentInterceptDisabled = false;
                    }
                    rotating = false;
                }
                break;
            default:
                if (action == MotionEvent.ACTION_UP) {
                    // Steps on every lift in non-circular modes, however far the finger moved.
                    stepOnTap(animation);
                }
                break;
        }
        // All events are consumed while the knob is enabled.
        return true;
    }
}
