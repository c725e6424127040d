/*
 * Builds complete version 2 GEQ and PEQ presets, filled with defaults and marked active, and an
 * in-memory EqDatabaseHelper at version 3, for the preset and converter tests.
 */
package com.obtatec.xeq.presets;

import android.content.Context;

import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import unnamed.EqDatabaseHelper;

/** Presets and an in-memory store for the preset tests. */
public final class TestPresets {
    public static EqDatabaseHelper memoryDb() {
        // A null name makes SQLiteOpenHelper keep the database in memory.
        EqDatabaseHelper db = new EqDatabaseHelper(context(), null, null, 3);
        // gson is assigned after construction, as the upgrade test also does for its own helper.
        db.gson = new Gson();
        return db;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A complete 10-band GEQ preset; band i gets values[i]. */
    public static EffectsParametersEntity geq(String name, float... values) {
        EffectsParametersEntity e = preset(name, "GEQ");
        // Fewer values than bands leave the rest at their defaults; more values than bands would
        // make get throw.
        for (int i = 0; i < values.length; i++) {
            e.params.eqEffect.bands.get(i).value = values[i];
        }
        return e;
    }

    /** A complete PEQ preset with the default bands and the given low-shelf gain. */
    public static EffectsParametersEntity peq(String name, float lfGain) {
        EffectsParametersEntity e = preset(name, "PEQ");
        e.params.eqEffect.peqBands.get(0).gainDb = lfGain;
        return e;
    }

    private static EffectsParametersEntity preset(String name, String type) {
        EffectsParametersEntity e = new EffectsParametersEntity();
        e.presetName = name;
        e.version = 2;
        e.params = new EffectsParametersEntity.Params();
        e.params.eqType = type;
        e.sanitizeAndFillMissingDefaults();
        // eqEffect is touched only after sanitizeAndFillMissingDefaults has run.
        e.params.eqEffect.active = true;
        return e;
    }
}
