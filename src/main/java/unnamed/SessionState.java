package unnamed;

import android.media.AudioTrack;
import android.media.audiofx.DynamicsProcessing;

/**
 * The shape of the engine's effect: the audio session (0 for the global mix), which EQ stages are in
 * use, one value per EQ band (its length is the band count), the gain before the stages (levelA), the
 * gain added after them (levelB) and the buffer size in frames (gainIndex, 0 for the default).
 */
public final class SessionState {
    public static final int CHANNELS = 2;
    public static final int MBC_BANDS = 3;

    public final int sessionId;
    public final Route route;
    public final float[] gains;
    public final float levelA;
    public final float levelB;
    public final int gainIndex;

    public SessionState(int sessionId, Route route, float[] gains, float levelA, float levelB, int gainIndex) {
        this.sessionId = sessionId;
        this.route = route;
        this.gains = gains;
        this.levelA = levelA;
        this.levelB = levelB;
        this.gainIndex = gainIndex;
    }

    public boolean hasPreEq() {
        return route != Route.POST_ONLY;
    }

    public boolean hasPostEq() {
        return route != Route.PRE_ONLY;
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
        int rate;
        try {
            rate = AudioTrack.getNativeOutputSampleRate(3);
        } catch (RuntimeException error) {
            rate = 0;
        }
        return gainIndex * 1000.0F / (rate > 0 ? rate : 48000);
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

    /** Which EQ stages the effect uses. */
    public enum Route {
        STANDARD,
        PRE_ONLY,
        POST_ONLY
    }
}
