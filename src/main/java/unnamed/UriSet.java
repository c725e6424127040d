/*
 * Value types compared by content. A UriSet equals another exactly when their entry sets are
 * equal, and a UriEntry equals another when both its uri and flag match, with hash codes built
 * from the same parts.
 */
package unnamed;

import android.net.Uri;

import java.util.HashSet;

public final class UriSet {
    public final HashSet entries = new HashSet();

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        UriSet that = (UriSet) other;
        return this.entries.equals(that.entries);
    }

    @Override
    public final int hashCode() {
        return this.entries.hashCode();
    }

    public static final class UriEntry {
        public final Uri uri;
        public final boolean flag;

        public UriEntry(Uri uri, boolean flag) {
            this.uri = uri;
            this.flag = flag;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }

            if (other == null || getClass() != other.getClass()) {
                return false;
            }

            UriEntry that = (UriEntry) other;
            // uri must be non-null, since equals and hashCode both call methods on it.
            return this.flag == that.flag && this.uri.equals(that.uri);
        }

        @Override
        public final int hashCode() {
            int prime = 31;
            // Example: a uri hashing to 7 with the flag set gives 7 * 31 + 1 = 218, and the same
            // uri with the flag unset gives 217.
            return this.uri.hashCode() * prime + (this.flag ? 1 : 0);
        }
    }
}
