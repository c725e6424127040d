// Stand-in for Firebase Analytics (not served by the registry): the members the app calls. Events are
// only written to the log; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private boolean collectionEnabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.d("FirebaseAnalytics", "collection enabled: " + enabled);
    }

    public void logEvent(String name, Bundle params) {
        // Events are logged even with collection off, unlike Firebase, which then records nothing.
        Log.d("FirebaseAnalytics", "event " + name + " " + params + (collectionEnabled ? "" : " (collection off)"));
    }
}
