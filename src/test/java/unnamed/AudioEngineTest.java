/*
 * Drives AudioEngine's request queue on its handler's looper with Robolectric and inspects the
 * DynamicsProcessing effect it builds. setUp gives the engine a five-band session, a config with
 * +6 dB on every band, and generation 1, then runs one full apply so an effect exists before each
 * test. Tests then swap the config and enqueue requests. They show that gains, limiter and dry mix
 * reach the effect and that a normal apply reuses the effect. They also show that a request from
 * an older generation is ignored and that a force flag survives a later request under the same
 * key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.DynamicsProcessing;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AudioEngineTest {
    private final AudioEngine engine = new AudioEngine();

    @Before
    public void setUp() {
        engine.session = new SessionState(0, EqualizerStage.Mode.STANDARD, EqBandTable.BANDS_5.frequencies, -3f, 2f, 0);
        engine.config = config(6f, 0f);
        engine.samples = new SampleBuffer(true, new float[5]);
        // Set before the first queue call, whose request copies this generation so it is not
        // skipped as stale.
        engine.generation = 1;
        queue(-1, false);
    }

    @After
    public void tearDown() {
        engine.close();
    }

    private static AudioConfig config(float gain, float dryMix) {
        ArrayList<AudioConfig.Band> bands = new ArrayList<>();
        for (float f : EqBandTable.BANDS_5.frequencies) {
            bands.add(new AudioConfig.Band(f, gain));
        }
        AudioConfig.EqSettings eq = new AudioConfig.EqSettings(dryMix, bands, true);
        return new AudioConfig(true, eq, eq, true, 1f, 4f, false, null, true,
                new AudioConfig.Limiter(1f, 60f, 10f, -2f, 1f));
    }

    private void queue(int key, boolean force) {
        // Idling the engine handler's looper runs the queued work at once, so assertions after
        // queue see the applied result.
        engine.queue.enqueue(key, new AudioEngine.Request(engine.generation, force, EqTarget.PRE), new FullApplyCallback());
        shadowOf(engine.handler.getLooper()).idle();
    }

    @Test
    public void fullApplySetsGainsStagesLimiterAndDryMix() {
        DynamicsProcessing effect = engine.effect;
        // Expected input gain: config values 1 and 4 plus the session's -3, giving 2.
        assertEquals(1f + 4f - 3f, effect.getInputGainByChannelIndex(0), 0.001f);
        assertEquals(6f, effect.getPostEqBandByChannelIndex(1, 4).getGain(), 0.001f);
        assertEquals(3f, effect.getLimiterByChannelIndex(0).getPostGain(), 0.001f);
        // Squaring the cutoff of pre-EQ band 1 should give 230 × 910, so the cutoff sits at their
        // geometric mean, about 457.5.
        assertEquals(230f * 910f, Math.pow(effect.getPreEqBandByChannelIndex(0, 1).getCutoffFrequency(), 2), 1f);

        engine.config = config(6f, 50f);
        queue(-8, false);
        // Half dry, half +6 dB wet: 20 log10(0.5 + 0.5 * 1.995) = 3.5 dB
        assertEquals(3.51f, engine.effect.getPreEqBandByChannelIndex(0, 0).getGain(), 0.01f);
        // A non-forced apply updates the existing effect rather than building a new one.
        assertSame(effect, engine.effect);
    }

    @Test
    public void olderGenerationIsSkippedAndAQueuedForceIsKept() {
        engine.config = config(-4f, 0f);
        // This request carries generation 0, older than the engine's 1, so it is skipped and band
        // 2 keeps +6 dB despite the new -4 dB config.
        engine.queue.enqueue(1002, new AudioEngine.Request(0, false, EqTarget.PRE), new NoOpCallback());
        shadowOf(engine.handler.getLooper()).idle();
        assertEquals(6f, engine.effect.getPreEqBandByChannelIndex(0, 2).getGain(), 0.001f);

        DynamicsProcessing before = engine.effect;
        // Enqueued while holding the queue's lock, both requests are queued before the looper
        // runs; the second, unforced one under the same key -1 must not cancel the first one's
        // force.
        synchronized (engine.queue.lock) {
            engine.queue.enqueue(-1, new AudioEngine.Request(1, true, null), new FullApplyCallback());
            engine.queue.enqueue(-1, new AudioEngine.Request(1, false, null), new FullApplyCallback());
        }
        shadowOf(engine.handler.getLooper()).idle();
        // The kept force rebuilds the effect, so it is a new instance carrying the -4 dB config.
        assertNotSame(before, engine.effect);
        assertEquals(-4f, engine.effect.getPreEqBandByChannelIndex(0, 2).getGain(), 0.001f);
    }
}
