/*
 * Each edit changes currentEntity and sends the change to the engine; edited then marks unsaved
 * changes and schedules a save, and publish pushes the entity to observers. Unsaved changes are
 * found by comparing currentEntity with activePreset, the stored preset of the same name. load
 * must run before any other method, since all of them read currentEntity.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.obtatec.xeq.presets.EffectsParametersEntity;
import com.obtatec.xeq.presets.PresetEqHelper;
import com.obtatec.xeq.presets.PresetRepository;
import com.obtatec.xeq.presets.WorkingPresetState;

/**
 * The main screen's EQ state: the working preset being edited, the stored preset it started from,
 * and the values the screen observes. Edits reach the engine and are stored shortly after.
 */
public final class EqualizerViewModel {
    public final PresetRepository repository;
    public final EqualizerEngine engine;
    public WorkingPresetState workingState;
    public EffectsParametersEntity currentEntity;
    public EffectsParametersEntity activePreset;
    public final MutableLiveData<EffectsParametersEntity> entity = new MutableLiveData<>();
    public final MutableLiveData<Boolean> hasUnsavedChanges = new MutableLiveData<>(false);
    /** The band to show; -1 is none. */
    public final MutableLiveData<Integer> selectedBand = new MutableLiveData<>(-1);
    public final MutableLiveData<CurveModel.Result> curve = new MutableLiveData<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable pendingSave;
    public float minValue = -15f;
    public float maxValue = 15f;

    public EqualizerViewModel(PresetRepository repository, EqualizerEngine engine) {
        this.repository = repository;
        this.engine = engine;
    }

    public void load(WorkingPresetState state) {
        workingState = state;
        // currentEntity is the same object as the working state's current preset, so edits to it
        // are edits of the working state that saveWorkingState hands on.
        currentEntity = state.currentPreset;
        notifyChanged();
        engine.apply(currentEntity, false);
        publish();
    }

    /** The stored presets changed: the active preset is read again and the engine's status shows it. */
    public void notifyChanged() {
        EffectsParametersEntity stored = repository.findByName(currentEntity.presetName);
        // A preset that is not yet stored is compared with a copy of itself, so it starts with no
        // unsaved changes.
        activePreset = stored != null ? stored : currentEntity.copy();
        updateUnsavedChanges();
        engine.showStatus();
    }

    /** Steps a GEQ band by step dB, rounded to 0.1 and held in range. */
    public void stepBand(float step, int band) {
        EffectsParametersEntity.EqBand eqBand = currentEntity.params.eqEffect.bands.get(band);
        // A band at 2.34 stepped by 0.5 gives 2.84, which rounds to 2.8; setBand then clamps it.
        setBand(band, Math.round((eqBand.value + step) * 10f) / 10f);
        publish();
    }

    public void setBand(int band, float value) {
        // With the default range, a value of 16 is stored and sent as 15.
        value = Math.max(minValue, Math.min(maxValue, value));
        currentEntity.params.eqEffect.bands.get(band).value = value;
        engine.setBand(band, value);
        edited();
    }

    public void setPeqSettings(PeqSettings settings) {
        currentEntity.params.eqEffect.peqBands = PresetEqHelper.createPeqBands(settings);
        // The curve is clamped to the current minValue and maxValue, while EqualizerEngine.apply
        // clamps to a fixed -15..15. Only curve is updated for observers here; entity is not
        // published.
        CurveModel.Result result = CurveModel.compute(settings, minValue, maxValue);
        curve.setValue(result);
        engine.setCurve(result.gains);
        edited();
    }

    public void setDryMix(float value) {
        currentEntity.params.dryEffect.value = value;
        engine.setDryMix(value);
        edited();
        publish();
    }

    /** The gain has no binder call: it is stored and the service reloads. */
    public void setGain(float value) {
        currentEntity.params.gainEffect.value = value;
        updateUnsavedChanges();
        // The working state is saved at once, without the delay that edited uses, before the full
        // apply.
        saveWorkingState();
        engine.apply(currentEntity, true);
        publish();
    }

    public void setEqEnabled(boolean enabled, boolean applyToEngine) {
        currentEntity.params.eqEffect.active = enabled;
        // With applyToEngine false, only the model and the saved state change.
        if (applyToEngine) {
            engine.setEnabled(enabled);
        }
        edited();
        publish();
    }

    public void selectBand(int band) {
        selectedBand.setValue(band);
    }

    /** The EQ of the current type back to its defaults, switched on. */
    public void resetToDefaults() {
        // The new effect follows the entity's eqType, and the working state is saved at once.
        currentEntity.params.eqEffect = PresetEqHelper.createEqEffect(currentEntity.params.eqType);
        currentEntity.params.eqEffect.active = true;
        updateUnsavedChanges();
        saveWorkingState();
        engine.apply(currentEntity, false);
        publish();
    }

    public void updateUnsavedChanges() {
        Gson gson = new Gson();
        // Any difference in the params JSON counts, so the same values in a different list order
        // also show as unsaved.
        hasUnsavedChanges.setValue(!gson.toJson(currentEntity.params).equals(gson.toJson(activePreset.params)));
    }

    public void saveWorkingState() {
        repository.stateManager.setWorkingState(workingState);
    }

    public void publish() {
        entity.setValue(currentEntity);
    }

    /** Marks the change and stores the working state once edits pause for half a second. */
    private void edited() {
        updateUnsavedChanges();
        if (pendingSave != null) {
            handler.removeCallbacks(pendingSave);
        }
        // The handler runs on the main looper; three edits 200 ms apart lead to one save, 500 ms
        // after the last edit.
        pendingSave = this::saveWorkingState;
        handler.postDelayed(pendingSave, 500);
    }
}
