/*
 * Builds a weak-keyed interner backed by a SegmentMap. create() marks a fresh MapBuilder for weak
 * keys, and the MapInterner constructor then sets standard key equality and picks the strong- or
 * weak-key helper from the builder's key strength. intern() returns the instance already held for
 * an equal string, or stores the given one with a marker value and returns it. Both setup steps
 * refuse a builder whose setting was already made.
 */
package unnamed;

public final class InternerFactory {

    public static MapInterner create() {
        MapBuilder builder = new MapBuilder();

        SegmentMap.EntryStrength existing = builder.keyStrength;
        // XOR with true negates the test, so empty is true exactly when no key strength has been
        // set yet.
        boolean empty = (existing != null) ^ true;
        if (!empty) {
            String msg = Messages.format("Key strength was already set to %s", existing);
            Checks.fail(msg);
            return null;
        }

        builder.keyStrength = SegmentMap.EntryStrength.WEAK;
        return new MapInterner(builder);
    }

    public static final class MapInterner<E> implements InternPool<E> {

        public final SegmentMap<E, MapBuilder.Marker, ?, ?> map;

        public MapInterner(MapBuilder builder) {
            Equality.Standard b = Equality.Standard.INSTANCE;

            Equality existingEq = builder.keyEquivalence;
            if (existingEq != null) {
                Checks.fail(Messages.format("key equivalence was already set to %s", existingEq));
                throw null;
            }

            b.getClass(); // null check
            builder.keyEquivalence = b;
            int limit = SegmentMap.sizeLimit;

            SegmentMap map;
            // A null key strength counts as STRONG, and any strength other than STRONG or WEAK
            // reaches the AssertionError.
            if ((SegmentMap.EntryStrength) Nullables.firstNonNull(builder.keyStrength, SegmentMap.EntryStrength.STRONG) == SegmentMap.EntryStrength.STRONG) {
                SegmentMap.StrongKeys.Helper l = (SegmentMap.StrongKeys.Helper) null;
                map = new SegmentMap(builder, l.instance);
            } else if ((SegmentMap.EntryStrength) Nullables.firstNonNull(builder.keyStrength, SegmentMap.EntryStrength.STRONG) == SegmentMap.EntryStrength.WEAK) {
                SegmentMap.WeakKeys.Helper p = (SegmentMap.WeakKeys.Helper) null;
                map = new SegmentMap(builder, p.instance);
            } else {
                throw new AssertionError();
            }

            this.map = map;
        }

        public final Object intern(String str) {
            while (true) {
                SegmentMap map = this.map;
                SegmentMap.Entry f = null;

                if (str != null) {
                    int h = map.hashOf(str);
                    f = map.segmentFor(h).findEntry(h, str);
                }

                // An entry whose key reads null is treated as absent and falls through to
                // putIfAbsent.
                if (f != null) {
                    Object key = f.getKey();
                    if (key != null) {
                        return key;
                    }
                }

                MapBuilder.Marker a = (MapBuilder.Marker) null;
                Object prev = map.putIfAbsent(str, a.VALUE);

                // A non-null previous value means another mapping is already in place for the
                // string, so the loop repeats the lookup until it returns a live key or its own
                // insert wins.
                if (prev == null) {
                    return str;
                }
            }
        }
    }
}
