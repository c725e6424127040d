/*
 * Copies an AudioConfig, replacing only the MBC enabled flag and band list with the values
 * captured at construction. Every other field is carried over from the input unchanged.
 */
package unnamed;

import java.util.ArrayList;
import java.util.function.UnaryOperator;

public final class ConfigUpdater implements UnaryOperator<AudioConfig> {
    public final boolean mbcEnabled;
    public final ArrayList<AudioConfig.MbcBand> mbcBands;

    public ConfigUpdater(ArrayList<AudioConfig.MbcBand> mbcBands, boolean mbcEnabled) {
        this.mbcEnabled = mbcEnabled;
        this.mbcBands = mbcBands;
    }

    @Override // java.util.function.Function
    public final AudioConfig apply(AudioConfig audioConfig) {
        // The arguments follow AudioConfig's constructor order; the replaced values sit in the
        // seventh and eighth positions.
        return new AudioConfig(
                audioConfig.enabled,
                audioConfig.eqSettings,
                audioConfig.altEqSettings,
                audioConfig.eqLinked,
                audioConfig.volume,
                audioConfig.volumeBoost, mbcEnabled, mbcBands, audioConfig.limiterEnabled, audioConfig.limiter);
    }
}
