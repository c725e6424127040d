/*
 * Keeps equalizer presets and known audio devices in a local SQLite database. Each preset is
 * stored as a Gson JSON string in eqpreset_v2, keyed by its unique name, and each device is stored
 * in devicelist, keyed by name plus type. Callers get the shared helper through getInstance, which
 * also creates the Gson that every preset read and write depends on. Upgrades from versions below
 * 3 create both tables, rebuild devicelist with integer columns, and feed each legacy eqpreset row
 * through LegacyPresetReader into savePreset. Preset listings join presets to devices so that each
 * summary can carry the device's rename and icon.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obtatec.xeq.presets.EffectsParametersEntity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public final class EqDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "xeq.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade again, but its body only acts when
     * oldVersion is below 3.
     */
    private static final int DB_VERSION = 3;

    /**
     * The preset methods need this field set; getInstance sets it, but the public constructor does
     * not.
     */
    public Gson gson;

    public static EqDatabaseHelper instance;

    /**
     * Starts false and becomes true once the legacy migration in onUpgrade has run to its end
     * without an exception.
     */
    public boolean upgraded;


    public EqDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Synchronized so that concurrent first calls create only one helper. The application context
     * is used so the long-lived helper holds no reference to the caller's own context.
     */
    public static synchronized EqDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EqDatabaseHelper(context.getApplicationContext(), DB_NAME,
                    null, DB_VERSION);
            instance.gson = new Gson();
            instance.upgraded = false;
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // UNIQUE(presetname) lets savePreset treat the name as the key. IF NOT EXISTS lets
        // onUpgrade call onCreate on an existing database without error.
        String createPresetTable = "CREATE TABLE IF NOT EXISTS eqpreset_v2 (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "presetname TEXT NOT NULL, " + "devicename TEXT, " + "devicetype INTEGER, " + "preset TEXT, " + "UNIQUE(presetname)" + ");";
        db.execSQL(createPresetTable);

        // Allows one row per (devicename, devicetype) pair, and deviceignore starts at 0 for new
        // rows.
        String createDeviceListTable = "CREATE TABLE IF NOT EXISTS devicelist (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "devicename TEXT NOT NULL, " + "devicerename TEXT, " + "devicetype INTEGER, " +
                "deviceicon INTEGER, " + "deviceignore INTEGER DEFAULT 0, " + "UNIQUE(devicename, devicetype)" + ");";
        db.execSQL(createDeviceListTable);
    }


    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions 1 and 2 both take this path. All steps share one transaction, so an exception
        // skips setTransactionSuccessful and nothing here is committed; the exception is only
        // logged, not rethrown.
        if (oldVersion < 3) { // Annahme: Target-Version ist 3
            db.beginTransaction();
            try {
                // Creates eqpreset_v2, and devicelist if it is absent, before the copies below
                // write into them.
                onCreate(db); // Erstellt neue Tabellen, falls nicht vorhanden

                // devicelist exists at this point because onCreate has just made it if it was
                // missing. Its rows are rebuilt into a table whose devicetype and deviceicon hold
                // integers.
                if (tableExists(db)) {
                    if (tableExists(db)) {
                        // Neue Tabelle mit INTEGER-Typen anlegen, falls noch nicht vorhanden
                        String createDeviceListNew = "CREATE TABLE IF NOT EXISTS devicelist_new (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "devicename TEXT NOT NULL, " + "devicerename TEXT, " + "devicetype INTEGER, " + "deviceicon INTEGER, " + "deviceignore INTEGER DEFAULT 0, " + "UNIQUE(devicename, devicetype)" + ");";
                        db.execSQL(createDeviceListNew);

                        // Daten umwandeln und einfügen (SQLite cast TEXT → INTEGER)
                        String migrateData = "INSERT INTO devicelist_new (id, devicename, devicerename, devicetype, deviceicon) " + "SELECT id, devicename, devicerename, " + "CAST(devicetype AS INTEGER), " + "CAST(deviceicon AS INTEGER) " + "FROM devicelist;";
                        // Ids are kept. CAST turns text into numbers, so a devicetype of '2'
                        // becomes 2. deviceignore is not copied, so every copied row gets the
                        // default 0.
                        db.execSQL(migrateData);

                        // Alte Tabelle löschen und neue umbenennen
                        db.execSQL("DROP TABLE devicelist;");
                        // The drop must come first, because the rename needs the name devicelist
                        // to be free.
                        db.execSQL("ALTER TABLE devicelist_new RENAME TO devicelist;");
                    }

                }

                // Vorhandene Presets migrieren
                String legacyQuery = "SELECT * FROM eqpreset";
                // Each legacy row goes through savePreset, which upserts by name. If legacy rows
                // share a name, they end up as one row holding whichever was read last.
                Cursor legacyCursor = db.rawQuery(legacyQuery, null);
                try {
                    if (legacyCursor.moveToFirst()) {
                        do {
                            // Rows that LegacyPresetReader returns as null are skipped.
                            EffectsParametersEntity entity = LegacyPresetReader.readPreset(db, legacyCursor);
                            if (entity != null) {
                                savePreset(db, entity);
                            }
                        } while (legacyCursor.moveToNext());
                    }
                } finally {
                    legacyCursor.close();
                }

                db.setTransactionSuccessful();
                // Set before endTransaction runs in the finally block below.
                this.upgraded = true;
            } catch (Exception ex) {
                Log.e("DbHelper", String.valueOf(ex));
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Always looks for a table named devicelist in the given database, and returns true when
     * sqlite_master lists it.
     */
    public static boolean tableExists(SQLiteDatabase db) {
        String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{"devicelist"});
            return cursor.moveToFirst();
        } finally {
            if (cursor != null) cursor.close();
        }
    }


    /**
     * With a null or blank name, it returns whatever row SQLite yields first, since the query has
     * no ORDER BY. Otherwise it returns the row with exactly that name. It returns null when no
     * row is found, and the cursor is closed on both paths.
     */
    public final EffectsParametersEntity loadPreset(SQLiteDatabase db, String presetName) {
        Cursor cursor;

        if (presetName == null || presetName.trim().isEmpty()) {
            cursor = db.rawQuery("SELECT * FROM eqpreset_v2 LIMIT 1", new String[]{});
        } else {
            cursor = db.rawQuery("SELECT * FROM eqpreset_v2 WHERE presetname = ? " + " LIMIT 1", new String[]{presetName});
        }

        if (cursor.moveToFirst()) {
            String presetJson = cursor.getString(cursor.getColumnIndexOrThrow("preset"));
            cursor.close();
            // The JSON string was copied out before the close, so parsing after closing is fine.
            return gson.fromJson(presetJson, EffectsParametersEntity.class);
        }
        cursor.close();
        return null;
    }

    /**
     * One row of getAllPresets. The device fields are null when the preset has no device or has no
     * matching devicelist row.
     */
    public static final class PresetSummary {
        public final String name;
        public final String deviceName;
        public final String deviceRename;
        public final Integer deviceIcon;

        public final boolean isPeq;
        /**
         * Not final because getAllPresets fills it in after construction, from the presetid
         * column.
         */
        public long presetId;

        public PresetSummary(String presetName, String deviceName, String deviceRename, Integer deviceIcon, boolean isPeq) {
            this.name = presetName;
            this.deviceName = deviceName;
            this.deviceRename = deviceRename;
            this.deviceIcon = deviceIcon;
            this.isPeq = isPeq;
        }
    }

    /**
     * Built by getDevice from a single devicelist row.
     */
    public static final class DeviceInfo {
        public final String deviceRename;
        public final Integer deviceType;
        public final Integer deviceIcon;

        public DeviceInfo(String deviceRename, Integer deviceType, Integer deviceIcon) {
            this.deviceRename = deviceRename;
            this.deviceType = deviceType;
            this.deviceIcon = deviceIcon;
        }
    }

    /**
     * The LEFT JOIN keeps every preset, even those without a device. A preset picks up a device
     * only when its devicename is not blank and both name and type are equal. Sorting uses LOWER,
     * so "bass" comes before "Rock".
     */
    public final ArrayList<PresetSummary> getAllPresets() {
        ArrayList<PresetSummary> presets = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        String sql = "SELECT " + "  p.id AS presetid, p.presetname AS presetname, " + "  p.preset AS preset, " + "  p.devicename AS devicename, " + "  d.devicerename AS devicerename, " + "  d.deviceicon AS deviceicon " + "FROM eqpreset_v2 p " + "LEFT JOIN devicelist d " + "  ON p.devicename IS NOT NULL " + " AND TRIM(p.devicename) <> '' " + " AND d.devicename = p.devicename " + " AND d.devicetype = p.devicetype " + "ORDER BY LOWER(p.presetname) ASC";

        Cursor cursor = db.rawQuery(sql, new String[]{});
        try {
            if (cursor.moveToFirst()) {
                int idxPresetName = cursor.getColumnIndexOrThrow("presetname");
                int idxDevice = cursor.getColumnIndexOrThrow("devicename");
                // getColumnIndex returns -1 for an absent column, and the checks below treat -1 as
                // null.
                int idxDeviceRename = cursor.getColumnIndex("devicerename");
                int idxDeviceIcon = cursor.getColumnIndex("deviceicon");

                do {
                    String presetName = cursor.getString(idxPresetName);
                    String deviceName = cursor.isNull(idxDevice) ? null : cursor.getString(idxDevice);
                    String deviceRename = (idxDeviceRename >= 0 && !cursor.isNull(idxDeviceRename)) ? cursor.getString(idxDeviceRename) : null;
                    Integer deviceIcon = (idxDeviceIcon >= 0 && !cursor.isNull(idxDeviceIcon)) ? cursor.getInt(idxDeviceIcon) : null;

                    boolean isPeq = false;
                    try {
                        String presetJson = cursor.getString(cursor.getColumnIndexOrThrow("preset"));
                        JsonObject root = gson.fromJson(presetJson, JsonObject.class);
                        // isPeq is true only when params.eqType is the string "PEQ". For example,
                        // {"params":{"eqType":"PEQ"}} gives true, while "GEQ" or a missing eqType
                        // gives false. A params value that is not an object throws
                        // ClassCastException, which the RuntimeException catch handles.
                        JsonObject params = (JsonObject) root.get("params");
                        if (params != null && params.has("eqType")) {
                            isPeq = "PEQ".equals(params.get("eqType").getAsString());
                        }
                    } catch (RuntimeException ex) {
                        // A preset whose JSON cannot be read is still listed, with isPeq false;
                        // the exception is only recorded.
                        CrashLogger.getInstance().recordException(ex);
                    }

                    PresetSummary summary = new PresetSummary(presetName, deviceName, deviceRename, deviceIcon, isPeq);
                    summary.presetId = cursor.getLong(cursor.getColumnIndexOrThrow("presetid"));
                    presets.add(summary);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return presets;
    }


    /**
     * Upserts by presetName inside its own transaction. It updates first and inserts only when no
     * row matched. For example, the first save of "Rock" updates 0 rows and inserts; a second save
     * updates 1 row. It returns true when a row was written.
     */
    public final boolean savePreset(SQLiteDatabase db, EffectsParametersEntity preset) {
        ContentValues values = new ContentValues();
        values.put("presetname", preset.presetName);
        values.put("preset", this.gson.toJson(preset));

        String deviceName = preset.deviceName;
        if (deviceName != null) {
            values.put("devicename", deviceName);
        }

        Integer deviceType = preset.deviceType;
        if (deviceType != null) {
            values.put("devicetype", deviceType);
        }

        db.beginTransaction();
        boolean success = false;
        try {
            // Explicit nulls make an update clear device fields left over from an earlier save of
            // the same name.
            if (preset.deviceName == null) {
                values.putNull("devicename");
            }
            if (preset.deviceType == null) {
                values.putNull("devicetype");
            }

            int updated = db.update("eqpreset_v2", values, "presetname = ?", new String[]{preset.presetName});

            if (updated > 0) {
                success = true;
            } else {
                // insert returns -1 when the row cannot be written. In that case success stays
                // false, the transaction is not marked successful, and nothing is committed.
                long inserted = db.insert("eqpreset_v2", null, values);
                success = inserted != -1;
            }

            if (success) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * deviceType is bound as text, and SQLite's INTEGER column affinity converts it for the
     * comparison, so "2" matches a stored 2. Returns null when no row matches.
     */
    public final DeviceInfo getDevice(String deviceName, String deviceType) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "SELECT devicename, devicerename, devicetype, deviceicon, deviceignore " + "FROM devicelist WHERE devicename = ? AND devicetype = ? " + "LIMIT 1";
        Cursor cursor = db.rawQuery(sql, new String[]{deviceName, deviceType});
        try {
            if (cursor.moveToFirst()) {
                cursor.getString(cursor.getColumnIndexOrThrow("devicename"));
                String rename = cursor.getString(cursor.getColumnIndexOrThrow("devicerename"));
                Integer type = cursor.getInt(cursor.getColumnIndexOrThrow("devicetype"));
                int idxIcon = cursor.getColumnIndexOrThrow("deviceicon");
                // The icon is kept as null when the column is empty, rather than being read as a
                // number.
                Integer icon = cursor.isNull(idxIcon) ? null : cursor.getInt(idxIcon);
                cursor.getInt(cursor.getColumnIndexOrThrow("deviceignore"));
                return new DeviceInfo(rename, type, icon);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns one preset saved for this device name and type, or null. With several such presets
     * and no ORDER BY, which one comes back is up to SQLite.
     */
    public final EffectsParametersEntity getPresetForDevice(int deviceType, String deviceName) {
        SQLiteDatabase db = getReadableDatabase();

        String sql = "SELECT preset FROM eqpreset_v2 " + "WHERE devicename = ? AND devicetype = ? " + "LIMIT 1";

        Cursor cursor = db.rawQuery(sql, new String[]{deviceName, String.valueOf(deviceType)});
        try {
            if (cursor.moveToFirst()) {
                String presetJson = cursor.getString(cursor.getColumnIndexOrThrow("preset"));
                return gson.fromJson(presetJson, EffectsParametersEntity.class);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * CONFLICT_IGNORE leaves an existing (name, type) row untouched, including its rename, icon
     * and ignore flag, so calling this for a known device changes nothing. Errors are logged, not
     * thrown.
     */
    public final void addDevice(String deviceName, String deviceType) {
        try {
            SQLiteDatabase db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("devicename", deviceName);
            values.put("devicetype", deviceType);

            db.insertWithOnConflict("devicelist", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            Log.e("DBHelper", "addDevice failed", e);
        }
    }
    /**
     * Only changes a row that already exists; if none matches, nothing is written. Passing a null
     * rename or icon stores NULL, clearing the earlier value.
     */
    public final void updateDevice(String deviceName, String deviceType, String deviceRename, Integer deviceIcon) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("devicerename", deviceRename);
        values.put("deviceicon", deviceIcon);

        db.update("devicelist", values, "devicename = ? AND devicetype = ?", new String[]{deviceName, deviceType});
    }

}
