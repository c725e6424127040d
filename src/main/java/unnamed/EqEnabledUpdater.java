/*
 * A config update that returns config.withEqEnabled for its stored target and flag, switching the
 * EQ of those stages on or off.
 */
package unnamed;

import java.util.function.UnaryOperator;

public final class EqEnabledUpdater implements UnaryOperator<AudioConfig> {
    public final EqTarget target;
    public final boolean enabled;

    public EqEnabledUpdater(EqTarget target, boolean enabled) {
        this.target = target;
        this.enabled = enabled;
    }

    @Override
    public AudioConfig apply(AudioConfig config) {
        return config.withEqEnabled(target, enabled);
    }
}
