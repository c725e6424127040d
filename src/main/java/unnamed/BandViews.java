/*
 * Scales each value to seek bar steps of 0.1 dB above minValue and labels it with its sign. labels
 * must have at least as many entries as the bars being updated.
 */
package unnamed;

import android.widget.TextView;

import com.obtatec.xeq.CustomComponents.CustomVerticalSeekBar;

import java.util.Locale;

/** Shows GEQ band values on the band seek bars (0.1 dB a step) and their labels. */
public final class BandViews {

    public static void update(CustomVerticalSeekBar[] seekBars, TextView[] labels, float[] values, float minValue, float maxValue) {
        int count = Math.min(seekBars.length, values.length);
        for (int i = 0; i < count; i++) {
            // With a -15..15 dB range the max is 300, and 2.5 dB gives progress 175 and the label
            // +2.5.
            seekBars[i].setMax(Math.round((maxValue - minValue) * 10f));
            seekBars[i].setProgress(Math.round((values[i] - minValue) * 10f));
            labels[i].setText(String.format(Locale.ENGLISH, "%+.1f", values[i]));
        }
    }
}
