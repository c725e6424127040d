/*
 * Loads the ordered preset list through the repository on the first get, keeps it until clear, and
 * guards both with the object's lock.
 */
package unnamed;

import android.content.Context;

import com.obtatec.xeq.presets.PresetRepository;

import java.util.ArrayList;

/** The ordered preset list of the preset screens, read once until cleared. */
public final class PresetCache {
    private ArrayList<EqDatabaseHelper.PresetSummary> presets;

    public synchronized ArrayList<EqDatabaseHelper.PresetSummary> get(Context context, PresetRepository repository) {
        if (presets == null) {
            // Later calls return this same list object, so callers that modify it change the
            // cache. The synchronized get also keeps concurrent first calls from loading twice.
            presets = repository.getOrderedPresets(context, false);
        }
        return presets;
    }

    public synchronized void clear() {
        presets = null;
    }
}
