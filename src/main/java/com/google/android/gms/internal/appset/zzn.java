/*
 * Builder that creates the zzd client from the context, looper, settings and both connection
 * handlers it is given.
 */
package com.google.android.gms.internal.appset;

import android.content.Context;
import android.os.Looper;

import unnamed.ApiSpec;
import unnamed.ClientConfig;
import unnamed.ConnectionCallbackHandler;
import unnamed.ConnectionFailureHandler;

final class zzn extends ApiSpec.ClientBuilder {

    public zzn() {
        super();
    }

    @Override
    public final ApiSpec.Client buildClient(
            Context context,
            Looper looper,
            ClientConfig clientSettings,
            Object options,
            ConnectionCallbackHandler connectionCallbacks,
            ConnectionFailureHandler connectionFailedListener) {
        // The options must be NoOptions; any other type throws ClassCastException here, before a
        // client is built.
        ApiSpec.Options.NoOptions noOptions = (ApiSpec.Options.NoOptions) options;
        return new zzd(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
