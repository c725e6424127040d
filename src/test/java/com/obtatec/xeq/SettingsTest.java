/*
 * Robolectric tests of the settings screen, reached the way a user reaches it. setUp starts the
 * ForegroundService and launches the main screen, then clicks the settings button and checks that
 * the started intent targets SettingsActivity. It builds that activity from the intent and takes
 * the SettingsFragment placed in android.R.id.content. Tests change preferences through the
 * fragment, then check the default SharedPreferences and the service's fields, its engine session,
 * or the summary it derives. applyClassic makes the service apply a bundled preset so the stored
 * buffer size reaches the engine, and ForegroundService.SAMPLE_STATE is set directly to drive the
 * buffer summary.
 */
package com.obtatec.xeq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.BufferSizeMapper;
import unnamed.PresetConverter;
import unnamed.SampleState;
import unnamed.SettingsFragment;

/** The settings screen, opened from the main screen, and what its settings reach. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ForegroundService service;
    private SettingsFragment settings;

    @Before
    public void setUp() {
        service = MainScreenTest.startService();
        MainActivity main = MainScreenTest.launch(MainScreenTest.launcherIntent());
        main.findViewById(R.id.btnSettings).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the fragment exists when
        // it is looked up; the looper is drained next for posted preference work.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service leaves the app-wide event hub, so it does not answer other tests' events. */
    @After
    public void tearDown() {
        service.onDestroy();
    }

    /** The service applies a bundled preset with the stored buffer size. */
    private void applyClassic() {
        // Starts the service directly with the apply-preset action and a preset name extra; settle
        // lets the service finish applying before the session is read.
        service.onStartCommand(new Intent("com.obtatec.xeq.action.APPLY_PRESET")
                .putExtra("com.obtatec.xeq.extra.PRESET_NAME", "Classic"), 0, 1);
        ForegroundServiceTest.settle(service);
    }

    @Test
    public void opensFromTheMainScreenWithItsSettings() {
        // Every key must have a preference in the fragment, or findPreference returns null.
        for (String key : new String[] {"sample_buffer_size", "AudioSessionIdMode", "session_recovery_on_launch",
                "volume_control_plugin", "show_preset_type_icons"}) {
            assertNotNull(key, settings.findPreference(key));
        }
    }

    @Test
    public void bufferSizeIsStoredReachesTheEngineAndWarnsOnAMismatch() {
        SeekbarSamplePreference buffer = settings.findPreference("sample_buffer_size");
        // A stored 2 leads the engine to BufferSizeMapper.map(3), so the mapping is applied to the
        // stored value plus one.
        buffer.setValue(2);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("sample_buffer_size", 0));
        applyClassic();
        assertEquals(BufferSizeMapper.map(3), service.engine.session.bufferFrames);

        // Ideal period in milliseconds, frames times 1000 over the native sample rate; for example
        // 480 frames at 48000 Hz give 10 ms.
        float ideal = BufferSizeMapper.map(3) * 1000.0f / PresetConverter.getNativeSampleRate();
        String warning = app.getString(R.string.sample_buffer_warning);
        // A measured period 0.05 ms above the ideal gives no warning, while 2 ms above adds it to
        // the summary.
        ForegroundService.SAMPLE_STATE.set(new SampleState(SampleState.State.READY, ideal, ideal + 0.05f));
        assertFalse(buffer.getSummary().toString().contains(warning));
        ForegroundService.SAMPLE_STATE.set(new SampleState(SampleState.State.READY, ideal, ideal + 2f));
        assertTrue(buffer.getSummary().toString().contains(warning));
        // With the value set to 0, the summary shows only the default text even when the periods
        // differ, and the engine session gets 0 frames.
        buffer.setValue(0);
        ForegroundService.SAMPLE_STATE.set(new SampleState(SampleState.State.READY, ideal, ideal + 2f));
        assertEquals(app.getString(R.string.sample_buffer_default), buffer.getSummary().toString());
        applyClassic();
        assertEquals(0, service.engine.session.bufferFrames);
    }

    @Test
    public void sessionSwitchesAreStoredAndTheServiceReacts() {
        SwitchPreferenceCompat sessionMode = settings.findPreference("AudioSessionIdMode");
        SwitchPreferenceCompat recovery = settings.findPreference("session_recovery_on_launch");
        sessionMode.setChecked(true);
        recovery.setChecked(true);
        // The flag is set by hand so that turning the switch off is seen to clear it; manualRetry
        // is checked the same way against the session mode switch.
        service.retryOnLaunch = true;
        recovery.setChecked(false);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("session_recovery_on_launch", true));
        assertFalse(service.retryOnLaunch);
        service.manualRetry = true;
        sessionMode.setChecked(false);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("AudioSessionIdMode", true));
        assertFalse(service.manualRetry);

        SwitchPreferenceCompat volume = settings.findPreference("volume_control_plugin");
        volume.setChecked(false);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("volume_control_plugin", true));
    }

    @Test
    public void pipelineSheetOpensExpandedWithItsText() {
        // Clicking the buffer preference opens a bottom sheet, which must already be expanded and
        // show the pipeline description.
        settings.findPreference("sample_buffer_size").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getBehavior().getState());
        TextView description = sheet.findViewById(R.id.pipeline_description);
        assertEquals(app.getString(R.string.pipeline_description), description.getText().toString());
    }
}
