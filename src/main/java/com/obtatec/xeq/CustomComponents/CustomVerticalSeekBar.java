/*
 * Splits touches between a normal thumb drag and a tap-to-step on the track. ACTION_DOWN checks
 * whether the finger lands inside the computed thumb rectangle and records the mode in
 * thumbPressed or pendingDrag; MOVE and UP then either pass to the base seek bar or, for a track
 * tap, move this bar's equalizer band by 0.1 toward the tapped side. The step goes through
 * MainActivity's view model, so stepListener has to be that activity.
 */
package com.obtatec.xeq.CustomComponents;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obtatec.xeq.MainActivity;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import unnamed.FeedbackHelper;

public class CustomVerticalSeekBar extends VerticalSeekBar {

    public boolean thumbPressed = false;
    public boolean pendingDrag  = false;

    public CustomVerticalSeekBar(Context context) {
        super(context);
    }

    public CustomVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Rect getSeekBarThumbBoundsWithTolerance() {
        int thumbWidth  = getThumb().getBounds().width();
        int thumbHeight = getThumb().getBounds().height();
        // Thumb position from progress: progress 50, max 100, width 120 and thumb width 20 give
        // left = 50 * 100 / 100 = 50.
        int left  = getProgress() * (getWidth() - thumbWidth)/getMax();
        // The thumb is taken as vertically centred in the view.
        int top   = getHeight()/2 - thumbHeight/2;
        return new Rect(left, top, left+thumbWidth, top+thumbHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        if (!isEnabled()){
            return false;
        }

        Rect thumb = getSeekBarThumbBoundsWithTolerance();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {

                Rect thumbTouch = getSeekBarThumbBoundsWithTolerance();
                thumbTouch.inset(0, 0);
                boolean onThumb = thumbTouch.contains(
                        (int) event.getX(), (int) event.getY());

                if (onThumb) {
                    thumbPressed = true;
                    pendingDrag = false;
                    return super.onTouchEvent(event);
                } else {
                    thumbPressed = false;
                    pendingDrag = true;
                    // Consuming DOWN without calling super keeps the progress from jumping to the
                    // touch point while still receiving the rest of the gesture.
                    return true;
                }
            }

            case MotionEvent.ACTION_MOVE: {
                if (thumbPressed) {
                    return super.onTouchEvent(event);
                } else if (!pendingDrag) {
                    // Lets the parent take over the gesture.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (thumbPressed) {
                    return super.onTouchEvent(event);
                }
                if (pendingDrag) {
                    FeedbackHelper.playTapFeedback(getContext());
                    // A tap left of the thumb's centre steps down; anything else steps up.
                    int direccion = (event.getX() < thumb.centerX()) ? -1 : 1;
                    if (stepListener != null) {
                        // The listener is cast to reach the engine's band count, so it must be the
                        // MainActivity.
                        MainActivity activity = (MainActivity) stepListener;
                        final float step = direccion < 0 ? -0.1f : 0.1f;
                        for(int i = 0; i < activity.equalizerEngine.bandCount; i++) {
                            // The band index is found by identity against the activity's static
                            // seek bar array; a bar not in that array steps nothing.
                            if (MainActivity.bandSeekBars[i] == this) {
                                MainActivity.equalizerViewModel.stepBand(step, i);
                            }
                        }
                    }
                    pendingDrag = false;
                    return true;
                }
                break;
            }

            default:
                return super.onTouchEvent(event);
        }

        // Reached for a MOVE while a track tap is pending and for an UP with neither flag set.
        return false;
    }

    public void setOnStepRequestListener(OnStepRequestListener listener) { this.stepListener = listener; }

    public interface OnStepRequestListener {}

    public OnStepRequestListener stepListener;
}
