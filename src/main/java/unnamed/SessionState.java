/*
 * Describes a DynamicsProcessing layout and builds its Config. mode decides whether the pre-EQ and
 * post-EQ stages exist, each with one band per entry in frequencies. A 3-band multiband compressor
 * and a limiter sit between them and are always enabled. frameMs turns bufferFrames into a
 * preferred frame duration using the device's native sample rate.
 */
package unnamed;

import android.media.audiofx.DynamicsProcessing;

/**
 * The shape of the engine's effect: the audio session (0 for the global mix), which EQ stages are in
 * use (mode), the band frequencies (frequencies; its length is the band count), the gain before the
 * stages (eqGain), the gain added after them (gain) and the buffer size in frames (bufferFrames, 0
 * for the default). An EqualizerStage of the preset converter, placed on a session.
 */
public final class SessionState {
    /**
     * The config is built for two channels.
     */
    public static final int CHANNELS = 2;
    public static final int MBC_BANDS = 3;

    public final int sessionId;
    public final EqualizerStage.Mode mode;
    public final float[] frequencies;
    public final float eqGain;
    public final float gain;
    public final int bufferFrames;

    public SessionState(int sessionId, EqualizerStage.Mode mode, float[] frequencies, float eqGain, float gain, int bufferFrames) {
        this.sessionId = sessionId;
        this.mode = mode;
        this.frequencies = frequencies;
        this.eqGain = eqGain;
        this.gain = gain;
        this.bufferFrames = bufferFrames;
    }

    public SessionState(int sessionId, EqualizerStage stage) {
        this(sessionId, stage.mode, stage.frequencies, stage.eqGain, stage.gain, stage.bufferFrames);
    }

    public boolean hasPreEq() {
        // Any mode except POST_ONLY includes the pre-EQ stage, and hasPostEq mirrors this, so a
        // mode that is neither PRE_ONLY nor POST_ONLY gets both stages.
        return mode != EqualizerStage.Mode.POST_ONLY;
    }

    public boolean hasPostEq() {
        return mode != EqualizerStage.Mode.PRE_ONLY;
    }

    /** Same session and same effect layout, so the effect can be updated in place. */
    public boolean sameLayout(SessionState other) {
        // Only the band count is compared, not the band frequencies or gains. A changed frequency
        // list of the same length therefore still counts as the same layout.
        return other != null && other.sessionId == sessionId && other.mode == mode
                && other.frequencies.length == frequencies.length && other.bufferFrames == bufferFrames;
    }

    /** The buffer size in milliseconds at the device's output rate, or 0 for the effect's default. */
    public float frameMs() {
        if (bufferFrames <= 0) {
            return 0.0F;
        }
        // Example: 480 frames at a 48000 Hz native rate gives 480 * 1000 / 48000 = 10 ms.
        return bufferFrames * 1000.0F / PresetConverter.getNativeSampleRate();
    }

    public DynamicsProcessing.Config buildConfig() {
        int bands = frequencies.length;
        DynamicsProcessing.Config.Builder builder = new DynamicsProcessing.Config.Builder(
                DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION, CHANNELS,
                hasPreEq(), bands, true, MBC_BANDS, hasPostEq(), bands, true);
        // Without a buffer size, the config keeps the platform's default frame duration.
        if (bufferFrames > 0) {
            builder.setPreferredFrameDuration(frameMs());
        }
        return builder.build();
    }
}
