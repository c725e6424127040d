/*
 * An immutable description of one engine config. The static helpers read the stored stage mode
 * bits: mode 3 runs both EQs, 1 only the pre EQ, 2 only the post EQ, and 0 neither.
 */
package unnamed;

/**
 * The EQ stages an engine config uses: which of pre and post EQ run, on which band frequencies,
 * the headroom taken before the EQ and given back after it, and the buffer size in frames.
 */
public final class EqualizerStage {
    public enum Mode { STANDARD, PRE_ONLY, POST_ONLY }

    public final int channels;
    public final Mode mode;
    /**
     * The array is kept as passed, not copied, so the caller must not change it afterwards.
     */
    public final float[] frequencies;
    public final float eqGain;
    public final float gain;
    public final short bufferFrames;

    public EqualizerStage(int channels, Mode mode, float[] frequencies, float eqGain, float gain, short bufferFrames) {
        this.channels = channels;
        this.mode = mode;
        this.frequencies = frequencies;
        this.eqGain = eqGain;
        this.gain = gain;
        this.bufferFrames = bufferFrames;
    }

    /** Bit 0 of the stored stage mode: the pre EQ runs. */
    public static boolean hasPre(int stageMode) {
        return (stageMode & 1) != 0;
    }

    /** Bit 1 of the stored stage mode: the post EQ runs. */
    public static boolean hasPost(int stageMode) {
        return (stageMode & 2) != 0;
    }
}
