/*
 * Keeps the session, config and samples under lock; callers queue int-keyed Requests in a
 * CommandQueue. drain takes every pending entry and applies it. apply copies the shared state
 * while holding the lock, then works on the effect outside it. Any key falls back to a full
 * rebuild-and-apply when there is no effect or the session layout has changed. A RuntimeException
 * from the effect goes to errorHandler instead of leaving the handler thread.
 */
package unnamed;

import android.media.audiofx.DynamicsProcessing;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Applies an AudioConfig to a DynamicsProcessing effect on the session's audio: input gain, pre-EQ,
 * multiband compressor, post-EQ and limiter, and the enabled flag. Callers change session, config
 * and samples under lock and queue a request; the effect is touched on the engine thread only.
 * A request older than the engine's generation is stale and skipped.
 */
public final class AudioEngine {
    /**
     * Guards closed, generation, session, config, samples and stateApplier; the queue has its own
     * lock.
     */
    public final Object lock = new Object();
    public boolean closed;
    public long generation;
    public SessionState session;
    public AudioConfig config;
    public SampleBuffer samples;
    /** Told about each effect built (the service's StateApplier). */
    public Consumer<SampleState> stateApplier;
    /** Told about errors of the engine thread (the service's ErrorHandler). */
    public Consumer<Throwable> errorHandler;
    public final HandlerThread thread = new HandlerThread("xeq-engine");
    public final Handler handler;
    public final CommandQueue<Integer, Request> queue;
    /** The effect and the layout it was built for; engine thread only. */
    public DynamicsProcessing effect;
    public SessionState effectState;

    public AudioEngine() {
        thread.start();
        // The thread must be started first, because getLooper waits for the started thread's
        // looper.
        handler = new Handler(thread.getLooper());
        queue = new CommandQueue<>(handler, new RefreshRunnable(this, (byte) 1));
    }

    /** Releases the effect once queued work is done and ends the engine thread. */
    public void close() {
        synchronized (lock) {
            // Once closed is set, any apply already handed a request returns early, and the
            // pending commands are cleared under the queue's lock.
            closed = true;
            synchronized (queue.lock) {
                queue.pending.clear();
            }
        }
        // release is posted before quitSafely so it still runs on the engine thread, after
        // messages already due.
        handler.post(this::release);
        thread.quitSafely();
    }

    public void drain() {
        // Entries are applied in the iteration order of the map that takeAll returns.
        for (Map.Entry<Integer, Request> entry : queue.takeAll().entrySet()) {
            apply(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Key -1 applies everything, -2 the compressor, -3 the limiter, -4 the input gain, -5 to -7 the
     * EQ enabled flags, -8 to -10 the dry mix, 1000 + band (2000, 3000 for the other targets) one band.
     */
    public void apply(int key, Request request) {
        SessionState state;
        AudioConfig config;
        SampleBuffer samples;
        synchronized (lock) {
            // Example: with engine generation 5, a request of generation 4 is skipped and one of 5
            // runs.
            if (closed || request.generation < generation) {
                return;
            }
            state = session;
            config = this.config;
            samples = this.samples;
        }
        // The request is dropped, not kept, until session, config and samples are all set.
        if (state == null || config == null || samples == null) {
            return;
        }
        try {
            // Partial setters need an effect of the current layout, so a missing effect or a
            // changed layout turns any key into a full apply.
            if (key == -1 || effect == null || !state.sameLayout(effectState)) {
                applyAll(state, config, samples, request.force);
            } else if (key == -2) {
                setMbc(config);
            } else if (key == -3) {
                setLimiter(state, config);
            } else if (key == -4) {
                // Example: volume 0, boost 3 and session eqGain -2 set 1 dB on all channels.
                effect.setInputGainAllChannelsTo(config.volume + config.volumeBoost + state.eqGain);
            } else if (key >= 1000) {
                // key % 1000 gives the band, so 2003 means band 3; the stage comes from
                // request.target, not from the thousands digit.
                setBand(request.target, key % 1000, state, config);
            } else {
                // Every other key redoes whole EQ stages, which covers both their enabled flags
                // and their dry mix.
                setEq(request.target, state, config);
            }
        } catch (RuntimeException error) {
            Consumer<Throwable> onError;
            // errorHandler is read under the engine's own monitor, not under lock.
            synchronized (this) {
                onError = errorHandler;
            }
            if (onError != null) {
                onError.accept(error);
            }
        }
    }

    private void applyAll(SessionState state, AudioConfig config, SampleBuffer samples, boolean rebuild) {
        // The old effect is released before a new one is made on the same session; priority
        // Integer.MAX_VALUE asks for the highest control priority.
        if (rebuild || effect == null || !state.sameLayout(effectState)) {
            release();
            effect = new DynamicsProcessing(Integer.MAX_VALUE, state.sessionId, state.buildConfig());
            effectState = state;
            Consumer<SampleState> applier;
            synchronized (lock) {
                applier = stateApplier;
            }
            if (applier != null) {
                // stateApplier is told READY with the session's frame length and the effect's
                // preferred frame duration.
                applier.accept(new SampleState(SampleState.State.READY, state.frameMs(),
                        effect.getConfig().getPreferredFrameDuration()));
            }
        }
        effect.setInputGainAllChannelsTo(config.volume + config.volumeBoost + state.eqGain);
        setEq(EqTarget.BOTH, state, config);
        setMbc(config);
        setLimiter(state, config);
        // The effect runs only when both the config and the samples are enabled.
        effect.setEnabled(config.enabled && samples.enabled);
    }

    private void setEq(EqTarget target, SessionState state, AudioConfig config) {
        // The band count comes from the session, not the config, so both stages match the effect's
        // layout.
        int bands = state.frequencies.length;
        if (target != EqTarget.POST && state.hasPreEq()) {
            effect.setPreEqAllChannelsTo(toEq(config.eqSettings, bands));
        }
        if (target != EqTarget.PRE && state.hasPostEq()) {
            effect.setPostEqAllChannelsTo(toEq(config.altEqSettings, bands));
        }
    }

    private void setBand(EqTarget target, int band, SessionState state, AudioConfig config) {
        // Keys of 1000 and more give a band of 0 or above, so only the upper bound needs a check.
        if (band >= state.frequencies.length) {
            return;
        }
        if (target != EqTarget.POST && state.hasPreEq()) {
            effect.setPreEqBandAllChannelsTo(band, toBand(config.eqSettings, band));
        }
        if (target != EqTarget.PRE && state.hasPostEq()) {
            effect.setPostEqBandAllChannelsTo(band, toBand(config.altEqSettings, band));
        }
    }

    private static DynamicsProcessing.Eq toEq(AudioConfig.EqSettings settings, int bands) {
        DynamicsProcessing.Eq eq = new DynamicsProcessing.Eq(true, settings.enabled, bands);
        // Bands past the config's list are left as the new Eq made them.
        for (int i = 0; i < bands && i < settings.bands.size(); i++) {
            eq.setBand(i, toBand(settings, i));
        }
        return eq;
    }

    /**
     * The band's cutoff lies halfway (on a log scale) to the next band's centre. The dry part of the
     * mix (dryMix in percent) passes at 0 dB, so the band's gain is the level of dry plus wet.
     */
    private static DynamicsProcessing.EqBand toBand(AudioConfig.EqSettings settings, int band) {
        ArrayList<AudioConfig.Band> bands = settings.bands;
        // Example: bands at 100 and 400 Hz give a cutoff of sqrt(40000) = 200 Hz; the last band
        // uses 20000 Hz.
        float cutoff = band + 1 < bands.size()
                ? (float) Math.sqrt(bands.get(band).frequency * bands.get(band + 1).frequency)
                : 20000.0F;
        double dry = Math.max(0.0, Math.min(1.0, settings.dryMix / 100.0));
        // Example: dryMix 50 and +6 dB give level 0.5 + 0.5 × 1.995 ≈ 1.248, about +1.92 dB;
        // dryMix 100 gives 0 dB whatever the gain. The level is always above 0, so log10 is
        // defined.
        double level = dry + (1.0 - dry) * Math.pow(10.0, bands.get(band).gain / 20.0);
        return new DynamicsProcessing.EqBand(true, cutoff, (float) (20.0 * Math.log10(level)));
    }

    private void setMbc(AudioConfig config) {
        ArrayList<AudioConfig.MbcBand> bands = config.mbcBands;
        // The stage is always in use, so its band count stays SessionState.MBC_BANDS; it is
        // enabled only with mbcEnabled and a non-null list.
        DynamicsProcessing.Mbc mbc = new DynamicsProcessing.Mbc(true, config.mbcEnabled && bands != null,
                SessionState.MBC_BANDS);
        for (int i = 0; bands != null && i < bands.size() && i < SessionState.MBC_BANDS; i++) {
            AudioConfig.MbcBand band = bands.get(i);
            mbc.setBand(i, new DynamicsProcessing.MbcBand(band.active, band.cutoff, band.attackTime,
                    band.releaseTime, band.ratio, band.threshold, band.kneeWidth, -90.0F, 1.0F,
                    band.preGain, band.postGain));
        }
        effect.setMbcAllChannelsTo(mbc);
    }

    private void setLimiter(SessionState state, AudioConfig config) {
        AudioConfig.Limiter limiter = config.limiter;
        if (limiter != null) {
            effect.setLimiterAllChannelsTo(new DynamicsProcessing.Limiter(true, config.limiterEnabled, 0,
                    limiter.attackTime, limiter.releaseTime, limiter.ratio, limiter.threshold,
                    limiter.postGain + state.gain));
        }
    }

    private void release() {
        // A second call does nothing; clearing effectState makes the next apply rebuild.
        if (effect != null) {
            effect.release();
            effect = null;
            effectState = null;
        }
    }

    /** One queued command: the generation it belongs to, whether to rebuild, and the EQ stage it edits. */
    public static final class Request {
        /**
         * Compared with the engine's generation in apply; an older request is skipped.
         */
        public final long generation;
        public final boolean force;
        /**
         * Read only by the EQ paths; a full apply sets both stages whatever it holds.
         */
        public final EqTarget target;

        public Request(long generation, boolean force, EqTarget target) {
            this.generation = generation;
            this.force = force;
            this.target = target;
        }
    }
}
