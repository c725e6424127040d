/*
 * Robolectric tests for XeqApplication. One walks the app-open ad through its gates, counting
 * shows through the impressionsToday preference; the other checks that stored consent-mode values
 * switch Firebase Analytics collection on and off. The ad test is one long sequence: each step
 * changes one input and then simulates a return to the foreground, so later steps depend on the
 * state earlier steps left.
 */
package com.obtatec.xeq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import unnamed.AppOpenAdManager;

/** XeqApplication's app-open ad gates on resume after the process lifecycle starts, and its consent switch. */
@RunWith(RobolectricTestRunner.class)
public class AppOpenAdTest {
    private XeqApplication app;
    private ForegroundService service;

    @Before
    public void setUp() {
        app = (XeqApplication) RuntimeEnvironment.getApplication();
        service = MainScreenTest.startService();
    }

    /** The service leaves the app-wide event hub, so it does not answer other tests' events. */
    @After
    public void tearDown() {
        service.onDestroy();
    }

    private void installedMinutesAgo(long minutes) {
        // Moves the package's first install time back by the given minutes; for example, 5 gives
        // now minus 300000 ms.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - minutes * 60_000L;
    }

    private int impressions() {
        // Reads the persisted counter directly; it is 0 when nothing was written yet.
        return app.appOpenAdManager.prefs.getInt("impressionsToday", 0);
    }

    /** The app comes to the foreground again: the process lifecycle starts and MainActivity resumes. */
    private void resumeAfterStart() {
        app.onStart(ProcessLifecycleOwner.get());
        Robolectric.buildActivity(MainActivity.class).setup();
        // Idling the main looper runs the posted work, so the resume's effects are in place before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsTheAdOnlyOnceTheGatesAllow() throws Exception {
        installedMinutesAgo(5);
        // The process lifecycle is a static singleton that Robolectric starts once per JVM at most:
        // its start is delivered here as it reaches the app on a device.
        app.onStart(ProcessLifecycleOwner.get());
        MainScreenTest.launch(MainScreenTest.launcherIntent());
        assertFalse("the first resume after the start used the check", app.adCheckPending);
        assertEquals("install younger than 30 minutes", 0, impressions());
        AppOpenAdManager ads = app.appOpenAdManager;
        // Waits up to 200 rounds of 10 ms, about 2 s, for the ad to load, idling the main looper
        // each round so its posted callbacks run.
        for (int i = 0; i < 200 && !ads.isReady; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the ad loads once start-up is done", ads.appOpenAd);

        // Once the install is older than 30 minutes, the next resume passes the install gate and
        // shows the ad once.
        installedMinutesAgo(60);
        resumeAfterStart();
        assertEquals(1, impressions());

        resumeAfterStart();
        assertEquals("pacing after the dismissed ad", 1, impressions());

        // Clearing nextShowTime lifts pacing, leaving only the one-hour cooldown to block this
        // show.
        ads.nextShowTime = 0;
        resumeAfterStart();
        assertEquals("1-hour cooldown", 1, impressions());

        // Both the wall-clock and elapsed-realtime records move two hours back, so the cooldown
        // has passed on either clock. The ad was loaded five hours ago, so this resume reloads it
        // instead of showing it.
        ads.prefs.edit().putLong("impressionWallTime", System.currentTimeMillis() - 2 * 3600_000L)
                .putLong("impressionElapsedTime", SystemClock.elapsedRealtime() - 2 * 3600_000L).commit();
        ads.loadTime = System.currentTimeMillis() - 5 * 3600_000L;
        resumeAfterStart();
        assertEquals("an ad older than 4 hours is reloaded, not shown", 1, impressions());
        assertNotNull(ads.appOpenAd);

        // At the daily cap the show is refused, and the refusal is counted in rateLimitedCount.
        ads.prefs.edit().putInt("impressionsToday", AppOpenAdManager.MAX_DAILY_IMPRESSIONS).commit();
        resumeAfterStart();
        assertEquals(1, ads.rateLimitedCount);
        assertEquals(AppOpenAdManager.MAX_DAILY_IMPRESSIONS, impressions());

        // With the count reset to 0 and a fresh ad loaded, the next resume shows again and the
        // count becomes 1.
        ads.prefs.edit().putInt("impressionsToday", 0).commit();
        ads.loadAd();
        resumeAfterStart();
        assertEquals(1, impressions());
    }

    @Test
    public void storedConsentValuesSwitchAnalyticsCollection() throws Exception {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        // collectionEnabled is private, so reflection reads the flag that the consent update set.
        Field enabled = FirebaseAnalytics.class.getDeclaredField("collectionEnabled");
        enabled.setAccessible(true);
        app.adsAllowed = true;
        // The two stored strings differ only in their last character and give on and off. With
        // adsAllowed false, the value that enabled collection before leaves it off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("UMP_consentModeValues", "1113").commit();
        app.updateAnalyticsConsent();
        assertTrue((Boolean) enabled.get(analytics));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("UMP_consentModeValues", "1112").commit();
        app.updateAnalyticsConsent();
        assertFalse((Boolean) enabled.get(analytics));
        app.adsAllowed = false;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("UMP_consentModeValues", "1113").commit();
        app.updateAnalyticsConsent();
        assertFalse((Boolean) enabled.get(analytics));
    }
}
