/*
 * Value that StateApplier publishes after the engine builds its effect. It carries READY or FAILED
 * plus the requested and reported frame durations, so the two can be compared.
 */
package unnamed;

/**
 * What the engine reports after building its effect: the frame duration it asked for (measuredMs)
 * and the one the effect reports back (reportedMs), both in milliseconds.
 */
public final class SampleState {
    public final State state;
    public final float measuredMs;
    public final float reportedMs;

    public SampleState(State state, float measuredMs, float reportedMs) {
        this.state = state;
        this.measuredMs = measuredMs;
        this.reportedMs = reportedMs;
    }

    public enum State {
        READY,
        FAILED
    }
}
