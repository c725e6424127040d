/*
 * A callback that takes one filled CodecInfo for each codec read-out.
 */
package unnamed;

/** Receives the codec read-out of the connected A2DP device. */
public interface CodecListener {
    void accept(CodecInfo info);
}
