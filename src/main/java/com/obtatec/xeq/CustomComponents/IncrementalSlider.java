/*
 * Slider where a touch near the thumb drags as usual but a tap elsewhere nudges the music stream
 * volume by a tenth of its maximum toward the tapped side. ACTION_DOWN compares the touch with the
 * thumb's computed x; far touches set touchActive and tapTowardsEnd, which MOVE and UP/CANCEL then
 * read. The step is written to the volume slider, the audio stream and the display through the
 * VolumeController reached from trackTapListener.
 */
package com.obtatec.xeq.CustomComponents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.material.slider.Slider;

import unnamed.SliderListenerAdapter;
import unnamed.VolumeController;

public class IncrementalSlider extends Slider {

    public IncrementalSlider(Context context) {
        super(context, null);
    }

    public IncrementalSlider(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public float nearThumbThresholdPx = -1f;
    public boolean touchActive = false;
    public boolean tapTowardsEnd = true;

    private float getNearThumbThresholdPx() {
        // Computed on first use and cached; 24 dp is 48 px at density 2.
        if (nearThumbThresholdPx < 0) {
            nearThumbThresholdPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24f, getResources().getDisplayMetrics());
        }
        return nearThumbThresholdPx;
    }

    public float getThumbPositionPx() {
        float min = getValueFrom();
        float max = getValueTo();
        float value = getValue();
        float usableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (usableWidth <= 0f || max <= min) {
            // Zero usable width or an empty range has no meaningful position, so the view centre
            // is used.
            return getWidth() * 0.5f;
        }
        float fraction = (value - min) / (max - min);
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            fraction = 1f - fraction;
        }
        // Range 0..15, value 6, width 320 and padding 10 per side give usable 300, fraction 0.4
        // and x 130; in RTL the fraction flips to 0.6 and x is 190.
        return getPaddingLeft() + usableWidth * fraction;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float dist = Math.abs(x - getThumbPositionPx());
            if (dist <= getNearThumbThresholdPx()) {
                // Vicino al thumb: lo slider standard gestisce il drag
                // touchActive resta false, MOVE/UP passano a super senza intercettare
                touchActive = false;
                return super.onTouchEvent(event);
            }
            // Tap lontano dal thumb: direzione rispetto al centro del thumb
            touchActive = true;
            // Direction is fixed at DOWN; later finger movement does not change it.
            tapTowardsEnd = x > getThumbPositionPx();
            // Keeps a scrolling parent from taking the tap away before it is released.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // A far tap swallows every move, so the slider value never follows the finger.
            return touchActive || super.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (!touchActive) {
                return super.onTouchEvent(event);
            }
            // Tap sulla traccia: sposta il volume di un passo del 10%
            boolean goRight = tapTowardsEnd;
            touchActive = false;
            if (trackTapListener != null) {
                // trackTapListener must be a SliderListenerAdapter whose target is a
                // VolumeController; both casts depend on that.
                VolumeController controller = (VolumeController) ((SliderListenerAdapter) trackTapListener).target;
                Slider slider = controller.volumeSlider;
                try {
                    float maxVolume = controller.getVolumeInfo().first;
                    float step = maxVolume * 0.1f;
                    // Max 15 gives step 1.5; from 7 a rightward tap gives 8.5, kept within [0,
                    // 15], and the stream is set to Math.round(8.5) = 9.
                    float newVolume = Math.max(0f, Math.min(maxVolume, slider.getValue() + (goRight ? step : -step)));
                    slider.setValue(newVolume);
                    controller.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(newVolume), 0);
                    // Volume info is read again after the change and passed to showVolume.
                    Pair<Integer, Integer> pair = controller.getVolumeInfo();
                    controller.showVolume(pair.first, pair.second);
                } catch (Throwable e) {
                    // Any throwable from the volume update is logged and shown; the haptic tick
                    // below still plays.
                    VolumeController.logError("TAP_SET_VOLUME_EXCEPTION", e);
                    controller.showError("TAP_SET_VOLUME_EXCEPTION");
                }
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
            // Far taps are consumed even when no listener is set, and then nothing changes.
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnTrackTapDirectionListener {
    }

    public void setOnTrackTapDirectionListener(OnTrackTapDirectionListener listener) {
        this.trackTapListener = listener;
    }

    public OnTrackTapDirectionListener trackTapListener;
}
