/*
 * Client-side wrapper for an IBinder tagged with the app set service descriptor. zzc writes a
 * request and a callback into a parcel from zza and passes it with code 1 to the inherited zzb.
 */
package com.google.android.gms.internal.appset;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import unnamed.AppSetRequestParcel;

public final class zzg extends zza implements IInterface {
    public zzg(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.appset.internal.IAppSetService");
    }

    public final void zzc(AppSetRequestParcel appSetRequest, zzf appSetCallback) {
        Parcel parcel = zza();
        zzc.zzb(parcel, appSetRequest);
        zzc.zzc(parcel, appSetCallback);
        zzb(1, parcel);
    }
}
