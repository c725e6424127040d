// Stand-in for the Knob library's it.beppi.knoblibrary.Knob (not served by the registry): a rotary
// selector of discrete states, turned by a vertical or horizontal swipe or by a circular drag, stepped
// by a tap. The states lie on a 240° arc from lower left over the top to lower right.
package it.beppi.knoblibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Knob extends View {
    public static final int SWIPEDIRECTION_VERTICAL = 1;
    public static final int SWIPEDIRECTION_HORIZONTAL = 2;
    public static final int SWIPEDIRECTION_CIRCULAR = 4;

    /** Whether the knob takes touches. */
    public boolean knobEnabled = true;
    /** Whether state changes are animated (this stand-in redraws at once). */
    public boolean animation = true;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int numberOfStates = 6;
    private int state;
    private int swipeDirection = SWIPEDIRECTION_VERTICAL;
    private OnStateChanged onStateChanged;
    private float downX, downY;
    private int downState;
    private boolean swiped;

    public interface OnStateChanged {
        void onState(int state);
    }

    public Knob(Context context) {
        super(context);
    }

    public Knob(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStateChanged(OnStateChanged listener) {
        onStateChanged = listener;
    }

    public int getNumberOfStates() {
        return numberOfStates;
    }

    public void setNumberOfStates(int numberOfStates) {
        this.numberOfStates = Math.max(1, numberOfStates);
        setState(state, false);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        setState(state, animation);
    }

    public void setState(int newState, boolean animate) {
        newState = Math.max(0, Math.min(numberOfStates - 1, newState));
        boolean changed = newState != state;
        state = newState;
        invalidate();
        if (changed && onStateChanged != null) onStateChanged.onState(state);
    }

    public int getSwipeDirection() {
        return swipeDirection;
    }

    public void setSwipeDirection(int swipeDirection) {
        this.swipeDirection = swipeDirection;
    }

    /** Radius of the knob's outer circle in pixels. */
    public float getExternalRadius() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(w, h) / 2f;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        knobEnabled = enabled;
        invalidate();
    }

    /** Turns to the state nearest to a touch angle (radians, as Math.atan2(y - cy, x - cx)). */
    public void turnToAngle(double angle, boolean animate) {
        // The arc starts at 150° (lower left) and runs clockwise on screen for 240°; the gap at the
        // bottom goes to the nearer end.
        double deg = (Math.toDegrees(angle) - 150.0 + 720.0) % 360.0;
        if (deg > 240.0) deg = deg > 300.0 ? 0.0 : 240.0;
        setState((int) Math.round(deg / 240.0 * (numberOfStates - 1)), animate);
    }

    /** A tap: steps to the next state, from the last back to the first. */
    public void stepOnTap(boolean animate) {
        performClick();
        setState((state + 1) % numberOfStates, animate);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!knobEnabled) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                downState = state;
                swiped = false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (swipeDirection == SWIPEDIRECTION_CIRCULAR) {
                    swiped = true;
                    turnToAngle(Math.atan2(y - getHeight() / 2.0, x - getWidth() / 2.0), animation);
                } else {
                    // One state per fifth of the view's size; up or right turns clockwise.
                    float moved = swipeDirection == SWIPEDIRECTION_HORIZONTAL ? x - downX : downY - y;
                    float stepSize = Math.max(1f, Math.min(getWidth(), getHeight()) / 5f);
                    int steps = (int) (moved / stepSize);
                    if (steps != 0) swiped = true;
                    if (swiped) setState(downState + steps, animation);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!swiped) stepOnTap(animation);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getExternalRadius();
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(2f, radius / 12f));
        paint.setColor(knobEnabled ? Color.LTGRAY : Color.GRAY);
        canvas.drawCircle(cx, cy, radius * 0.8f, paint);
        double fraction = numberOfStates > 1 ? state / (double) (numberOfStates - 1) : 0.0;
        double angle = Math.toRadians(150.0 + fraction * 240.0);
        paint.setColor(knobEnabled ? Color.WHITE : Color.DKGRAY);
        canvas.drawLine(cx, cy, cx + (float) (Math.cos(angle) * radius * 0.8f), cy + (float) (Math.sin(angle) * radius * 0.8f), paint);
    }
}
