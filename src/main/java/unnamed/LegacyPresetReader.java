/*
 * Builds a preset from one legacy row. It parses the JSON column with Gson, then lets the name,
 * device name and device type columns override the parsed values when they hold data.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.obtatec.xeq.presets.EffectsParametersEntity;

/**
 * Reads one row of the legacy "eqpreset" table (presetname, devicename, devicetype, preset JSON)
 * during the upgrade to version 3. The loaded preset is brought to version 2 when it is read.
 */
public final class LegacyPresetReader {
    private static final Gson GSON = new Gson();

    /** Null when the row has no preset JSON or the JSON does not parse. */
    public static EffectsParametersEntity readPreset(SQLiteDatabase db, Cursor cursor) {
        // getColumnIndex returns -1 for a missing column, so every column is optional and each one
        // is checked before it is read.
        int presetIndex = cursor.getColumnIndex("preset");
        if (presetIndex < 0 || cursor.isNull(presetIndex)) {
            return null;
        }
        EffectsParametersEntity entity;
        try {
            // Gson throws on malformed JSON. The failure is logged and the row is skipped instead
            // of stopping the upgrade.
            entity = GSON.fromJson(cursor.getString(presetIndex), EffectsParametersEntity.class);
        } catch (RuntimeException e) {
            CrashLogger.getInstance().recordException(e);
            return null;
        }
        // Gson returns null for empty input, which also skips the row.
        if (entity == null) {
            return null;
        }
        // The presetname column wins over any name inside the JSON. The row is dropped only when
        // neither one supplies a name.
        int nameIndex = cursor.getColumnIndex("presetname");
        if (nameIndex >= 0 && !cursor.isNull(nameIndex)) {
            entity.presetName = cursor.getString(nameIndex);
        }
        if (entity.presetName == null) {
            return null;
        }
        // The device fields are overwritten only by non-null columns; otherwise the values from
        // the JSON stay.
        int deviceIndex = cursor.getColumnIndex("devicename");
        if (deviceIndex >= 0 && !cursor.isNull(deviceIndex)) {
            entity.deviceName = cursor.getString(deviceIndex);
        }
        int typeIndex = cursor.getColumnIndex("devicetype");
        if (typeIndex >= 0 && !cursor.isNull(typeIndex)) {
            entity.deviceType = cursor.getInt(typeIndex);
        }
        return entity;
    }
}
