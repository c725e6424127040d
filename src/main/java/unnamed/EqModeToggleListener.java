package unnamed;

import com.obtatec.xeq.MainActivity;
import com.obtatec.xeq.R;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class EqModeToggleListener implements
		MaterialButtonToggleGroup.b {
	public final MainActivity activity;
	public EqModeToggleListener(final MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void a(final int checkedId, final boolean isChecked) {
		final MainActivity mainActivity = this.activity;
		FirebaseAnalytics analytics = MainActivity.a1;
		// Only reacts when a button becomes checked and w0 is false; uncheck events do nothing.
		if(isChecked && (!(mainActivity.w0))) {
			final de0 peq = de0.PEQ_35;
			ev2.c(mainActivity);
			if(checkedId == R.id.eqModeOff) {
				MainActivity.b1.u(false, true);
			} else {
				de0 target = null;
				if(checkedId == R.id.eqModePeq) {
					target = peq;
				} else if(checkedId == R.id.eqModeGeq) {
					int bandCount = mainActivity.O.f();
					// A stored count of 35, the PEQ_35 layout, falls back to 10 GEQ bands.
					if(bandCount == 35) {
						bandCount = 10;
					}
					target = de0.a(bandCount);
				}

				// Choosing the current type, or an unknown button, only re-enables the EQ through
				// u(true, true).
				if(target != null && mainActivity.F0.G != target) {
					ue0 eqViewModel = MainActivity.b1;
					if(eqViewModel.v != null &&
							   eqViewModel.y != null) {
						d2 pending = eqViewModel.G;
						// Any pending G callback is removed before switching, so it cannot run
						// against the new preset.
						if(pending != null) {
							eqViewModel.F.removeCallbacks(pending);
						}

						String typeName = "PEQ";
						if(target != peq) {
							typeName = "GEQ";
						}

						eqViewModel.y.switchType(typeName);
						eqViewModel.w = eqViewModel.y.currentPreset;
						eqViewModel.w.params.eqEffect.active = true;
						eqViewModel.d();
						eqViewModel.f();
						eqViewModel.v.g(eqViewModel.w, true);
						eqViewModel.c.j(eqViewModel.w);
					}
				} else {
					MainActivity.b1.u(true, true);
				}
			}
		}
	}
}
