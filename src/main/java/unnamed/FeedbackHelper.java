/*
 * Plays the system key-click effect; when no AudioManager is available, the call does nothing.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

/** The short click a tap-step makes. */
public final class FeedbackHelper {

    public static void playTapFeedback(Context context) {
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        if (audioManager != null) {
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }
}
