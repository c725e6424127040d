/*
 * Application entry point that decides whether to show an app-open ad when the app comes to the
 * foreground. onCreate sets analytics collection from stored consent, starts a startup task on a
 * background thread, builds the ad manager and registers for activity and process lifecycle
 * events. Each process onStart raises adCheckPending; the next resumed activity other than the
 * splash screen clears it and runs the gates in order: remote minimum install age, the manager's
 * rate limit, ad expiry and a one-hour impression cooldown. Only MainActivity and SettingsActivity
 * can show the ad.
 */
package com.obtatec.xeq;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.ump.ConsentForm;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.concurrent.TimeUnit;

import unnamed.AdDisplayCallback;
import unnamed.AdEvents;
import unnamed.AnalyticsTracker;
import unnamed.AppOpenAdManager;
import unnamed.AudioState;
import unnamed.CallbackList;
import unnamed.InstallTimeStore;
import unnamed.StartupTask;

public class XeqApplication extends Application implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
    public static final int DEFAULT_STATE = 0;
    public AnalyticsTracker appOpenManager;
    public AudioState audioState;
    public AppOpenAdManager appOpenAdManager;
    public boolean adCheckPending;
    public boolean consentRequired;
    public boolean initialized;
    public boolean adsAllowed;
    public ConsentForm consentForm;
    public final CallbackList<AdEvents.AdEventListener> adEventListeners = new CallbackList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        updateAnalyticsConsent();
        // Runs on its own thread so onCreate does not wait for it.
        new Thread(new StartupTask(this, (byte) 3)).start();

        appOpenAdManager = new AppOpenAdManager(this);

        registerActivityLifecycleCallbacks(this);

        // Process-level observer: onStart fires when the app as a whole becomes visible, not for
        // each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(@NonNull Activity activity) {}

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // adCheckPending is only set in onStart. Each set allows at most one pass through the ad
        // logic below.
        if(adCheckPending){
            if (activity instanceof SplashActivity) {

                // Leaves the flag set, so the check runs on the next resumed activity instead.
                return;
            }
            // Cleared before any early return below, so a blocked check is not retried until the
            // next foreground start.
            adCheckPending = false;

            if(activity instanceof MainActivity || activity instanceof SettingsActivity){
                // Active values are tried first, then defaults. The source of the value is 2, 1
                // or 0 for active, default or neither.
                FirebaseRemoteConfigValue configValue =
                        FirebaseRemoteConfig.getInstance().getValue("app_open_min_install_age_minutes");
                // Minimum install age in minutes; a missing, invalid or negative value falls back to 30
                long minDelay = -1;
                if (configValue.getSource() != FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
                    try {
                        String trimmed = configValue.asString().trim();
                        try {
                            // Surrounding whitespace is trimmed first; text such as "abc" or "1.5"
                            // fails Long.valueOf, is logged, and keeps -1.
                            minDelay = Long.valueOf(trimmed);
                        } catch (NumberFormatException e) {
                            throw new IllegalArgumentException("[Value: " + trimmed
                                    + "] cannot be converted to a long.", e);
                        }
                    } catch (IllegalArgumentException e) {
                        Log.w("RemoteConfig", "Invalid App Open minimum install age", e);
                    }
                }
                if (minDelay < 0) minDelay = 30;

                // Zero turns the install-age check off entirely.
                if (minDelay != 0) {
                    long installTime = InstallTimeStore.getInstallTime(this);
                    // An unknown install time blocks the ad rather than treating the app as old
                    // enough.
                    if (installTime == 0L) return;
                    long delayMillis = TimeUnit.MINUTES.toMillis(minDelay);
                    // 30 minutes is 1,800,000 ms, so an install 20 minutes old returns here.
                    if (System.currentTimeMillis() - installTime < delayMillis) return;
                }

                if (appOpenAdManager.skipNextShow) {
                    // skipNextShow suppresses exactly one show and is consumed here, keeping any
                    // loaded ad.
                    appOpenAdManager.skipNextShow = false;
                } else if (!appOpenAdManager.canShowAd()) {
                    // Rate-limited: discard the loaded ad
                    appOpenAdManager.isLoadingAd = false;
                    appOpenAdManager.appOpenAd = null;
                    appOpenAdManager.isAdLoaded = false;
                    // Counts each resume turned away by the rate limit.
                    appOpenAdManager.rateLimitedCount++;
                } else {
                    // Only show when no ad is showing and the activity is still alive
                    if (!appOpenAdManager.isShowingAd && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        // nextShowTime is compared with elapsedRealtime, so it must be set on that
                        // clock.
                        if (SystemClock.elapsedRealtime() < appOpenAdManager.nextShowTime) {
                            // Too early to show another ad
                        } else {
                            // TTL check: ads expire after 4 hours
                            long loadTime = appOpenAdManager.loadTime;
                            long now = System.currentTimeMillis();
                            // A missing, future-dated or 4-hour-old load time (14,400,000 ms) all
                            // count as expired; an ad loaded 5 hours ago is dropped and reloaded.
                            if (loadTime <= 0 || now < loadTime ||
                                    (now - loadTime) >= 4L * 60 * 60 * 1000) {
                                appOpenAdManager.appOpenAd = null;
                            }
                            if (appOpenAdManager.appOpenAd == null) {
                                // Loading shows nothing on this resume; the loaded ad waits for a
                                // later foreground start.
                                appOpenAdManager.loadAd();
                            } else {
                                // Check 1-hour cooldown from last ad impression
                                SharedPreferences sp = appOpenAdManager.prefs;
                                // 0 means no impression has been recorded, so the cooldown is
                                // skipped.
                                long lastAdWallTime = sp.getLong("impressionWallTime", 0);
                                if (lastAdWallTime != 0) {
                                    long elapsed;
                                    int bootCount = Settings.Global.getInt(
                                            appOpenAdManager.context.getContentResolver(),
                                            Settings.Global.BOOT_COUNT, -1);
                                    int lastBootCount = sp.getInt("impressionBootCount", -1);
                                    // BOOT_COUNT reads as -1 when unavailable, which always takes
                                    // the wall-clock branch.
                                    if (bootCount >= 0 && bootCount == lastBootCount) {
                                        // Same boot session: use elapsedRealtime (immune to clock changes)
                                        elapsed = SystemClock.elapsedRealtime() - sp.getLong("impressionElapsedTime", 0);
                                    } else {
                                        // New boot or unknown: fall back to wall clock
                                        long nowWall = System.currentTimeMillis();
                                        // An impression 45 minutes ago by wall clock gives
                                        // 2,700,000 ms, under the hour, so no ad.
                                        elapsed = nowWall - lastAdWallTime;
                                        if (elapsed < 0) {
                                            // Clock moved backward, accept it to avoid frozen state
                                            sp.edit()
                                              .putLong("impressionWallTime", nowWall)
                                              .putLong("impressionElapsedTime", SystemClock.elapsedRealtime())
                                              .putInt("impressionBootCount", bootCount)
                                              .apply();
                                        }
                                    }
                                    long minAdInterval = 60L * 60 * 1000; // 1 hour
                                    if (elapsed < minAdInterval) return; // cooldown active, skip ad
                                }
                                AppOpenAd ad = appOpenAdManager.appOpenAd;
                                // Cleared before showing so the same ad object cannot be shown
                                // twice.
                                appOpenAdManager.appOpenAd = null;
                                // Set before show so a resume during the full-screen ad does not
                                // start another.
                                appOpenAdManager.isShowingAd = true;
                                ad.setFullScreenContentCallback(new AdDisplayCallback(appOpenAdManager));
                                ad.show(activity);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {}

    @Override
    public void onActivityStopped(@NonNull Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {}

    // Allows an app open ad on the next resumed activity
    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        adCheckPending = true;
    }

    public AnalyticsTracker getAppOpenManager() {
        // Created on first call and reused afterwards.
        if (appOpenManager == null) {
            appOpenManager = new AnalyticsTracker(this);
        }
        return appOpenManager;
    }

    /** Enables analytics collection from the stored UMP consent mode values, only when ads are allowed. */
    public void updateAnalyticsConsent() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String cm = prefs.getString("UMP_consentModeValues", null);
        FirebaseAnalytics fa = FirebaseAnalytics.getInstance(this);
        // Besides adsAllowed, the stored string must be exactly four digits 0–4 with the fourth
        // being 1 or 3: "0013" enables, "0012" or null disables. When called from onCreate,
        // nothing in this class has set adsAllowed yet, so collection starts disabled.
        fa.setAnalyticsCollectionEnabled(
            adsAllowed && cm != null && cm.matches("[0-4]{4}") &&
            (cm.charAt(3) == '1' || cm.charAt(3) == '3'));
    }
}
