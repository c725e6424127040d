/*
 * Plots a frequency response as one polyline over a centre grid line. setResult stores a
 * CurveModel.Result and asks for a redraw. onDraw then places each point's frequency on a log
 * scale from the first frequency to the last, and its gain linearly between minValue and maxValue.
 */
package com.obtatec.xeq.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import unnamed.CurveModel;

/** Draws the PEQ response over log frequency, -15 dB at the bottom to +15 dB at the top. */
public class PeqCurveView extends View {
    public final Paint curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint gridPaint = new Paint();
    public final Path path = new Path();
    public float minValue = -15f;
    public float maxValue = 15f;
    public CurveModel.Result result;

    public PeqCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        curvePaint.setColor(Color.WHITE);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
        gridPaint.setColor(0x55FFFFFF);
    }

    public void setResult(CurveModel.Result result) {
        this.result = result;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // The grid line is at half height, which is 0 dB only while minValue and maxValue are
        // symmetric.
        canvas.drawLine(0, height / 2f, width, height / 2f, gridPaint);
        if (result == null || result.frequencies.length < 2) {
            return;
        }
        float[] f = result.frequencies;
        double logFrom = Math.log(f[0]);
        // Example: frequencies from 20 to 20000 Hz give logRange = ln(1000) ≈ 6.91, so 632 Hz (ln
        // ratio ≈ 3.45) lands at about half the width.
        double logRange = Math.log(f[f.length - 1]) - logFrom;
        // The path is reused across draws, so reset drops the previous curve first.
        path.reset();
        for (int i = 0; i < f.length; i++) {
            float x = (float) ((Math.log(f[i]) - logFrom) / logRange * width);
            // minValue maps to the bottom edge and maxValue to the top; with ±15, +7.5 dB gives (1
            // - 22.5/30) = 0.25 of the height. Gains outside the range are drawn beyond the view,
            // not clamped, and gains must have at least as many entries as frequencies.
            float y = (1f - (result.gains[i] - minValue) / (maxValue - minValue)) * height;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, curvePaint);
    }
}
