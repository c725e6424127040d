/*
 * Runs an equalizer audio engine inside a foreground service, follows which app's audio session it
 * should act on, and pushes configuration changes to the engine. Start commands, preference
 * changes, EventHub events and bound clients all feed into the shared sessionState and config
 * fields. From there a change is either applied as a whole new state through applyState, queued as
 * a keyed partial update on the engine's command queue, or handed to the single worker executor to
 * reload from storage. applyGeneration and probeGeneration are bumped so that work tagged with an
 * older value no longer matches. onDestroy sets destroyed first, and most entry points return
 * early after that.
 */
package com.obtatec.xeq;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.UnaryOperator;

import unnamed.ApplyMode;
import unnamed.ApplyRunnable;
import unnamed.ArrayConsumer;
import unnamed.AudioConfig;
import unnamed.AudioEngine;
import unnamed.AudioSessionInfo;
import unnamed.CallbackList;
import unnamed.Checks;
import unnamed.CodecInfo;
import unnamed.CodecListener;
import unnamed.CommandQueue;
import unnamed.ConfigUpdater;
import unnamed.CrashLogger;
import unnamed.DryMixUpdater;
import unnamed.EqBandUpdater;
import unnamed.EqEnabledUpdater;
import unnamed.EqTarget;
import unnamed.ErrorHandler;
import unnamed.EventHub;
import unnamed.FullApplyCallback;
import unnamed.LimiterUpdater;
import unnamed.MonitorCallback;
import unnamed.NoOpCallback;
import unnamed.PlaybackCallbackImpl;
import unnamed.PlaybackController;
import unnamed.PreferencesHelper;
import unnamed.PresetTask;
import unnamed.ReceiverRegistry;
import unnamed.RefreshRunnable;
import unnamed.RestoreTask;
import unnamed.RetryCallback;
import unnamed.RetryScheduler;
import unnamed.RunnableDispatcher;
import unnamed.SampleBuffer;
import unnamed.SampleState;
import unnamed.SessionMonitor;
import unnamed.SessionState;
import unnamed.SessionWatcher;
import unnamed.StaleKeyPredicate;
import unnamed.StartupTask;
import unnamed.StateApplier;
import unnamed.WatcherCallback;
import unnamed.WorkerThreadFactory;

public class ForegroundService extends Service
    implements Observer, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static, so it is shared by every instance of the service; onDestroy sets it back to null.
     */
    public static final CallbackList<SampleState> SAMPLE_STATE = new CallbackList<>();
    public SessionMonitor sessionMonitor;
    public volatile CodecInfo codecInfo;
    public volatile CodecListener codecListener;
    /**
     * Set at the very start of onDestroy; applyState, restoreEngine, applyOrQueue, syncVolume,
     * acceptResult and startSessionMonitor do nothing once it is true.
     */
    public volatile boolean destroyed;
    /**
     * True after stopEngine, or after applyState with a disabled config; while it is set,
     * restoreEngine, applyOrQueue, syncVolume and requestRefresh return without touching the
     * engine.
     */
    public boolean engineStopped;
    /**
     * retryOnLaunch and manualRetry record how the current session retry was started;
     * onStartCommand sets them, and update or a preference change clears them.
     */
    public boolean retryOnLaunch;
    public boolean manualRetry;
    public volatile ArrayConsumer sampleConsumer;
    public AudioEngine engine;
    public SharedPreferences prefs;
    public AudioManager audioManager;
    public PlaybackCallbackImpl playbackCallback;
    public boolean active;
    public SessionWatcher sessionWatcher;
    public volatile AudioConfig config;
    public SessionState sessionState;
    /**
     * MIN_VALUE means no session has been seen yet; handleAudioSession compares incoming ids
     * against it to skip repeats.
     */
    public int currentSessionId = Integer.MIN_VALUE; // ID sessione audio corrente
    public final LocalBinder binder = new LocalBinder();
    public final AtomicLong applyGeneration = new AtomicLong(); // invalida solo apply tecnici
    public final AtomicLong probeGeneration = new AtomicLong(); // invalida solo probe codec
    /**
     * Partial updates received while config is still null, keyed by setting name so only the
     * latest operator per setting is kept; applyState, stopEngine and onDestroy discard them.
     */
    public final LinkedHashMap<String, UnaryOperator<AudioConfig>> pendingUpdates = new LinkedHashMap<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Drives the pause-and-retry sequence used to catch a player's audio session; its timeouts run
     * on mainHandler.
     */
    public final RetryScheduler retryScheduler = new RetryScheduler(
        mainHandler,
        new RetryCallback(this),
        new RunnableDispatcher(this, (byte) 2)
    );
    public final HashSet callbacks = new HashSet<>();
    /**
     * One worker thread, so RestoreTask and PresetTask never overlap and run in the order they
     * were submitted.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new WorkerThreadFactory());

    /**
     * Replaces the whole session and config, then queues a single full apply on the engine under
     * key -1. The service keeps newConfig itself, while the engine may get a copy with the boost
     * removed.
     */
    public final void applyState(SessionState state, AudioConfig newConfig, ApplyMode mode) {
        if (destroyed) {
            return;
        }
        // Bumping the counter first means any restore started with the previous value no longer
        // matches the current generation.
        applyGeneration.incrementAndGet();
        // The queued partial updates are dropped because newConfig supersedes whatever they would
        // have changed.
        pendingUpdates.clear();
        engineStopped = !newConfig.enabled;
        this.sessionState = state;
        currentSessionId = state.sessionId;
        this.config = newConfig;
        AudioEngine engine = this.engine;
        // When the volume_control_plugin preference is off (it defaults to on), the engine copy
        // keeps the volume but has its boost forced to 0.
        AudioConfig effective = prefs.getBoolean("volume_control_plugin", true)
                ? newConfig
                : newConfig.withVolume(newConfig.volume, 0.0F);
        // The engine starts from five sample values, each 0.5, flagged with the config's enabled
        // state.
        float[] values = new float[5];
        Arrays.fill(values, 0.5F);
        SampleBuffer samples = new SampleBuffer(newConfig.enabled, values);
        synchronized (engine.lock) {
            if (!engine.closed) {
                engine.session = state;
                engine.config = effective;
                engine.samples = samples;
                // The engine generation is advanced inside the lock. The request's force flag is
                // true only for ApplyMode.FORCE, as used by restoreEngine.
                AudioEngine.Request request = new AudioEngine.Request(engine.generation += 1L, mode == ApplyMode.FORCE, null);
                CommandQueue queue = engine.queue;
                StaleKeyPredicate predicate = new StaleKeyPredicate();
                synchronized (queue.lock) {
                    // Queued entries selected by the predicate are removed under the queue's own
                    // lock before the full apply is enqueued, so they cannot run after it.
                    queue.pending.keySet().removeIf(predicate);
                }
                engine.queue.enqueue(-1, request, new FullApplyCallback());
            }
        }
    }

    /**
     * Records a newly reported session and restores the engine for it. A report is ignored only
     * when the stored session already has the same id and package and the service already tracks
     * that id.
     */
    public final void handleAudioSession(int sessionId, String packageName) {
        PreferencesHelper helper = PreferencesHelper.getInstance(this);
        AudioSessionInfo current = helper.currentSession();
        if (current.sessionId == sessionId && Objects.equals(current.packageName, packageName)) {
            // Example: stored session 42 for the same package, with currentSessionId already 42,
            // means return. If the service still held MIN_VALUE, it would record the session and
            // restore.
            if (this.currentSessionId == sessionId || (this.sessionState != null && this.sessionState.sessionId == sessionId)) {
                return;
            }
        }
        this.currentSessionId = sessionId;
        helper.recordSession(sessionId, System.currentTimeMillis(), packageName);
        ManagedApp app = helper.findApp(packageName);
        if (app != null) {
            // For a managed app, the detection time is saved so the app's record shows when its
            // session was last seen.
            app.lastDetection = System.currentTimeMillis();
            helper.saveApp(app);
        }
        if (helper.isGlobalSwitchOn()) {
            this.restoreEngine();
        }
    }

    /**
     * Produces one of three texts: "equalizer disabled" when the global switch is off, "Preset:
     * <name>" when a preset name is stored, or the tap-to-open hint otherwise.
     */
    public final String buildStatusText() {
        PreferencesHelper helper = PreferencesHelper.getInstance(this.getApplicationContext());
        if (!helper.isGlobalSwitchOn()) {
            return this.getString(R.string.equalizer_disabled);
        } else {
            String presetName = helper.getCurrentPresetName();
            return presetName != null && !presetName.isEmpty()
                ? this.getString(R.string.preset) + ": " + presetName
                : this.getString(R.string.TapToOpenSettings);
        }
    }

    /**
     * Accepts a codec probe result only if it was started under the current probeGeneration and
     * the service is still alive. It stores the result, notifies the listener, and returns true.
     * Example: a probe started at generation 3 returns after onDestroy has moved the counter to 4,
     * so the result is dropped and false is returned.
     */
    public final boolean acceptResult(long generation, CodecInfo info) {
        if (!destroyed && generation == probeGeneration.get()) {
            codecInfo = info;
            CodecListener listener = codecListener;
            if (listener != null) {
                listener.accept(info);
            }

            return true;
        }
        return false;
    }

    /**
     * Returns true only when session mode is active and the receiver was registered. Otherwise the
     * static receiver is unregistered and cleared. Any exception is logged and also yields false.
     */
    public final boolean updateSessionReceiver() {
        SessionWatcher watcher = this.sessionWatcher;
        if (watcher != null) {
            // The watcher is stopped on every call, whichever branch follows.
            watcher.stop();
        }

        try {
            PreferencesHelper helper = PreferencesHelper.getInstance(getApplicationContext());
            if (helper.isSessionActive()) {
                ReceiverRegistry.register(this);
                return true;
            }

            if (ReceiverRegistry.receiver != null) {
                getApplicationContext().unregisterReceiver(ReceiverRegistry.receiver);
            }

            ReceiverRegistry.receiver = null;
        } catch (Exception error) {
            CrashLogger.getInstance().record(error);
        }

        return false;
    }

    /**
     * Rebuilds the engine state, either from memory or from storage. Each call refreshes the
     * notification, and a global switch that is off turns into stopEngine instead.
     */
    public final void restoreEngine() {
        if (!destroyed && !engineStopped) {
            Log.i("ForegroundService", "Restore engine da storage");
            // This value is handed to RestoreTask. The in-memory path calls applyState, which
            // bumps the counter again on its own.
            long generation = applyGeneration.incrementAndGet();
            PreferencesHelper helper = PreferencesHelper.getInstance(getApplicationContext());
            showNotification(buildStatusText());
            if (!helper.isGlobalSwitchOn()) {
                stopEngine();
                Log.i("ForegroundService", "Global switch OFF: nessun ripristino dell'audio");
            } else {
                // The in-memory state is reapplied when the helper asks for a restore or the
                // frequency count is not 35. Otherwise state is reloaded from storage on the worker
                // thread.
                if (sessionState != null && config != null && (helper.needsRestore() || sessionState.frequencies.length != 35)) {
                    SessionState state = sessionState;
                    // The session id comes from the stored session only while session mode is
                    // active; otherwise it is 0. The frequency array is cloned so the new state
                    // does not share it with the old one.
                    int sId = helper.isSessionActive() ? helper.currentSession().sessionId : 0;
                    SessionState newState = new SessionState(sId, state.mode,
                            state.frequencies.clone(), state.eqGain, state.gain, state.bufferFrames);
                    applyState(newState, config, ApplyMode.FORCE);
                } else {
                    executor.execute(new RestoreTask(this, helper, generation));
                }
            }
        }
    }

    /**
     * Synchronized, so concurrent calls from onBind and showNotification create at most one
     * monitor; later calls see the non-null field and return.
     */
    public final synchronized void startSessionMonitor() {
        if (!destroyed && sessionMonitor == null) {
            SessionMonitor monitor = new SessionMonitor(this);
            sessionMonitor = monitor;
            // The callback is attached before start so that the monitor's first state change
            // already reaches it.
            monitor.callback = new MonitorCallback(this);
            monitor.start(monitor.initialState);
        }
    }

    /**
     * Turns the engine off while keeping every other setting, then applies that immediately.
     * engineStopped is set even when the engine has nothing loaded and the method returns early.
     */
    public final void stopEngine() {
        applyGeneration.incrementAndGet();
        engineStopped = true;
        pendingUpdates.clear();
        AudioEngine engine = this.engine;
        synchronized (engine.lock) {
            if (engine.closed) {
                return;
            }
            AudioConfig current = engine.config;
            // Without config, session and samples there is nothing to disable. The method then
            // returns before any generation bump or queue clear.
            if (current == null || engine.session == null || engine.samples == null) {
                return;
            }
            engine.config = new AudioConfig(
                false,
                current.eqSettings,
                current.altEqSettings,
                current.eqLinked,
                current.volume,
                current.volumeBoost,
                current.mbcEnabled,
                current.mbcBands,
                current.limiterEnabled,
                current.limiter
            );
            // The sample values are kept and only the enabled flag is cleared, matching the
            // config's enabled=false.
            engine.samples = new SampleBuffer(false, engine.samples.values);
        }
        long generation;
        synchronized (engine.lock) {
            if (engine.closed) {
                return;
            }
            // A new generation is taken, and every queued command is cleared, so no partial update
            // queued earlier is applied after the disable.
            generation = engine.generation += 1L;
            CommandQueue queue = engine.queue;
            synchronized (queue.lock) {
                queue.pending.clear();
            }
        }
        // The disable goes straight to the engine handler rather than through the command queue
        // that was just emptied.
        engine.handler.post(new ApplyRunnable(engine, generation));
    }

    /**
     * Returns true only when a loaded config was updated in place; the caller then mirrors the
     * change into the engine. When no config is loaded yet, the operator is stored under its key
     * and false is returned. When the service is destroyed or stopped, the update is dropped.
     */
    public final boolean applyOrQueue(String key, UnaryOperator<AudioConfig> operator) {
        if (!destroyed && !engineStopped) {
            if (config == null) {
                // Removing before putting moves the key to the end of the insertion order.
                // Example: limiter, mbc, limiter leaves the order mbc, limiter, with the newest
                // limiter operator.
                pendingUpdates.remove(key);
                pendingUpdates.put(key, operator);
                return false;
            } else {
                config = operator.apply(config);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Pushes the current volume, and the boost or 0 depending on the preference, into the engine
     * config. It then queues key -4 with the unchanged engine generation.
     */
    public final void syncVolume() {
        if (!destroyed && !engineStopped) {
            if (config != null) {
                AudioConfig current = config;
                if (!prefs.getBoolean("volume_control_plugin", true)) {
                    current = current.withVolume(current.volume, 0.0F);
                }

                AudioEngine engine = this.engine;
                float volume = current.volume;
                float volumeBoost = current.volumeBoost;
                synchronized (engine.lock) {
                    if (!engine.closed) {
                        AudioConfig engineConfig = engine.config;
                        if (engineConfig != null) {
                            engine.config = engineConfig.withVolume(volume, volumeBoost);
                            engine.queue.enqueue(-4, new AudioEngine.Request(engine.generation, false, null), new NoOpCallback());
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the ongoing notification that opens MainActivity when tapped, and keeps the service
     * in the foreground with it. The session monitor starts only if one of the startForeground
     * calls succeeded.
     */
    public final void showNotification(String text) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "xeq_channel1").setSmallIcon(R.drawable.eq_icon).setContentTitle("XEQ").setContentText(text).setContentIntent(contentIntent).setPriority(NotificationCompat.PRIORITY_HIGH).setOngoing(true);
        Notification notification = builder.build();
        boolean started = false;

        try {
            // The media-playback foreground type is tried first; if it throws, the plain
            // two-argument form is tried. Both attempts reuse id 101, so repeated calls replace
            // the same notification.
            startForeground(101, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            started = true;
        } catch (Exception error) {
            CrashLogger.getInstance().record(error);
        }

        if (!started) {
            try {
                startForeground(101, notification);
                started = true;
            } catch (Exception error) {
                CrashLogger.getInstance().record(error);
            }
        }

        if (started) {
            startSessionMonitor();
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding also starts the session monitor, even if the service never went foreground.
        this.startSessionMonitor();
        return this.binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The engine and its two handlers are set up before any listener is registered, so
        // callbacks that arrive later find an engine. The state applier is set under engine.lock;
        // the error handler is set under the engine object's own monitor.
        this.engine = new AudioEngine();
        StateApplier stateApplier = new StateApplier(this);
        synchronized (this.engine.lock) {
            this.engine.stateApplier = stateApplier;
        }
        ErrorHandler errorHandler = new ErrorHandler(this);
        synchronized (this.engine) {
            this.engine.errorHandler = errorHandler;
        }
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefs.registerOnSharedPreferenceChangeListener(this);

        String description = this.getString(R.string.TapToOpenSettings);
        // The channel is created here so that every later showNotification, which uses
        // xeq_channel1, has it available.
        NotificationChannel channel = new NotificationChannel("xeq_channel1", "XEQ Equalizer", NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(description);
        NotificationManager notificationManager = this.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);

        EventHub.instance.addObserver(this);
        this.sessionWatcher = new SessionWatcher(this, new WatcherCallback(this));
        // The session receiver is registered or removed to match the stored session mode as soon
        // as the service starts.
        this.updateSessionReceiver();
        this.audioManager = this.getSystemService(AudioManager.class);
        if (this.audioManager != null) {
            this.playbackCallback = new PlaybackCallbackImpl(this);
            this.audioManager.registerAudioPlaybackCallback(this.playbackCallback, null);
        }
    }

    /**
     * Tears down in a set order. destroyed is set first so concurrent entry points return early,
     * and the engine is closed last, after the executor has been told to shut down.
     */
    @Override
    public final void onDestroy() {
        this.destroyed = true;
        this.manualRetry = false;
        RetryScheduler scheduler = this.retryScheduler;
        scheduler.cancel();
        scheduler.handler.removeCallbacks(scheduler.timeoutRunnable);
        // If the retry was cancelled while playback was paused, resumePlayback is called.
        if (scheduler.state == RetryScheduler.State.CANCELED_PAUSE) {
            scheduler.resumePlayback();
        }
        SessionEvents.detectionEvents.set(null);
        SessionEvents.pendingDetections.set(null);
        if (this.prefs != null) {
            this.prefs.unregisterOnSharedPreferenceChangeListener(this);
        }

        SAMPLE_STATE.set(null);
        if (this.sessionWatcher != null) {
            this.sessionWatcher.close();
        }

        // Bumping both counters makes any restore or probe still in flight fail its generation
        // check, as acceptResult does.
        this.applyGeneration.incrementAndGet();
        this.probeGeneration.incrementAndGet();
        this.pendingUpdates.clear();
        this.sampleConsumer = null;
        this.codecListener = null;

        SessionMonitor monitor = sessionMonitor;
        if (monitor != null) {
            PlaybackController playback = monitor.playback;
            if (playback != null) {
                playback.stop();
            }
        }

        super.onDestroy();
        EventHub.instance.deleteObserver(this);

        if (ReceiverRegistry.receiver != null) {
            this.getApplicationContext().unregisterReceiver(ReceiverRegistry.receiver);
        }

        ReceiverRegistry.receiver = null;

        if (audioManager != null && playbackCallback != null) {
            audioManager.unregisterAudioPlaybackCallback(playbackCallback);
        }

        // shutdown accepts no new tasks but lets tasks already submitted finish.
        this.executor.shutdown();
        if (engine != null) {
            engine.close();
        }
        Log.i("ForegroundService", "ForegroundService terminato");
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if ("volume_control_plugin".equals(key)) {
            this.syncVolume();
        }

        if ("AudioSessionIdMode".equals(key)
                || "global_switch_on".equals(key)
                || "session_recovery_on_launch".equals(key)) {
            PreferencesHelper helper = PreferencesHelper.getInstance(this);
            // The retry is abandoned when the global switch is off, when session mode is inactive,
            // or when a launch-triggered retry is running but recovery on launch has been turned
            // off.
            if (!helper.isGlobalSwitchOn()
                    || !helper.isSessionActive()
                    || (retryOnLaunch && !helper.prefs.getBoolean("session_recovery_on_launch", false))) {
                this.retryOnLaunch = false;
                this.manualRetry = false;
                SessionEvents.detectionEvents.set(null);
                this.retryScheduler.cancel();
                SessionEvents.pendingDetections.set(null);
            }
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();

            switch (action) {
                case "com.obtatec.xeq.action.APPLY_PRESET": {
                    this.showNotification(this.buildStatusText());
                    // A missing preset id arrives as -1. The preset is applied by PresetTask on
                    // the worker thread.
                    long presetId = intent.getLongExtra("com.obtatec.xeq.extra.PRESET_ID", -1L);
                    String presetName = intent.getStringExtra("com.obtatec.xeq.extra.PRESET_NAME");
                    PresetTask task = new PresetTask(this, presetId, presetName);
                    this.executor.execute(task);
                    return START_STICKY;
                }
                case "ACTION_REFRESH_SESSION_RECEIVER":
                    this.showNotification(this.buildStatusText());
                    this.updateSessionReceiver();
                    return START_STICKY;
                case "ACTION_USE_GLOBAL_MIX": {
                    this.showNotification(this.buildStatusText());
                    PreferencesHelper helper = PreferencesHelper.getInstance(this);
                    // The flag is true only while setSessionMode runs; finally clears it even if
                    // that call throws.
                    SessionEvents.globalMixActive = true;

                    try {
                        // Leaving session mode is followed by a restore request, a receiver update
                        // and, with the switch on, an engine restore from storage.
                        helper.setSessionMode(false);
                    } finally {
                        SessionEvents.globalMixActive = false;
                    }

                    helper.requestSessionRestore();
                    this.updateSessionReceiver();
                    if (helper.isGlobalSwitchOn()) {
                        this.restoreEngine();
                    }

                    return START_STICKY;
                }
                case "ACTION_SET_EQ_OFF":
                    this.stopEngine();
                    this.showNotification(this.getString(R.string.equalizer_disabled));
                    return START_STICKY;
                case "ACTION_RETRY_AUDIO_SESSION": {
                    this.showNotification(this.buildStatusText());
                    boolean manual = intent.getBooleanExtra("manual_session_retry", false);
                    boolean onLaunch = intent.getBooleanExtra("session_retry_on_launch", false);

                    PreferencesHelper helper = PreferencesHelper.getInstance(this);
                    SharedPreferences helperPrefs = helper.prefs;
                    RetryScheduler scheduler = this.retryScheduler;
                    // A retry begins only when the scheduler is idle, session mode and the global
                    // switch are on, and notification access is missing. With notification access,
                    // the watcher handles sessions instead.
                    boolean busy = scheduler.state != RetryScheduler.State.IDLE;
                    boolean sessionActive = helper.isSessionActive();
                    boolean globalSwitchOn = helper.isGlobalSwitchOn();
                    boolean watcherActive = SessionWatcher.hasNotificationAccess(this);

                    if (!busy && sessionActive && globalSwitchOn && !watcherActive) {
                        if (onLaunch) {
                            // A launch retry also requires recovery on launch to be enabled and
                            // not suspended, and a stored session with a positive id and a package
                            // name.
                            if (!helperPrefs.getBoolean("session_recovery_on_launch", false)
                                    || helperPrefs.getBoolean("session_recovery_on_launch_suspended", false)) {
                                return START_STICKY;
                            }

                            AudioSessionInfo session = helper.currentSession();
                            long now = System.currentTimeMillis();
                            if (session.sessionId <= 0 || session.packageName == null) {
                                return START_STICKY;
                            }
                            long lastTime = session.time;
                            // only recover a session whose last record is more than an hour old
                            if (lastTime <= 0L || now - lastTime <= 3600000L) {
                                return START_STICKY;
                            }
                        }

                        SessionEvents.pendingDetections.set(null);

                        // Only while music is playing can the pause trick reveal a session. With
                        // nothing playing, a manual retry reports NO_PLAYBACK and an automatic one
                        // ends silently.
                        if (audioManager != null && audioManager.isMusicActive()) {
                            // The session receiver must be registered to catch the resulting
                            // broadcast; if registration fails, a manual retry reports FAILED.
                            if (!updateSessionReceiver()) {
                                if (manual) {
                                    SessionEvents.publish(SessionEvents.Status.FAILED);
                                }
                                return START_STICKY;
                            }

                            this.manualRetry = manual;
                            this.retryOnLaunch = onLaunch;
                            // The state is checked again right before the scheduler is armed, so a
                            // retry that started in the meantime is not armed a second time.
                            if (scheduler.state != RetryScheduler.State.IDLE) {
                                return START_STICKY;
                            }

                            // The scheduler moves to PAUSED, arms a 700 ms timeout, then sends the
                            // pause key to the key sender.
                            scheduler.state = RetryScheduler.State.PAUSED;
                            scheduler.handler.postDelayed(scheduler.timeoutRunnable, 700L);
                            scheduler.keySender.accept(KeyEvent.KEYCODE_MEDIA_PAUSE);
                            return START_STICKY;
                        }

                        if (manual) {
                            SessionEvents.publish(SessionEvents.Status.NO_PLAYBACK);
                            return START_STICKY;
                        }
                    }
                    return START_STICKY;
                }
                default:
                    this.showNotification(this.buildStatusText());
                    return START_STICKY;
                // The switch order does not matter: this stop case is still matched by its exact
                // string even though it follows default.
                case "com.obtatec.foregroundservice.action.stopforeground":
                    this.stopEngine();
                    // Stops the engine, removes the notification and ends the service.
                    this.stopForeground(true);
                    this.stopSelf();
                    return START_STICKY;
                case "com.obtatec.foregroundservice.action.startforeground":
                    this.showNotification(this.buildStatusText());
                    return START_STICKY;
            }
        } else {
            // An intent without an action, or a null intent, restores the engine from its saved
            // state.
            this.restoreEngine();
            return START_STICKY;
        }
    }

    @Override
    public final void update(Observable observable, Object arg) {
        if (arg instanceof Intent) {
            Intent intent = (Intent) arg;
            if ("com.obtatec.xeq.TRACKING_ACCESS_CHANGED".equals(intent.getAction())) {
                this.mainHandler.post(new StartupTask(this, (byte) 0));
                return;
            }
            if (SessionWatcher.hasNotificationAccess(this) && SessionWatcher.enabled) {
                this.sessionWatcher.refresh();
                return;
            }
            String action = intent.getAction();
            if (action != null && action.startsWith("android.media.action")) {
                PreferencesHelper helper = PreferencesHelper.getInstance(getApplicationContext());
                String packageName = intent.getStringExtra("android.media.extra.PACKAGE_NAME");
                // Missing extras are rejected: the -4 default fails the sessionId > 0 check, and a
                // null or empty package fails the name check.
                int sessionId = intent.getIntExtra("android.media.extra.AUDIO_SESSION", -4);
                if (packageName != null && !packageName.isEmpty() && sessionId > 0 && helper.isSessionActive() && helper.isGlobalSwitchOn()) {
                    ManagedApp app = helper.findApp(packageName);
                    // Only unknown apps (null) or apps whose status is 1 are processed; all other
                    // managed apps are ignored.
                    if (app == null || app.status == 1) {
                        // A detected session lifts the suspension of recovery on launch.
                        if (helper.prefs.getBoolean("session_recovery_on_launch_suspended", false)) {
                            helper.prefs.edit().putBoolean("session_recovery_on_launch_suspended", false).apply();
                        }

                        RetryScheduler scheduler = retryScheduler;
                        RetryScheduler.State state = scheduler.state;
                        boolean waiting = state == RetryScheduler.State.WAITING_FOR_PLAY
                                || state == RetryScheduler.State.WAITING_FOR_SKIP;
                        if (waiting) {
                            scheduler.cancel();
                        }

                        // The detection is recorded only if a retry was waiting or an earlier
                        // detection is pending. A manual retry publishes DETECTED, with a flag
                        // saying whether the app is unknown. Otherwise a pending detection is
                        // stored for unknown apps and cleared for known ones.
                        if (waiting || SessionEvents.pendingDetections.peek() != null) {
                            retryOnLaunch = false;
                            if (manualRetry) {
                                manualRetry = false;
                                SessionEvents.detectionEvents.set(new SessionEvents.Detection(
                                        SessionEvents.Status.DETECTED, packageName, sessionId, app == null));
                            } else {
                                SessionEvents.pendingDetections.set(app == null ? new SessionEvents.PendingDetection(packageName, sessionId) : null);
                            }
                        }

                        if (app != null) {
                            AudioSessionInfo session = helper.currentSession();
                            // The stored session time is refreshed when the same session is
                            // reported again. handleAudioSession then skips restoring if the
                            // service already tracks it.
                            if (session.sessionId == sessionId && packageName.equals(session.packageName)) {
                                helper.recordSession(sessionId, System.currentTimeMillis(), packageName);
                            }

                            this.handleAudioSession(sessionId, packageName);
                        }
                    }
                }
            }
        }
    }

    public final class LocalBinder extends Binder {
        public final ForegroundService getService() {
            return ForegroundService.this;
        }

        /**
         * Checks under the lock that the engine is open and loaded, then posts the refresh outside
         * the lock.
         */
        public final void requestRefresh() {
            if (!destroyed && !ForegroundService.this.engineStopped) {
                AudioEngine engine = ForegroundService.this.engine;
                synchronized (engine.lock) {
                    if (engine.closed || engine.session == null || engine.config == null) {
                        return;
                    }
                }
                engine.handler.post(new RefreshRunnable(engine, (byte) 0));
            }
        }

        /**
         * Updates the service config through applyOrQueue, then the engine copy. Each target
         * ordinal 0, 1 and 2 has its own queue key: -8, -9 and -10.
         */
        public final void setDryMix(EqTarget target, float value) {
            if (applyOrQueue("dryMix" + target, new DryMixUpdater(target, value))) {
                AudioEngine engine = ForegroundService.this.engine;
                synchronized (engine.lock) {
                    if (!engine.closed) {
                        AudioConfig current = engine.config;
                        if (current != null) {
                            engine.config = current.withDryMix(target, value);
                            CommandQueue<Integer, AudioEngine.Request> queue = engine.queue;
                            int key;
                            switch (target.ordinal()) {
                                case 0:
                                    key = -8;
                                    break;
                                case 1:
                                    key = -9;
                                    break;
                                case 2:
                                    key = -10;
                                    break;
                                default:
                                    throw new IllegalArgumentException("Unsupported EQ target");
                            }
                            queue.enqueue(key, new AudioEngine.Request(engine.generation, false, target), new NoOpCallback());
                        }
                    }
                }
            }
        }

        /**
         * The engine copy receives only the gain; extra and flag reach only the service config
         * through EqBandUpdater. Keys are band+1000, band+2000 or band+3000 by target ordinal; for
         * example, ordinal 1 and band 4 give 2004. A negative band throws.
         */
        public final void setEqBand(EqTarget target, int band, float gain, float extra, boolean flag) {
            if (applyOrQueue("eq:" + target + ":" + band, new EqBandUpdater(target, band, gain, extra, flag))) {
                AudioEngine engine = ForegroundService.this.engine;
                synchronized (engine.lock) {
                    if (!engine.closed) {
                        AudioConfig current = engine.config;
                        if (current != null) {
                            engine.config = current.withEqBand(target, band, gain);
                            CommandQueue<Integer, AudioEngine.Request> queue = engine.queue;
                            if (band < 0) {
                                throw new IllegalArgumentException("Invalid EQ band");
                            }
                            int key;
                            switch (target.ordinal()) {
                                case 0:
                                    key = band + 1000;
                                    break;
                                case 1:
                                    key = band + 2000;
                                    break;
                                case 2:
                                    key = band + 3000;
                                    break;
                                default:
                                    throw new IllegalArgumentException("Unsupported EQ target");
                            }
                            queue.enqueue(key, new AudioEngine.Request(engine.generation, false, target), new NoOpCallback());
                        }
                    }
                }
            }
        }

        /**
         * Each target ordinal 0, 1 and 2 gets its own key: -5, -6 and -7.
         */
        public final void setEqEnabled(EqTarget target, boolean enabled) {
            if (applyOrQueue("eqEnabled" + target, new EqEnabledUpdater(target, enabled))) {
                AudioEngine engine = ForegroundService.this.engine;
                synchronized (engine.lock) {
                    if (!engine.closed) {
                        AudioConfig current = engine.config;
                        if (current != null) {
                            engine.config = current.withEqEnabled(target, enabled);
                            CommandQueue<Integer, AudioEngine.Request> queue = engine.queue;
                            int key;
                            switch (target.ordinal()) {
                                case 0:
                                    key = -5;
                                    break;
                                case 1:
                                    key = -6;
                                    break;
                                case 2:
                                    key = -7;
                                    break;
                                default:
                                    throw new IllegalArgumentException("Unsupported EQ target");
                            }
                            queue.enqueue(key, new AudioEngine.Request(engine.generation, false, target), new NoOpCallback());
                        }
                    }
                }
            }
        }

        /**
         * Copies the limiter flag and settings into the engine config and queues key -3. A null
         * limiter reaches Checks.fail after applyOrQueue has already run.
         */
        public final void setLimiter(AudioConfig limiterConfig) {
            if (applyOrQueue("limiter", new LimiterUpdater(limiterConfig))) {
                AudioEngine engine = ForegroundService.this.engine;
                boolean limiterEnabled = limiterConfig.limiterEnabled;
                AudioConfig.Limiter limiter = limiterConfig.limiter;
                if (limiter != null) {
                    synchronized (engine.lock) {
                        if (!engine.closed) {
                            AudioConfig current = engine.config;
                            if (current != null) {
                                engine.config = new AudioConfig(current.enabled, current.eqSettings, current.altEqSettings,
                                        current.eqLinked, current.volume, current.volumeBoost, current.mbcEnabled,
                                        current.mbcBands, limiterEnabled, limiter);
                                engine.queue.enqueue(-3, new AudioEngine.Request(engine.generation, false, null), new NoOpCallback());
                            }
                        }
                    }
                    return;
                }
                Checks.fail("Limiter is required");
            }
        }

        /**
         * Replaces the band list and flag in the engine config, keeping the list passed in, and
         * queues key -2.
         */
        public final void setMbc(ArrayList<AudioConfig.MbcBand> bands, boolean enabled) {
            if (applyOrQueue("mbc", new ConfigUpdater(bands, enabled))) {
                AudioEngine engine = ForegroundService.this.engine;
                synchronized (engine.lock) {
                    if (!engine.closed) {
                        AudioConfig current = engine.config;
                        if (current != null) {
                            engine.config = new AudioConfig(current.enabled, current.eqSettings, current.altEqSettings,
                                    current.eqLinked, current.volume, current.volumeBoost, enabled, bands,
                                    current.limiterEnabled, current.limiter);
                            engine.queue.enqueue(-2, new AudioEngine.Request(engine.generation, false, null), new NoOpCallback());
                        }
                    }
                }
            }
        }
    }
}
