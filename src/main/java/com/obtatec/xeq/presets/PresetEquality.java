/*
 * Compares two MBC band lists, or two limiter effects, by serializing each side with Gson and
 * comparing the JSON text, so equality follows the serialized field values rather than object
 * identity.
 */
package com.obtatec.xeq.presets;

import java.util.ArrayList;

import com.google.gson.Gson;

import unnamed.CrashLogger;

public final class PresetEquality {

    public static final int NONE;

    static {
        NONE = 0;
        new Gson();
    }

    public static boolean mbcBandParamsEqual(ArrayList<EffectsParametersEntity.MbcBandParam> a,
            ArrayList<EffectsParametersEntity.MbcBandParam> b) {
        // A null on either side, even both, counts as unequal; a serialization exception is
        // recorded and also gives false.
        if (a == null || b == null) {
            return false;
        }
        try {
            return new Gson().toJson(a).equals(new Gson().toJson(b));
        } catch (Exception e) {
            CrashLogger.getInstance().recordException(e);
            return false;
        }
    }

    public static boolean limiterEffectsEqual(EffectsParametersEntity.LimiterEffect a,
            EffectsParametersEntity.LimiterEffect b) {
        if (a == null || b == null) {
            return false;
        }
        try {
            return new Gson().toJson(a).equals(new Gson().toJson(b));
        } catch (Exception e) {
            CrashLogger.getInstance().recordException(e);
            return false;
        }
    }
}
