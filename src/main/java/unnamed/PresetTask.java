/*
 * Applies a stored preset in two steps. run() on a worker thread resolves the preset and makes it
 * current through the repository. apply() converts it and then posts to the main thread, which
 * pushes it to the service. A generation number taken when the task is built lets the posted step
 * drop itself once a newer task exists.
 */
package unnamed;

import android.util.Log;

import com.obtatec.xeq.ForegroundService;
import com.obtatec.xeq.presets.EffectsParametersEntity;
import com.obtatec.xeq.presets.PresetEqHelper;
import com.obtatec.xeq.presets.PresetRepository;

import java.util.function.UnaryOperator;

/**
 * Worker thread: loads the stored preset by id (or, failing that, by name), makes it the current
 * preset and hands it to the engine. A later apply or stop makes it stale.
 */
public final class PresetTask implements Runnable {
    public final ForegroundService service;
    public final long presetId;
    public final String presetName;
    /**
     * Taken when the task is built on the calling thread, not when it runs. Each new task
     * increments the counter, which makes every earlier task's generation stale.
     */
    public final long generation;

    public PresetTask(ForegroundService service, long presetId, String presetName) {
        this.service = service;
        this.presetId = presetId;
        this.presetName = presetName;
        this.generation = service.applyGeneration.incrementAndGet();
    }

    @Override
    public void run() {
        EqDatabaseHelper database = EqDatabaseHelper.getInstance(service);
        String name = presetName;
        // There is no break, so the last summary with a matching id decides. Example: id 7 and a
        // summary (7, "Bass") give "Bass" even when presetName is "Old". An id of -1, or no match,
        // keeps presetName.
        for (EqDatabaseHelper.PresetSummary summary : database.getAllPresets()) {
            if (presetId != -1L && summary.presetId == presetId) {
                name = summary.name;
            }
        }
        PresetRepository repository = new PresetRepository(service, database);
        // A null name skips the lookup and ends in the not-found log below.
        EffectsParametersEntity preset = name == null ? null : repository.findByName(name);
        if (preset == null) {
            Log.w("PresetTask", "Preset not found: " + presetId + " " + presetName);
            return;
        }
        repository.applyPreset(preset);
        PreferencesHelper helper = PreferencesHelper.getInstance(service);
        // A preset that was just loaded from storage has no unsaved edits, so the modified flag is
        // cleared.
        helper.prefs.edit().putBoolean("current_preset_is_modified", false).apply();
        apply(service, helper, preset, generation, false);
    }

    /**
     * Converts the preset for the band layout in use and, back on the main thread, applies it to
     * the session in force if the generation is still current. A restore first replays the edits
     * queued while no config was loaded. The notification then shows the preset.
     */
    public static void apply(ForegroundService service, PreferencesHelper helper, EffectsParametersEntity preset,
                             long generation, boolean restore) {
        // Conversion runs on the calling thread; only the final apply goes to the main thread.
        EqBandTable type = PresetEqHelper.resolveBandTable(preset, helper.getEqType());
        AudioConfig config = PresetConverter.toXeqPreset(preset, type, -15.0F, 15.0F);
        EqualizerStage stage = PresetConverter.createEqualizerStage(helper, SessionState.CHANNELS, type);
        // If either conversion fails, nothing is posted and the engine keeps its current config.
        if (config == null || stage == null) {
            return;
        }
        service.mainHandler.post(() -> {
            // Checked again on the main thread, because things can change before the post runs.
            // Example: task 4 posts, task 5 is created and the counter becomes 5, so task 4's post
            // returns without applying.
            if (service.destroyed || service.applyGeneration.get() != generation || !helper.isGlobalSwitchOn()) {
                return;
            }
            AudioConfig result = config;
            if (restore) {
                // The queued updates run in the map's iteration order, each on the previous
                // result. For example, a limiter update replaces only the limiter fields of the
                // preset's config.
                for (UnaryOperator<AudioConfig> update : service.pendingUpdates.values()) {
                    result = update.apply(result);
                }
            }
            // With session mode off, the id is 0; otherwise it is the recorded session's id.
            int sessionId = helper.isSessionActive() ? helper.currentSession().sessionId : 0;
            service.applyState(new SessionState(sessionId, stage), result, ApplyMode.NORMAL);
            service.showNotification(service.buildStatusText());
        });
    }
}
