package unnamed;

import android.media.AudioTrack;

import com.obtatec.xeq.presets.EffectsParametersEntity;

import java.util.ArrayList;

public final class PresetConverter {
	/**
	 * Returns null after reporting through h1.b when any part is missing or there are not exactly
	 * three bands. Otherwise it returns one kb0.d per band, in list order.
	 */
	public static ArrayList toMbcBands(EffectsParametersEntity settings) {
		ArrayList bandsList = null;
		if(settings == null || settings.params == null || settings.params.mbcEffect == null ||
				settings.params.mbcEffect.mbcBandParams == null) {
			h1.b("Incomplete MBC preset");
		} else if(settings.params.mbcEffect.mbcBandParams.size() != 3) {
			h1.b("XEQ requires three MBC bands");
		} else {
			bandsList = new ArrayList(3);
			for(EffectsParametersEntity.MbcBandParam band :
				settings.params.mbcEffect.mbcBandParams) {
				kb0.d compressorBand = new kb0.d(
						band.bandActive, band.bandCutOff, band.attackTime, band.releaseTime, band.ratio,
						band.threshold, band.kneeWidth, band.preGain, band.postGain
				);
				bandsList.add(compressorBand);
			}
		}
		return bandsList;
	}
	public static ib0
	createEqualizerStage(av1 s, int channels, de0 type) {
		ib0 stage = null;
		int postMode = s.d();
		// The EQ gain is the negation of s.h(). For example, 6 dB gives -6.
		float eqGain = -s.h();
		float gain = s.h();
		boolean hasPre = wc.c(postMode);
		boolean hasPost = wc.b(postMode);
		final float[] freq = type.q;
		final int settingsBuffer = s.a.getInt("sample_buffer_size", 0);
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
		short targetBuffer = vh.a(bufferIndex);
		final ib0.a stageMode;
		// The pre and post flags decoded from postMode pick the stage mode. With neither flag set,
		// it reports and returns null.
		if(hasPre) {
			if(hasPost) {
				stageMode = ib0.a.STANDARD;
			} else {
				stageMode = ib0.a.PRE_ONLY;
			}
		} else {
			if(hasPost) {
				stageMode = ib0.a.POST_ONLY;
			} else {
				h1.b("At least one EQ stage is required");
				return stage;
			}
		}
		stage = new ib0(channels, stageMode, freq, eqGain, gain, targetBuffer);
		return stage;
	}

	public static float getNativeSampleRate() {
		try {
			// Stream type 3 is STREAM_MUSIC. The method falls back to 48000 Hz when the query
			// throws or returns 0 or less.
			final int rate = AudioTrack.getNativeOutputSampleRate(3);
			if (rate > 0) {
				return rate;
			}
		} catch (RuntimeException unused) {
		}
		return 48000.0F;
	}
	public static kb0 toXeqPreset(
			EffectsParametersEntity settings, de0 type,
			float lowerBound, float upperBound
	) {
		int eqStruct = 0;
		// && binds tighter than ||, so null bands fail validation only when b.d(settings) is
		// false.
		if(settings == null ||
			   settings.params == null ||
			   settings.params.eqEffect == null ||
			   !com.obtatec.xeq.presets.b.d(settings) &&
					   settings.params.eqEffect.bands == null ||
			   settings.params.mbcEffect == null ||
			   settings.params.mbcEffect.mbcBandParams == null ||
			   settings.params.limiterEffect == null ||
			   settings.params.gainEffect == null ||
			   settings.params.balanceEffect == null ||
			   settings.params.dryEffect == null) {
			h1.b("Incomplete XEQ preset");
			return null;
		}
		de0 peq = de0.PEQ_35;
		float[] eqGain = null;
		if(type == peq) {
			if (!com.obtatec.xeq.presets.b.d(settings)) {
				h1.b("PEQ configuration requires a PEQ preset");
				return null;
			}
			// PEQ gains come from ur1.a, bounded by lowerBound and upperBound. They are cloned so
			// this preset holds its own array.
			eqGain = (float[]) ur1.a(com.obtatec.xeq.presets.b.g(settings.params.eqEffect), lowerBound, upperBound).a.clone();
		} else {
			// Set GEQ for non-PEQ values
			if (com.obtatec.xeq.presets.b.d(settings)) {
				h1.b("GEQ configuration requires a GEQ preset");
				return null;
			}
			int nrOfBands = settings.params.eqEffect.bands.size();
			float[] fmt = new float[nrOfBands];
			eqStruct = 0;
			// eqStruct ends equal to nrOfBands, so the check below compares the band count with
			// type.p.
			for(; eqStruct < nrOfBands; eqStruct++) {
				fmt[eqStruct] = settings.params.eqEffect.bands.get(eqStruct).value;
			}
			// Resample the band values to the target band count
			if (eqStruct != type.p) {
				fmt = rx0.c(fmt, de0.a(nrOfBands), type);
			}
			eqGain = fmt;
		}

		ArrayList eqBands = new ArrayList<>(type.p);
		eqStruct = 0;
		// eqGain must hold at least type.p values. Without resampling, that holds only because the
		// band count already equals type.p.
		for(; eqStruct < type.p; eqStruct++) {
			float frequency = type.q[eqStruct];
			float gain = eqGain[eqStruct];
			eqBands.add(new kb0.a(frequency, gain));
		}
		ArrayList compressor = toMbcBands(settings);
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
		kb0.c limiterParams = new kb0.c(attackTime, releaseTime, ratio, threshold, postGain);
		kb0.b eq = new kb0.b(dryValue, eqBands, eqActive);
		// eq and eq2 share the same eqBands list object.
		kb0.b eq2 = new kb0.b(dryValue, eqBands, eqActive);
		boolean enabled = true;
		return new kb0(enabled, eq, eq2, true, gainValue, balanceValue,
				compressorActive, compressor, isActive, limiterParams);
	}
}
