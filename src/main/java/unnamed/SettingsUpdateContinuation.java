/*
 * Holds the suspended state of SessionsSettings.updateSettings. When resumed, it stores the
 * incoming result and calls updateSettings again with itself.
 */
package unnamed;

@DebugMetadata(c = "com.google.firebase.sessions.settings.SessionsSettings", f = "SessionsSettings.kt", l = {98, 99}, m = "updateSettings", v = 1)
public final class SettingsUpdateContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final SessionsSettings settings;

    public SettingsUpdateContinuation(SessionsSettings sessionsSettings, ContinuationImpl continuation) {
        super(continuation);
        this.settings = sessionsSettings;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit is set on label before updateSettings is called again with this same
        // object, while the low bits keep the suspension step.
        this.label |= Integer.MIN_VALUE;
        return this.settings.updateSettings(this);
    }
}
