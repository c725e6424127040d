/*
 * Sums the dB responses of a low shelf, two bells and a high shelf at each frequency, which equals
 * the response of the four filters in series, then clamps the sum. bell and shelf build biquad
 * coefficients, and response turns those coefficients into dB.
 */
package unnamed;

/**
 * The response of the four parametric bands (RBJ shelf and bell filters at 48 kHz) on the 35 PEQ
 * frequencies, in dB.
 */
public final class CurveModel {
    private static final double SAMPLE_RATE = 48000.0;

    /** Gains in dB on {@link EqBandTable#PEQ_35}, each held within lowerBound..upperBound. */
    public static Result compute(PeqSettings s, float lowerBound, float upperBound) {
        // The result shares this array with PEQ_35, so changing the result's frequencies changes
        // the table.
        float[] frequencies = EqBandTable.PEQ_35.frequencies;
        float[] gains = new float[frequencies.length];
        for (int i = 0; i < frequencies.length; i++) {
            // w is the angle per sample: 1000 Hz at 48 kHz gives about 0.131 radians.
            double w = 2 * Math.PI * frequencies[i] / SAMPLE_RATE;
            double db = shelf(true, s.lfFrequency, s.lfGain, w)
                    + bell(s.lmfFrequency, s.lmfQ, s.lmfGain, w)
                    + bell(s.hmfFrequency, s.hmfQ, s.hmfGain, w)
                    + shelf(false, s.hfFrequency, s.hfGain, w);
            gains[i] = (float) Math.max(lowerBound, Math.min(upperBound, db));
        }
        return new Result(frequencies, gains);
    }

    private static double bell(float f0, float q, float gainDb, double w) {
        // a is the square root of the linear gain: 6 dB gives about 1.41. At 0 dB a is 1, so
        // numerator and denominator match and the bell is flat.
        double a = Math.pow(10, gainDb / 40.0);
        double w0 = 2 * Math.PI * f0 / SAMPLE_RATE;
        double alpha = Math.sin(w0) / (2 * q);
        double cos = Math.cos(w0);
        return response(1 + alpha * a, -2 * cos, 1 - alpha * a, 1 + alpha / a, -2 * cos, 1 - alpha / a, w);
    }

    private static double shelf(boolean low, float f0, float gainDb, double w) {
        double a = Math.pow(10, gainDb / 40.0);
        double w0 = 2 * Math.PI * f0 / SAMPLE_RATE;
        double cos = (low ? 1 : -1) * Math.cos(w0);
        // This equals 2*sqrt(a)*alpha for a shelf slope of 1, where alpha is sin(w0)/sqrt(2).
        double beta = 2 * Math.sqrt(a) * Math.sin(w0) / Math.sqrt(2);
        double b0 = a * ((a + 1) - (a - 1) * cos + beta);
        double b1 = 2 * a * ((a - 1) - (a + 1) * cos);
        double b2 = a * ((a + 1) - (a - 1) * cos - beta);
        double a0 = (a + 1) + (a - 1) * cos + beta;
        double a1 = -2 * ((a - 1) + (a + 1) * cos);
        double a2 = (a + 1) + (a - 1) * cos - beta;
        // With cos negated, negating b1 and a1 gives the high-shelf coefficients.
        return low ? response(b0, b1, b2, a0, a1, a2, w) : response(b0, -b1, b2, a0, -a1, a2, w);
    }

    private static double response(double b0, double b1, double b2, double a0, double a1, double a2, double w) {
        double c1 = Math.cos(w), s1 = Math.sin(w), c2 = Math.cos(2 * w), s2 = Math.sin(2 * w);
        // These are the numerator and denominator of the transfer function at angle w; the sign of
        // the imaginary parts cancels in the squared magnitude.
        double nr = b0 + b1 * c1 + b2 * c2, ni = b1 * s1 + b2 * s2;
        double dr = a0 + a1 * c1 + a2 * c2, di = a1 * s1 + a2 * s2;
        // The ratio of squared magnitudes is a power ratio, so 10*log10 gives dB; a ratio of 4
        // gives about 6 dB.
        return 10 * Math.log10((nr * nr + ni * ni) / (dr * dr + di * di));
    }

    public static final class Result {
        public final float[] frequencies;
        public final float[] gains;

        public Result(float[] frequencies, float[] gains) {
            this.frequencies = frequencies;
            this.gains = gains;
        }
    }
}
