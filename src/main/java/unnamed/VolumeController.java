/*
 * Binds the music-stream volume to a slider and a percent label. The constructor reads the
 * stream's maximum and current level and shows them before attaching VolumeChangeListener and
 * SliderListenerAdapter, so the first setValue happens before any listener is attached.
 * getVolumeInfo remembers the last positive maximum, and showVolume ignores a maximum of 0 or
 * less.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.util.Pair;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.slider.Slider;
import com.obtatec.xeq.CustomComponents.IncrementalSlider;
import com.obtatec.xeq.R;

/** The main screen's music volume slider and its label. */
public final class VolumeController {
    public final Context context;
    public final AudioManager audioManager;
    public final Slider volumeSlider;
    public final TextView volumeLabel;
    /** The last maximum the stream reported. */
    public int fallbackMaxVolume;

    public VolumeController(Context context, IncrementalSlider slider, TextView label) {
        this.context = context;
        this.audioManager = context.getSystemService(AudioManager.class);
        this.volumeSlider = slider;
        this.volumeLabel = label;
        Pair<Integer, Integer> pair = getVolumeInfo();
        showVolume(pair.first, pair.second);
        slider.addOnChangeListener(new VolumeChangeListener(this));
        slider.setOnTrackTapDirectionListener(new SliderListenerAdapter(this));
    }

    /** The music stream's maximum and current volume. */
    public Pair<Integer, Integer> getVolumeInfo() {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A maximum of 0 or less leaves the earlier value in place; 15 followed by 0 keeps 15.
        if (max > 0) {
            fallbackMaxVolume = max;
        }
        return new Pair<>(max, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    public void showVolume(int max, int volume) {
        if (max > 0) {
            volumeSlider.setValueTo(max);
            // The slider rejects values outside its range, so the level is clamped to 0..max after
            // valueTo is set; a level of 20 with max 15 shows 15. The label uses the unclamped
            // level: 7 of 15 gives round(46.67) = 47 percent.
            volumeSlider.setValue(Math.max(0, Math.min(max, volume)));
            volumeLabel.setText(context.getString(R.string.volume_percent, Math.round(volume * 100f / max)));
        }
    }

    /**
     * Static, so callers can log under the same tag without an instance; code becomes the log
     * message.
     */
    public static void logError(String code, Throwable throwable) {
        Log.e("VolumeController", code, throwable);
    }

    public void showError(String code) {
        Toast.makeText(context, context.getString(R.string.volume_error, code), Toast.LENGTH_SHORT).show();
    }
}
