/*
 * Wraps the message in an IllegalStateException and passes it to CrashLogger.report.
 */
package unnamed;

/** Reports a rejected preset or configuration as a non-fatal error. */
public final class ErrorLog {
    public static void report(String message) {
        CrashLogger.getInstance().report(new IllegalStateException(message));
    }
}
