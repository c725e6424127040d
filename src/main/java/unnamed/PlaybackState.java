/*
 * Bundles a millisecond timestamp, a level, three flags, gain, balance, a mode and an on/off
 * toggle, so they can be passed around as one object.
 */
package unnamed;

/**
 * Immutable value holder. All fields are final and set once from the constructor without checks,
 * so gain, balance, mode and the timestamp are stored exactly as given. The nested types each wrap
 * plain flags or a single int.
 */
public final class PlaybackState {
    /**
     * All three flags are booleans, so the argument order active, muted, repeat is not checked by
     * the compiler and must be followed by callers.
     */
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

    /**
     * Wraps one int, with no range applied.
     */
    public static final class Level {
        public final int value;
        public Level(int value) {
            this.value = value;
        }
    }

    public final long timestampMs;
    public final PlaybackState.Level level;
    public final PlaybackState.Options options;
    public final double gain;
    public final double balance;
    public final int mode;
    public final PlaybackState.Toggle toggle;

    /**
     * Nothing is checked for null, so level, options and toggle may be null and readers must allow
     * for it. Because every field here and in the nested types is final, an instance cannot change
     * once it is built.
     */
    public PlaybackState(
            long timestampMs,
            PlaybackState.Level level,
            PlaybackState.Options options,
            double gain,
            double balance,
            int mode,
            PlaybackState.Toggle toggle) {
        this.timestampMs = timestampMs;
        this.level = level;
        this.options = options;
        this.gain = gain;
        this.balance = balance;
        this.mode = mode;
        this.toggle = toggle;
    }
}
