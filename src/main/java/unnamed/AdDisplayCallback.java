/*
 * Handles one app-open ad show. On impression it writes the prefs that AppOpenAdManager reads for
 * its daily limit. When the show ends, dismissed or failed, it clears the manager's show flags,
 * sets the pacing deadline and asks for the next load.
 */
package unnamed;

import android.provider.Settings;
import android.os.SystemClock;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/** Records the impression for the cooldown and the rate limit, then paces and reloads after the show. */
public final class AdDisplayCallback extends FullScreenContentCallback {
    public final AppOpenAdManager manager;

    public AdDisplayCallback(AppOpenAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdImpression() {
        long now = System.currentTimeMillis();
        long day = now / AppOpenAdManager.DAY_MS;
        // The count goes on only when the stored day index equals today's; otherwise it restarts,
        // so the first impression of a new UTC day stores 1.
        int today = manager.prefs.getLong("impressionDay", -1) == day ? manager.prefs.getInt("impressionsToday", 0) : 0;
        // elapsedRealtime restarts at boot, so the boot count stored with it marks which boot that
        // time belongs to; it is -1 when the setting is absent.
        int bootCount = Settings.Global.getInt(manager.context.getContentResolver(), Settings.Global.BOOT_COUNT, -1);
        manager.prefs.edit()
                .putLong("impressionWallTime", now)
                .putLong("impressionElapsedTime", SystemClock.elapsedRealtime())
                .putInt("impressionBootCount", bootCount)
                .putLong("impressionDay", day)
                .putInt("impressionsToday", today + 1)
                .apply();
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        showEnded();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        showEnded();
    }

    private void showEnded() {
        manager.isShowingAd = false;
        manager.isAdLoaded = false;
        // The deadline is one minute after the show ended, on the elapsedRealtime clock; loadAd
        // still applies its own guards.
        manager.nextShowTime = SystemClock.elapsedRealtime() + AppOpenAdManager.PACING_MS;
        manager.loadAd();
    }
}
