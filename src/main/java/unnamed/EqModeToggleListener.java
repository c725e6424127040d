package unnamed;

import com.obtatec.xeq.MainActivity;
import com.obtatec.xeq.R;
import com.google.android.material.button.MaterialButtonToggleGroup;

public final class EqModeToggleListener implements
		MaterialButtonToggleGroup.OnButtonCheckedListener {
	public final MainActivity activity;
	public EqModeToggleListener(final MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onButtonChecked(final MaterialButtonToggleGroup group, final int checkedId, final boolean isChecked) {
		final MainActivity mainActivity = this.activity;
		// Only reacts when a button becomes checked and syncingToggle is false; uncheck events do nothing.
		if(isChecked && (!(mainActivity.syncingToggle))) {
			final EqBandTable peq = EqBandTable.PEQ_35;
			FeedbackHelper.playTapFeedback(mainActivity);
			if(checkedId == R.id.eqModeOff) {
				MainActivity.equalizerViewModel.setEqEnabled(false, true);
			} else {
				EqBandTable target = null;
				if(checkedId == R.id.eqModePeq) {
					target = peq;
				} else if(checkedId == R.id.eqModeGeq) {
					int bandCount = mainActivity.equalizerEngine.storedBandCount();
					// A stored count of 35, the PEQ_35 layout, falls back to 10 GEQ bands.
					if(bandCount == 35) {
						bandCount = 10;
					}
					target = EqBandTable.fromBandCount(bandCount);
				}

				// Choosing the current type, or an unknown button, only re-enables the EQ through
				// setEqEnabled(true, true).
				if(target != null && mainActivity.equalizerEngine.type != target) {
					EqualizerViewModel eqViewModel = MainActivity.equalizerViewModel;
					if(eqViewModel.engine != null &&
							   eqViewModel.workingState != null) {
						Runnable pending = eqViewModel.pendingSave;
						// Any pending save is removed before switching, so it cannot run
						// against the new preset.
						if(pending != null) {
							eqViewModel.handler.removeCallbacks(pending);
						}

						String typeName = "PEQ";
						if(target != peq) {
							typeName = "GEQ";
						}

						eqViewModel.workingState.switchType(typeName);
						eqViewModel.currentEntity = eqViewModel.workingState.currentPreset;
						eqViewModel.currentEntity.params.eqEffect.active = true;
						eqViewModel.updateUnsavedChanges();
						eqViewModel.saveWorkingState();
						eqViewModel.engine.apply(eqViewModel.currentEntity, true);
						eqViewModel.entity.setValue(eqViewModel.currentEntity);
					}
				} else {
					MainActivity.equalizerViewModel.setEqEnabled(true, true);
				}
			}
		}
	}
}
