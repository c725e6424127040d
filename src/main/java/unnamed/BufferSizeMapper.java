/*
 * Looks up a frame count by a 1-based index.
 */
package unnamed;

/** The engine's processing buffer sizes in frames, by buffer index; index 1 gives 0, the engine's default. */
public final class BufferSizeMapper {
    private static final short[] FRAMES = {0, 256, 480, 960, 1920};

    /** Index 1..5; anything else gets the engine's default. */
    public static short map(int index) {
        // Index 3 gives 480; index 0 or 6 falls back to FRAMES[0], the same result as index 1.
        return index >= 1 && index <= FRAMES.length ? FRAMES[index - 1] : FRAMES[0];
    }
}
