/*
 * A config update that returns config.withDryMix for its stored target and value, touching only
 * the stages the target names.
 */
package unnamed;

import java.util.function.UnaryOperator;

public final class DryMixUpdater implements UnaryOperator<AudioConfig> {
    public final EqTarget target;
    public final float value;

    public DryMixUpdater(EqTarget target, float value) {
        this.target = target;
        this.value = value;
    }

    @Override
    public AudioConfig apply(AudioConfig config) {
        return config.withDryMix(target, value);
    }
}
