package unnamed;

import androidx.lifecycle.MutableLiveData;

/**
 * The main screen's state (issue "App start and main screen" completes it). Here only what the
 * preset importers call: a change of the stored presets, announced to the screen's observers.
 */
public class EqualizerViewModel {
    public final MutableLiveData<Integer> presetsChanged = new MutableLiveData<>(0);

    public void notifyChanged() {
        Integer count = presetsChanged.getValue();
        presetsChanged.postValue(count == null ? 1 : count + 1);
    }
}
