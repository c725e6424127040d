// Stand-in for the Mobile Ads SDK (not served by the registry): an ad request carries nothing here.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
