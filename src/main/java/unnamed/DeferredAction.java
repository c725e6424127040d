/*
 * Runs one of three deferred UI steps chosen by kind. The first pushes the current equalizer
 * values into the band seek bars. The second forwards the splash screen's incoming intent to
 * MainActivity and closes the splash screen. The third marks the app-open ad manager ready, starts
 * an ad load and then runs an optional audio-state step.
 */
package unnamed;

import android.content.ComponentCallbacks;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.obtatec.xeq.MainActivity;
import com.obtatec.xeq.SplashActivity;
import com.obtatec.xeq.XeqApplication;
import com.obtatec.xeq.presets.EffectsParametersEntity;

/**
 * One Runnable for several deferred UI actions. kind picks the branch and fixes what target and
 * payload must be, and a mismatched pairing fails with ClassCastException: 1 syncs the main screen's
 * bands, 4 hands the splash screen's launch on, and every other kind takes the application branch.
 */
public final class DeferredAction implements Runnable {
    /**
     * Only 1 and 4 are tested; any other value, including 0, reaches the default branch.
     */
    public final byte kind;
    public final ComponentCallbacks target;
    public final Object payload;

    public DeferredAction(ComponentCallbacks callbacks, Object payload, byte kind) {
        this.kind = kind;
        this.target = callbacks;
        this.payload = payload;
    }

    @Override
    public final void run() {
        boolean syncBands;
        boolean retryOnLaunch;
        switch (kind) {
            case 1:
                MainActivity mainActivity = (MainActivity) target;
                EffectsParametersEntity effectsParametersEntity = (EffectsParametersEntity) payload;
                EqualizerViewModel equalizerViewModel = MainActivity.equalizerViewModel;
                // The test compares by identity, so the bands are refreshed only if the view model
                // still holds this same entity object and the engine type is not PEQ_35.
                if (equalizerViewModel.currentEntity == effectsParametersEntity && mainActivity.equalizerEngine.type != EqBandTable.PEQ_35) {
                    syncBands = true;
                } else {
                    syncBands = false;
                }
                if (syncBands) {
                    // The values are clamped against the view model's range before BandViews
                    // receives them along with the same minimum and maximum.
                    float[] clampedBandValues = MainActivity.clampedBandValues(effectsParametersEntity, equalizerViewModel);
                    BandViews.update(MainActivity.bandSeekBars, MainActivity.bandFixLabels, clampedBandValues, equalizerViewModel.minValue, equalizerViewModel.maxValue);
                    return;
                }
                return;
            case 4:
                SplashActivity splashActivity = (SplashActivity) target;
                View view = (View) payload;
                // launched is set before the view is invalidated, so the next redraw sees the
                // launch as done.
                splashActivity.launched = true;
                view.invalidate();
                Intent intent = splashActivity.getIntent();
                Log.d("XEQ_SPLASH", "Incoming intent action: " + intent.getAction());
                StringBuilder sb = new StringBuilder("Incoming intent extras: ");
                String str = "null";
                if (intent.getExtras() != null) {
                    str = intent.getExtras().toString();
                }
                sb.append(str);
                Log.d("XEQ_SPLASH", sb.toString());
                Log.d("XEQ_SPLASH", "Incoming intent data: " + intent.getData());
                Log.d("XEQ_SPLASH", "from_package extra: " + intent.getStringExtra("from_package"));
                // Extras and data are copied from the incoming intent only when present, so
                // MainActivity receives the same payload the splash screen got.
                Intent mainIntent = new Intent(splashActivity, MainActivity.class);
                if (intent.getExtras() != null) {
                    mainIntent.putExtras(intent.getExtras());
                }
                if (intent.getData() != null) {
                    mainIntent.setData(intent.getData());
                }
                StringBuilder sb2 = new StringBuilder("Outgoing intent extras: ");
                if (mainIntent.getExtras() != null) {
                    str = mainIntent.getExtras().toString();
                }
                sb2.append(str);
                Log.d("XEQ_SPLASH", sb2.toString());
                // Only a plain launcher start may retry the previous session.
                if (splashActivity.isTaskRoot() && Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.getData() == null && !intent.hasExtra("from_package")) {
                    retryOnLaunch = true;
                } else {
                    retryOnLaunch = false;
                }
                // The flag is always put, as false whenever any launcher condition above fails.
                mainIntent.putExtra("session_retry_on_launch", retryOnLaunch);
                splashActivity.startActivity(mainIntent);
                // finish is called before overridePendingTransition, so the fade animations apply
                // to this exit and MainActivity's entry.
                splashActivity.finish();
                splashActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
            default:
                XeqApplication xeqApplication = (XeqApplication) target;
                AudioState audioState = (AudioState) payload;
                AppOpenAdManager appOpenAdManager = xeqApplication.appOpenAdManager;
                // The manager is flagged ready before loadAd runs.
                appOpenAdManager.isReady = true;
                appOpenAdManager.loadAd();
                // A null AudioState is allowed, and the branch then ends after the ad load.
                if (audioState != null) {
                    audioState.run();
                    return;
                }
                return;
        }
    }
}
