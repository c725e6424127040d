/*
 * Loads, saves and reconciles the EQ working preset by combining preference-backed state from
 * PreferencesHelper with presets stored through EqDatabaseHelper. loadWorkingState first uses a
 * cached working state, then a modified preset flagged in preferences, then the current preset
 * name resolved by loadByName, which can substitute any other stored preset. Every state it
 * returns passes through reconcileState, which keeps the "last_geq_preset" preference in step and
 * replaces a graphic-EQ state whose preset is no longer in the list. Database calls report
 * RuntimeExceptions to CrashLogger and return null or false instead of throwing.
 */
package com.obtatec.xeq.presets;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.CrashLogger;
import unnamed.EqDatabaseHelper;
import unnamed.PreferencesHelper;
import unnamed.PresetChangeNotifier;

/**
 * Høy nivå repository for EQ (preferanser og "working preset state").
 *
 */
public final class PresetRepository {
    /**
     * Application context rather than the caller's, so the repository does not keep an Activity
     * alive; it is passed to PresetChangeNotifier and getOrderedPresets.
     */
    public final Context appContext;
    public final PreferencesHelper stateManager;
    public final EqDatabaseHelper database;

    public PresetRepository(Context context, EqDatabaseHelper eqDatabaseHelper) {
        this.appContext = context.getApplicationContext();
        this.database = eqDatabaseHelper;
        // Shared singleton; loadWorkingState also locks on it so that concurrent loads agree on
        // one cached working state.
        this.stateManager = PreferencesHelper.getInstance(context);
    }

    /**
     * Returns the working state, building and caching it on the first call; returns null only when
     * no preset can be loaded or every construction attempt throws.
     */
    public WorkingPresetState loadWorkingState() {
        WorkingPresetState state = stateManager.getWorkingState();
        if (state != null) {
            // A cached state is still reconciled, since presets may have been deleted or PEQ
            // toggled since it was stored.
            return reconcileState(state);
        }

        // The modified preset is used only when the flag is set and a modified preset is actually
        // stored; otherwise the saved preset name decides.
        EffectsParametersEntity effectsParamsEntity = null;
        
        // Check if modified
        if (stateManager.prefs.getBoolean("current_preset_is_modified", false)
                && stateManager.getModifiedPreset() != null) {
            effectsParamsEntity = stateManager.getModifiedPreset();
        }

        if (effectsParamsEntity == null) {
            String presetName = stateManager.getCurrentPresetName();
            // loadByName may return a different preset than the one named if that one is gone.
            effectsParamsEntity = loadByName(presetName);
        }

        if (effectsParamsEntity == null) {
            return null;
        }

        WorkingPresetState newState;
        // Construction can throw on a malformed entity, such as a broken modified preset; the
        // catch retries once with the stored preset of the current name.
        try {
            newState = new WorkingPresetState(effectsParamsEntity);
        } catch (RuntimeException e) {
            CrashLogger.getInstance().report(e);
            effectsParamsEntity = loadByName(stateManager.getCurrentPresetName());
            if (effectsParamsEntity == null) {
                return null;
            }
            // An unmodified preset is the one just read again, so it can fail the same way.
            try {
                newState = new WorkingPresetState(effectsParamsEntity);
            } catch (RuntimeException again) {
                CrashLogger.getInstance().report(again);
                return null;
            }
        }

        // EQ type 35 selects the parametric EQ
        if (stateManager.getEqType() == 35) {
            newState.switchType("PEQ");
        }

        // Another thread may have cached a state while this one was building; the first cached
        // state wins, so every caller shares one instance.
        synchronized (stateManager) {
            WorkingPresetState existing = stateManager.getWorkingState();
            if (existing != null) {
                newState = existing;
            } else {
                stateManager.setWorkingState(newState);
            }
        }

        return reconcileState(newState);
    }

    /**
     * Tries the exact name, then walks the database list in getAllPresets order and takes the
     * first preset that loads. For example, if "Rock" is gone and the list is
     * ["Rock","Dre","Master"], the result is Dre. Both outcomes of the fallback are reported to
     * CrashLogger.
     */
    public EffectsParametersEntity loadByName(String name) {
        Log.d("PresetRepository", "loadByName: " + name);
        EffectsParametersEntity entity = findByName(name);
        if (entity == null) {
            Log.w("PresetRepository", "Preset not found!");
            ArrayList<String> presetNames = getPresetNames();
            for (String candidateName : presetNames) {
                // Skips the requested name so the lookup that just failed is not repeated.
                if (candidateName.equals(name)) continue;
                entity = findByName(candidateName);
                if (entity != null) break;
            }

            if (entity == null) {
                Log.e("PresetRepository", "Fallback to default preset failed!");
                CrashLogger
                        .getInstance()
                        .report(new Throwable("Preset is null: ERROR - NO fallback applied"));
            } else {
                Log.w("PresetRepository", "Fallback to default preset: " + entity.presetName);
                CrashLogger
                        .getInstance()
                        .report(new Throwable("Preset: " + name + "> is null: fallback applied"));
            }
        }
        return entity;
    }

    /**
     * Names come in database order, not the user's saved order from getOrderedPresets.
     */
    public ArrayList<String> getPresetNames() {
        List<EqDatabaseHelper.PresetSummary> presets = database.getAllPresets();
        ArrayList<String> names = new ArrayList<>();
        for (EqDatabaseHelper.PresetSummary p : presets) {
            names.add(p.name);
        }
        return names;
    }

    /**
     * Overwrites the current (reconciled) working state with the given preset, and builds a fresh
     * state only when none could be loaded; then records the name as the last GEQ preset unless it
     * is a PEQ preset.
     */
    public void applyPreset(EffectsParametersEntity preset) {
        WorkingPresetState state = loadWorkingState();
        if (state == null) {
            state = new WorkingPresetState(preset);
        }else{
            state.load(preset);
        }
        stateManager.setWorkingState(state);

        if (!PresetEqHelper.isPeqPreset(preset)) {
            stateManager.setLastGeqPreset(preset.presetName);
        }
    }

    /**
     * Blank or whitespace-only names never exist; the name is trimmed, so " Dre " finds "Dre". A
     * lookup error counts as not existing.
     */
    public boolean existsByName(String name) {
        if (name == null || name.trim().isEmpty()) return false;
        try {
            return database.loadPreset(database.getReadableDatabase(), name.trim()) != null;
        } catch (Exception e) {
            CrashLogger.getInstance().report(new Throwable("existsByName failed for: " + name, e));
            return false;
        }
    }

    public boolean savePreset(EffectsParametersEntity preset) {
        try {
            // Works on a copy so that upgradeToVersion2 does not change the caller's object.
            EffectsParametersEntity entity = preset.copy();
            PresetEqHelper.upgradeToVersion2(entity);
            boolean success = database.savePreset(database.getWritableDatabase(), entity);
            if (success) {
                // Listeners are notified only after a successful write.
                PresetChangeNotifier.onPresetSaved(appContext, this);
            } else {
                CrashLogger.getInstance().log("Preset save failed for: " + entity.presetName);
            }
            return success;
        } catch (RuntimeException e) {
            CrashLogger.getInstance().report(e);
            return false;
        }
    }

    /**
     * Unlike existsByName this does not trim the name. Loaded entities are upgraded before they
     * are returned, so callers always see the upgraded format.
     */
    public EffectsParametersEntity findByName(String name) {
        try {
            EffectsParametersEntity entity = database.loadPreset(database.getReadableDatabase(), name);
            if (entity != null) {
                PresetEqHelper.upgradeToVersion2(entity);
            }
            return entity;
        } catch (RuntimeException e) {
            CrashLogger.getInstance().report(e);
            return null;
        }
    }

    /**
     * Leaves a valid state unchanged, swaps a graphic-EQ state whose preset is no longer listed
     * for another GEQ preset, or resets it to a default FLAT graphic EQ when none can be loaded.
     */
    public WorkingPresetState reconcileState(WorkingPresetState state) {
        // With PEQ enabled and a PEQ preset in the state there is nothing to check.
        if (stateManager.isPeqEnabled() && PresetEqHelper.isPeqPreset(state.currentPreset)) {
            return state;
        }

        final Context context = appContext;
        ArrayList<EqDatabaseHelper.PresetSummary> visibleOrdered = getOrderedPresets(context, true);
        for (EqDatabaseHelper.PresetSummary preset : visibleOrdered) {
            // Only a non-PEQ summary with the same name counts, and only while the state itself
            // holds a graphic-EQ preset.
            if (!preset.name.equals(state.currentPreset.presetName) || preset.isPeq || PresetEqHelper.isPeqPreset(state.currentPreset)) {
                continue;
            }

            // Writes the preference only when it differs, avoiding a write on every load.
            if (!preset.name.equals(stateManager.prefs.getString("last_geq_preset", ""))) {
                stateManager.setLastGeqPreset(preset.name);
            }
            return state;
        }

        // With PEQ enabled, a preset that was not matched above is kept as it is.
        if (stateManager.isPeqEnabled()) {
            return state;
        }

        ArrayList<EqDatabaseHelper.PresetSummary> ordered = getOrderedPresets(context, false);
        String lastGeqName = stateManager.prefs.getString("last_geq_preset", "");
        EffectsParametersEntity replacement = null;
        // Takes the first loadable GEQ preset in user order, but the last used GEQ preset wins if
        // it loads. With order [Vpower, Dre, Metal] and last "Metal", Metal is chosen; if Metal
        // fails to load, Vpower is.
        for (EqDatabaseHelper.PresetSummary candidate : ordered) {
            if (candidate.isPeq) continue;
            EffectsParametersEntity loaded = findByName(candidate.name);
            if (loaded == null) continue;

            if (replacement == null) {
                replacement = loaded;
            }
            if (candidate.name.equals(lastGeqName)) {
                replacement = loaded;
                break;
            }
        }

        if (replacement != null) {
            state.load(replacement);
            stateManager.setLastGeqPreset(replacement.presetName);
        } else {
            // The on/off flag is read before eqEffect is replaced so the reset does not switch the
            // EQ on or off.
            boolean active = state.currentPreset.params.eqEffect.active;
            state.switchType("GEQ");
            state.currentPreset.params.eqEffect = PresetEqHelper.createEqEffect("GEQ");
            state.currentPreset.params.eqEffect.active = active;
            state.currentPreset.presetName = "FLAT";
        }

        // Only the replacement paths persist the state; the early returns write nothing.
        stateManager.setWorkingState(state);
        return state;
    }

    /**
     * Orders presets by the JSON name list in "preset_order": listed names missing from the
     * database are dropped, then unlisted database presets are appended in database order.
     * includePeq false removes PEQ presets only while PEQ is disabled.
     */
    public ArrayList<EqDatabaseHelper.PresetSummary> getOrderedPresets(Context context, boolean includePeq) {
        List<EqDatabaseHelper.PresetSummary> presets = database.getAllPresets();
        Map<String, EqDatabaseHelper.PresetSummary> presetMap = new HashMap<>();
        for (EqDatabaseHelper.PresetSummary p : presets) {
            presetMap.put(p.name, p);
        }

        ArrayList<EqDatabaseHelper.PresetSummary> ordered = new ArrayList<>();
        SharedPreferences prefs = PreferencesHelper.getInstance(context).prefs;
        // Default order used when no order has been saved.
        String orderJson = prefs.getString("preset_order",
                "[\"Vpower\",\"V1000\",\"Dre\",\"Master\",\"Metal\",\"V500\",\"Kick\",\"Metal xBass\",\"Turbo Clarity\",\"Turbo xBass\",\"Grunge\",\"Pop 60\",\"Pop 70\",\"Pop Rock\",\"Classic\",\"Reggae\",\"Dance\",\"Fusion Pop Power\",\"Prog Pop\",\"RnB\",\"Samba\",\"Soul\",\"V2000\",\"V250\",\"\ud83d\udd3c Volume x2 \ud83d\udd3c\",\"\ud83d\udd3c Volume x3 \ud83d\udd3c\"]");

        if (orderJson != null && !orderJson.isEmpty()) {
            Gson gson = new Gson();
            List<String> orderList = gson.fromJson(orderJson,
                    new TypeToken<List<String>>() {}.getType());

            for (String name : orderList) {
                EqDatabaseHelper.PresetSummary p = presetMap.get(name);
                if (p != null) {
                    ordered.add(p);
                }
            }

            // Compares by name against what is already ordered; a summary with a null name is
            // always appended.
            for (EqDatabaseHelper.PresetSummary p : presets) {
                boolean found = false;
                if (p.name != null) {
                    for (EqDatabaseHelper.PresetSummary existing : ordered) {
                        if (p.name.equals(existing.name)) {
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    ordered.add(p);
                }
            }
        } else {
            ordered.addAll(presets);
        }

        if (!includePeq && !stateManager.isPeqEnabled()) {
            ordered.removeIf(preset -> preset.isPeq);
        }

        return ordered;
    }
}
