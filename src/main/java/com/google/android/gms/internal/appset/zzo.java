/*
 * Callback that completes a task source with the outcome of an app set ID request. zzb copies id
 * and scope from the parcel into an AppSetInfo when a parcel is present. It then either sets that
 * result or fails the task with an exception built from the status.
 */
package com.google.android.gms.internal.appset;

import com.google.android.gms.common.api.Status;

import unnamed.AppSetIdParcel;
import unnamed.AppSetInfo;
import unnamed.ResolvableStatusException;
import unnamed.StatusException;
import unnamed.TaskSource;

final class zzo extends zze {

    final TaskSource zza;

    public zzo(zzp appSetApi, TaskSource taskCompletionSource) {
        super();
        // appSetApi parameter is unused in this implementation
        this.zza = taskCompletionSource;
    }

    @Override
    public final void zzb(Status status, AppSetIdParcel appSetIdInfo) {
        // A null parcel leaves the result null, so the success branch can still complete the task
        // with null.
        AppSetInfo resultInfo = null;
        if (appSetIdInfo != null) {
            resultInfo = new AppSetInfo(appSetIdInfo.id, appSetIdInfo.scope);
        }

        TaskSource tcs = this.zza;
        if (status.d()) {
            // Success path
            tcs.setResult(resultInfo);
        } else {
            // Failure path
            if (status.q != null) {
                // The resolvable variant is chosen only when status.q is non-null.
                tcs.task.setException(new ResolvableStatusException(status));
            } else {
                tcs.task.setException(new StatusException(status));
            }
        }
    }
}
