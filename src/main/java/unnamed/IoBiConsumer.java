/*
 * Two-argument consumer whose accept may throw IOException, unlike java.util.function.BiConsumer.
 */
package unnamed;

import java.io.IOException;

public interface IoBiConsumer<TValue, TContext> {
    void accept(TValue value, TContext context) throws IOException;
}
