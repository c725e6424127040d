// Stand-in for Firebase Remote Config (not served by the registry): no server; the active values
// are tried first, then the defaults, then neither (source 2, 1, 0).
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> activeValues = new HashMap<>();
    private final Map<String, String> defaultValues = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The defaults take effect at once and nothing is returned, unlike Firebase, whose call gives
     * a Task that completes later.
     */
    public synchronized void setDefaultsAsync(Map<String, Object> defaults) {
        defaultValues.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            defaultValues.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        String active = activeValues.get(key);
        if (active != null) return new Value(active, VALUE_SOURCE_REMOTE);
        String fallback = defaultValues.get(key);
        if (fallback != null) return new Value(fallback, VALUE_SOURCE_DEFAULT);
        return new Value("", VALUE_SOURCE_STATIC);
    }

    private static final class Value implements FirebaseRemoteConfigValue {
        private final String value;
        private final int source;

        Value(String value, int source) {
            this.value = value;
            this.source = source;
        }

        @Override
        public String asString() {
            return value;
        }

        @Override
        public int getSource() {
            return source;
        }
    }
}
