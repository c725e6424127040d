/*
 * Tells the app's own components that presets changed by sending a broadcast, limited to this
 * package, with the PRESETS_CHANGED action.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.obtatec.xeq.presets.PresetRepository;

/** Tells the app's own components that the stored presets changed. */
public final class PresetChangeNotifier {
    public static final String ACTION_PRESETS_CHANGED = "com.obtatec.xeq.action.PRESETS_CHANGED";

    public static void onPresetSaved(Context context, PresetRepository repository) {
        // setPackage limits delivery to receivers inside this app.
        context.sendBroadcast(new Intent(ACTION_PRESETS_CHANGED).setPackage(context.getPackageName()));
    }
}
