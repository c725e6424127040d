/*
 * Typed getters and setters over the default SharedPreferences. Each method maps to one fixed key
 * with its own default, and JSON values are converted with a shared Gson. Writes use apply(),
 * which updates memory at once and saves to disk in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.obtatec.xeq.presets.EffectsParametersEntity;
import com.obtatec.xeq.presets.WorkingPresetState;
import com.obtatec.xeq.ManagedApp;

/** The app's settings, kept in the default shared preferences. */
public final class PreferencesHelper {
    public final SharedPreferences prefs;

    /**
     * getInstance builds a new wrapper on every call, but the default preferences of one app
     * resolve to the same SharedPreferences object, so all instances see the same values.
     */
    private PreferencesHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PreferencesHelper getInstance(Context context) {
        return new PreferencesHelper(context);
    }

    private static final Gson GSON = new Gson();

    /** The name of the current preset, kept with the working state. */
    public String getCurrentPresetName() {
        // Returns "" rather than null when no name was ever stored.
        return prefs.getString("current_preset_name", "");
    }

    /** The current preset with unsaved changes, kept while "current_preset_is_modified" is set. */
    public EffectsParametersEntity getModifiedPreset() {
        String json = prefs.getString("current_preset_modified", null);
        // Returns null when nothing is stored. Gson throws if the stored text is not valid JSON.
        return json == null ? null : GSON.fromJson(json, EffectsParametersEntity.class);
    }

    public WorkingPresetState getWorkingState() {
        String json = prefs.getString("working_preset_state", null);
        return json == null ? null : GSON.fromJson(json, WorkingPresetState.class);
    }

    public void setWorkingState(WorkingPresetState state) {
        // The name is written in the same edit as the state, so the two keys change together.
        // state.currentPreset must not be null.
        prefs.edit().putString("working_preset_state", GSON.toJson(state))
                .putString("current_preset_name", state.currentPreset.presetName).apply();
    }

    /** The EQ band count in use; 35 is the parametric EQ. */
    public int getEqType() {
        // Defaults to 10 when no type was ever stored.
        return prefs.getInt("eq_type", 10);
    }

    public boolean isPeqEnabled() {
        // Defaults to true when unset.
        return prefs.getBoolean("peq_enabled", true);
    }

    public void setLastGeqPreset(String name) {
        prefs.edit().putString("last_geq_preset", name).apply();
    }

    public boolean showPresetTypeIcons() {
        // Defaults to true when unset.
        return prefs.getBoolean("show_preset_type_icons", true);
    }

    /** Which EQ stages run: bit 0 the pre EQ, bit 1 the post EQ. */
    public int getEqStageMode() {
        // Defaults to 3, both bits set, so both stages run. A stored 1 runs only the pre EQ, 2
        // only the post EQ, and 0 neither.
        return prefs.getInt("eq_stage_mode", 3);
    }

    /** The headroom in dB taken before the EQ and given back after it. */
    public float getEqHeadroom() {
        return prefs.getInt("eq_headroom", 0);
    }

    // Session members: the global switch, session mode, the current audio session and the managed apps.

    public boolean isGlobalSwitchOn() {
        // Defaults to true when unset.
        return prefs.getBoolean("global_switch_on", true);
    }

    /** Session mode: the engine follows the audio session of the playing app instead of the global mix. */
    public boolean isSessionActive() {
        return prefs.getBoolean("AudioSessionIdMode", false);
    }

    /** Writes the session mode; false puts the engine back on the global mix. */
    public void setSessionMode(boolean sessionMode) {
        // Thanks to apply(), isSessionActive returns the new value as soon as this call returns.
        prefs.edit().putBoolean("AudioSessionIdMode", sessionMode).apply();
    }

    /** Asks the next engine restore to move the state in memory onto the session now in force. */
    public void requestSessionRestore() {
        prefs.edit().putBoolean("session_needs_restore", true).apply();
    }

    /** True once after requestSessionRestore(). */
    public boolean needsRestore() {
        // Read and clear: after one request, the first call returns true and removes the key, and
        // every later call returns false until a new request.
        boolean needed = prefs.getBoolean("session_needs_restore", false);
        if (needed) {
            prefs.edit().remove("session_needs_restore").apply();
        }
        return needed;
    }

    public AudioSessionInfo currentSession() {
        // With nothing recorded, this returns id 0, time 0 and a null package.
        return new AudioSessionInfo(prefs.getInt("current_session_id", 0),
                prefs.getLong("current_session_time", 0L), prefs.getString("current_session_package", null));
    }

    public void recordSession(int sessionId, long time, String packageName) {
        // All three values go in one edit, so a reader never sees the id of one session with the
        // package of another.
        prefs.edit().putInt("current_session_id", sessionId).putLong("current_session_time", time)
                .putString("current_session_package", packageName).apply();
    }

    public ManagedApp findApp(String packageName) {
        // Each app has its own key made of "managed_app:" and the package name. The result is null
        // for an app that was never saved.
        String json = prefs.getString("managed_app:" + packageName, null);
        return json == null ? null : GSON.fromJson(json, ManagedApp.class);
    }

    public void saveApp(ManagedApp app) {
        // Saving an app whose package is already stored replaces the earlier entry.
        prefs.edit().putString("managed_app:" + app.packageName, GSON.toJson(app)).apply();
    }
}
