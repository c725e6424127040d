/*
 * Worker-thread job that reads the saved working state through a new PresetRepository over the
 * shared EqDatabaseHelper. It passes the state's current preset to PresetTask.apply together with
 * the generation captured at construction. Nothing is applied when no state was saved or the state
 * holds no current preset.
 */
package unnamed;

import com.obtatec.xeq.ForegroundService;
import com.obtatec.xeq.presets.PresetRepository;
import com.obtatec.xeq.presets.WorkingPresetState;

/** Worker thread: reloads the working preset from storage and hands it to the engine. */
public final class RestoreTask implements Runnable {
    public final ForegroundService service;
    public final PreferencesHelper helper;
    public final long generation;

    public RestoreTask(ForegroundService service, PreferencesHelper helper, long generation) {
        this.service = service;
        this.helper = helper;
        this.generation = generation;
    }

    @Override
    public void run() {
        // This runs on the worker because loadWorkingState reads the database.
        WorkingPresetState state = new PresetRepository(service, EqDatabaseHelper.getInstance(service)).loadWorkingState();
        if (state != null && state.currentPreset != null) {
            PresetTask.apply(service, helper, state.currentPreset, generation, true);
        }
    }
}
