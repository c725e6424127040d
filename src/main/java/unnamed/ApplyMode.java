/*
 * Chooses between updating the engine's existing effect and rebuilding it.
 */
package unnamed;

/** FORCE makes the engine build its effect anew instead of updating the one it has. */
public enum ApplyMode {
    NORMAL,
    FORCE
}
