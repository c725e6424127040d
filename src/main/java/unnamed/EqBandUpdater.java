/*
 * Returns config.withEqBand for its target, band index and gain; the object carries all five
 * binder arguments as built.
 */
package unnamed;

import java.util.function.UnaryOperator;

/** Sets one band's gain; the binder's extra and flag arguments do not change the config. */
public final class EqBandUpdater implements UnaryOperator<AudioConfig> {
    public final EqTarget target;
    public final int band;
    public final float gain;
    public final float extra;
    public final boolean flag;

    public EqBandUpdater(EqTarget target, int band, float gain, float extra, boolean flag) {
        this.target = target;
        this.band = band;
        this.gain = gain;
        this.extra = extra;
        this.flag = flag;
    }

    @Override
    public AudioConfig apply(AudioConfig config) {
        return config.withEqBand(target, band, gain);
    }
}
