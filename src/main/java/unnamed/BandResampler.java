/*
 * Converts graphic EQ band values between layouts by placing each target band's centre frequency
 * among the source layout's frequencies. Those frequencies must ascend, and values must hold at
 * least one entry per source band.
 */
package unnamed;

/** Maps graphic EQ band values from one band layout to another. */
public final class BandResampler {
    /**
     * Each target band takes the value at its centre frequency, interpolated linearly over log
     * frequency between the source bands; outside the source range the end band's value holds.
     */
    public static float[] resample(float[] values, EqBandTable from, EqBandTable to) {
        float[] src = from.frequencies;
        float[] result = new float[to.bandCount];
        for (int i = 0; i < result.length; i++) {
            float f = to.frequencies[i];
            if (f <= src[0]) {
                result[i] = values[0];
            } else if (f >= src[src.length - 1]) {
                result[i] = values[src.length - 1];
            } else {
                // The loop always stops, because f lies below the last source frequency; j ends at
                // the first source band at or above f.
                int j = 1;
                while (src[j] < f) {
                    j++;
                }
                // For a 1000 Hz target between 910 and 3600 Hz, t is ln(1000/910)/ln(3600/910),
                // about 0.07, so the result lies close to the 910 Hz value.
                double t = Math.log(f / src[j - 1]) / Math.log(src[j] / src[j - 1]);
                result[i] = (float) (values[j - 1] + t * (values[j] - values[j - 1]));
            }
        }
        return result;
    }
}
