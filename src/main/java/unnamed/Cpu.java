/*
 * Reads the runtime's available processor count once, when the class initializes.
 */
package unnamed;

public final class Cpu {
    public static final int processorCount = Runtime.getRuntime().availableProcessors();
}
