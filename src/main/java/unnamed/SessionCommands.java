/*
 * Holds a set of ka2 session commands in a cw0 built from a HashSet. fromBundle rebuilds the set
 * from a list of nested Bundles stored under key "0". Each nested Bundle is decoded with ka2.a.
 * equals and hashCode depend only on the commands collection.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

public final class SessionCommands {
    public static final SessionCommands EMPTY;
    public static final String KEY_COMMANDS;
    public final cw0<ka2> commands;
    static {
        SessionCommands emptySet = new SessionCommands(new HashSet());
        EMPTY = emptySet;
        String tag = du2.a;
        KEY_COMMANDS = "0";
    }
    public SessionCommands(HashSet value) {
        this.commands = cw0.s(value);
    }
    public static SessionCommands fromBundle(Bundle bundle) {
        ArrayList bundles = bundle.getParcelableArrayList(KEY_COMMANDS);
        // A missing list is logged through z90.o, and the shared EMPTY instance is returned
        // instead of a new object.
        if (bundles == null) {
            z90.o("SessionCommands", "Missing commands. Creating an empty SessionCommands");
            return EMPTY;
        }
        // The HashSet drops commands that ka2's equals treats as duplicates.
        HashSet builder = new HashSet();
        for (int i = 0; i < bundles.size(); i++) {
            builder.add(ka2.a((Bundle)bundles.get(i)));
        }
        return new SessionCommands(builder);
    }
    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SessionCommands)) return false;
        SessionCommands that = (SessionCommands)other;
        return this.commands.equals(that.commands);
    }
    @Override
    public final int hashCode() {
        // Objects.hash over a one-element array gives 31 plus the hash of commands. This matches
        // equals, which compares only commands.
        Object[] values = new Object[1];
        values[0] = this.commands;
        return Objects.hash(values);
    }
}
