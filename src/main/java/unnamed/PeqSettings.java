/*
 * An immutable set of ten values for four parametric EQ bands. Each band has a frequency and a
 * gain, and only the two middle bells also carry a Q.
 */
package unnamed;

/** The four parametric EQ bands: low shelf, two bells and high shelf. */
public final class PeqSettings {
    public final float lfFrequency;
    public final float lfGain;
    public final float lmfFrequency;
    public final float lmfQ;
    public final float lmfGain;
    public final float hmfFrequency;
    public final float hmfQ;
    public final float hmfGain;
    public final float hfFrequency;
    public final float hfGain;

    /**
     * The argument order is frequency, then Q (bells only), then gain for each band, from low to
     * high. All values are floats, so swapped arguments compile without complaint.
     */
    public PeqSettings(float lfFrequency, float lfGain, float lmfFrequency, float lmfQ, float lmfGain,
                       float hmfFrequency, float hmfQ, float hmfGain, float hfFrequency, float hfGain) {
        this.lfFrequency = lfFrequency;
        this.lfGain = lfGain;
        this.lmfFrequency = lmfFrequency;
        this.lmfQ = lmfQ;
        this.lmfGain = lmfGain;
        this.hmfFrequency = hmfFrequency;
        this.hmfQ = hmfQ;
        this.hmfGain = hmfGain;
        this.hfFrequency = hfFrequency;
        this.hfGain = hfGain;
    }

    /** A flat curve. */
    public static PeqSettings defaults() {
        // Every gain is 0, so no band changes the sound. The frequencies run 100, 500, 3000 and
        // 8000 from low to high, and both bells start at Q 1.
        return new PeqSettings(100f, 0f, 500f, 1f, 0f, 3000f, 1f, 0f, 8000f, 0f);
    }
}
