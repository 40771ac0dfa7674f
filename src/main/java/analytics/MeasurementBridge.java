/*
 * Adapts a zzef object to the zzil interface by passing each call, with its arguments and return
 * value unchanged, to the delegate held in a final field. No other state exists, so one instance
 * can serve repeated calls as long as its delegate does. Any caller that needs a zzil backed by a
 * zzef builds one with the constructor.
 */
package analytics;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.measurement.zzef;
import com.google.android.gms.measurement.internal.zzhf;
import com.google.android.gms.measurement.internal.zzhg;
import com.google.android.gms.measurement.internal.zzil;

import java.util.List;
import java.util.Map;

/**
 * Implements zzil by forwarding every call to the wrapped zzef. Method names differ between the
 * two sides, so each override fixes which delegate method answers it.
 */
public final class MeasurementBridge implements zzil {

    @Override
    public final int zza(String str) {
        return delegate.zza(str);
    }

    @Override
    public final long zzb() {
        return delegate.zzb();
    }

    @Override
    @Nullable
    public final String zzh() {
        return delegate.zzm();
    }

    @Override
    @Nullable
    public final String zzi() {
        return delegate.zzn();
    }

    @Override
    @Nullable
    public final String zzj() {
        return delegate.zzo();
    }

    @Override
    @Nullable
    public final String zzk() {
        return delegate.zzp();
    }

    @Override
    public final List zzm(@Nullable String str, @Nullable String str2) {
        return delegate.zzq(str, str2);
    }

    @Override
    public final Map zzo(@Nullable String str, @Nullable String str2, boolean z) {
        return delegate.zzr(str, str2, z);
    }

    @Override
    public final void zzp(String str) {
        delegate.zzv(str);
    }

    @Override
    public final void zzq(String str, @Nullable String str2, @Nullable Bundle bundle) {
        delegate.zzw(str, str2, bundle);
    }

    @Override
    public final void zzr(String str) {
        delegate.zzx(str);
    }

    @Override
    public final void zzs(String str, String str2, Bundle bundle) {
        delegate.zzz(str, str2, bundle);
    }

    @Override
    public final void zzt(String str, String str2, Bundle bundle, long j) {
        delegate.zzA(str, str2, bundle, j);
    }

    @Override
    public final void zzu(zzhg zzgs) {
        delegate.zzC(zzgs);
    }

    @Override
    public final void zzv(Bundle bundle) {
        delegate.zzE(bundle);
    }

    @Override
    public final void zzw(zzhf zzgr) {
        delegate.zzK(zzgr);
    }

    @Override
    public final void zzx(zzhg zzgs) {
        delegate.zzP(zzgs);
    }

    /**
     * Set once in the constructor and never checked for null, so a null delegate fails with a
     * NullPointerException on the first forwarded call.
     */
    public final zzef delegate;

    public MeasurementBridge(zzef delegate) {
        this.delegate = delegate;
    }

    @Override
    public final @Nullable Object zzg(int bundleKey) {
        // The int key is passed through unchanged, and the result, which may be null, is returned
        // as is.
        return delegate.zzi(bundleKey);
    }
}
