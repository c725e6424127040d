/*
 * An immutable value holding one audio session's id, its recording time and its app's package
 * name, all set once in the constructor.
 */
package unnamed;

/** The last audio session recorded: its id, when it was recorded, and the app it belongs to. */
public final class AudioSessionInfo {
    public final int sessionId;
    public final long time;
    public final String packageName;

    public AudioSessionInfo(int sessionId, long time, String packageName) {
        this.sessionId = sessionId;
        this.time = time;
        this.packageName = packageName;
    }
}
