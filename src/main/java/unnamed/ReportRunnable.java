/*
 * Writes a one-line summary of a preset import's imported, skipped and failed counters to
 * CrashLogger. The counters are read when run executes, not when the runnable is made. Any kind
 * other than 1 does nothing.
 */
package unnamed;

import com.obtatec.xeq.presets.PresetZipImporter;

/** Reports the outcome of a preset import run (kind 1) to the crash log. */
public final class ReportRunnable implements Runnable {
    public final PresetZipImporter importer;
    public final byte kind;

    public ReportRunnable(PresetZipImporter importer, byte kind) {
        this.importer = importer;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            CrashLogger.getInstance().log("Preset import: " + importer.importedCount + " imported, "
                    + importer.skippedCount + " skipped, " + importer.failedCount + " failed");
        }
    }
}
