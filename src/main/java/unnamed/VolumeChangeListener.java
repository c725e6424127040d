/*
 * Applies slider moves made by the user to the music stream volume. It then shows the volume read
 * back from the controller, or shows an error if setting it throws.
 */
package unnamed;

import android.media.AudioManager;
import android.util.Pair;

import com.google.android.material.slider.Slider;

public final class VolumeChangeListener implements Slider.OnChangeListener {

    public final VolumeController controller;

    public VolumeChangeListener(VolumeController controller) {
        this.controller = controller;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        VolumeController ctl = controller;
        AudioManager am = ctl.audioManager;

        if (!fromUser) {
            return;
        }

        // A non-positive stream maximum falls back to the controller's value, and then to 15.
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (max <= 0) {
            max = ctl.fallbackMaxVolume;
            if (max <= 0) {
                max = 15;
            }
        }

        // Clamps before rounding: with a max of 15, a value of 17.6 becomes 15 and a value of 7.5
        // becomes 8.
        int target = Math.round(Math.max(0, Math.min(max, value)));

        try {
            // Flags 0 change the volume without showing the system volume UI or playing a sound.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, target, 0);
            Pair<Integer, Integer> pair = ctl.getVolumeInfo();
            ctl.showVolume(pair.first, pair.second);
        } catch (Throwable throwable) {
            VolumeController.logError("SET_VOLUME_EXCEPTION", throwable);
            ctl.showError("SET_VOLUME_EXCEPTION");
        }
    }
}
