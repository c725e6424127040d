/*
 * An update step for a queued config change. It rebuilds the incoming config with only the limiter
 * switch and the limiter settings taken from limiterConfig.
 */
package unnamed;

import java.util.function.UnaryOperator;

/** Takes only the limiter fields of the given config. */
public final class LimiterUpdater implements UnaryOperator<AudioConfig> {
    public final AudioConfig limiterConfig;

    public LimiterUpdater(AudioConfig limiterConfig) {
        this.limiterConfig = limiterConfig;
    }

    @Override
    public AudioConfig apply(AudioConfig config) {
        // Every other field comes from the incoming config. When this runs after other updates in
        // a chain, their changes survive and only the limiter is replaced.
        return new AudioConfig(config.enabled, config.eqSettings, config.altEqSettings, config.eqLinked,
                config.volume, config.volumeBoost, config.mbcEnabled, config.mbcBands,
                limiterConfig.limiterEnabled, limiterConfig.limiter);
    }
}
