package unnamed;

import android.media.AudioManager;
import android.media.AudioTrack;

import com.obtatec.xeq.presets.EffectsParametersEntity;
import com.obtatec.xeq.presets.PresetEqHelper;

import java.util.ArrayList;

public final class PresetConverter {
	/**
	 * Returns null after reporting through ErrorLog.report when any part is missing or there are not exactly
	 * three bands. Otherwise it returns one AudioConfig.MbcBand per band, in list order.
	 */
	public static ArrayList<AudioConfig.MbcBand> toMbcBands(EffectsParametersEntity settings) {
		ArrayList<AudioConfig.MbcBand> bandsList = null;
		if(settings == null || settings.params == null || settings.params.mbcEffect == null ||
				settings.params.mbcEffect.mbcBandParams == null) {
			ErrorLog.report("Incomplete MBC preset");
		} else if(settings.params.mbcEffect.mbcBandParams.size() != SessionState.MBC_BANDS) {
			ErrorLog.report("XEQ requires three MBC bands");
		} else {
			bandsList = new ArrayList<>(SessionState.MBC_BANDS);
			for(EffectsParametersEntity.MbcBandParam band :
				settings.params.mbcEffect.mbcBandParams) {
				AudioConfig.MbcBand compressorBand = new AudioConfig.MbcBand(
						band.bandActive, band.bandCutOff, band.attackTime, band.releaseTime, band.ratio,
						band.threshold, band.kneeWidth, band.preGain, band.postGain
				);
				bandsList.add(compressorBand);
			}
		}
		return bandsList;
	}
	public static EqualizerStage
	createEqualizerStage(PreferencesHelper helper, int channels, EqBandTable type) {
		int stageFlags = helper.getEqStageMode();
		// The EQ gain is the negation of the headroom. For example, 6 dB gives -6.
		float eqGain = -helper.getEqHeadroom();
		float gain = helper.getEqHeadroom();
		boolean hasPre = EqualizerStage.hasPre(stageFlags);
		boolean hasPost = EqualizerStage.hasPost(stageFlags);
		final float[] freq = type.frequencies;
		final int settingsBuffer = helper.prefs.getInt("sample_buffer_size", 0);
		// Stored setting 1..4 maps to 2..5, anything else to 1
		int bufferIndex;
		switch (settingsBuffer) {
			case 1:
				bufferIndex = 2;
				break;
			case 2:
				bufferIndex = 3;
				break;
			case 3:
				bufferIndex = 4;
				break;
			case 4:
				bufferIndex = 5;
				break;
			default:
				bufferIndex = 1;
				break;
		}
		short targetBuffer = BufferSizeMapper.map(bufferIndex);
		final EqualizerStage.Mode stageMode;
		// The pre and post flags decoded from stageFlags pick the stage mode. With neither flag set,
		// it reports and returns null.
		if(hasPre) {
			if(hasPost) {
				stageMode = EqualizerStage.Mode.STANDARD;
			} else {
				stageMode = EqualizerStage.Mode.PRE_ONLY;
			}
		} else {
			if(hasPost) {
				stageMode = EqualizerStage.Mode.POST_ONLY;
			} else {
				ErrorLog.report("At least one EQ stage is required");
				return null;
			}
		}
		return new EqualizerStage(channels, stageMode, freq, eqGain, gain, targetBuffer);
	}

	public static float getNativeSampleRate() {
		try {
			// The method falls back to 48000 Hz when the query throws or returns 0 or less.
			final int rate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
			if (rate > 0) {
				return rate;
			}
		} catch (RuntimeException unused) {
		}
		return 48000.0F;
	}
	public static AudioConfig toXeqPreset(
			EffectsParametersEntity settings, EqBandTable type,
			float lowerBound, float upperBound
	) {
		int band = 0;
		// && binds tighter than ||, so null bands fail validation only for a GEQ preset.
		if(settings == null ||
			   settings.params == null ||
			   settings.params.eqEffect == null ||
			   !PresetEqHelper.isPeqPreset(settings) &&
					   settings.params.eqEffect.bands == null ||
			   settings.params.mbcEffect == null ||
			   settings.params.mbcEffect.mbcBandParams == null ||
			   settings.params.limiterEffect == null ||
			   settings.params.gainEffect == null ||
			   settings.params.balanceEffect == null ||
			   settings.params.dryEffect == null) {
			ErrorLog.report("Incomplete XEQ preset");
			return null;
		}
		float[] gains = null;
		if(type == EqBandTable.PEQ_35) {
			if (!PresetEqHelper.isPeqPreset(settings)) {
				ErrorLog.report("PEQ configuration requires a PEQ preset");
				return null;
			}
			// PEQ gains come from CurveModel.compute, bounded by lowerBound and upperBound. They are cloned so
			// this preset holds its own array.
			gains = CurveModel.compute(PresetEqHelper.toPeqSettings(settings.params.eqEffect), lowerBound, upperBound).gains.clone();
		} else {
			// Set GEQ for non-PEQ values
			if (PresetEqHelper.isPeqPreset(settings)) {
				ErrorLog.report("GEQ configuration requires a GEQ preset");
				return null;
			}
			int nrOfBands = settings.params.eqEffect.bands.size();
			float[] bandValues = new float[nrOfBands];
			band = 0;
			// band ends equal to nrOfBands, so the check below compares the band count with
			// type.bandCount.
			for(; band < nrOfBands; band++) {
				bandValues[band] = settings.params.eqEffect.bands.get(band).value;
			}
			// Resample the band values to the target band count
			if (band != type.bandCount) {
				bandValues = BandResampler.resample(bandValues, EqBandTable.fromBandCount(nrOfBands), type);
			}
			gains = bandValues;
		}

		ArrayList<AudioConfig.Band> eqBands = new ArrayList<>(type.bandCount);
		band = 0;
		// gains must hold at least type.bandCount values. Without resampling, that holds only because the
		// band count already equals type.bandCount.
		for(; band < type.bandCount; band++) {
			float frequency = type.frequencies[band];
			float gain = gains[band];
			eqBands.add(new AudioConfig.Band(frequency, gain));
		}
		ArrayList<AudioConfig.MbcBand> compressor = toMbcBands(settings);
		EffectsParametersEntity.LimiterEffect limiter = settings.params.limiterEffect;
		boolean eqActive = settings.params.eqEffect.active;
		float dryValue = settings.params.dryEffect.value;
		float gainValue = settings.params.gainEffect.value;
		float balanceValue = settings.params.balanceEffect.value;
		boolean compressorActive = settings.params.mbcEffect.active;
		float attackTime = limiter.attackTime;
		boolean isActive = limiter.active;
		float releaseTime = limiter.releaseTime;
		float ratio = limiter.ratio;
		float postGain = limiter.postGain;
		float threshold = limiter.threshold;
		AudioConfig.Limiter limiterParams = new AudioConfig.Limiter(attackTime, releaseTime, ratio, threshold, postGain);
		AudioConfig.EqSettings eq = new AudioConfig.EqSettings(dryValue, eqBands, eqActive);
		// eq and eq2 share the same eqBands list object.
		AudioConfig.EqSettings eq2 = new AudioConfig.EqSettings(dryValue, eqBands, eqActive);
		return new AudioConfig(true, eq, eq2, true, gainValue, balanceValue,
				compressorActive, compressor, isActive, limiterParams);
	}
}
