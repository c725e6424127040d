/*
 * JSON array node that holds child nodes in insertion order. Equality, hashing and iteration all
 * delegate to the backing list, and string conversion works only for a single-element array.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class JsonArrayElement extends JsonNode implements Iterable<JsonNode> {
    public final ArrayList<JsonNode> items = new ArrayList<>();

    @Override
    public final String getAsString() {
        ArrayList<JsonNode> arrayList = this.items;
        int size = arrayList.size();
        // Only a one-element array converts; for any other size, including empty, StateChecks.fail
        // is called with the actual size.
        if (size == 1) {
            return arrayList.get(0).getAsString();
        }
        StateChecks.fail(StringFormatter.concat(size, "Array must have size 1, but has size "));
        return null;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj == this || ((obj instanceof JsonArrayElement) && ((JsonArrayElement) obj).items.equals(this.items));
    }

    @Override
    public final int hashCode() {
        return this.items.hashCode();
    }

    @Override
    public final Iterator<JsonNode> iterator() {
        return this.items.iterator();
    }
}
