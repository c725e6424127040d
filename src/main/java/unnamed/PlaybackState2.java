package unnamed;

/**
 * Immutable value holder. All fields are final and set once from the constructor without checks,
 * so gain, balance, mode and the timestamp are stored exactly as given. The nested types each wrap
 * plain flags or a single int.
 */
public final class PlaybackState2 {
    public static final class Options {
        public final boolean active;
        public final boolean muted;
        public final boolean repeat;
        public Options(boolean active, boolean muted, boolean repeat) {
            this.active = active;
            this.muted = muted;
            this.repeat = repeat;
        }
    }

    public static final class Toggle {
        public final boolean enabled;
        public Toggle(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public static final class Level {
        public final int value;
        public Level(int value) {
            this.value = value;
        }
    }

    public final long timestampMs;
    public final PlaybackState2.Level level;
    public final PlaybackState2.Options options;
    public final double gain;
    public final double balance;
    public final int mode;
    public final PlaybackState2.Toggle toggle;

    public PlaybackState2(
            long timestamp,
            PlaybackState2.Level newLevel,
            PlaybackState2.Options newOptions,
            double gain,
            double balance,
            int mode,
            PlaybackState2.Toggle newToggle) {
        this.timestampMs = timestamp;
        this.level = newLevel;
        this.options = newOptions;
        this.gain = gain;
        this.balance = balance;
        this.mode = mode;
        this.toggle = newToggle;
    }
}
