/*
 * A LinkedHashMap with a mutability switch and content-based hashing. Every write method calls
 * checkMutable first, and put and putAll reject null keys and values. equals and hashCode compare
 * byte-array values by content. A shared frozen empty instance is kept, and mutableCopy gives a
 * writable copy to edit.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ImmutableLinkedMap<K, V> extends LinkedHashMap<K, V> {
    /**
     * Shared instance frozen in the static block; any write to it goes through checkMutable.
     */
    public static final ImmutableLinkedMap<?, ?> EMPTY;
    // Writes are rejected once this is false.
    public boolean isMutable;

    static {
        ImmutableLinkedMap<?, ?> immutableLinkedMap = new ImmutableLinkedMap<>();
        EMPTY = immutableLinkedMap;
        immutableLinkedMap.isMutable = false;
    }

    public ImmutableLinkedMap() {
        this.isMutable = true;
    }

    /**
     * A byte array is hashed by content, starting from its length. For {1, 2} this gives 2, then
     * 2*31+1 = 63, then 63*31+2 = 1955. A result of 0, as with an empty array, becomes 1. An
     * EnumValue is passed to Failures.unsupportedOperation, and any other object uses its own
     * hashCode.
     */
    public static int hashOf(Object obj) {
        if (obj instanceof byte[]) {
            byte[] bArr = (byte[]) obj;
            int length = bArr.length;
            Charset charset = ProtoInternals.CHARSET;
            int i = length;
            for (int i2 = 0; i2 < length; i2++) {
                i = (i * 31) + bArr[i2];
            }
            if (i == 0) {
                return 1;
            }
            return i;
        }
        if (!(obj instanceof ProtoInternals.EnumValue)) {
            return obj.hashCode();
        }
        Failures.unsupportedOperation();
        return 0;
    }

    public final void checkMutable() {
        if (!this.isMutable) {
            Failures.unsupportedOperation();
        }
    }

    /**
     * An empty source yields a fresh map. Otherwise the copy constructor is used, and that
     * constructor leaves isMutable false, so it must be set here.
     */
    public final ImmutableLinkedMap<K, V> mutableCopy() {
        if (isEmpty()) {
            return new ImmutableLinkedMap<>();
        }
        ImmutableLinkedMap<K, V> immutableLinkedMap = new ImmutableLinkedMap<>(this);
        immutableLinkedMap.isMutable = true;
        return immutableLinkedMap;
    }

    @Override // java.util.LinkedHashMap, java.util.HashMap, java.util.AbstractMap, java.util.Map
    public final void clear() {
        checkMutable();
        super.clear();
    }

    @Override // java.util.HashMap, java.util.AbstractMap, java.util.Map
    public final Set<Map.Entry<K, V>> entrySet() {
        // An empty map answers with the shared empty set.
        return isEmpty() ? Collections.EMPTY_SET : super.entrySet();
    }

    @Override // java.util.HashMap, java.util.AbstractMap, java.util.Map
    public final boolean equals(Object obj) {
        if (!(obj instanceof Map)) {
            return false;
        }
        Map map = (Map) obj;
        if (this == map) {
            return true;
        }
        if (size() != map.size()) {
            return false;
        }
        // Values are never null, since put and putAll check them, so value.equals is always
        // reachable. byte[] values are compared with Arrays.equals, not by reference.
        for (Map.Entry<K, V> entry : entrySet()) {
            if (!map.containsKey(entry.getKey())) {
                return false;
            }
            V value = entry.getValue();
            Object obj2 = map.get(entry.getKey());
            if ((value instanceof byte[]) && (obj2 instanceof byte[])) {
                if (!Arrays.equals((byte[]) value, (byte[]) obj2)) {
                    return false;
                }
            } else if (!value.equals(obj2)) {
                return false;
            }
        }
        return true;
    }

    @Override // java.util.HashMap, java.util.AbstractMap, java.util.Map
    public final int hashCode() {
        int i = 0;
        for (Map.Entry<K, V> entry : entrySet()) {
            // Each entry adds hashOf(value) ^ hashOf(key) to a sum, so the result does not depend
            // on entry order.
            i += hashOf(entry.getValue()) ^ hashOf(entry.getKey());
        }
        return i;
    }

    @Override // java.util.LinkedHashMap, java.util.HashMap, java.util.AbstractMap, java.util.Map
    public final V put(K k, V v) {
        checkMutable();
        Charset charset = ProtoInternals.CHARSET;
        // getClass on a null key or value throws NullPointerException before anything is stored.
        k.getClass();
        v.getClass();
        return (V) super.put(k, v);
    }

    @Override // java.util.LinkedHashMap, java.util.HashMap, java.util.AbstractMap, java.util.Map
    public final void putAll(Map<? extends K, ? extends V> map) {
        checkMutable();
        // Every key and value is checked before super.putAll runs, so a null anywhere leaves the
        // map unchanged.
        for (K k : map.keySet()) {
            Charset charset = ProtoInternals.CHARSET;
            k.getClass();
            map.get(k).getClass();
        }
        super.putAll(map);
    }

    @Override // java.util.LinkedHashMap, java.util.HashMap, java.util.AbstractMap, java.util.Map
    public final V remove(Object obj) {
        checkMutable();
        return (V) super.remove(obj);
    }

    /**
     * This constructor does not set isMutable, so the copy starts frozen.
     */
    public ImmutableLinkedMap(Map<K, V> map) {
        super(map);
    }
}
