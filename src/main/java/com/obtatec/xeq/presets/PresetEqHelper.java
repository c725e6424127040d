package com.obtatec.xeq.presets;

import com.obtatec.xeq.presets.EffectsParametersEntity.EqBand;
import com.obtatec.xeq.presets.EffectsParametersEntity.EqEffect;
import com.obtatec.xeq.presets.EffectsParametersEntity.Params;
import com.obtatec.xeq.presets.EffectsParametersEntity.PeqBand;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.EqBandTable;
import unnamed.ErrorLog;
import unnamed.PeqSettings;

// Validates preset EQ data and converts between preset PEQ bands and PEQ settings.
public final class PresetEqHelper {

    public static boolean isPeqPreset(EffectsParametersEntity preset) {
        return preset != null
                && preset.params != null
                && "PEQ".equals(preset.params.eqType);
    }

    /**
     * PEQ presets always use the PEQ table. GEQ presets use the table for their band count.
     */
    public static EqBandTable resolveBandTable(EffectsParametersEntity preset, int bandCount) {
        if (isPeqPreset(preset)) {
            return EqBandTable.PEQ_35;
        }
        // A 35-band GEQ preset falls back to the 10-band table.
        int resolvedBands = bandCount == 35 ? 10 : bandCount;
        return EqBandTable.fromBandCount(resolvedBands);
    }

    /**
     * Brings a preset to version 2 in place. A missing type becomes GEQ and a missing EQ gets
     * defaults. PEQ keeps only peqBands and GEQ keeps only bands. Null params, a version above 2
     * or an unknown type are reported, and the preset, version included, is left unchanged.
     */
    public static void upgradeToVersion2(EffectsParametersEntity entity) {
        if (entity == null || entity.params == null) {
            ErrorLog.report("Missing preset parameters");
            return;
        }
        if (entity.version > 2) {
            ErrorLog.report("Preset requires a newer XEQ version");
            return;
        }

        Params params = entity.params;
        String eqType = params.eqType != null ? params.eqType : "GEQ";
        if (!"GEQ".equals(eqType) && !"PEQ".equals(eqType)) {
            ErrorLog.report("Unsupported EQ type");
            return;
        }
        params.eqType = eqType;
        EqEffect eqEffect = params.eqEffect;
        if (eqEffect == null) {
            eqEffect = createEqEffect(eqType);
            params.eqEffect = eqEffect;
        }

        if ("PEQ".equals(eqType)) {
            // Defaults fill an inactive EQ with no bands unreported. An active EQ with no bands
            // goes to toPeqSettings as is, which reports it, and then gets the defaults too.
            if (eqEffect.peqBands == null && !eqEffect.active) {
                eqEffect.peqBands = createPeqBands(PeqSettings.defaults());
            }
            // Rebuilds the list from the checked values in fixed lf, lmf, hmf, hf order; bands
            // that fail the check are replaced by the defaults, as missing GEQ bands are.
            PeqSettings peqSettings = toPeqSettings(eqEffect);
            eqEffect.peqBands = createPeqBands(peqSettings != null ? peqSettings : PeqSettings.defaults());
            eqEffect.bands = null;
        } else {
            // An empty list counts as missing and gets the default 10 bands.
            if (eqEffect.bands == null || eqEffect.bands.isEmpty()) {
                eqEffect.bands = createEqEffect("GEQ").bands;
            }
            eqEffect.peqBands = null;
        }

        entity.version = 2;
    }

    /**
     * Needs exactly four bands with unique non-null ids. Each id must then have its filter type,
     * finite frequency and gain, and a Q only on bells. Layout, id and band errors are reported
     * and return null.
     */
    public static PeqSettings toPeqSettings(EqEffect eqEffect) {
        if (eqEffect == null
                || eqEffect.peqBands == null
                || eqEffect.peqBands.size() != 4) {
            ErrorLog.report("Unsupported PEQ band layout");
            return null;
        }

        HashMap<String, PeqBand> bands = new HashMap<>();
        for (PeqBand band : eqEffect.peqBands) {
            if (band == null
                    || band.bandId == null
                    || bands.put(band.bandId, band) != null) {
                ErrorLog.report("Duplicate or missing PEQ band");
                return null;
            }
        }

        PeqBand lf = findPeqBand(bands, "lf", "LOW_SHELF", false);
        PeqBand lmf = findPeqBand(bands, "lmf", "BELL", true);
        PeqBand hmf = findPeqBand(bands, "hmf", "BELL", true);
        PeqBand hf = findPeqBand(bands, "hf", "HIGH_SHELF", false);
        if (lf == null || lmf == null || hmf == null || hf == null) {
            return null;
        }

        return new PeqSettings(
                lf.frequencyHz,
                lf.gainDb,
                lmf.frequencyHz,
                lmf.q,
                lmf.gainDb,
                hmf.frequencyHz,
                hmf.q,
                hmf.gainDb,
                hf.frequencyHz,
                hf.gainDb);
    }

    /**
     * PEQ gets the four default bands. Any other type, including null, gets 10 active GEQ bands
     * indexed 0 to 9, with end frequencies from the 10-band table truncated to int.
     */
    public static EqEffect createEqEffect(String eqType) {
        EqEffect eqEffect = new EqEffect();
        if ("PEQ".equals(eqType)) {
            eqEffect.peqBands = createPeqBands(PeqSettings.defaults());
            return eqEffect;
        }

        eqEffect.bands = new ArrayList<>();
        for (int i = 0; i < 10; ++i) {
            EqBand band = new EqBand();
            band.index = i;
            band.endFreq = (int) EqBandTable.BANDS_10.frequencies[i];
            band.active = true;
            eqEffect.bands.add(band);
        }
        return eqEffect;
    }

    /**
     * The order is fixed. Shelves get a null Q, as findPeqBand requires.
     */
    public static ArrayList<PeqBand> createPeqBands(PeqSettings s) {
        ArrayList<PeqBand> bands = new ArrayList<>();
        bands.add(createPeqBand("lf", "LOW_SHELF", s.lfFrequency, s.lfGain, null));
        bands.add(createPeqBand("lmf", "BELL", s.lmfFrequency, s.lmfGain, s.lmfQ));
        bands.add(createPeqBand("hmf", "BELL", s.hmfFrequency, s.hmfGain, s.hmfQ));
        bands.add(createPeqBand("hf", "HIGH_SHELF", s.hfFrequency, s.hfGain, null));
        return bands;
    }

    public static PeqBand findPeqBand(
            HashMap<String, PeqBand> bands,
            String bandId,
            String filterType,
            boolean requiresQ) {
        PeqBand band = bands.get(bandId);
        if (band == null
                || !filterType.equals(band.filterType)
                || band.frequencyHz == null
                || !Float.isFinite(band.frequencyHz)
                || band.gainDb == null
                || !Float.isFinite(band.gainDb)) {
            ErrorLog.report("Invalid PEQ band: " + bandId);
            return null;
        }
        // Bell bands need a finite Q, shelf bands must have none.
        if (requiresQ ? !(band.q != null && Float.isFinite(band.q)) : band.q != null) {
            ErrorLog.report("Invalid PEQ band: " + bandId);
            return null;
        }
        return band;
    }

    public static PeqBand createPeqBand(
            String bandId, String filterType, float frequencyHz, float gainDb, Float q) {
        PeqBand band = new PeqBand();
        band.bandId = bandId;
        band.filterType = filterType;
        band.frequencyHz = frequencyHz;
        band.gainDb = gainDb;
        band.q = q;
        return band;
    }
}
