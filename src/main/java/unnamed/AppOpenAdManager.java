/*
 * Shares its state through public fields written by LoadCallback and AdDisplayCallback. loadAd
 * starts a load only after isReady is set, with at most one load in flight and no ad held.
 * LoadCallback stores the loaded ad and clears the loading flag. canShowAd checks the daily
 * impression count kept in prefs.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Holds the app-open ad between its load and its show, and the state XeqApplication's gates read.
 * The impression times of the 1-hour cooldown and the daily count of the rate limit are kept in
 * prefs; AdDisplayCallback writes them.
 */
public final class AppOpenAdManager {
    /** Placeholder: the store build's ad unit id is not part of this repository. */
    public static final String AD_UNIT_ID = "app-open";
    /** Rate limit: impressions allowed on one day of the wall clock. */
    public static final int MAX_DAILY_IMPRESSIONS = 3;
    /** Pacing after a dismissed or failed show, on the elapsedRealtime clock. */
    public static final long PACING_MS = 60L * 1000;
    /**
     * The wall-clock time divided by this gives a day index, so days change at UTC midnight.
     */
    public static final long DAY_MS = 24L * 60 * 60 * 1000;

    public final Context context;
    public final SharedPreferences prefs;
    public AppOpenAd appOpenAd;
    public boolean isLoadingAd;
    public boolean isAdLoaded;
    public boolean isShowingAd;
    /** Set once start-up is done; no ad is loaded before. */
    public boolean isReady;
    public boolean skipNextShow;
    public int rateLimitedCount;
    public long nextShowTime;
    public long loadTime;

    public AppOpenAdManager(Context context) {
        this.context = context;
        // AdDisplayCallback reads and writes this same prefs file through the prefs field.
        this.prefs = context.getSharedPreferences("app_open_ad", Context.MODE_PRIVATE);
    }

    public void loadAd() {
        // Before start-up, during a load, or while an ad is held, the call does nothing, so a
        // second load never overlaps the first.
        if (!isReady || isLoadingAd || appOpenAd != null) return;
        isLoadingAd = true;
        AppOpenAd.load(context, AD_UNIT_ID, new AdRequest.Builder().build(), new LoadCallback(this));
    }

    public boolean canShowAd() {
        long day = System.currentTimeMillis() / DAY_MS;
        // Example: with today's day stored and 3 impressions, 3 < 3 is false, so no show; a stored
        // day other than today, the -1 default included, allows a show whatever the count.
        return prefs.getLong("impressionDay", -1) != day || prefs.getInt("impressionsToday", 0) < MAX_DAILY_IMPRESSIONS;
    }

    public static final class LoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
        public final AppOpenAdManager manager;

        public LoadCallback(AppOpenAdManager manager) {
            this.manager = manager;
        }

        @Override
        public void onAdLoaded(AppOpenAd ad) {
            manager.appOpenAd = ad;
            manager.isAdLoaded = true;
            manager.isLoadingAd = false;
            // loadTime is on the wall clock, unlike nextShowTime, which uses elapsedRealtime.
            manager.loadTime = System.currentTimeMillis();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            // A failed load leaves appOpenAd null, so a later loadAd call can start a new one;
            // nothing here retries.
            manager.isLoadingAd = false;
            Log.w("AppOpenAdManager", "App open ad failed to load: " + error.getMessage());
        }
    }
}
