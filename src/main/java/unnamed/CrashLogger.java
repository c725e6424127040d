/*
 * A single instance sends text to the info log, and sends every Throwable variant through report
 * to the error log with its stack trace, all under one tag.
 */
package unnamed;

import android.util.Log;

/** Crash reporting of the app: errors and breadcrumbs go to the log. */
public final class CrashLogger {
    private static final String TAG = "XEQ";
    private static final CrashLogger INSTANCE = new CrashLogger();

    public static CrashLogger getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void log(Throwable error) {
        report(error);
    }

    public void record(Throwable error) {
        report(error);
    }

    public void recordException(Throwable error) {
        report(error);
    }

    public void report(Throwable error) {
        // String.valueOf turns a null message into the text null.
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }
}
