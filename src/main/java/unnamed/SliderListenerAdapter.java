/*
 * Stores the object given at construction, in the shown use VolumeController, as the target of the
 * slider's track-tap listener.
 */
package unnamed;

import com.obtatec.xeq.CustomComponents.IncrementalSlider;

/** The volume slider's track-tap listener; the slider steps its target's volume. */
public final class SliderListenerAdapter implements IncrementalSlider.OnTrackTapDirectionListener {
    public final Object target;

    public SliderListenerAdapter(Object target) {
        this.target = target;
    }
}
