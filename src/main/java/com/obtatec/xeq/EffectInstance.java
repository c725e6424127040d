/*
 * Keeps app-wide static references to audio effects; getEqualizer builds an equalizer for a
 * session and stores it in the shared field, and onCreate only logs startup.
 */
package com.obtatec.xeq;

import android.app.Application;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.util.Log;

public class EffectInstance extends Application {
    /**
     * Volatile, so an effect stored by one thread is visible to readers on other threads.
     */
    public static volatile LoudnessEnhancer loudnessEnhancer;
    public static volatile Equalizer equalizer;
    public static volatile BassBoost bassBoost;
    public static volatile Virtualizer virtualizer;

    @Override
    public final void onCreate() {
        super.onCreate();
        Log.d("EffectInstance", "onCreate: EFFECTINSTANCE CREATED");
    }

    // Creates a new highest-priority equalizer bound to the given audio session
    public static Equalizer getEqualizer(int audioSessionId) {
        // Each call replaces the stored equalizer, so the field always holds the most recent
        // session's instance.
        equalizer = new Equalizer(Integer.MAX_VALUE, audioSessionId);
        Log.d("EqSession", "AudioEffect getEqualizerInstance ID: " + audioSessionId);
        return equalizer;
    }
}
