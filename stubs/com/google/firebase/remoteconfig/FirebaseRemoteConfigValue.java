// Stand-in for Firebase Remote Config (not served by the registry): one looked-up value and its source.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    String asString();

    /** {@link FirebaseRemoteConfig#VALUE_SOURCE_REMOTE}, {@code _DEFAULT} or {@code _STATIC}. */
    int getSource();
}
