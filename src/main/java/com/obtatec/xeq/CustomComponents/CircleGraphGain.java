/*
 * Draws a gauge in the view's top-left square: a gray 270-degree track open at the bottom, plus a
 * colored arc from the top center whose length follows progress against maxProgress. Negative
 * progress draws leftward in blue, positive draws rightward in agcRed, and zero draws only the
 * track. onDraw reads the public progress fields each time it runs.
 */
package com.obtatec.xeq.CustomComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obtatec.xeq.R;

import androidx.core.content.ContextCompat;

public class CircleGraphGain extends View {
    public Paint backgroundPaint;
    public Paint progressPaint;
    public RectF arcBounds;
    public float progress = 0f;
    public float maxProgress = 100f;

    public CircleGraphGain(Context context) {
        super(context);
        init();
    }

    public CircleGraphGain(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Initializes paint objects used for drawing.
     * Called in both constructors after instance variables are initialized.
     */
    public final void init() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.GRAY);
        backgroundPaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int minDimension = Math.min(this.getWidth(), this.getHeight());
        float strokeWidth = minDimension * 0.03f; // Dynamic based on size
        // Stroke is 3% of the shorter side, floored at 3.5dp. For example, a 200px side gives 6px,
        // but at density 3 the 10.5px floor wins.
        strokeWidth = Math.max(strokeWidth, 3.5f * getResources().getDisplayMetrics().density); // Minimum size
        backgroundPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);

        // Built again when the view's size, and so the stroke, has changed since the last draw.
        if (arcBounds == null || arcBounds.right != minDimension - strokeWidth / 2f) {
            float padding = strokeWidth / 2f;
            // Half-stroke padding keeps the stroke, which is centered on these bounds, inside the
            // view.
            arcBounds = new RectF(padding, padding, minDimension - padding, minDimension - padding);
        }

        canvas.drawArc(arcBounds, 135f, 270f, false, backgroundPaint);

        // Each side gets half of the track's 270 degrees, so progress -50 of 100 gives 67.5
        // degrees.
        float extent = Math.abs(progress) / maxProgress * 135f;

        if (progress < 0) {
            progressPaint.setColor(Color.parseColor("#1566F2"));
            // The start is pulled back by the extent so the clockwise sweep ends at the top.
            canvas.drawArc(arcBounds, 270f - extent, extent, false, progressPaint);
        } else if (progress > 0) {
            progressPaint.setColor(ContextCompat.getColor(getContext(), R.color.agcRed));
            canvas.drawArc(arcBounds, 270f, extent, false, progressPaint);
        }
    }
}
