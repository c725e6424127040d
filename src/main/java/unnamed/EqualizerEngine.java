/*
 * onServiceConnected keeps the binder and connect time and installs a sample consumer, and edits
 * go through the binder while it is set. apply works out the layout from a preset, then either
 * stores the preset for a full apply by the service or sends the enabled flag and each band gain.
 * Every binder call is silently dropped while no service is bound.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.SystemClock;

import com.obtatec.xeq.ForegroundService;
import com.obtatec.xeq.presets.EffectsParametersEntity;
import com.obtatec.xeq.presets.PresetEqHelper;

import java.util.ArrayList;

/**
 * The main screen's link to ForegroundService: the band layout in use and the binder that edits
 * reach the engine through.
 */
public final class EqualizerEngine implements ServiceConnection {
    public final Context context;
    public ForegroundService.LocalBinder binder;
    /** When the binder arrived; a sample state from an older connection is dropped. */
    public long connectedAt;
    /** The last sample state the engine reported through this connection. */
    public SampleState sampleState;
    public EqBandTable type = EqBandTable.BANDS_10;
    /**
     * Starts at 10 bands until apply takes a preset's layout.
     */
    public int bandCount = type.bandCount;

    public EqualizerEngine(Context context) {
        this.context = context;
    }

    /** The stored band count; 35 is the parametric EQ. */
    public int storedBandCount() {
        return PreferencesHelper.getInstance(context).getEqType();
    }

    /**
     * Takes the entity's layout. A full apply stores it and has the bound service apply the whole
     * entity in place of its config and queued edits (an unbound service reloads the stored state
     * when it starts); otherwise the enabled flag and the bands go through the binder.
     */
    public void apply(EffectsParametersEntity entity, boolean full) {
        ArrayList<EffectsParametersEntity.EqBand> bands = entity.params.eqEffect.bands;
        type = PresetEqHelper.isPeqPreset(entity) ? EqBandTable.PEQ_35 : EqBandTable.fromBandCount(bands.size());
        // bandCount keeps the preset's own band count: a 12-band preset maps to the BANDS_10
        // table, but bandCount stays 12.
        bandCount = type == EqBandTable.PEQ_35 ? type.bandCount : bands.size();
        if (full) {
            PreferencesHelper helper = PreferencesHelper.getInstance(context);
            // Stores the layout's band count, so the 12-band preset above is stored as 10 and a
            // PEQ preset as 35.
            helper.prefs.edit().putInt("eq_type", type.bandCount).apply();
            if (binder != null) {
                ForegroundService service = binder.getService();
                // Each full apply takes the next value of the service's applyGeneration counter.
                PresetTask.apply(service, helper, entity, service.applyGeneration.incrementAndGet(), false);
            } else {
                context.startService(new Intent(context, ForegroundService.class));
            }
            // A full apply returns here and sends no separate band or enabled calls.
            return;
        }
        setEnabled(entity.params.eqEffect.active);
        if (type == EqBandTable.PEQ_35) {
            // A PEQ preset becomes 35 gains, clamped to -15..15 dB, and they are sent as band
            // indexes 0..34.
            setCurve(CurveModel.compute(PresetEqHelper.toPeqSettings(entity.params.eqEffect), -15f, 15f).gains);
        } else {
            for (int i = 0; i < bands.size(); i++) {
                setBand(i, bands.get(i).value);
            }
        }
    }

    public void setBand(int band, float gain) {
        if (binder != null) {
            binder.setEqBand(EqTarget.BOTH, band, gain, 0f, false);
        }
    }

    /** The PEQ response, one gain per PEQ_35 frequency. */
    public void setCurve(float[] gains) {
        for (int i = 0; i < gains.length; i++) {
            setBand(i, gains[i]);
        }
    }

    public void setDryMix(float value) {
        if (binder != null) {
            binder.setDryMix(EqTarget.BOTH, value);
        }
    }

    public void setEnabled(boolean enabled) {
        if (binder != null) {
            binder.setEqEnabled(EqTarget.BOTH, enabled);
        }
    }

    /** Has the service apply its current config to the effect again. */
    public void requestRefresh() {
        if (binder != null) {
            binder.requestRefresh();
        }
    }

    /** Has the bound service show its status again, which names the current preset. */
    public void showStatus() {
        if (binder != null) {
            ForegroundService service = binder.getService();
            service.showNotification(service.buildStatusText());
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        binder = (ForegroundService.LocalBinder) service;
        // The connect time and binder go into the consumer, so that the reports it hands on can be
        // checked against the connection that is current when they run.
        connectedAt = SystemClock.elapsedRealtime();
        binder.getService().sampleConsumer = new ArrayConsumer(this, binder, connectedAt);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // connectedAt and sampleState are left as they were. With binder null, EngineUpdateTask no
        // longer matches reports from the old binder.
        binder = null;
    }
}
