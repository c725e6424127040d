package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.obtatec.xeq.ManagedApp;

/** The app's settings, kept in the default shared preferences. */
public final class PreferencesHelper {
    public final SharedPreferences prefs;

    private PreferencesHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PreferencesHelper getInstance(Context context) {
        return new PreferencesHelper(context);
    }

    // Session members: the global switch, session mode, the current audio session and the managed apps.

    public boolean isGlobalSwitchOn() {
        return prefs.getBoolean("global_switch_on", true);
    }

    /** Session mode: the engine follows the audio session of the playing app instead of the global mix. */
    public boolean isSessionActive() {
        return prefs.getBoolean("AudioSessionIdMode", false);
    }

    /** Writes the session mode; false puts the engine back on the global mix. */
    public void setGlobalMix(boolean sessionMode) {
        prefs.edit().putBoolean("AudioSessionIdMode", sessionMode).apply();
    }

    /** Asks the next engine restore to move the state in memory onto the session now in force. */
    public void apply() {
        prefs.edit().putBoolean("session_needs_restore", true).apply();
    }

    /** True once after apply(). */
    public boolean needsRestore() {
        boolean needed = prefs.getBoolean("session_needs_restore", false);
        if (needed) {
            prefs.edit().remove("session_needs_restore").apply();
        }
        return needed;
    }

    public AudioSessionInfo currentSession() {
        return new AudioSessionInfo(prefs.getInt("current_session_id", 0),
                prefs.getLong("current_session_time", 0L), prefs.getString("current_session_package", null));
    }

    public void recordSession(int sessionId, long time, String packageName) {
        prefs.edit().putInt("current_session_id", sessionId).putLong("current_session_time", time)
                .putString("current_session_package", packageName).apply();
    }

    public ManagedApp findApp(String packageName) {
        String json = prefs.getString("managed_app:" + packageName, null);
        return json == null ? null : new Gson().fromJson(json, ManagedApp.class);
    }

    public void saveApp(ManagedApp app) {
        prefs.edit().putString("managed_app:" + app.packageName, new Gson().toJson(app)).apply();
    }

    /** The name of the preset in use, shown in the status notification. */
    public String presetName() {
        return prefs.getString("current_preset_name", null);
    }
}
