package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.obtatec.xeq.presets.EffectsParametersEntity;
import com.obtatec.xeq.presets.WorkingPresetState;

/** The app's settings, kept in the default shared preferences. */
public final class PreferencesHelper {
    public final SharedPreferences prefs;

    private PreferencesHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PreferencesHelper getInstance(Context context) {
        return new PreferencesHelper(context);
    }

    private static final Gson GSON = new Gson();

    /** The name of the preset last applied. */
    public String getCurrentPresetName() {
        return prefs.getString("current_preset_name", "");
    }

    /** The current preset with unsaved changes, kept while "current_preset_is_modified" is set. */
    public EffectsParametersEntity getModifiedPreset() {
        String json = prefs.getString("current_preset_modified", null);
        return json == null ? null : GSON.fromJson(json, EffectsParametersEntity.class);
    }

    public WorkingPresetState getWorkingState() {
        String json = prefs.getString("working_preset_state", null);
        return json == null ? null : GSON.fromJson(json, WorkingPresetState.class);
    }

    public void setWorkingState(WorkingPresetState state) {
        prefs.edit().putString("working_preset_state", GSON.toJson(state)).apply();
    }

    /** The EQ band count in use; 35 is the parametric EQ. */
    public int getEqType() {
        return prefs.getInt("eq_type", 10);
    }

    public boolean isPeqEnabled() {
        return prefs.getBoolean("peq_enabled", true);
    }

    public void setLastGeqPreset(String name) {
        prefs.edit().putString("last_geq_preset", name).apply();
    }

    public boolean showPresetTypeIcons() {
        return prefs.getBoolean("show_preset_type_icons", true);
    }

    /** Which EQ stages run: bit 0 the pre EQ, bit 1 the post EQ. */
    public int getEqStageMode() {
        return prefs.getInt("eq_stage_mode", 3);
    }

    /** The headroom in dB taken before the EQ and given back after it. */
    public float getEqHeadroom() {
        return prefs.getInt("eq_headroom", 0);
    }
}
