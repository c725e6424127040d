/*
 * Draws a small overview of an equalizer curve, with a faint rounded box marking the visible part
 * of a wider scroll view. setEqValues stores the values and triggers a redraw. onDraw maps each
 * value onto the view's height and joins the points with a smooth cubic curve. The box's position
 * and width come from scrollOffset and viewportFraction, both fractions of the view width. Touches
 * center the box on the finger and scroll the owning activity's eqScrollView to match.
 */
package com.obtatec.xeq.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obtatec.xeq.MainActivity;

import unnamed.MinimapScrollHandler;

public class EqMinimapView extends View {

    public Paint strokePaint, backgroundPaint, viewportPaint;
    public Path curvePath;
    public RectF viewportRect;
    public float[] eqValues;
    /**
     * maxValue maps to the top padding edge and minValue to the bottom one; values outside the
     * range are clamped.
     */
    public float minValue = -15, maxValue = 15;
    /**
     * A viewportFraction of 1 makes the box cover the whole width.
     */
    public float scrollOffset = 0f, viewportFraction = 1f;
    /**
     * Touch handling stays off while this is null; onTouchEvent also expects it to be a
     * MinimapScrollHandler.
     */
    public ViewportScrollListener viewportListener;

    public EqMinimapView(Context context) { super(context); init(); }
    public EqMinimapView(Context context, AttributeSet attrs) { super(context, attrs); init(); }

    public interface ViewportScrollListener { }

    /**
     * Called from both constructors, so the paints, path and rect exist before the first draw and
     * onDraw can reuse them every frame.
     */
    public final void init() {
        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(6f);
        strokePaint.setAntiAlias(true);

        viewportPaint = new Paint();
        viewportPaint.setColor(Color.WHITE);
        viewportPaint.setStyle(Paint.Style.FILL);
        viewportPaint.setAlpha(35);
        viewportPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(0x33000000);
        backgroundPaint.setStyle(Paint.Style.FILL);

        curvePath = new Path();
        viewportRect = new RectF();
    }

    /**
     * The array is stored by reference, not copied.
     */
    public void setEqValues(float[] values) {
        this.eqValues = values;
        invalidate();
    }

    public void setOnViewportScrollListener(ViewportScrollListener listener) {
        this.viewportListener = listener;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth(); int height = getHeight();

        canvas.drawRect(0, 0, width, height, backgroundPaint);

        if (eqValues != null && eqValues.length > 0) {
            curvePath.reset();
            int pointCount = eqValues.length;
            // A single value draws no curve, because stepX would divide by zero.
            if (pointCount >= 2) {
                // 2 px plus half of the 6 px stroke gives 5 px, which keeps the stroke from being
                // cut off at the top and bottom edges.
                float padding = 2f + strokePaint.getStrokeWidth()/2f;
                float usableHeight = height - 2*padding;
                // The points are spread from x=0 to x=width; for example, 10 bands on 900 px give
                // a step of 100.
                float stepX = (float) width / (pointCount - 1);

                float[] x = new float[pointCount]; float[] y = new float[pointCount];
                for (int i = 0; i < pointCount; i++) {
                    float val = eqValues[i];
                    // Higher values are drawn higher on screen: with the range -15..15, a value of
                    // 15 gives 0 (top), 0 gives 0.5, and -15 gives 1 (bottom).
                    float norm = 1f - ((val - minValue) / (maxValue - minValue));
                    float clamped = Math.max(0f, Math.min(1f, norm));
                    x[i] = i * stepX; y[i] = padding + clamped * usableHeight;
                }

                float[] slope = new float[pointCount - 1];
                for (int i = 0; i < pointCount - 1; i++) {
                    slope[i] = (y[i+1] - y[i]) / (x[i+1] - x[i]);
                }

                // Tangents: average of neighbouring slopes, flattened where the slope changes sign
                float[] m = new float[pointCount];
                m[0] = slope[0];
                m[pointCount - 1] = slope[pointCount - 2];
                for (int i = 1; i < pointCount - 1; i++) {
                    // A zero tangent at a peak or valley stops the curve from overshooting; for
                    // example, slopes 2 and -1 give 0, while slopes 2 and 1 give 1.5.
                    if (slope[i-1] * slope[i] < 0f) m[i] = 0f;
                    else m[i] = (slope[i-1] + slope[i]) * 0.5f;
                }

                curvePath.moveTo(x[0], y[0]);
                float yTop = padding; float yBot = height - padding;
                // Each segment is a cubic Hermite span in Bezier form, with control points a third
                // of the x-distance along, offset by the tangent.
                for (int i = 0; i < pointCount - 1; ++i) {
                    float tangentFactor = (x[i + 1] - x[i]) / 3f;

                    float cp1x = x[i] + tangentFactor;
                    float cp1y = y[i] + m[i] * (x[i + 1] - x[i]) / 3f;

                    float cp2x = x[i + 1] - tangentFactor;
                    float cp2y = y[i + 1] - m[i + 1] * (x[i + 1] - x[i]) / 3f;

                    // The end points already lie inside the padded band. Clamping the control
                    // points there keeps each Bezier segment, which stays within its control hull,
                    // inside the band.
                    cp1y = Math.max(yTop, Math.min(yBot, cp1y));
                    cp2y = Math.max(yTop, Math.min(yBot, cp2y));

                    curvePath.cubicTo(cp1x, cp1y, cp2x, cp2y, x[i + 1], y[i + 1]);
                }
                canvas.drawPath(curvePath, strokePaint);
            }
        }

        // For example, width 600, offset 0.25 and fraction 0.5 give a box from 150 to 450, clamped
        // to 0..width.
        float left = scrollOffset * width;
        float right = left + viewportFraction * width;
        if (right > width) right = width;
        if (left < 0) left = 0;
        viewportRect.set(left, 0, right, height);
        // A 12 dp corner radius is converted to pixels.
        float radius = 12f * getResources().getDisplayMetrics().density;
        canvas.drawRoundRect(viewportRect, radius, radius, viewportPaint);
    }

    @Override
    public final boolean onTouchEvent(android.view.MotionEvent event) {
        // Returning false leaves touches unconsumed while there is no listener.
        if (viewportListener == null) return false;
        int action = event.getAction();
        if (action == android.view.MotionEvent.ACTION_DOWN ||
                action == android.view.MotionEvent.ACTION_UP ||
                action == android.view.MotionEvent.ACTION_MOVE) {
            float touchFraction = event.getX() / getWidth();
            float viewportWidthFraction = viewportFraction;
            // Centers the box on the finger, then keeps it inside 0..1; for example, a touch at
            // 0.9 with fraction 0.3 gives 0.75, which is clamped to 0.7.
            float targetScroll = touchFraction - (viewportWidthFraction / 2f);
            if (targetScroll < 0) targetScroll = 0;
            if (targetScroll + viewportWidthFraction > 1f) targetScroll = 1f - viewportWidthFraction;
            // If the owner is not a MainActivity, this throws ClassCastException.
            MainActivity activity = (MainActivity) ((MinimapScrollHandler) viewportListener).owner;
            if (activity.eqScrollView.getChildCount() != 0) {
                View child = activity.eqScrollView.getChildAt(0);
                if (child != null) {
                    // The fraction is scaled by the content width, so the scroll view shows the
                    // part the box covers.
                    activity.eqScrollView.scrollTo((int) (targetScroll * child.getWidth()), 0);
                    return true;
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
