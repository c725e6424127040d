package com.obtatec.xeq.CustomComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.obtatec.xeq.R;

import it.beppi.knoblibrary.Knob;

import unnamed.ActionRunnable;
import unnamed.LongClickListener;
import unnamed.LongPressRunnable;

/**
 * Knob with drawn tick marks and a long-press that takes over the rest of the gesture.
 */
public final class PeqKnobView extends Knob {

    public static final int DEFAULT_STATE = 0;

    public final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public   float   minValue;
    public   float   maxValue;
    public   float   valueStep;
    public   float   radiusRatio;
    public   float   strokeWidthDp;
    public   int     tickColor;
    public   boolean logScale;
    public   float[] tickValues;

    /**
     * Long-press handling. A Runnable posted on ACTION_DOWN fires the
     * long-press action after the system long-press timeout, unless the
     * finger moves beyond the touch slop, is lifted, or a second finger
     * lands first. Once it has fired, the rest of the gesture is kept
     * from the knob and the release action runs on ACTION_UP/CANCEL.
     */
    public Runnable longPressAction;
    public Runnable releaseAction;
    public float    downX;
    public float    downY;
    public boolean  longPressTriggered;
    public boolean  movedBeyondSlop;

    public final LongPressRunnable longPressChecker = new LongPressRunnable(this, (byte) 2);

    public PeqKnobView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wires long-press / release callbacks and exposes the long-press
     * to accessibility services as a custom action.
     */
    public void setPressCallbacks(Runnable longPress, Runnable release) {
        this.longPressAction = longPress;
        this.releaseAction   = release;
        setOnLongClickListener(new LongClickListener(longPress));
        // Must follow setOnLongClickListener, which makes the view long-clickable again. Turning
        // it off leaves the posted runnable as the only long-press trigger.
        setLongClickable(false);
        ViewCompat.replaceAccessibilityAction(this,
                AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK,
                getContext().getString(R.string.peq_fine_open),
                new ActionRunnable(longPress));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!knobEnabled) return false;
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                longPressTriggered = false;
                movedBeyondSlop    = false;
                if (longPressAction != null) {
                    // Posted only when a long-press action exists; otherwise the long-press never
                    // fires.
                    postDelayed(longPressChecker,
                            ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a long-press has fired, the knob gets no further events.
                if (longPressTriggered) return true;
                // Slop is measured only until first exceeded; after that every move reaches the
                // knob.
                if (!movedBeyondSlop) {
                    float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    // Movement within the touch slop is kept from the knob
                    if (Math.hypot(dx, dy) <= slop) return true;
                    // Past the slop the pending long-press is cancelled for the rest of this
                    // gesture.
                    movedBeyondSlop = true;
                    removeCallbacks(longPressChecker);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Removed on every UP or CANCEL, whether or not the long-press fired.
                removeCallbacks(longPressChecker);
                if (longPressTriggered) {
                    longPressTriggered = false;
                    if (releaseAction != null) releaseAction.run();
                    return true; // never let the knob see ACTION_UP/CANCEL
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Second finger landed — long press must not fire.
                removeCallbacks(longPressChecker);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Keeps a pending long-press from firing after the view leaves the window.
        removeCallbacks(longPressChecker);
        super.onDetachedFromWindow();
    }

    /**
     * Called from the Runnable posted on ACTION_DOWN after
     * ViewConfiguration.getLongPressTimeout() ms. Sends a CANCEL so the
     * knob ends its gesture, then performs the long click.
     */
    public void triggerLongPress() {
        longPressTriggered = true;
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        // Sent through super directly, so this CANCEL skips the handling in this class's
        // dispatchTouchEvent.
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        // Runs the listener set in setPressCallbacks, which wraps longPressAction.
        performLongClick(); // runs the long-click listener
    }

    public void configureScale(float min, float max, float step, int color, float strokeDp, float radiusRatio) {
        this.tickValues  = null;
        // Always resets to log spacing with no explicit tick fractions.
        this.logScale    = true;
        this.minValue    = min;
        this.maxValue    = max;
        this.valueStep   = step;
        this.radiusRatio = radiusRatio;
        this.tickColor   = color;
        this.strokeWidthDp = strokeDp;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Log spacing needs min above zero. An empty or inverted range, or a non-positive step,
        // draws no ticks and avoids dividing by zero.
        if (minValue <= 0 || maxValue <= minValue || valueStep <= 0) return;

        float radius = getExternalRadius();
        float cx     = getWidth()  / 2f;
        float cy     = getHeight() / 2f;
        double logRange = Math.log(maxValue / minValue);

        tickPaint.setColor(tickColor);
        // Converts dp to pixels.
        tickPaint.setStrokeWidth(strokeWidthDp * getResources().getDisplayMetrics().density);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);

        int steps = (tickValues != null) ? tickValues.length
                : (int) ((maxValue - minValue) / valueStep) + 1;

        for (int i = 0; i < steps; i++) {
            float v = minValue + i * valueStep;
            double fraction;
            if (tickValues != null) {
                fraction = tickValues[i];
            } else if (logScale) {
                double safeRatio = v / minValue;
                // For example v = 1020 gives ln(51)/ln(1000) ≈ 3.93/6.91 ≈ 0.57 of the arc.
                fraction = Math.log(safeRatio) / logRange;
            } else {
                fraction = (v - minValue) / (maxValue - minValue);
            }
            // Fraction 0 maps to 300° at lower left and 1 to 60° at lower right, passing over the
            // top.
            double angle = Math.toRadians(300.0 - fraction * 240.0);
            // radiusRatio is the tick length as a share of the radius; 0.2 draws ticks over the
            // outer 20%.
            float innerR = radius * (1f - radiusRatio);
            float inX    = cx + (float)(Math.sin(angle) * innerR);
            float inY    = cy + (float)(Math.cos(angle) * innerR);
            float outX   = cx + (float)(Math.sin(angle) * radius);
            float outY   = cy + (float)(Math.cos(angle) * radius);
            canvas.drawLine(inX, inY, outX, outY, tickPaint);
        }
    }

}
