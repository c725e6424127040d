/*
 * Draws a ring gauge: a grey 270° background arc open on the right, a white value arc growing up
 * and down from the left-hand point, a filled centre disc and a centred label. Every size scales
 * from the smaller view side, so the gauge stays round in any aspect ratio. setValue clamps the
 * value and schedules a redraw; text, centerColor and textColor are read on the next draw.
 */
package com.obtatec.xeq.CustomComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.obtatec.xeq.R;

import androidx.core.content.ContextCompat;

public class CircleGraphDryMix extends View {
    public float value = 0;
    public String text = "0";
    public int centerColor = ContextCompat.getColor(getContext(), R.color.chip_gain_grey);
    public int textColor = 0xFFE0E0E0;
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint arcPaint;
    public final Paint fillPaint;
    public final Paint textPaint;
    /**
     * Kept across draws and refilled with set() rather than allocated again on each frame.
     */
    public RectF arcBounds;

    public CircleGraphDryMix(Context context) {
        this(context, null);
    }

    public CircleGraphDryMix(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Background stroke
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Value stroke
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);

        // Center fill
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        // Text
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        float viewSize = Math.min(width, height);
        float centerX = width / 2f;
        float centerY = height / 2f;
        float strokeWidth = viewSize * 0.1f;
        float gapWidth = viewSize * 0.02f;
        // For a 200 px view: stroke 20, gap 4, ring radius 90 (middle of the stroke) and disc
        // radius 100 - 20 - 4 = 76, leaving a 4 px gap inside the ring.
        float circleRadius = viewSize / 2f - (strokeWidth / 2);
        float fillRadius = viewSize / 2f - strokeWidth - gapWidth;
        strokePaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeWidth(strokeWidth);

        // Background donut
        if (arcBounds == null) {
            arcBounds = new RectF(centerX - circleRadius, centerY - circleRadius, centerX + circleRadius, centerY + circleRadius);
        } else {
            arcBounds.set(centerX - circleRadius, centerY - circleRadius, centerX + circleRadius, centerY + circleRadius);
        }
        // Canvas angles run clockwise from 3 o'clock, so sweeping from 45° to 315° leaves the 90°
        // opening on the right.
        canvas.drawArc(arcBounds, 45f, 270f, false, strokePaint);

        // Value donut
        float sweepCenterAngle = Math.abs(value) / 100.0f * 135f;
        arcPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        canvas.drawArc(arcBounds, 180f, sweepCenterAngle, false, arcPaint);
        // Mirror of the first arc: it starts sweepCenterAngle before 180° and ends at 180°, so
        // both halves meet at the left point.
        canvas.drawArc(arcBounds, 180f - sweepCenterAngle, sweepCenterAngle, false, arcPaint);

        // Center circle
        fillPaint.setColor(centerColor);
        canvas.drawCircle(centerX, centerY, fillRadius, fillPaint);

        // Center text
        if (!text.isEmpty()) {
            textPaint.setTextSize(viewSize * 0.265f);
            textPaint.setColor(textColor);

            float textWidth = textPaint.measureText(text);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float xPos = centerX - textWidth / 2;
            // ascent is negative, so subtracting the half-sum of ascent and descent puts the
            // glyphs' vertical middle on centerY.
            float yPos = centerY - (fm.ascent + fm.descent) / 2;
            canvas.drawText(text, xPos, yPos, textPaint);
        }
    }

    public void setValue(float newValue) {
        // Writing the public value field directly skips this clamp and the redraw.
        this.value = Math.max(-100, Math.min(newValue, 100));
        invalidate();
    }
}
