/*
 * Holds a full audio setup as a value. Each with… method rebuilds the whole object and changes
 * only the named fields. The constructor stores the lists it is given, so copies share mbcBands
 * and their band lists with the original; only EqSettings.withBand builds a new list. The EQ
 * methods compute new pre and post stages, and withEq picks which ones to keep by target.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The engine's whole configuration: two EQ stages (pre and post), input gain and balance, the
 * multiband compressor and the limiter. Instances are not changed; the with… methods return copies.
 */
public final class AudioConfig {
    public final boolean enabled;
    public final EqSettings eqSettings;
    public final EqSettings altEqSettings;
    public final boolean eqLinked;
    /**
     * AudioEngine sets the input gain in dB to volume + volumeBoost + the session's eqGain.
     */
    public final float volume;
    public final float volumeBoost;
    public final boolean mbcEnabled;
    /**
     * May be null; AudioEngine then turns the compressor stage off.
     */
    public final ArrayList<MbcBand> mbcBands;
    public final boolean limiterEnabled;
    /**
     * May be null; AudioEngine then leaves the effect's limiter untouched.
     */
    public final Limiter limiter;

    public AudioConfig(boolean enabled, EqSettings eqSettings, EqSettings altEqSettings, boolean eqLinked,
                       float volume, float volumeBoost, boolean mbcEnabled, ArrayList<MbcBand> mbcBands,
                       boolean limiterEnabled, Limiter limiter) {
        this.enabled = enabled;
        this.eqSettings = eqSettings;
        this.altEqSettings = altEqSettings;
        this.eqLinked = eqLinked;
        this.volume = volume;
        this.volumeBoost = volumeBoost;
        this.mbcEnabled = mbcEnabled;
        this.mbcBands = mbcBands;
        this.limiterEnabled = limiterEnabled;
        this.limiter = limiter;
    }

    public AudioConfig withVolume(float volume, float volumeBoost) {
        return new AudioConfig(enabled, eqSettings, altEqSettings, eqLinked, volume, volumeBoost,
                mbcEnabled, mbcBands, limiterEnabled, limiter);
    }

    /**
     * The same dry mix is given to both stages; withEq keeps only the targeted ones.
     */
    public AudioConfig withDryMix(EqTarget target, float dryMix) {
        return withEq(target, eqSettings.withDryMix(dryMix), altEqSettings.withDryMix(dryMix));
    }

    public AudioConfig withEqBand(EqTarget target, int band, float gain) {
        return withEq(target, eqSettings.withBand(band, gain), altEqSettings.withBand(band, gain));
    }

    public AudioConfig withEqEnabled(EqTarget target, boolean eqEnabled) {
        return withEq(target, eqSettings.withEnabled(eqEnabled), altEqSettings.withEnabled(eqEnabled));
    }

    /**
     * PRE replaces only eqSettings and POST only altEqSettings; any other target, BOTH or null,
     * replaces both. Example: POST keeps eqSettings and takes post as altEqSettings.
     */
    private AudioConfig withEq(EqTarget target, EqSettings pre, EqSettings post) {
        return new AudioConfig(enabled,
                target == EqTarget.POST ? eqSettings : pre,
                target == EqTarget.PRE ? altEqSettings : post,
                eqLinked, volume, volumeBoost, mbcEnabled, mbcBands, limiterEnabled, limiter);
    }

    /** One EQ band: centre frequency in Hz and gain in dB. */
    public static final class Band {
        public final float frequency;
        public final float gain;

        public Band(float frequency, float gain) {
            this.frequency = frequency;
            this.gain = gain;
        }
    }

    /** One EQ stage: its dry mix, its bands and whether it is on. */
    public static final class EqSettings {
        /**
         * Percent of unprocessed signal; AudioEngine clamps it to 0–100 when it builds bands.
         */
        public final float dryMix;
        /**
         * AudioEngine puts each band's cutoff at the geometric mean with the next band, so
         * ascending frequencies keep the cutoffs between centres.
         */
        public final ArrayList<Band> bands;
        public final boolean enabled;

        public EqSettings(float dryMix, ArrayList<Band> bands, boolean enabled) {
            this.dryMix = dryMix;
            this.bands = bands;
            this.enabled = enabled;
        }

        EqSettings withDryMix(float value) {
            return new EqSettings(value, bands, enabled);
        }

        /** A band the settings do not have leaves them as they are. */
        EqSettings withBand(int band, float gain) {
            // Example: band 10 of a 10-band stage returns this same instance, so withEq still
            // builds a new AudioConfig but that stage is unchanged.
            if (band < 0 || band >= bands.size()) {
                return this;
            }
            // The list is copied because it may be shared with other configs. The new Band keeps
            // its frequency and takes only the new gain.
            ArrayList<Band> copy = new ArrayList<>(bands);
            copy.set(band, new Band(copy.get(band).frequency, gain));
            return new EqSettings(dryMix, copy, enabled);
        }

        EqSettings withEnabled(boolean value) {
            return new EqSettings(dryMix, bands, value);
        }
    }

    /**
     * AudioEngine passes these to DynamicsProcessing.Limiter, adding the session's gain to
     * postGain.
     */
    public static final class Limiter {
        public final float attackTime;
        public final float releaseTime;
        public final float ratio;
        public final float threshold;
        public final float postGain;

        public Limiter(float attackTime, float releaseTime, float ratio, float threshold, float postGain) {
            this.attackTime = attackTime;
            this.releaseTime = releaseTime;
            this.ratio = ratio;
            this.threshold = threshold;
            this.postGain = postGain;
        }
    }

    /**
     * AudioEngine passes these to DynamicsProcessing.MbcBand, with a fixed -90 dB noise gate
     * threshold and an expander ratio of 1.
     */
    public static final class MbcBand {
        public final boolean active;
        public final float cutoff;
        public final float attackTime;
        public final float releaseTime;
        public final float ratio;
        public final float threshold;
        public final float kneeWidth;
        public final float preGain;
        public final float postGain;

        public MbcBand(boolean active, float cutoff, float attackTime, float releaseTime, float ratio,
                       float threshold, float kneeWidth, float preGain, float postGain) {
            this.active = active;
            this.cutoff = cutoff;
            this.attackTime = attackTime;
            this.releaseTime = releaseTime;
            this.ratio = ratio;
            this.threshold = threshold;
            this.kneeWidth = kneeWidth;
            this.preGain = preGain;
            this.postGain = postGain;
        }
    }
}
