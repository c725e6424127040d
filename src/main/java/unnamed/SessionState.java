package unnamed;

import android.media.audiofx.DynamicsProcessing;

/**
 * The shape of the engine's effect: the audio session (0 for the global mix), which EQ stages are in
 * use, the band frequencies (gains; its length is the band count), the gain before the stages
 * (levelA), the gain added after them (levelB) and the buffer size in frames (gainIndex, 0 for the
 * default). An EqualizerStage of the preset converter, placed on a session.
 */
public final class SessionState {
    public static final int CHANNELS = 2;
    public static final int MBC_BANDS = 3;

    public final int sessionId;
    public final EqualizerStage.Mode route;
    public final float[] gains;
    public final float levelA;
    public final float levelB;
    public final int gainIndex;

    public SessionState(int sessionId, EqualizerStage.Mode route, float[] gains, float levelA, float levelB, int gainIndex) {
        this.sessionId = sessionId;
        this.route = route;
        this.gains = gains;
        this.levelA = levelA;
        this.levelB = levelB;
        this.gainIndex = gainIndex;
    }

    public SessionState(int sessionId, EqualizerStage stage) {
        this(sessionId, stage.mode, stage.frequencies, stage.eqGain, stage.gain, stage.bufferFrames);
    }

    public boolean hasPreEq() {
        return route != EqualizerStage.Mode.POST_ONLY;
    }

    public boolean hasPostEq() {
        return route != EqualizerStage.Mode.PRE_ONLY;
    }

    /** Same session and same effect layout, so the effect can be updated in place. */
    public boolean sameLayout(SessionState other) {
        return other != null && other.sessionId == sessionId && other.route == route
                && other.gains.length == gains.length && other.gainIndex == gainIndex;
    }

    /** The buffer size in milliseconds at the device's output rate, or 0 for the effect's default. */
    public float frameMs() {
        if (gainIndex <= 0) {
            return 0.0F;
        }
        return gainIndex * 1000.0F / PresetConverter.getNativeSampleRate();
    }

    public DynamicsProcessing.Config buildConfig() {
        int bands = gains.length;
        DynamicsProcessing.Config.Builder builder = new DynamicsProcessing.Config.Builder(
                DynamicsProcessing.VARIANT_FAVOR_FREQUENCY_RESOLUTION, CHANNELS,
                hasPreEq(), bands, true, MBC_BANDS, hasPostEq(), bands, true);
        if (gainIndex > 0) {
            builder.setPreferredFrameDuration(frameMs());
        }
        return builder.build();
    }
}
