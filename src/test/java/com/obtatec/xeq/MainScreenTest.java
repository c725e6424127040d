/*
 * Launches the app as the launcher does, from SplashActivity to MainActivity, against a real
 * ForegroundService whose binder answers the app's bindService calls, then drives the screen's
 * widgets and checks that their values reach the engine. Before the service has a config, edits
 * are read by folding its pendingUpdates over a flat 35-band config; once a test has loaded a
 * config, runningBands compares the service's band gains with the live effect after settle.
 * MainActivity keeps its view model and band seek bars in static fields, which the tests read
 * directly.
 */
package com.obtatec.xeq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.DynamicsProcessing;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.obtatec.xeq.CustomComponents.CustomVerticalSeekBar;
import com.obtatec.xeq.CustomComponents.IncrementalSlider;
import com.obtatec.xeq.presets.EffectsParametersEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.function.UnaryOperator;

import unnamed.AudioConfig;
import unnamed.EqBandTable;

/** The main screen as the launcher starts it, with the engine service bound through its binder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ForegroundService service;
    private MainActivity main;

    @Before
    public void setUp() {
        // A fresh service is built and registered for binding before every test, so bindService
        // hands the app this instance's binder.
        service = startService();
    }

    /** The service leaves the app-wide event hub, so it does not answer other tests' events. */
    @After
    public void tearDown() {
        service.onDestroy();
    }

    /** Starts the engine service and lets the app's bindService calls reach its binder. */
    public static ForegroundService startService() {
        Application app = RuntimeEnvironment.getApplication();
        // Only create runs here, so the service loads no config until a test calls onStartCommand.
        ForegroundService service = Robolectric.buildService(ForegroundService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ForegroundService.class), service.onBind(new Intent()));
        return service;
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.obtatec.xeq", "com.obtatec.xeq.SplashActivity");
    }

    /** Starts SplashActivity from the intent and then the MainActivity it starts. */
    public static MainActivity launch(Intent intent) {
        // setup runs the splash through resume; it must start MainActivity and finish itself,
        // which the assertion checks.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        // visible attaches the window, so views are laid out with sizes from the class's screen
        // qualifiers, which the touch helpers and AppStart's drawing use.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private MainActivity launch() {
        main = launch(launcherIntent());
        return main;
    }

    /** The edits the service holds until its next config, applied to a flat 35-band config. */
    private AudioConfig engineConfig() {
        ArrayList<AudioConfig.Band> bands = new ArrayList<>();
        for (float f : EqBandTable.PEQ_35.frequencies) {
            bands.add(new AudioConfig.Band(f, 0f));
        }
        AudioConfig.EqSettings eq = new AudioConfig.EqSettings(0f, bands, true);
        AudioConfig config = new AudioConfig(true, eq, eq, true, 0f, 0f, false, new ArrayList<>(), false, null);
        // Each pending update maps one config to the next; applying them in the map's iteration
        // order gives what the engine would receive.
        for (UnaryOperator<AudioConfig> update : service.pendingUpdates.values()) {
            config = update.apply(config);
        }
        return config;
    }

    private float engineBand(int band) {
        return engineConfig().eqSettings.bands.get(band).gain;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event times are the same and metaState is 0; the event is recycled after
        // dispatch and the looper idled so handlers the touch posted run.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drag(View view, float fromX, float toX, float fromY, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        // The drag passes a halfway point before its end, so the widget gets two MOVE events
        // between DOWN and UP.
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    private static float thumbCenterX(CustomVerticalSeekBar bar) {
        int thumbWidth = bar.getThumb().getBounds().width();
        // Worked example: progress 150 of max 300 on a 200 px bar with a 20 px thumb gives 150 *
        // 180 / 300 + 10 = 100, the middle of the bar.
        return bar.getProgress() * (bar.getWidth() - thumbWidth) / (float) bar.getMax() + thumbWidth / 2f;
    }

    @Test
    public void launcherStartHandsExtrasOnAndShowsTheCurrentPresetsBands() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                launcherIntent().putExtra("note", "hi")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Extras on the launcher intent, here note, are copied onto the intent that starts
        // MainActivity.
        assertEquals("hi", next.getStringExtra("note"));
        // A plain launcher start asks MainActivity to retry the audio session.
        assertTrue(next.getBooleanExtra("session_retry_on_launch", false));

        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent retry = null;
        // Drains every recorded service start, keeping the last retry intent; if none was started,
        // the next assertion throws NullPointerException.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if ("ACTION_RETRY_AUDIO_SESSION".equals(started.getAction())) {
                retry = started;
            }
        }
        assertTrue(retry.getBooleanExtra("session_retry_on_launch", false));
        EffectsParametersEntity current = MainActivity.equalizerViewModel.currentEntity;
        assertEquals(current.presetName, ((TextView) main.findViewById(R.id.presetNameText)).getText().toString());
        assertEquals(current.params.eqEffect.bands.size(), MainActivity.bandSeekBars.length);
        for (int i = 0; i < MainActivity.bandSeekBars.length; i++) {
            float value = current.params.eqEffect.bands.get(i).value;
            // Progress is round((value + 15) * 10), so -15 maps to 0, 0 to 150 and each 0.1 step
            // to one unit.
            assertEquals(Math.round((value + 15f) * 10f), MainActivity.bandSeekBars[i].getProgress());
        }
    }

    @Test
    public void aStartWithDataOrFromAnotherAppDoesNotRetryTheSession() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                launcherIntent().putExtra("from_package", "com.player")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("com.player", next.getStringExtra("from_package"));
        // The default is true, so a missing extra fails too; a start naming another package must
        // carry false explicitly.
        assertFalse(next.getBooleanExtra("session_retry_on_launch", true));
    }

    @Test
    public void draggingABandAndTappingBesideItsThumbReachTheEngine() {
        launch();
        CustomVerticalSeekBar bar = MainActivity.bandSeekBars[3];
        float y = bar.getHeight() / 2f;
        float x = thumbCenterX(bar);
        // Drags from the thumb's centre a quarter of the bar's width to the right along its
        // middle; the band must end above 1 and the engine's pending value must match it.
        drag(bar, x, x + bar.getWidth() / 4f, y, y);
        float dragged = MainActivity.equalizerViewModel.currentEntity.params.eqEffect.bands.get(3).value;
        assertTrue(dragged > 1f);
        assertEquals(dragged, engineBand(3), 1e-4f);

        // Two thumb widths right of the thumb's centre, clamped to the last pixel; a tap there
        // must step the band by exactly 0.1 rather than jump to the tapped position.
        float right = Math.min(bar.getWidth() - 1f, thumbCenterX(bar) + bar.getThumb().getBounds().width() * 2f);
        touch(bar, MotionEvent.ACTION_DOWN, right, y);
        touch(bar, MotionEvent.ACTION_UP, right, y);
        assertEquals(dragged + 0.1f, MainActivity.equalizerViewModel.currentEntity.params.eqEffect.bands.get(3).value, 1e-3f);
        assertEquals(dragged + 0.1f, engineBand(3), 1e-3f);
        // The seek bar follows the stepped value, one progress unit above the dragged one.
        assertEquals(Math.round((dragged + 0.1f + 15f) * 10f), bar.getProgress());
    }

    private void settle() {
        ForegroundServiceTest.settle(service);
    }

    /** The service's band gains and the effect's pre-EQ gains, which must be the same. */
    private float[] runningBands() {
        DynamicsProcessing effect = service.engine.effect;
        int count = effect.getPreEqByChannelIndex(0).getBandCount();
        // The effect's band count must equal the config's, or the per-band comparison below would
        // be misaligned.
        assertEquals(service.config.eqSettings.bands.size(), count);
        float[] gains = new float[count];
        for (int i = 0; i < count; i++) {
            gains[i] = service.config.eqSettings.bands.get(i).gain;
            assertEquals(gains[i], effect.getPreEqBandByChannelIndex(0, i).getGain(), 1e-3f);
        }
        return gains;
    }

    @Test
    public void theModeToggleSwitchesARunningEngineBetweenPeqGeqAndOff() {
        launch();
        // onStartCommand with a null intent loads the stored config, so the effect runs with 10
        // bands before the mode changes.
        service.onStartCommand(null, 0, 1);
        settle();
        assertEquals(10, runningBands().length);

        main.findViewById(R.id.eqModePeq).performClick();
        settle();
        assertEquals(EqBandTable.PEQ_35, main.equalizerEngine.type);
        assertEquals(View.VISIBLE, main.findViewById(R.id.peqPanel).getVisibility());
        assertEquals("PEQ", main.presetRepository.stateManager.getWorkingState().currentPreset.params.eqType);
        // In PEQ mode the running bands are the 35 gains of the curve view's result, not the
        // preset's band values.
        assertArrayEquals(main.peqCurveView.result.gains, runningBands(), 1e-4f);
        assertTrue(service.engine.effect.getEnabled());

        // States 19 and 9 give volumes 4 and -6: ten states apart, ten units of volume apart.
        main.gainKnob.setState(19);
        settle();
        assertEquals(4f, service.config.volume, 0f);
        main.gainKnob.setState(9);
        settle();
        assertEquals(-6f, service.config.volume, 0f);

        // Off only disables the EQ in both the service's config and the current preset; the bands
        // are left as they were.
        main.findViewById(R.id.eqModeOff).performClick();
        settle();
        assertFalse(service.config.eqSettings.enabled);
        assertFalse(MainActivity.equalizerViewModel.currentEntity.params.eqEffect.active);

        main.findViewById(R.id.eqModeGeq).performClick();
        settle();
        // The GEQ choice is saved to the eq_type preference as 10, and the engine then runs the
        // preset's own band values again.
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(app).getInt("eq_type", 0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.geqPanel).getVisibility());
        assertTrue(service.config.eqSettings.enabled);
        float[] bands = runningBands();
        for (int i = 0; i < bands.length; i++) {
            assertEquals(MainActivity.equalizerViewModel.currentEntity.params.eqEffect.bands.get(i).value, bands[i], 1e-4f);
        }
    }

    @Test
    public void anEqOffQueuedBeforeTheFirstConfigDoesNotOutlastAPeqSwitch() {
        launch();
        main.findViewById(R.id.eqModeOff).performClick();
        // Before the service has a config, the off click is held in pendingUpdates rather than
        // applied.
        assertFalse(service.pendingUpdates.isEmpty());
        main.findViewById(R.id.eqModePeq).performClick();
        settle();
        // After the PEQ switch settles, the EQ must be on with the curve's gains, so the off held
        // earlier is not applied after the switch.
        assertTrue(service.config.eqSettings.enabled);
        assertArrayEquals(main.peqCurveView.result.gains, runningBands(), 1e-4f);
    }

    @Test
    public void choosingTheCurrentTypeAfterOffOnlySwitchesTheEqBackOn() {
        launch();
        main.findViewById(R.id.eqModeOff).performClick();
        // Empties the service starts recorded so far, so the check below sees only what the GEQ
        // click starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // the start-up's service starts
        }
        main.findViewById(R.id.eqModeGeq).performClick();
        assertTrue(engineConfig().eqSettings.enabled);
        // Choosing the type already in use only switches the EQ back on through pending edits and
        // starts no service.
        assertEquals(null, shadowOf(app).getNextStartedService());
        assertEquals(View.VISIBLE, main.findViewById(R.id.geqPanel).getVisibility());
    }

    @Test
    public void turningAPeqKnobChangesTheCurveAndTheRunningEngine() {
        launch();
        service.onStartCommand(null, 0, 1);
        settle();
        main.findViewById(R.id.eqModePeq).performClick();
        settle();
        float[] before = main.peqCurveView.result.gains.clone();
        View gainKnob = main.peqKnobs[1];
        float x = gainKnob.getWidth() / 2f;
        float y = gainKnob.getHeight() / 2f;
        // Drags up from the knob's centre by the knob's full height; the curve's first gain must
        // rise by more than 1 and the engine must run the new curve.
        drag(gainKnob, x, x, y, y - gainKnob.getHeight());
        settle();

        float[] after = main.peqCurveView.result.gains;
        assertTrue(after[0] > before[0] + 1f);
        assertArrayEquals(after, runningBands(), 1e-4f);
    }

    @Test
    public void resetReturnsTheEqToItsDefaults() {
        launch();
        // Raises band 2 so the reset has something to undo.
        MainActivity.equalizerViewModel.setBand(2, 6f);
        main.findViewById(R.id.btnReset).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms the reset dialog through its positive button; idling runs the work the click
        // posts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        for (EffectsParametersEntity.EqBand band : MainActivity.equalizerViewModel.currentEntity.params.eqEffect.bands) {
            assertEquals(0f, band.value, 0f);
        }
        assertEquals(0f, engineBand(2), 0f);
        // 150 is the progress for a gain of 0: round((0 + 15) * 10).
        assertEquals(150, MainActivity.bandSeekBars[2].getProgress());
    }

    @Test
    public void aTouchOnTheMinimapScrollsTheBands() {
        launch();
        View minimap = main.findViewById(R.id.eqMinimap);
        assertEquals(0, main.eqScrollView.getScrollX());
        // A touch near the minimap's right end, at 95% of its width and 5 px down, must scroll the
        // bands away from the start.
        touch(minimap, MotionEvent.ACTION_DOWN, minimap.getWidth() * 0.95f, 5f);
        assertTrue(main.eqScrollView.getScrollX() > 0);
    }

    @Test
    public void theVolumeSliderSetsTheMusicVolume() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The music volume starts at 5 so the drag to 90% of the slider's width has room to raise
        // it above 9.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        launch();
        IncrementalSlider slider = main.findViewById(R.id.volumeSlider);
        float y = slider.getHeight() / 2f;
        float x = slider.getThumbPositionPx();
        drag(slider, x, slider.getWidth() * 0.9f, y, y);
        int dragged = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertTrue(dragged > 9);

        // A tap left of the thumb, at a third of its position, lowers the volume by 10% of the
        // maximum, rounded; with a maximum of 15 and 14 dragged, round(14 - 1.5) = 13.
        float left = slider.getThumbPositionPx() / 3f;
        touch(slider, MotionEvent.ACTION_DOWN, left, y);
        touch(slider, MotionEvent.ACTION_UP, left, y);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(Math.round(dragged - max * 0.1f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The tap must change the volume, which also rules out a step that rounds to zero.
        assertNotEquals(dragged, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
