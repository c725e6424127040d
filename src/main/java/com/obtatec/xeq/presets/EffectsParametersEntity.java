/*
 * Models a preset as plain Gson-mapped classes: metadata, then Params with one section per effect.
 * copy makes a deep copy through a JSON round trip with a shared Gson instance.
 * sanitizeAndFillMissingDefaults repairs parsed presets: each missing section is replaced with its
 * defaults, and a present section keeps what was parsed. Field initializers such as those of
 * MbcBandParam and LimiterEffect are the defaults, both for new objects and for fields that Gson
 * finds missing from JSON, because every class has a no-argument constructor.
 */
package com.obtatec.xeq.presets;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * One stored preset as it is kept in the database, share codes and zips (Gson field names).
 */
public final class EffectsParametersEntity {
    private static final Gson GSON = new Gson();

    public String presetName;
    public String presetCategory;
    public int version;
    public String deviceName;
    /**
     * Boxed so it can be null; onSaveNew clears it, together with deviceName, so a preset is not
     * tied to a device.
     */
    public Integer deviceType;
    public Params params;

    /** A deep copy. */
    public EffectsParametersEntity copy() {
        // Only fields Gson writes are copied; static fields such as GSON are not.
        return GSON.fromJson(GSON.toJson(this), EffectsParametersEntity.class);
    }

    /**
     * Fills the sections a parsed preset lacks with their defaults. Without params nothing is
     * filled, so such a preset stays incomplete.
     */
    public void sanitizeAndFillMissingDefaults() {
        if (params == null) {
            return;
        }
        // Filled before eqEffect, because createEqEffect builds the section for this type.
        if (params.eqType == null) {
            params.eqType = "GEQ";
        }
        if (params.eqEffect == null) {
            params.eqEffect = PresetEqHelper.createEqEffect(params.eqType);
        }
        if (params.mbcEffect == null) {
            params.mbcEffect = new MbcEffect();
        }
        // Checked separately, so an MBC section parsed without bands still gets the three
        // defaults.
        if (params.mbcEffect.mbcBandParams == null) {
            params.mbcEffect.mbcBandParams = MbcEffect.defaultBands();
        }
        if (params.limiterEffect == null) {
            params.limiterEffect = new LimiterEffect();
        }
        if (params.gainEffect == null) {
            // A ValueEffect default is inactive with value 0.
            params.gainEffect = new ValueEffect();
        }
        if (params.dryEffect == null) {
            params.dryEffect = new ValueEffect();
        }
        if (params.balanceEffect == null) {
            params.balanceEffect = new ValueEffect();
        }
        if (params.virtualizerEffect == null) {
            params.virtualizerEffect = new ValueEffect();
        }
        if (params.bbsEffect == null) {
            params.bbsEffect = new ValueEffect();
        }
        if (params.volumeEffect == null) {
            params.volumeEffect = new ValueEffect();
        }
    }

    public static final class Params {
        public String eqType;
        public EqEffect eqEffect;
        public MbcEffect mbcEffect;
        public LimiterEffect limiterEffect;
        public ValueEffect gainEffect;
        public ValueEffect dryEffect;
        public ValueEffect balanceEffect;
        public ValueEffect virtualizerEffect;
        public ValueEffect bbsEffect;
        public ValueEffect volumeEffect;
    }

    /** The graphic EQ (bands) or the parametric EQ (peqBands). */
    public static final class EqEffect {
        public boolean active;
        public ArrayList<EqBand> bands;
        /**
         * A preset uses one of these lists, according to the type that PresetEqHelper reads.
         */
        public ArrayList<PeqBand> peqBands;

        public EqEffect copy() {
            return GSON.fromJson(GSON.toJson(this), EqEffect.class);
        }
    }

    public static final class EqBand {
        public int index;
        public int endFreq;
        public float value;
        public boolean active;
    }

    public static final class PeqBand {
        public String bandId;
        public String filterType;
        /**
         * Boxed, so values missing from the JSON stay null rather than becoming 0.
         */
        public Float frequencyHz;
        public Float gainDb;
        public Float q;
    }

    public static final class MbcEffect {
        public boolean active;
        public ArrayList<MbcBandParam> mbcBandParams;

        static ArrayList<MbcBandParam> defaultBands() {
            // Three bands with ids 0, 1 and 2, split at 200, 2000 and 20000; all other band
            // settings keep MbcBandParam's initializers.
            float[] cutoffs = {200f, 2000f, 20000f};
            ArrayList<MbcBandParam> bands = new ArrayList<>();
            for (int i = 0; i < cutoffs.length; i++) {
                MbcBandParam band = new MbcBandParam();
                band.bandId = i;
                band.bandCutOff = cutoffs[i];
                bands.add(band);
            }
            return bands;
        }
    }

    public static final class MbcBandParam {
        public int bandId;
        public float bandCutOff;
        public boolean bandActive = true;
        public float attackTime = 3f;
        public float releaseTime = 80f;
        public float ratio = 1f;
        public float threshold = -45f;
        public float kneeWidth = 0f;
        public float noiseGate = -90f;
        public float expanderRatio = 1f;
        public float preGain = 0f;
        public float postGain = 0f;
    }

    public static final class LimiterEffect {
        public boolean active = true;
        public float attackTime = 1f;
        public float releaseTime = 60f;
        public float ratio = 10f;
        public float threshold = -2f;
        public float postGain = 0f;
    }

    /** Gain, dry mix, balance, virtualizer, bass boost and volume: a value and a switch. */
    public static final class ValueEffect {
        public boolean active;
        public float value;
    }
}
