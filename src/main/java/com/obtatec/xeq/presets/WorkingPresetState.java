/*
 * Keeps a working copy of a preset together with a spare EQ effect of the other type. Switching
 * between GEQ and PEQ therefore swaps the two effects instead of discarding edits. Each preset
 * taken in is copied and upgraded to version 2 before use.
 */
package com.obtatec.xeq.presets;

import com.obtatec.xeq.presets.EffectsParametersEntity.EqEffect;
import com.obtatec.xeq.presets.EffectsParametersEntity.Params;

// Mutable current EQ-family state plus one inactive EQ-family snapshot.
public final class WorkingPresetState {
    public EffectsParametersEntity currentPreset;
    public EqEffect inactiveEq;

    public WorkingPresetState(EffectsParametersEntity preset) {
        currentPreset = preset.copy();
        PresetEqHelper.upgradeToVersion2(currentPreset);
        inactiveEq = PresetEqHelper.createEqEffect(PresetEqHelper.isPeqPreset(currentPreset)
                ? "GEQ"
                : "PEQ");
    }

    public WorkingPresetState() {
    }

    public WorkingPresetState copy() {
        WorkingPresetState copy = new WorkingPresetState();
        copy.currentPreset = currentPreset.copy();
        copy.inactiveEq = inactiveEq.copy();
        return copy;
    }

    public void load(EffectsParametersEntity preset) {
        EffectsParametersEntity copy = preset.copy();
        PresetEqHelper.upgradeToVersion2(copy);
        // Loading a preset of the other type parks the outgoing effect as the spare, marked
        // inactive; a load of the same type keeps the old spare.
        if (!copy.params.eqType.equals(currentPreset.params.eqType)) {
            inactiveEq = currentPreset.params.eqEffect.copy();
            inactiveEq.active = false;
        }
        currentPreset = copy;
    }

    public void switchType(String eqType) {
        if (eqType.equals(currentPreset.params.eqType)) {
            return;
        }
        Params params = currentPreset.params;
        EqEffect previous = params.eqEffect;
        // The on/off state stays with the preset: the effect swapped in inherits it and the one
        // swapped out is turned off, then the upgrade fills in any missing bands.
        boolean active = previous.active;
        params.eqEffect = inactiveEq;
        inactiveEq = previous;
        inactiveEq.active = false;
        params.eqEffect.active = active;
        params.eqType = eqType;
        PresetEqHelper.upgradeToVersion2(currentPreset);
    }

    public void validate() {
        PresetEqHelper.upgradeToVersion2(currentPreset);
        String inactiveType = PresetEqHelper.isPeqPreset(currentPreset)
                ? "GEQ"
                : "PEQ";
        if (inactiveEq == null) {
            inactiveEq = PresetEqHelper.createEqEffect(inactiveType);
        }
        EffectsParametersEntity copy = currentPreset.copy();
        Params params = copy.params;
        params.eqType = inactiveType;
        // The spare is upgraded in place through a throwaway copy of the preset, which normalizes
        // its bands for its own type without touching currentPreset.
        params.eqEffect = inactiveEq;
        PresetEqHelper.upgradeToVersion2(copy);
        inactiveEq.active = false;
    }
}
