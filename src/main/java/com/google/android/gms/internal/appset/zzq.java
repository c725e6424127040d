/*
 * Task continuation that passes each completed task, together with the held zzr instance, to the
 * static zzr.zza and returns its value.
 */
package com.google.android.gms.internal.appset;

import unnamed.TaskContinuation;
import unnamed.TaskResult;

public final class zzq implements TaskContinuation {

    public final zzr zza;

    public zzq(zzr appSetTaskHelper) {
        super();
        this.zza = appSetTaskHelper;
    }

    @Override
    public final Object then(TaskResult task) {
        return zzr.zza(this.zza, task);
    }
}
