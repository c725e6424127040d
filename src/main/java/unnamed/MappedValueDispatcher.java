/*
 * Observes changed values and routes each one according to the type byte fixed at construction.
 * Type 0 treats the value as a band index for a MainActivity: it refreshes band alpha and may post
 * a scroll update. Any other type treats the value as a SampleState for a settings fragment and
 * decides whether the sample buffer size preference shows a warning.
 */
package unnamed;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.preference.PreferenceFragmentCompat;

import com.obtatec.xeq.MainActivity;
import com.obtatec.xeq.SeekbarSamplePreference;

public final class MappedValueDispatcher implements Observer {

    public final byte type;
    public final Object target;

    public MappedValueDispatcher(Object instance, byte type) {
        this.type = type;
        this.target = instance;
    }

    @Override
    public final void onChanged(Object arg) {
        switch (this.type) {
            case 0: {
                MainActivity activity = (MainActivity)this.target;
                Integer bandIndex = (Integer)arg;
                MainActivity.updateBandAlpha(bandIndex);
                // An index of -1 still updates the alpha but posts no scroll. The post is also
                // skipped until both the scroll view and the container exist.
                if (bandIndex != -1) {
                    View scrollView = activity.eqScrollView;
                    if (scrollView != null && activity.eqContainer != null) {
                        // Posting queues the update on the view's message queue, so it runs after
                        // the current pass instead of inside this callback.
                        scrollView.post(new MainActivityUpdate((byte)0, activity, bandIndex));
                    }
                }
                return;
            }
            default: {
                PreferenceFragmentCompat prefFragment = (SettingsFragment)this.target;
                SampleState state = (SampleState)arg;
                SeekbarSamplePreference pref = prefFragment.findPreference("sample_buffer_size");
                if (pref != null) {
                    int index = pref.bufferSizeIndex;
                    // Index 0 always clears the warning. Indexes 1 to 4 map to frames 2 to 5, and
                    // any other nonzero index maps to 1; for example, index 3 gives 4.
                    if (index != 0) {
                        int frames = 2;
                        if (index != 1) {
                            if (index != 2) {
                                frames = 4;
                                if (index != 3) {
                                    frames = index == 4 ? 5 : 1;
                                }
                            } else {
                                frames = 3;
                            }
                        }
                        // Converts the mapped buffer length into milliseconds at the native rate.
                        // For example, a mapped 480 at 48000 Hz gives 480 * 1000 / 48000 = 10 ms.
                        float ideal = BufferSizeMapper.map(frames) * 1000.0f / PresetConverter.getNativeSampleRate();
                        boolean showWarning = false;
                        // When a READY state has a finite measured time more than 0.1 ms away from
                        // the ideal, this block is skipped and the preference keeps its previous
                        // warning and summary.
                        if (state == null || state.state != SampleState.State.READY || !Float.isFinite(state.measuredMs) || !(Math.abs(state.measuredMs - ideal) > 0.1f)) {
                            // Otherwise a warning appears only for a READY state whose positive
                            // measured and positive, finite reported times differ by more than 0.1
                            // ms.
                            if (state != null && state.state == SampleState.State.READY && state.reportedMs > 0.0f && state.measuredMs > 0.0f && !(Float.isInfinite(state.reportedMs)) && Math.abs(state.measuredMs - state.reportedMs) > 0.1f) {
                                showWarning = true;
                            }
                            pref.showWarning = showWarning;
                            pref.updateSummary();
                        }
                    } else {
                        pref.showWarning = false;
                        pref.updateSummary();
                    }
                }
            }
        }
    }
}
