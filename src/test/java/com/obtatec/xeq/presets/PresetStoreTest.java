/*
 * Exercises PresetRepository over a fresh in-memory EqDatabaseHelper together with the app's
 * shared preferences. The repository reads those preferences for ordering (preset_order), the PEQ
 * switch (peq_enabled), the current preset (current_preset_name) and the last GEQ preset
 * (last_geq_preset). Tests write those keys directly and then call the repository, so each
 * assertion shows how a stored preference steers a listing, a load or a reconcile. Further tests
 * check device bindings, the upgrade of a version 2 database file, and PresetEqHelper's version 2
 * upgrade and PEQ layout checks.
 */
package com.obtatec.xeq.presets;

import static com.obtatec.xeq.presets.TestPresets.context;
import static com.obtatec.xeq.presets.TestPresets.geq;
import static com.obtatec.xeq.presets.TestPresets.peq;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.EqDatabaseHelper;
import unnamed.PreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class PresetStoreTest {
    private EqDatabaseHelper db;
    private PresetRepository repo;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // A new in-memory database per test, so rows saved in one test never reach another.
        db = TestPresets.memoryDb();
        repo = new PresetRepository(context(), db);
        // These are the preferences the repository reads through PreferencesHelper, so edits
        // committed here are seen by the next repository call.
        prefs = PreferencesHelper.getInstance(context()).prefs;
    }

    /**
     * Reduces summaries to their names, keeping list order, so order checks compare plain string
     * lists.
     */
    private static List<String> names(List<EqDatabaseHelper.PresetSummary> presets) {
        List<String> names = new ArrayList<>();
        for (EqDatabaseHelper.PresetSummary p : presets) names.add(p.name);
        return names;
    }

    @Test
    public void savesByNameAndListsInStoredOrderHidingPeqWhenOff() {
        // Saves are keyed by name: the second Rock replaces the first, so three rows remain and
        // band 0 reads 4, not 1.
        assertTrue(repo.savePreset(geq("Rock", 1f)));
        assertTrue(repo.savePreset(geq("Jazz")));
        assertTrue(repo.savePreset(peq("Warm", 3f)));
        assertTrue(repo.savePreset(geq("Rock", 4f)));
        assertEquals(3, db.getAllPresets().size());
        assertEquals(4f, repo.loadByName("Rock").params.eqEffect.bands.get(0).value, 0f);

        // Names in the JSON array come first, in its order, and unlisted presets follow; with Warm
        // and Rock listed, Jazz lands last.
        prefs.edit().putString("preset_order", "[\"Warm\",\"Rock\"]").commit();
        assertEquals(List.of("Warm", "Rock", "Jazz"), names(repo.getOrderedPresets(context(), false)));
        // With PEQ off, the PEQ preset Warm is hidden when the second argument is false, and
        // passing true lists it anyway.
        prefs.edit().putBoolean("peq_enabled", false).commit();
        assertEquals(List.of("Rock", "Jazz"), names(repo.getOrderedPresets(context(), false)));
        assertEquals(List.of("Warm", "Rock", "Jazz"), names(repo.getOrderedPresets(context(), true)));
    }

    @Test
    public void loadsByNameWithFallbackAndKeepsTheWorkingState() {
        repo.savePreset(geq("Rock", 2f));
        repo.savePreset(peq("Warm", 3f));
        // An unknown name still yields a preset rather than null.
        assertEquals("Rock", repo.loadByName("Rock").presetName);
        assertTrue(repo.loadByName("Gone") != null);

        // With the GEQ preset Rock current, the working state keeps a PEQ side in inactiveEq,
        // holding four bands.
        prefs.edit().putString("current_preset_name", "Rock").commit();
        WorkingPresetState state = repo.loadWorkingState();
        assertEquals("Rock", state.currentPreset.presetName);
        assertEquals(4, state.inactiveEq.peqBands.size());

        // Applying the PEQ preset Warm moves Rock's GEQ bands into inactiveEq (band 0 still 2) and
        // records Rock as last_geq_preset, which the PEQ-off case below falls back to.
        repo.applyPreset(repo.loadByName("Warm"));
        WorkingPresetState applied = repo.loadWorkingState();
        assertEquals("Warm", applied.currentPreset.presetName);
        assertEquals(2f, applied.inactiveEq.bands.get(0).value, 0f);
        assertEquals("Rock", prefs.getString("last_geq_preset", ""));

        // With PEQ switched off the PEQ preset gives way to the last GEQ preset.
        prefs.edit().putBoolean("peq_enabled", false).commit();
        assertEquals("Rock", repo.loadWorkingState().currentPreset.presetName);
    }

    @Test
    public void reconcileFallsBackToFlatWhenNoGeqPresetExists() {
        // The only stored preset is PEQ and PEQ is off, so there is no GEQ preset to fall back to
        // and reconcile builds a FLAT GEQ preset with ten bands.
        repo.savePreset(peq("Warm", 3f));
        prefs.edit().putBoolean("peq_enabled", false).commit();
        WorkingPresetState state = repo.reconcileState(new WorkingPresetState(peq("Warm", 3f)));
        assertEquals("FLAT", state.currentPreset.presetName);
        assertEquals("GEQ", state.currentPreset.params.eqType);
        assertEquals(10, state.currentPreset.params.eqEffect.bands.size());
    }

    @Test
    public void keepsPresetsPerBluetoothDevice() {
        // Adding a device that already exists leaves the rename and icon set by updateDevice in
        // place.
        db.addDevice("Buds", "2");
        db.updateDevice("Buds", "2", "My buds", 5);
        db.addDevice("Buds", "2");
        EqDatabaseHelper.DeviceInfo device = db.getDevice("Buds", "2");
        assertEquals("My buds", device.deviceRename);
        assertEquals(5, (int) device.deviceIcon);

        // A preset is bound to a device by deviceName plus deviceType; a lookup must match both,
        // so type 1 finds nothing, and the summary carries the device's rename.
        EffectsParametersEntity bound = geq("Car", 5f);
        bound.deviceName = "Buds";
        bound.deviceType = 2;
        repo.savePreset(bound);
        assertEquals("Car", db.getPresetForDevice(2, "Buds").presetName);
        assertNull(db.getPresetForDevice(1, "Buds"));
        assertEquals("My buds", db.getAllPresets().get(0).deviceRename);

        // Saving again without a device clears the binding.
        repo.savePreset(geq("Car", 5f));
        assertNull(db.getPresetForDevice(2, "Buds"));
    }

    @Test
    public void upgradesAVersion2DatabaseWithLegacyPresets() {
        // Builds a version 2 file by hand: device type and icon stored as TEXT, a version 1 preset
        // with no eqType, and a row whose preset is NULL.
        String path = context().getDatabasePath("legacy.db").getPath();
        context().getDatabasePath("legacy.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE eqpreset (id INTEGER PRIMARY KEY AUTOINCREMENT, presetname TEXT, devicename TEXT, devicetype INTEGER, preset TEXT)");
        old.execSQL("CREATE TABLE devicelist (id INTEGER PRIMARY KEY AUTOINCREMENT, devicename TEXT NOT NULL, devicerename TEXT, devicetype TEXT, deviceicon TEXT, deviceignore INTEGER DEFAULT 0, UNIQUE(devicename, devicetype))");
        old.execSQL("INSERT INTO devicelist (devicename, devicerename, devicetype, deviceicon) VALUES ('Buds', 'Mine', '2', '7')");
        EffectsParametersEntity legacy = geq("Old", 3f);
        legacy.version = 1;
        legacy.params.eqType = null;
        old.execSQL("INSERT INTO eqpreset (presetname, devicename, devicetype, preset) VALUES (?, 'Buds', 2, ?)",
                new Object[]{"Old", new Gson().toJson(legacy)});
        old.execSQL("INSERT INTO eqpreset (presetname, preset) VALUES ('Broken', NULL)");
        old.setVersion(2);
        old.close();

        // Opening the same file at version 3 triggers the upgrade. SQLiteOpenHelper upgrades
        // lazily on first database access, which getAllPresets provides before upgraded is
        // checked.
        EqDatabaseHelper upgraded = new EqDatabaseHelper(context(), "legacy.db", null, 3);
        upgraded.gson = new Gson();
        List<EqDatabaseHelper.PresetSummary> presets = upgraded.getAllPresets();
        assertTrue(upgraded.upgraded);
        // The NULL row is dropped, and the legacy preset survives with its device rename and its
        // band value of 3.
        assertEquals(List.of("Old"), names(presets));
        assertEquals("Mine", presets.get(0).deviceRename);
        assertEquals(3f, new PresetRepository(context(), upgraded).loadByName("Old").params.eqEffect.bands.get(0).value, 0f);
        // typeof reports SQLite's storage class, so 'integer' shows the upgrade rewrote the TEXT
        // values '2' and '7' as numbers.
        try (Cursor c = upgraded.getReadableDatabase().rawQuery("SELECT typeof(devicetype), typeof(deviceicon) FROM devicelist", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("integer", c.getString(0));
            assertEquals("integer", c.getString(1));
        }
        upgraded.close();
    }

    @Test
    public void upgradeToVersion2RefusesNewerAndUnknownPresets() {
        // A preset already newer than version 2 is left untouched: its null bands stay null.
        EffectsParametersEntity newer = geq("New");
        newer.version = 3;
        newer.params.eqEffect.bands = null;
        PresetEqHelper.upgradeToVersion2(newer);
        assertNull(newer.params.eqEffect.bands);
        // Three PEQ bands instead of four is a layout toPeqSettings refuses with null.
        EffectsParametersEntity odd = peq("Odd", 1f);
        odd.params.eqEffect.peqBands.remove(3);
        assertNull(PresetEqHelper.toPeqSettings(odd.params.eqEffect));
        // An active PEQ with a bad layout is upgraded to the default bands.
        PresetEqHelper.upgradeToVersion2(odd);
        // Band 0 gain goes from 1 to 0, showing the bands were replaced by defaults rather than
        // patched.
        assertEquals(4, odd.params.eqEffect.peqBands.size());
        assertEquals(0f, odd.params.eqEffect.peqBands.get(0).gainDb, 0f);
        EffectsParametersEntity wrongType = peq("Wrong", 1f);
        // A band with filterType BELL in the fourth slot is likewise refused.
        wrongType.params.eqEffect.peqBands.get(3).filterType = "BELL";
        assertNull(PresetEqHelper.toPeqSettings(wrongType.params.eqEffect));
    }
}
