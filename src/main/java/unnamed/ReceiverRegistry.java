/*
 * Registers one app-wide receiver for the platform's open-audio-effect-control-session broadcast
 * and forwards every matching intent unchanged to EventHub.instance. The static receiver field
 * makes register idempotent: the first call registers against the application context, and later
 * calls return at once while the field is non-null.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.AudioEffect;

import androidx.core.content.ContextCompat;

/** Receives the players' audio-effect control-session broadcasts and hands them to EventHub. */
public final class ReceiverRegistry extends BroadcastReceiver {
    /** The registered receiver, or null while none is. */
    public static BroadcastReceiver receiver;

    public static void register(Context context) {
        if (receiver != null) {
            return;
        }
        ReceiverRegistry registry = new ReceiverRegistry();
        // The receiver is exported so players in other apps can deliver the broadcast. The
        // application context ties the registration to the process rather than to the caller.
        ContextCompat.registerReceiver(context.getApplicationContext(), registry,
                new IntentFilter(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION), ContextCompat.RECEIVER_EXPORTED);
        receiver = registry;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        EventHub.instance.publish(intent);
    }
}
