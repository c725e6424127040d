/*
 * Client call that takes a zzd client and a task source. It asks the client's zzg service for an
 * app set ID with a request built from two nulls, and routes the reply through a zzo callback into
 * that task source.
 */
package com.google.android.gms.internal.appset;

import unnamed.AppSetRequestParcel;
import unnamed.ClientCall;
import unnamed.ServiceClient;
import unnamed.TaskSource;

public final class zzm implements ClientCall {

    public final zzp zza;

    public zzm(zzp appSetApi) {
        super();
        this.zza = appSetApi;
    }

    @Override
    public final void accept(Object o, Object o2) {
        zzp appSetApi = this.zza;
        // Both arguments are cast without checks, so arguments of any other type throw
        // ClassCastException.
        ServiceClient appSetClient = (zzd) o;
        TaskSource taskCompletionSource = (TaskSource) o2;

        ((zzg) appSetClient.getService()).zzc(new AppSetRequestParcel(null, null), new zzo(appSetApi, taskCompletionSource));
    }
}
