/*
 * Checks PresetConverter turning stored presets into the engine's AudioConfig for a chosen band
 * table and gain bounds. This covers resampling to another layout, the PEQ curve on 35 bands, and
 * the cases where the converter gives null. The last test covers PresetEquality's value comparison
 * of MBC and limiter sections.
 */
package unnamed;

import static com.obtatec.xeq.presets.TestPresets.geq;
import static com.obtatec.xeq.presets.TestPresets.peq;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obtatec.xeq.presets.EffectsParametersEntity;
import com.obtatec.xeq.presets.PresetEquality;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PresetConverterTest {
    @Test
    public void turnsAGeqPresetIntoTheEngineConfig() {
        // Every band at +4 dB, with limiter threshold and dry mix set, so each can be traced into
        // the config.
        EffectsParametersEntity preset = geq("Rock", 4f, 4f, 4f, 4f, 4f, 4f, 4f, 4f, 4f, 4f);
        preset.params.limiterEffect.threshold = -6f;
        preset.params.dryEffect.value = 0.25f;
        AudioConfig config = PresetConverter.toXeqPreset(preset, EqBandTable.BANDS_10, -12f, 12f);
        assertEquals(10, config.eqSettings.bands.size());
        assertEquals(4f, config.eqSettings.bands.get(9).gain, 0f);
        assertEquals(16000f, config.eqSettings.bands.get(9).frequency, 0f);
        assertEquals(0.25f, config.eqSettings.dryMix, 0f);
        assertEquals(-6f, config.limiter.threshold, 0f);
        // All three MBC bands of the default preset are carried over.
        assertEquals(3, config.mbcBands.size());

        // A different band layout is resampled: a flat +4 dB stays +4 dB on 31 bands.
        AudioConfig resampled = PresetConverter.toXeqPreset(preset, EqBandTable.BANDS_31, -12f, 12f);
        assertEquals(31, resampled.eqSettings.bands.size());
        // The small tolerance covers float rounding from resampling.
        assertEquals(4f, resampled.eqSettings.bands.get(15).gain, 1e-4f);
    }

    @Test
    public void turnsAPeqPresetIntoTheCurveOn35Bands() {
        // Bounds of -3 and +3 dB clip the curve.
        AudioConfig config = PresetConverter.toXeqPreset(peq("Warm", 6f), EqBandTable.PEQ_35, -3f, 3f);
        assertEquals(35, config.eqSettings.bands.size());
        // The low shelf lifts the bottom band by its gain, held to the upper bound.
        assertEquals(3f, config.eqSettings.bands.get(0).gain, 1e-3f);
        // The top band sits far from the low shelf, so it stays near 0 dB.
        assertEquals(0f, config.eqSettings.bands.get(34).gain, 0.1f);
    }

    @Test
    public void refusesIncompleteOrMismatchedPresets() {
        EffectsParametersEntity noLimiter = geq("Rock");
        noLimiter.params.limiterEffect = null;
        // A missing limiter section gives null.
        assertNull(PresetConverter.toXeqPreset(noLimiter, EqBandTable.BANDS_10, -12f, 12f));
        // A GEQ preset paired with the PEQ band table is a mismatch and gives null.
        assertNull(PresetConverter.toXeqPreset(geq("Rock"), EqBandTable.PEQ_35, -12f, 12f));
        EffectsParametersEntity twoBands = geq("Rock");
        twoBands.params.mbcEffect.mbcBandParams.remove(0);
        // With one of three MBC bands removed, toMbcBands refuses the remaining two.
        assertNull(PresetConverter.toMbcBands(twoBands));
    }

    @Test
    public void comparesMbcAndLimiterSectionsByValue() {
        EffectsParametersEntity a = geq("A");
        EffectsParametersEntity b = geq("B");
        // Two fresh presets share default values, so both sections compare equal.
        assertTrue(PresetEquality.mbcBandParamsEqual(a.params.mbcEffect.mbcBandParams, b.params.mbcEffect.mbcBandParams));
        assertTrue(PresetEquality.limiterEffectsEqual(a.params.limiterEffect, b.params.limiterEffect));
        b.params.mbcEffect.mbcBandParams.get(2).ratio = 4f;
        b.params.limiterEffect.postGain = 1f;
        assertFalse(PresetEquality.mbcBandParamsEqual(a.params.mbcEffect.mbcBandParams, b.params.mbcEffect.mbcBandParams));
        assertFalse(PresetEquality.limiterEffectsEqual(a.params.limiterEffect, b.params.limiterEffect));
        // Two null limiters count as not equal.
        assertFalse(PresetEquality.limiterEffectsEqual(null, null));
    }
}
