/*
 * Returns true for any key except -1; for example, 0 and 7 match. The Integer is unboxed for the
 * comparison, so a null key throws.
 */
package unnamed;

import java.util.function.Predicate;

/**
 * Matches the queued edits that a full apply makes stale: all of them but a queued full apply
 * (key -1), which is merged with the new one so a force flag it carries is not lost.
 */
public final class StaleKeyPredicate implements Predicate<Integer> {
    @Override
    public boolean test(Integer key) {
        return key != -1;
    }
}
