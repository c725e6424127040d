package unnamed;

/** The engine's processing buffer sizes in frames, by buffer index (1 = smallest). */
public final class BufferSizeMapper {
    private static final short[] FRAMES = {128, 256, 480, 960, 1920};

    /** Index 1..5; anything else gets the smallest size. */
    public static short map(int index) {
        return index >= 1 && index <= FRAMES.length ? FRAMES[index - 1] : FRAMES[0];
    }
}
