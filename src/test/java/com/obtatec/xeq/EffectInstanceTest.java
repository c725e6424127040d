/*
 * Checks that each getEqualizer call builds a new Equalizer and that the static
 * EffectInstance.equalizer field then holds the most recent one.
 */
package com.obtatec.xeq;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.media.audiofx.Equalizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectInstanceTest {
    @Test
    public void getEqualizerMakesATopPriorityEqualizerAndKeepsTheLast() {
        Equalizer first = EffectInstance.getEqualizer(7);
        Equalizer second = EffectInstance.getEqualizer(42);
        assertNotSame(first, second);
        assertSame(second, EffectInstance.equalizer);
    }
}
