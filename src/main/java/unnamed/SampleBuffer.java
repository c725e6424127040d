/*
 * Holds an on/off flag and a float array; the array is kept by reference as passed in.
 */
package unnamed;

/** The engine's sample state: whether output is on, and its values. */
public final class SampleBuffer {
    public final boolean enabled;
    public final float[] values;

    public SampleBuffer(boolean enabled, float[] values) {
        this.enabled = enabled;
        this.values = values;
    }
}
