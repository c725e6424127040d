package unnamed;

import android.content.ComponentCallbacks;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obtatec.xeq.CustomComponents.CustomVerticalSeekBar;
import com.obtatec.xeq.CustomComponents.PeqKnobView;
import com.obtatec.xeq.MainActivity;
import com.obtatec.xeq.SplashActivity;
import com.obtatec.xeq.XeqApplication;
import com.obtatec.xeq.presets.EffectsParametersEntity;

import it.beppi.knoblibrary.Knob;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * One Runnable for several deferred UI actions. kind picks the branch and fixes what target and
 * payload must be, and a mismatched pairing fails with ClassCastException. Every kind outside 0 to
 * 4 takes the application branch.
 */
public final class DeferredAction implements Runnable {
    public final byte kind;
    public final ComponentCallbacks target;
    public final Object payload;

    public DeferredAction(ComponentCallbacks callbacks, Object payload, byte kind) {
        this.kind = kind;
        this.target = callbacks;
        this.payload = payload;
    }

    @Override
    public final void run() {
        boolean syncBands;
        boolean knobsEnabled;
        boolean retryOnLaunch;
        switch (kind) {
            case 0:
                PeqKnobFragment fragment = (PeqKnobFragment) target;
                PeqKnobView peqKnobView = (PeqKnobView) payload;
                // The overlay must be non-null here. It is released and detached before the field
                // is cleared, so refreshOverlay starts with no overlay; focus then goes back to
                // the knob.
                fragment.overlay.release();
                fragment.container.removeView(fragment.overlay);
                fragment.overlay = null;
                fragment.refreshOverlay();
                peqKnobView.requestFocus();
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) target;
                EffectsParametersEntity effectsParametersEntity = (EffectsParametersEntity) payload;
                EqualizerViewModel equalizerViewModel = MainActivity.equalizerViewModel;
                // Bands are pushed only if this entity is still the current one by reference, so
                // an entity replaced in the meantime is ignored, and never for PEQ_35.
                if (equalizerViewModel.currentEntity == effectsParametersEntity && mainActivity.equalizerEngine.type != EqualizerType.PEQ_35) {
                    syncBands = true;
                } else {
                    syncBands = false;
                }
                if (syncBands) {
                    CustomVerticalSeekBar[] customVerticalSeekBarArr = MainActivity.bandSeekBars;
                    TextView[] textViewArr = MainActivity.bandFixLabels;
                    EqualizerViewModel equalizerViewModel2 = MainActivity.equalizerViewModel;
                    // Values are clamped to the view model's range before they reach the seek
                    // bars.
                    float[] clampedBandValues = MainActivity.clampedBandValues(effectsParametersEntity, equalizerViewModel2);
                    EqualizerViewModel equalizerViewModel3 = MainActivity.equalizerViewModel;
                    BandViews.update(customVerticalSeekBarArr, textViewArr, clampedBandValues, equalizerViewModel3.minValue, equalizerViewModel3.maxValue);
                    return;
                }
                return;
            case 2:
                MbcFragment mbcFragment = (MbcFragment) target;
                EffectsParametersEntity effectsParametersEntity2 = (EffectsParametersEntity) payload;
                boolean active = effectsParametersEntity2.params.mbcEffect.active;
                mbcFragment.mbcSwitch.setChecked(!active);
                if (active && mbcFragment.enabled) {
                    knobsEnabled = true;
                } else {
                    knobsEnabled = false;
                }
                // A null knob list is skipped here, but the band loop below indexes the lists
                // directly.
                ArrayList<Knob> arrayList = mbcFragment.thresholdKnobs;
                if (arrayList != null) {
                    Iterator<Knob> it = arrayList.iterator();
                    while (it.hasNext()) {
                        ControlStates.setKnobEnabled(it.next(), knobsEnabled);
                    }
                }
                ArrayList<Knob> arrayList2 = mbcFragment.ratioKnobs;
                if (arrayList2 != null) {
                    Iterator<Knob> it2 = arrayList2.iterator();
                    while (it2.hasNext()) {
                        ControlStates.setKnobEnabled(it2.next(), knobsEnabled);
                    }
                }
                ArrayList<Knob> arrayList3 = mbcFragment.attackKnobs;
                if (arrayList3 != null) {
                    Iterator<Knob> it3 = arrayList3.iterator();
                    while (it3.hasNext()) {
                        ControlStates.setKnobEnabled(it3.next(), knobsEnabled);
                    }
                }
                ArrayList<Knob> arrayList4 = mbcFragment.releaseKnobs;
                if (arrayList4 != null) {
                    Iterator<Knob> it4 = arrayList4.iterator();
                    while (it4.hasNext()) {
                        ControlStates.setKnobEnabled(it4.next(), knobsEnabled);
                    }
                }
                ArrayList<Knob> arrayList5 = mbcFragment.preGainKnobs;
                if (arrayList5 != null) {
                    Iterator<Knob> it5 = arrayList5.iterator();
                    while (it5.hasNext()) {
                        ControlStates.setKnobEnabled(it5.next(), knobsEnabled);
                    }
                }
                ArrayList<Knob> arrayList6 = mbcFragment.postGainKnobs;
                if (arrayList6 != null) {
                    Iterator<Knob> it6 = arrayList6.iterator();
                    while (it6.hasNext()) {
                        ControlStates.setKnobEnabled(it6.next(), knobsEnabled);
                    }
                }
                ControlStates.setKnobEnabled(mbcFragment.cutOffKnob1, knobsEnabled);
                ControlStates.setKnobEnabled(mbcFragment.cutOffKnob2, knobsEnabled);
                ControlStates.setToggleEnabled(mbcFragment.linkToggle, knobsEnabled);
                ArrayList arrayList7 = new ArrayList();
                arrayList7.add(mbcFragment.switch1);
                arrayList7.add(mbcFragment.switch2);
                arrayList7.add(mbcFragment.switch3);
                ControlStates.setAllEnabled(arrayList7, knobsEnabled);
                List<EffectsParametersEntity.MbcBandParam> list = effectsParametersEntity2.params.mbcEffect.mbcBandParams;
                // This needs at least three band entries, and then non-null knob lists of at least
                // three knobs each. Entries past the third are ignored; with fewer entries no knob
                // state or label changes.
                if (list != null && list.size() >= 3) {
                    for (int i = 0; i < 3; i++) {
                        mbcFragment.thresholdKnobs.get(i).setState(KnobScale.toStep(list.get(i).threshold, mbcFragment.thresholdKnobs.get(i).getNumberOfStates(), -20), true);
                        mbcFragment.ratioKnobs.get(i).setState(KnobScale.toRangeStep(list.get(i).ratio, 1.0f, mbcFragment.ratioKnobs.get(i).getNumberOfStates(), false, 10.0f), true);
                        mbcFragment.attackKnobs.get(i).setState(KnobScale.toStep(list.get(i).attackTime, mbcFragment.attackKnobs.get(i).getNumberOfStates(), 100), true);
                        mbcFragment.releaseKnobs.get(i).setState(KnobScale.toStep(list.get(i).releaseTime, mbcFragment.releaseKnobs.get(i).getNumberOfStates(), 1000), true);
                        mbcFragment.preGainKnobs.get(i).setState(KnobScale.toRangeStep(list.get(i).preGain, -10.0f, mbcFragment.preGainKnobs.get(i).getNumberOfStates(), false, 10.0f), true);
                        mbcFragment.postGainKnobs.get(i).setState(KnobScale.toRangeStep(list.get(i).postGain, -15.0f, mbcFragment.postGainKnobs.get(i).getNumberOfStates(), false, 15.0f), true);
                    }
                    mbcFragment.cutOffKnob1.setState(mbcFragment.cutOffConverter.toState(list.get(0).bandCutOff), true);
                    TextView textView = mbcFragment.cutOffLabel1;
                    float f = list.get(0).bandCutOff;
                    // For example, 1500 Hz formats as "1.50" and shows "1.5 kHz", 2000 Hz shows "2
                    // kHz", and 800 Hz shows "800 Hz".
                    String format = String.format(Locale.ENGLISH, "%.2f", Float.valueOf(f / 1000.0f));
                    if (f >= 1000.0f) {
                        // Drop trailing zeros from the kHz value.
                        if (format.endsWith(".00")) {
                            format = format.replaceAll("\\.00$", "");
                        } else if (format.endsWith("0")) {
                            // Only one trailing zero is removed, so "1.50" becomes "1.5".
                            format = format.replaceAll("0$", "");
                        }
                        textView.setText(format + " kHz");
                    } else {
                        textView.setText(String.format(Locale.ENGLISH, "%.0f Hz", Float.valueOf(f)));
                    }
                    mbcFragment.cutOffKnob2.setState(mbcFragment.knobRange.toState(list.get(1).bandCutOff / 1000.0f), true);
                    // This uses the default locale, so the decimal separator can differ from the
                    // first label, which is always formatted in English.
                    mbcFragment.cutOffLabel2.setText(String.format(Locale.getDefault(), "%.2f kHz", Float.valueOf(list.get(1).bandCutOff / 1000.0f)));
                    mbcFragment.updateLabels();
                    return;
                }
                return;
            case 3:
                HostActivity hostActivity = (HostActivity) target;
                RetrySession retrySession = (RetrySession) payload;
                FragmentStack fragmentStack = hostActivity.fragments();
                // The dialog is shown only if a session is present, current() is non-null, the
                // activity is resumed and not finishing, and state is not saved. The tag check
                // keeps repeated runs from stacking a second dialog.
                if (retrySession == null || com.obtatec.xeq.retry.SessionRetryDialog.current() == null || hostActivity.isFinishing() || hostActivity.lifecycle.state.compareTo(ActivityLifecycle.State.RESUMED) < 0 || fragmentStack.isStateSaved() || fragmentStack.findByTag("session-retry-progress") != null) {
                    return;
                }
                new com.obtatec.xeq.retry.SessionRetryDialog().show(fragmentStack, "session-retry-progress");
                return;
            case 4:
                SplashActivity splashActivity = (SplashActivity) target;
                View view = (View) payload;
                int launchState = SplashActivity.launchState;
                // The flag is set and the view redrawn before handing off to MainActivity.
                splashActivity.launched = true;
                view.invalidate();
                Intent intent = splashActivity.getIntent();
                Log.d("XEQ_SPLASH", "Incoming intent action: " + intent.getAction());
                StringBuilder sb = new StringBuilder("Incoming intent extras: ");
                String str = "null";
                if (intent.getExtras() != null) {
                    str = intent.getExtras().toString();
                }
                sb.append(str);
                Log.d("XEQ_SPLASH", sb.toString());
                Log.d("XEQ_SPLASH", "Incoming intent data: " + intent.getData());
                Log.d("XEQ_SPLASH", "from_package extra: " + intent.getStringExtra("from_package"));
                // Incoming extras and data are copied, so MainActivity receives the same launch
                // request.
                Intent intent2 = new Intent(splashActivity, (Class<?>) MainActivity.class);
                if (intent.getExtras() != null) {
                    intent2.putExtras(intent.getExtras());
                }
                if (intent.getData() != null) {
                    intent2.setData(intent.getData());
                }
                StringBuilder sb2 = new StringBuilder("Outgoing intent extras: ");
                if (intent2.getExtras() != null) {
                    str = intent2.getExtras().toString();
                }
                sb2.append(str);
                Log.d("XEQ_SPLASH", sb2.toString());
                // Only a plain launcher start may retry the previous session.
                if (splashActivity.isTaskRoot() && "android.intent.action.MAIN".equals(intent.getAction()) && intent.hasCategory("android.intent.category.LAUNCHER") && intent.getData() == null && !intent.hasExtra("from_package")) {
                    retryOnLaunch = true;
                } else {
                    retryOnLaunch = false;
                }
                intent2.putExtra("session_retry_on_launch", retryOnLaunch);
                splashActivity.startActivity(intent2);
                splashActivity.finish();
                // Called right after finish(), so the exit uses a fade instead of the default
                // transition.
                splashActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
            default:
                XeqApplication xeqApplication = (XeqApplication) target;
                AudioState audioState = (AudioState) payload;
                int initState = XeqApplication.initState;
                AppOpenAdManager appOpenAdManager = xeqApplication.appOpenAdManager;
                // The manager is marked ready before loading. The audio state runs afterwards,
                // only if one was supplied.
                appOpenAdManager.isReady = true;
                appOpenAdManager.loadAd();
                if (audioState != null) {
                    audioState.run();
                    return;
                }
                return;
        }
    }
}
