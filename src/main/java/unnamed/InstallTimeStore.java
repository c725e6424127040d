/*
 * Reads this package's first-install time from the package manager, and falls back to 0 when the
 * lookup fails.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/** The app's install time as the system recorded it. */
public final class InstallTimeStore {
    /** Wall-clock time of the first install, or 0 when it cannot be read. */
    public static long getInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }
}
