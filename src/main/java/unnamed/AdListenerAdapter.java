/*
 * Relays each ad lifecycle callback (click, close, load failure, load and open) and each app event
 * to the stored qi1 listener. Every call passes the stored AbstractAdViewAdapter as the first
 * argument, so the listener gets the adapter along with the event. The class holds no other state.
 */
package unnamed;

import com.google.ads.mediation.AbstractAdViewAdapter;

/**
 * Forwards ad and app event callbacks to the mediation listener.
 */
public final class AdListenerAdapter extends f3 implements ka, d53 {
    public final AbstractAdViewAdapter adapter;

    public final qi1 listener;

    public AdListenerAdapter(AbstractAdViewAdapter adapter, qi1 listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public final void onAdClicked() {
        listener.onAdClicked(adapter);
    }

    @Override
    public final void onAdClosed() {
        listener.onAdClosed(adapter);
    }

    @Override
    public final void onAdFailedToLoad(d81 loadAdError) {
        listener.onAdFailedToLoad(adapter, loadAdError);
    }

    @Override
    public final void onAdLoaded() {
        listener.onAdLoaded(adapter);
    }

    @Override
    public final void onAdOpened() {
        listener.onAdOpened(adapter);
    }

    @Override
    public final void onAppEvent(String name, String info) {
        // App events go through the listener's zza method, with the name and info passed
        // unchanged.
        listener.zza(adapter, name, info);
    }
}
