/*
 * Drives the engine service directly: each test builds it through ServiceController, takes its
 * LocalBinder and feeds it start intents, broadcasts, binder edits and preference changes. After
 * each step settle waits for the service's worker and threads, and the test reads the
 * DynamicsProcessing effect, the service's config, the retry scheduler state or the last
 * foreground notification. Preferences, the preset database and static fields such as
 * ReceiverRegistry.receiver carry state between steps, so setUp seeds the preferences and a
 * managed app and tearDown destroys the service and clears the active Bluetooth device. settle is
 * public so MainScreenTest waits on the same threads.
 */
package com.obtatec.xeq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.DynamicsProcessing;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.obtatec.xeq.presets.EffectsParametersEntity;
import com.obtatec.xeq.presets.TestPresets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.AudioConfig;
import unnamed.BluetoothUtils;
import unnamed.EqBandTable;
import unnamed.EqDatabaseHelper;
import unnamed.EqTarget;
import unnamed.EqualizerStage;
import unnamed.PreferencesHelper;
import unnamed.ReceiverRegistry;
import unnamed.RetryScheduler;
import unnamed.SessionState;
import unnamed.ApplyMode;

/** The service's jobs through ServiceController and its binder. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {
    /**
     * The Robolectric application, whose preferences, database and broadcasts the service shares
     * with the test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private ServiceController<ForegroundService> controller;
    private ForegroundService service;
    private ForegroundService.LocalBinder binder;

    @Before
    public void setUp() {
        // Session mode and on-launch recovery are on for every test; tests that need them off
        // change the preference afterwards.
        prefs().edit().putBoolean("AudioSessionIdMode", true).putBoolean("session_recovery_on_launch", true).commit();
        // Registers com.player as a managed app; the session broadcast tests expect the service to
        // act only on broadcasts from it.
        PreferencesHelper.getInstance(context).saveApp(new ManagedApp("com.player", 1, 0L));
        // Music starts inactive, so a manual retry reports no playback unless a test turns music
        // on.
        shadowOf(context.getSystemService(AudioManager.class)).setIsMusicActive(false);
        controller = Robolectric.buildService(ForegroundService.class).create();
        service = controller.get();
        // The binder comes straight from onBind; its calls run on the test thread and the engine
        // work they queue is awaited with settle.
        binder = (ForegroundService.LocalBinder) service.onBind(new Intent());
    }

    @After
    public void tearDown() {
        controller.destroy();
        // activeDevice is static and would otherwise carry the last test's device into the next
        // one.
        BluetoothUtils.activeDevice = null;
    }

    private android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void start(String action) {
        // Calls onStartCommand directly with flags 0 and start id 1, since Robolectric does not
        // deliver startService intents by itself.
        service.onStartCommand(new Intent(action), 0, 1);
        settle();
    }

    private void settle() {
        settle(service);
    }

    /** Waits for the service's worker, the main thread and the engine thread. */
    public static void settle(ForegroundService service) {
        try {
            // Waiting on the Future of an empty task returns once that no-op has run; a failed or
            // interrupted wait is rethrown as an AssertionError.
            service.executor.submit(() -> { }).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Main is idled before and after the engine looper, because engine work can post results
        // back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(service.engine.handler.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DynamicsProcessing effect() {
        return service.engine.effect;
    }

    /** The session the effect was last built on. */
    private int effectSession() {
        return service.engine.effectState.sessionId;
    }

    private float preBand(int band) {
        // Reads the pre-EQ band of channel 0 only; the tests treat channel 0 as standing for all
        // channels.
        return effect().getPreEqBandByChannelIndex(0, band).getGain();
    }

    private String notificationText() {
        // getLastForegroundNotification is null until the service has posted one, so this throws
        // before the first foreground start.
        Notification n = shadowOf(service).getLastForegroundNotification();
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Every band of the 10-band table gets the same gain; the sixth constructor argument is the
     * volume boost that preferenceChangesSyncVolumeAndCancelRetries reads back as 3.
     */
    private static AudioConfig config(float gain) {
        ArrayList<AudioConfig.Band> bands = new ArrayList<>();
        for (float f : EqBandTable.BANDS_10.frequencies) {
            bands.add(new AudioConfig.Band(f, gain));
        }
        AudioConfig.EqSettings eq = new AudioConfig.EqSettings(0f, bands, true);
        return new AudioConfig(true, eq, eq, true, 0f, 3f, false, new ArrayList<>(), true,
                new AudioConfig.Limiter(1f, 60f, 10f, -2f, 0f));
    }

    /**
     * A STANDARD session on the given id with the 10-band frequencies, applied in NORMAL mode;
     * settle makes sure the effect exists before any assertion reads it.
     */
    private void loadState(int sessionId, float gain) {
        service.applyState(new SessionState(sessionId, EqualizerStage.Mode.STANDARD,
                EqBandTable.BANDS_10.frequencies, 0f, 0f, 0), config(gain), ApplyMode.NORMAL);
        settle();
    }

    private void sessionBroadcast(String packageName, Integer sessionId) {
        Intent intent = new Intent("android.media.action.OPEN_AUDIO_EFFECT_CONTROL_SESSION")
                .putExtra("android.media.extra.PACKAGE_NAME", packageName);
        // Leaving the session extra out models a broadcast that names an app but carries no
        // session.
        if (sessionId != null) {
            intent.putExtra("android.media.extra.AUDIO_SESSION", sessionId);
        }
        context.sendBroadcast(intent);
        settle();
    }

    private void retry(boolean manual) {
        // The manual_session_retry extra separates a user-started retry from an automatic one; the
        // tests here always pass true.
        service.onStartCommand(new Intent("ACTION_RETRY_AUDIO_SESSION").putExtra("manual_session_retry", manual), 0, 1);
        settle();
    }

    @Test
    public void applyPresetByNameReachesTheEngineAndTheNotification() {
        EqDatabaseHelper db = EqDatabaseHelper.getInstance(context);
        // Rock's gains 6, 0 and -3 go to bands 0, 1 and 2 in order, which the pre-band assertions
        // below read back.
        db.savePreset(db.getWritableDatabase(), TestPresets.geq("Rock", 6f, 0f, -3f));
        // Only the preset's name travels in the intent; the service has to find the saved preset
        // in the database itself.
        service.onStartCommand(new Intent("com.obtatec.xeq.action.APPLY_PRESET")
                .putExtra("com.obtatec.xeq.extra.PRESET_NAME", "Rock"), 0, 1);
        settle();
        assertEquals(6f, preBand(0), 0.01f);
        assertEquals(-3f, preBand(2), 0.01f);
        assertTrue(effect().getEnabled());
        assertEquals("Preset: Rock", notificationText());
    }
    @Test
    public void binderEditsChangeTheEffectAndEditsWithoutConfigWaitForIt() {
        EqDatabaseHelper db = EqDatabaseHelper.getInstance(context);
        // The repository stores Flat as current, but the service has no config yet, so the binder
        // edit that follows cannot reach an effect.
        new com.obtatec.xeq.presets.PresetRepository(context, db).applyPreset(TestPresets.geq("Flat"));
        binder.setEqBand(EqTarget.PRE, 1, 4f, 0f, false);
        // With no config the edit is held rather than applied, and no effect has been built.
        assertNull(service.engine.effect);
        // A null intent makes the service load the stored config and build the effect, then apply
        // the held edit: pre band 1 reads 4, while post band 1, which a PRE edit never touches,
        // stays 0.
        service.onStartCommand(null, 0, 1);
        settle();
        assertEquals(4f, preBand(1), 0.01f);
        assertEquals(0f, effect().getPostEqBandByChannelIndex(0, 1).getGain(), 0.01f);

        binder.setEqBand(EqTarget.BOTH, 3, -5f, 0f, false);
        binder.setEqEnabled(EqTarget.POST, false);
        binder.setDryMix(EqTarget.PRE, 100f);
        binder.setLimiter(new AudioConfig(true, null, null, true, 0f, 0f, false, null, true,
                new AudioConfig.Limiter(2f, 50f, 8f, -6f, 1f)));
        ArrayList<AudioConfig.MbcBand> mbc = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Band i gets threshold -20 - i, so band 2 has -22 as asserted below; the other
            // arguments are the same for all three bands.
            mbc.add(new AudioConfig.MbcBand(true, 200f * (i + 1), 3f, 80f, 4f, -20f - i, 0f, 0f, 1f));
        }
        binder.setMbc(mbc, true);
        settle();
        assertEquals(-5f, effect().getPostEqBandByChannelIndex(0, 3).getGain(), 0.01f);
        assertFalse(effect().getPostEqByChannelIndex(0).isEnabled());
        assertEquals(0f, preBand(3), 0.01f);
        assertEquals(-6f, effect().getLimiterByChannelIndex(0).getThreshold(), 0.01f);
        assertTrue(effect().getMbcByChannelIndex(0).isEnabled());
        // Band 2 is the last of the three MBC bands; its threshold -22 shows the bands reached the
        // effect in the order they were listed.
        assertEquals(-22f, effect().getMbcBandByChannelIndex(0, 2).getThreshold(), 0.01f);
    }

    /** The A2DP broadcast for a device becoming active (the app's start-up registered the receiver). */
    private void activate(String address, String name) {
        // The address only has to be well formed; the device's name is what the preset lookup
        // matches.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        context.sendBroadcast(new Intent("android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records services started by the receiver instead of running them, so each
        // recorded intent is handed to the service until none is left.
        for (Intent started; (started = shadowOf((Application) context).getNextStartedService()) != null; ) {
            service.onStartCommand(started, 0, 1);
        }
        settle();
    }

    @Test
    public void aDevicesPresetBecomesCurrentWhenTheDeviceBecomesActive() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        EqDatabaseHelper db = EqDatabaseHelper.getInstance(context);
        String[][] bindings = {{"Rock", "Buds"}, {"Jazz", "Car"}};
        for (int i = 0; i < bindings.length; i++) {
            // Rock is bound to Buds with gain 6 - 10 * 0 = 6, Jazz to Car with 6 - 10 * 1 = -4;
            // the deviceType marks both as device presets.
            EffectsParametersEntity preset = TestPresets.geq(bindings[i][0], 6f - 10f * i);
            preset.deviceName = bindings[i][1];
            preset.deviceType = MainActivity.SavePresetHandler.DEVICE_TYPE;
            db.savePreset(db.getWritableDatabase(), preset);
        }
        PreferencesHelper helper = PreferencesHelper.getInstance(context);

        activate("00:11:22:33:44:01", "Buds");
        assertEquals("Rock", helper.getCurrentPresetName());
        assertEquals(6f, preBand(0), 0.01f);
        activate("00:11:22:33:44:02", "Car");
        assertEquals("Jazz", helper.getWorkingState().currentPreset.presetName);
        // The Car switch is checked in the service's config as well as the saved working state,
        // not only in the effect.
        assertEquals(-4f, service.config.eqSettings.bands.get(0).gain, 0.01f);
        // Phone has no bound preset, so Jazz stays current and band 0 keeps Jazz's -4.
        activate("00:11:22:33:44:03", "Phone");
        assertEquals("Jazz", helper.getCurrentPresetName());
        assertEquals(-4f, preBand(0), 0.01f);
    }

    @Test
    public void aBandTheConfigDoesNotHaveChangesNothingAndANegativeBandIsRefused() {
        new com.obtatec.xeq.presets.PresetRepository(context, EqDatabaseHelper.getInstance(context))
                .applyPreset(TestPresets.geq("Flat", 2f));
        // Band 12 lies past the 10 bands; it is sent once before the config exists and once after,
        // and neither time adds a band or moves band 0 from the preset's 2 or band 9 from 0.
        binder.setEqBand(EqTarget.BOTH, 12, 5f, 0f, false);
        service.onStartCommand(null, 0, 1);
        settle();
        binder.setEqBand(EqTarget.BOTH, 12, 5f, 0f, false);
        settle();
        assertEquals(10, service.config.eqSettings.bands.size());
        assertEquals(2f, preBand(0), 0.01f);
        assertEquals(0f, preBand(9), 0.01f);
        // A negative band is refused at once with IllegalArgumentException, while a band past the
        // end is only ignored.
        try {
            binder.setEqBand(EqTarget.BOTH, -1, 5f, 0f, false);
            throw new AssertionError("band -1 was taken");
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid EQ band", e.getMessage());
        }
    }

    @Test
    public void serviceActionsStopRefreshAndSwitchToTheGlobalMix() {
        loadState(0, 2f);
        // Turning the EQ off disables the effect, marks the engine stopped and switches the
        // notification text.
        start("ACTION_SET_EQ_OFF");
        assertFalse(effect().getEnabled());
        assertTrue(service.engineStopped);
        assertEquals("Equalizer disabled", notificationText());

        // Refreshing the session receiver registers it again even with the EQ off.
        start("ACTION_REFRESH_SESSION_RECEIVER");
        assertNotNull(ReceiverRegistry.receiver);
        // The global mix leaves session mode, so the session receiver is unregistered and the
        // static field cleared.
        start("ACTION_USE_GLOBAL_MIX");
        assertFalse(PreferencesHelper.getInstance(context).isSessionActive());
        assertNull(ReceiverRegistry.receiver);

        // An unrecognised action still rebuilds the notification, taking the preset name from
        // current_preset_name.
        prefs().edit().putString("current_preset_name", "Jazz").commit();
        start("something else");
        assertEquals("Preset: Jazz", notificationText());
        // With the global switch off, a foreground start shows the disabled text whatever preset
        // is current.
        prefs().edit().putBoolean("global_switch_on", false).commit();
        start("com.obtatec.foregroundservice.action.startforeground");
        assertEquals("Equalizer disabled", notificationText());
        start("com.obtatec.foregroundservice.action.stopforeground");
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void sessionBroadcastMovesTheEngineOnlyForAKnownAppWithASession() {
        loadState(0, 2f);
        // com.other is not a managed app, so its session 55 leaves the effect on session 0.
        sessionBroadcast("com.other", 55);
        assertEquals(0, effectSession());
        // A known app without a session extra also leaves the effect where it was.
        sessionBroadcast("com.player", null);
        assertEquals(0, effectSession());
        // A known app with session 77 rebuilds the effect on 77, keeps the loaded gain of 2 and
        // records 77 as the current session.
        sessionBroadcast("com.player", 77);
        assertEquals(77, effectSession());
        assertEquals(2f, preBand(4), 0.01f);
        assertEquals(77, PreferencesHelper.getInstance(context).currentSession().sessionId);
    }

    @Test
    public void manualRetryReportsNoPlaybackOrPausesAndCompletesOnDetection() {
        AudioManager audio = context.getSystemService(AudioManager.class);
        // No music is playing, so the manual retry ends straight away with NO_PLAYBACK.
        retry(true);
        assertEquals(SessionEvents.Status.NO_PLAYBACK, SessionEvents.detectionEvents.peek().status);

        shadowOf(audio).setIsMusicActive(true);
        // With music playing the retry pauses playback first, dispatching a media key and entering
        // PAUSED.
        retry(true);
        assertEquals(RetryScheduler.State.PAUSED, service.retryScheduler.state);
        assertEquals(127, shadowOf(audio).getDispatchedMediaKeyEvents().get(0).getKeyCode());
        shadowOf(audio).setIsMusicActive(false);
        // Once playback stops, the callback moves the scheduler to WAITING_FOR_PLAY and another
        // media key is sent; the list index checks the third dispatched key event.
        service.playbackCallback.onPlaybackConfigChanged(Collections.emptyList());
        assertEquals(RetryScheduler.State.WAITING_FOR_PLAY, service.retryScheduler.state);
        assertEquals(126, shadowOf(audio).getDispatchedMediaKeyEvents().get(2).getKeyCode());

        // A session broadcast from the managed app while waiting completes the retry: detected on
        // session 31, scheduler back to IDLE.
        sessionBroadcast("com.player", 31);
        SessionEvents.Detection detection = SessionEvents.detectionEvents.peek();
        assertEquals(SessionEvents.Status.DETECTED, detection.status);
        assertEquals(31, detection.sessionId);
        assertEquals(RetryScheduler.State.IDLE, service.retryScheduler.state);
    }

    @Test
    public void retryTimeOutReportsFailedAndSuspendsOnLaunchRecovery() {
        shadowOf(context.getSystemService(AudioManager.class)).setIsMusicActive(true);
        retry(true);
        // idleFor runs main-looper work due within 700 ms; by then the paused retry has timed out,
        // reported FAILED and gone back to IDLE.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        assertEquals(SessionEvents.Status.FAILED, SessionEvents.detectionEvents.peek().status);
        assertEquals(RetryScheduler.State.IDLE, service.retryScheduler.state);

        // Records session 12 for com.player as seen two hours before, 7200000 ms in the past.
        PreferencesHelper.getInstance(context).recordSession(12, System.currentTimeMillis() - 7200000L, "com.player");
        // No settle here, so retryOnLaunch is read while the on-launch retry is still running.
        service.onStartCommand(new Intent("ACTION_RETRY_AUDIO_SESSION").putExtra("session_retry_on_launch", true), 0, 1);
        assertTrue(service.retryOnLaunch);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(700));
        // When the on-launch retry times out it suspends on-launch recovery in the preferences and
        // clears the flag.
        assertTrue(prefs().getBoolean("session_recovery_on_launch_suspended", false));
        assertFalse(service.retryOnLaunch);
    }
    @Test
    public void hiFiBroadcastsAndListenerConnectReachUpdate() {
        // Registers PlaybackNotificationListener as an enabled notification listener, so the
        // HiFiRadioBroadcastReceiver broadcast starts the session watcher listening.
        android.provider.Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                new android.content.ComponentName(context, com.obtatec.xeq.tracking.PlaybackNotificationListener.class).flattenToString());
        new HiFiRadioBroadcastReceiver().onReceive(context, new Intent("com.obtatec.hifiradio.metadatachanged"));
        assertTrue(service.sessionWatcher.listening);
        android.provider.Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners", "");

        // The global mix unregisters the session receiver; session mode is then turned back on in
        // the preferences only.
        start("ACTION_USE_GLOBAL_MIX");
        prefs().edit().putBoolean("AudioSessionIdMode", true).commit();
        assertNull(ReceiverRegistry.receiver);
        // Connecting the notification listener is what registers the session receiver again.
        Robolectric.setupService(com.obtatec.xeq.tracking.PlaybackNotificationListener.class).onListenerConnected();
        settle();
        assertNotNull(ReceiverRegistry.receiver);
    }

    @Test
    public void preferenceChangesSyncVolumeAndCancelRetries() {
        loadState(0, 0f);
        // Turning the volume plugin off zeroes the boost the engine uses while the service's own
        // config keeps its 3.
        prefs().edit().putBoolean("volume_control_plugin", false).commit();
        assertEquals(0f, service.engine.config.volumeBoost, 0f);
        assertEquals(3f, service.config.volumeBoost, 0f);

        shadowOf(context.getSystemService(AudioManager.class)).setIsMusicActive(true);
        retry(true);
        // Turning the global switch off while paused cancels the retry, leaving CANCELED_PAUSE and
        // clearing manualRetry.
        prefs().edit().putBoolean("global_switch_on", false).commit();
        assertEquals(RetryScheduler.State.CANCELED_PAUSE, service.retryScheduler.state);
        assertFalse(service.manualRetry);
        shadowOf(context.getSystemService(AudioManager.class)).setIsMusicActive(false);
        // A cancelled pause goes to IDLE when playback stops, rather than waiting for play.
        service.playbackCallback.onPlaybackConfigChanged(Collections.emptyList());
        assertEquals(RetryScheduler.State.IDLE, service.retryScheduler.state);

        prefs().edit().putBoolean("global_switch_on", true).commit();
        shadowOf(context.getSystemService(AudioManager.class)).setIsMusicActive(true);
        retry(true);
        shadowOf(context.getSystemService(AudioManager.class)).setIsMusicActive(false);
        service.playbackCallback.onPlaybackConfigChanged(Collections.emptyList());
        // Leaving session mode while the retry waits for play also returns the scheduler to IDLE.
        prefs().edit().putBoolean("AudioSessionIdMode", false).commit();
        assertEquals(RetryScheduler.State.IDLE, service.retryScheduler.state);
    }

    @Test
    public void codecResultReachesTheListenerOnlyForTheCurrentProbe() {
        ArrayList<unnamed.CodecInfo> received = new ArrayList<>();
        // Collects every result passed to the listener, so the test can check that exactly one
        // arrived.
        service.codecListener = received::add;
        unnamed.CodecInfo info = new unnamed.CodecInfo("Buds");
        // Each probe increments probeGeneration; a result tagged with an older generation is
        // refused and never reaches the listener.
        long probe = service.probeGeneration.incrementAndGet();
        assertFalse(service.acceptResult(probe - 1, info));
        assertTrue(service.acceptResult(probe, info));
        assertEquals(Collections.singletonList(info), received);
        controller.destroy();
        // After destroy even a result for the current generation is refused.
        assertFalse(service.acceptResult(service.probeGeneration.get(), info));
        // A fresh controller gives tearDown a live service to destroy rather than the one already
        // destroyed.
        controller = Robolectric.buildService(ForegroundService.class).create();
    }
}
