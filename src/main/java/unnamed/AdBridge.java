/*
 * Declares a binder interface (it extends IInterface) through which callers hand one remote object
 * a set of listeners and option objects, plus a request to add a native ad. Each method takes the
 * values to install, and every method except getVideoController returns nothing.
 */
package unnamed;

import android.os.IInterface;

import com.google.android.gms.internal.ads.zzbmv;
import com.google.android.gms.internal.ads.zzbob;
import com.google.android.gms.internal.ads.zzboe;
import com.google.android.gms.internal.ads.zzboh;
import com.google.android.gms.internal.ads.zzbok;
import com.google.android.gms.internal.ads.zzboo;
import com.google.android.gms.internal.ads.zzbor;
import com.google.android.gms.internal.ads.zzbtf;
import com.google.android.gms.internal.ads.zzbto;

public interface AdBridge extends IInterface {
    void addNativeAd(String str, zzbok zzbokVar, zzboh zzbohVar);

    /**
     * getVideoController is the only method that returns anything, a VideoControllerBinder.
     */
    VideoControllerBinder getVideoController();

    void setAdOptions(zzbmv zzbmvVar);

    void setAppEventListener(zzboe zzboeVar);

    void setBannerListener(zzbor zzborVar);

    void setCallback(AdListenerBinder listener);

    void setInterstitialListener(zzbtf zzbtfVar);

    void setNativeListener(zzbob zzbobVar);

    void setOnAdMetadataListener(AdMetadataOptions options);

    void setPublisherListener(PublisherViewOptions options);

    /**
     * The reward listener and its RewardedOptions are installed together in one call, not through
     * two setters.
     */
    void setRewardListener(zzboo zzbooVar, RewardedOptions options);

    void setSignalsListener(SignalsOptions options);

    void setVideoListener(zzbto zzbtoVar);
}
