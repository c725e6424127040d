/*
 * Turns presets into compact shareable text and back. On the way out, shortenKeys swaps JSON field
 * names for short aliases and compress applies raw DEFLATE. parseShared reverses this: it decodes
 * URL-safe Base64, then tries raw inflate, GZIP and plain UTF-8 in turn, strips an optional PEQ
 * header, expands the keys and reads either a wrapper object with "data" and "name" or a bare
 * entity. showImportDialog shows the parsed preset in a bottom sheet and leaves the import itself
 * to ImportClickListener.
 */
package com.obtatec.xeq.presets;

import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.obtatec.xeq.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;

import unnamed.EqualizerViewModel;
import unnamed.ImportClickListener;

public final class PresetShareManager {
    /**
     * One Gson instance shared by all calls; Gson instances are thread-safe.
     */
    public static final Gson gson = new Gson();

    /**
     * An empty string gives an empty array, which decompress maps back to "". The output has no
     * zlib header or checksum, so only a nowrap Inflater can read it.
     */
    public static byte[] compress(String data) {
        if (data.isEmpty()) return new byte[0];
        byte[] input = data.getBytes(StandardCharsets.UTF_8);
        // true = nowrap (format DEFLATE) 
        java.util.zip.Deflater deflater = new java.util.zip.Deflater(java.util.zip.Deflater.BEST_COMPRESSION, true);
        deflater.setInput(input);
        deflater.finish();
        
        ByteArrayOutputStream out = new ByteArrayOutputStream(input.length);
        byte[] buffer = new byte[1024];
        // Each deflate call fills at most 1024 bytes, so it loops until the stream is finished.
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            out.write(buffer, 0, count);
        }
        // Frees the native zlib memory held by the Deflater.
        deflater.end();
        return out.toByteArray();
    }
    
    public static String decompress(byte[] compressed) throws UnsupportedEncodingException, DataFormatException {
        if (compressed == null || compressed.length == 0) return "";
        java.util.zip.Inflater inflater = new java.util.zip.Inflater(true);
        try {
            inflater.setInput(compressed);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // Input running out before the stream ends means truncated or foreign data;
                // throwing stops an endless loop and lets parseShared try the next format.
                if (count == 0 && inflater.needsInput()) {
                     Log.w("PresetShareManager", "Inflater needs more input");
                     throw new DataFormatException("Inflater needs more input");
                }
                outputStream.write(buffer, 0, count);
            }
            return outputStream.toString(StandardCharsets.UTF_8.name());
        } finally {
            // The Inflater's native memory is freed even when inflating throws.
            inflater.end();
        }
    }

    // Hjelpemetode for dekomprimering med GZIP
    public static String gunzip(byte[] compressed) throws IOException {
        // A missing GZIP header throws IOException, which parseShared catches before falling back
        // to plain text.
        if (compressed == null || compressed.length == 0) return "";
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(compressed);
        try (java.util.zip.GZIPInputStream gzipInputStream = new java.util.zip.GZIPInputStream(inputStream)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = gzipInputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
        }
        return outputStream.toString(StandardCharsets.UTF_8.name());
    }
    
    // Hjelpemetode for å forkorte nøkler i JSON
    public static String shortenKeys(String json) {
        // Must stay the exact inverse of expandKeys: a field added here needs the reverse entry
        // there. Every pattern includes the closing quote and colon, so it matches only a whole
        // key.
        return json.replace("\"presetName\":", "\"pn\":")
                   .replace("\"presetCategory\":", "\"pc\":")
                   .replace("\"version\":", "\"v\":")
                   .replace("\"deviceName\":", "\"dn\":")
                   .replace("\"deviceType\":", "\"dt\":")
                   .replace("\"params\":", "\"p\":")
                   .replace("\"active\":", "\"a\":")
                   .replace("\"eqEffect\":", "\"e\":")
                   .replace("\"bands\":", "\"b\":")
                   .replace("\"endFreq\":", "\"ef\":")
                   .replace("\"index\":", "\"i\":")
                   .replace("\"value\":", "\"vl\":")
                   .replace("\"mbcEffect\":", "\"m\":")
                   .replace("\"mbcBandParams\":", "\"mb\":")
                   .replace("\"bandId\":", "\"id\":")
                   .replace("\"bandCutOff\":", "\"bc\":")
                   .replace("\"bandActive\":", "\"ba\":")
                   .replace("\"attackTime\":", "\"at\":")
                   .replace("\"releaseTime\":", "\"rt\":")
                   .replace("\"ratio\":", "\"r\":")
                   .replace("\"threshold\":", "\"th\":")
                   .replace("\"kneeWidth\":", "\"kw\":")
                   .replace("\"noiseGate\":", "\"ng\":")
                   .replace("\"expanderRatio\":", "\"er\":")
                   .replace("\"preGain\":", "\"pg\":")
                   .replace("\"postGain\":", "\"pt\":")
                   .replace("\"limiterEffect\":", "\"l\":")
                   .replace("\"gainEffect\":", "\"g\":")
                   .replace("\"dryEffect\":", "\"d\":")
                   .replace("\"balanceEffect\":", "\"bl\":")
                   .replace("\"virtualizerEffect\":", "\"vi\":")
                   .replace("\"bbsEffect\":", "\"bb\":")
                   .replace("\"volumeEffect\":", "\"vo\":");
    }
    
    // Hjelpe metode for å expandere (dekomprimere) forkortede nøkler
    public static String expandKeys(String json) {
        // Because each pattern ends in a quote and a colon, a short alias never matches inside a
        // longer one: "\"p\":" leaves "\"pg\":" untouched, so the order of these calls does not
        // matter.
        return json.replace("\"pn\":", "\"presetName\":")
                   .replace("\"pc\":", "\"presetCategory\":")
                   .replace("\"v\":", "\"version\":")
                   .replace("\"dn\":", "\"deviceName\":")
                   .replace("\"dt\":", "\"deviceType\":")
                   .replace("\"p\":", "\"params\":")
                   .replace("\"a\":", "\"active\":")
                   .replace("\"e\":", "\"eqEffect\":")
                   .replace("\"b\":", "\"bands\":")
                   .replace("\"ef\":", "\"endFreq\":")
                   .replace("\"i\":", "\"index\":")
                   .replace("\"vl\":", "\"value\":")
                   .replace("\"m\":", "\"mbcEffect\":")
                   .replace("\"mb\":", "\"mbcBandParams\":")
                   .replace("\"id\":", "\"bandId\":")
                   .replace("\"bc\":", "\"bandCutOff\":")
                   .replace("\"ba\":", "\"bandActive\":")
                   .replace("\"at\":", "\"attackTime\":")
                   .replace("\"rt\":", "\"releaseTime\":")
                   .replace("\"r\":", "\"ratio\":")
                   .replace("\"th\":", "\"threshold\":")
                   .replace("\"kw\":", "\"kneeWidth\":")
                   .replace("\"ng\":", "\"noiseGate\":")
                   .replace("\"er\":", "\"expanderRatio\":")
                   .replace("\"pg\":", "\"preGain\":")
                   .replace("\"pt\":", "\"postGain\":")
                   .replace("\"l\":", "\"limiterEffect\":")
                   .replace("\"g\":", "\"gainEffect\":")
                   .replace("\"d\":", "\"dryEffect\":")
                   .replace("\"bl\":", "\"balanceEffect\":")
                   .replace("\"vi\":", "\"virtualizerEffect\":")
                   .replace("\"bb\":", "\"bbsEffect\":")
                   .replace("\"vo\":", "\"volumeEffect\":");
    }

    @Nullable
    public static EffectsParametersEntity parseShared(String input) {
        // Returns null on any failure instead of throwing.
        try {
            // URL_SAFE expects '-' and '_' in place of '+' and '/'; NO_WRAP expects no line
            // breaks.
            byte[] decoded = Base64.decode(input, Base64.URL_SAFE | Base64.NO_WRAP);

            String jsonString;
            // The fallbacks let raw DEFLATE, GZIP and uncompressed JSON payloads all be read.
            try {
                jsonString = decompress(decoded);
            } catch (Exception e) {
                try {
                    jsonString = gunzip(decoded);
                } catch (Exception ignored) {
                    jsonString = new String(decoded, StandardCharsets.UTF_8);
                }
            }

            boolean isParametricPreset = jsonString.startsWith("XEQ-PEQ:2\n");
            // The header "XEQ-PEQ:2\n" is 10 characters, hence substring(10).
            if (isParametricPreset) jsonString = jsonString.substring(10);

            jsonString = expandKeys(jsonString);
            // Reading into a JsonObject first lets both the wrapped and the bare layout be
            // detected.
            var enclosingPresetContainer = gson.fromJson(jsonString, JsonObject.class);
            EffectsParametersEntity effectsParams = null;

            if (enclosingPresetContainer.has("data")) {
                effectsParams = gson.fromJson(enclosingPresetContainer.get("data"), EffectsParametersEntity.class);

                // A "name" in the wrapper overrides the name stored inside "data".
                if (enclosingPresetContainer.has("name") && effectsParams != null) {
                    effectsParams.presetName =
                            enclosingPresetContainer.get("name").getAsString();
                }

            } else {
                effectsParams = gson.fromJson(jsonString, EffectsParametersEntity.class);
            }

            if(effectsParams == null) return null;
            effectsParams.sanitizeAndFillMissingDefaults();

            // Rejects a preset whose header disagrees with its content, such as a PEQ header on
            // graphic-EQ bands, or one still lacking params after defaults are filled.
            if (isParametricPreset != PresetEqHelper.isPeqPreset(effectsParams) || effectsParams.params == null) return null;
            return effectsParams;

        } catch (Exception e) {
            Log.e("PresetShareManager", "Error parsing preset from Base64", e);
            return null;
        }
    }

    public static void showImportDialog(AppCompatActivity activity, EffectsParametersEntity preset, PresetRepository repository, EqualizerViewModel vm) {
        // The same fallback name is passed to ImportClickListener, so the preset is imported under
        // the name shown.
        String name = preset.presetName != null ? preset.presetName : activity.getString(R.string.import_default_name);

        var dialog = new BottomSheetDialog(activity);
        View dialogView =
                activity.getLayoutInflater().inflate(R.layout.bottom_sheet_import_preset, null);

        ((TextView) dialogView.findViewById(R.id.preset_name_text)).setText(name);

        final TextView tvBands = dialogView.findViewById(R.id.preset_bands_text);
        if (tvBands != null) {
            final boolean isPeq = PresetEqHelper.isPeqPreset(preset);
            final int bandCount;
            // PEQ presets count peqBands; graphic presets count bands, or show 10 when the band
            // list is absent.
            bandCount = isPeq? preset.params.eqEffect.peqBands.size():
                    (preset.params != null
                    && preset.params.eqEffect != null
                    && preset.params.eqEffect.bands != null
                    ? preset.params.eqEffect.bands.size()
                    : 10);

            String equalizerType = isPeq ? "PEQ · " : "GEQ · ";
            // For example a graphic preset with 10 bands shows "GEQ · " followed by the formatted
            // band string for 10.
            tvBands.setText(equalizerType + activity.getString(R.string.import_shared_preset_bands, bandCount));
        }

        dialogView.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());
        // ImportClickListener receives the dialog so it can close it.
        dialogView.findViewById(R.id.btnImport).setOnClickListener(
                new ImportClickListener(name, repository, activity, preset, vm, dialog));

        dialog.setContentView(dialogView);
        dialog.show();
    }
}
