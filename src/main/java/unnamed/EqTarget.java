/*
 * EqualizerEngine always passes BOTH; updaters hand the value on to AudioConfig.
 */
package unnamed;

/** The EQ stages an edit goes to: the pre-EQ, the post-EQ, or both. */
public enum EqTarget {
    PRE,
    POST,
    BOTH
}
