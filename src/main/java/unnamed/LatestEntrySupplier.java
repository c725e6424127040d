/*
 * Picks an entry from the registry's list: the match for ActiveEntryFilter nearest the end of the
 * list, otherwise the last entry, otherwise an empty Optional.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

public final class LatestEntrySupplier implements Supplier {
   public final EntryRegistry items;

   public LatestEntrySupplier(EntryRegistry registry) {
      this.items = registry;
   }

   @Override
   public final Object get() {
      ArrayList entries = this.items.entries;
      // reversed gives a view ordered from last to first, so findFirst yields the matching entry
      // closest to the end.
      Optional match = entries.reversed().stream().filter(new ActiveEntryFilter()).findFirst();
      Object result;
      if (match.isPresent()) {
         result = match;
      } else {
         Optional fallback;
         if (entries.isEmpty()) {
            fallback = Optional.empty();
         } else {
            fallback = Optional.of((EntryRegistry.Entry)entries.getLast());
         }

         result = (Optional)Objects.requireNonNull(fallback);
      }

      return result;
   }
}
