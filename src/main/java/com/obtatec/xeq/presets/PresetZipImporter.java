/*
 * Reads preset packages from zip streams and writes single presets into zip output, sealing
 * entries with AES-GCM under packageKey. parseZipStream turns each entry with a preset extension
 * into a PendingImport, decrypting the encrypted kinds and marking names already stored or seen
 * earlier in the same zip as duplicates. showPreviewOrImport writes that list to a cache file for
 * PresetImportDialogFragment, while importFromAssets can also import straight away through
 * importPendingEntries. The counters, existingNames and pendingImports are instance state reset at
 * the start of each parse or import, so a new run replaces the previous one's results.
 * reportSummary shows the counts and refreshes cached presets when anything was imported.
 */
package com.obtatec.xeq.presets;

import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import com.obtatec.xeq.R;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.bind.JsonTreeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import unnamed.CrashLogger;
import unnamed.EqualizerViewModel;
import unnamed.PresetCache;
import unnamed.ReportRunnable;

public final class PresetZipImporter {

    public static final SecureRandom random = new SecureRandom();
    public final AppCompatActivity activity;
    public final PresetRepository repository;
    public final EqualizerViewModel viewModel;
    public final PresetCache presetCache;
    public final byte[] packageKey;
    public final Gson gson = new Gson();
    public final HashSet existingNames = new HashSet();
    public final ArrayList pendingImports = new ArrayList();
    public int importedCount = 0;
    public int skippedCount = 0;
    public int failedCount = 0;

    public PresetZipImporter(AppCompatActivity activity, PresetRepository repository, EqualizerViewModel viewModel, PresetCache presetCache) {
        this.activity = activity;
        this.repository = repository;
        this.viewModel = viewModel;
        this.presetCache = presetCache;
        // The package encryption key is the SHA-256 of both salts; without SHA-256 the salts are folded by XOR.
        byte[] salt1 = Base64.decode("REPLACE_WITH_SALT_1", Base64.DEFAULT);
        byte[] salt2 = Base64.decode("REPLACE_WITH_SALT_2", Base64.DEFAULT);
        // The salts are joined in order, salt1 bytes first and then salt2 bytes.
        byte[] input = new byte[salt1.length + salt2.length];
        System.arraycopy(salt1, 0, input, 0, salt1.length);
        System.arraycopy(salt2, 0, input, salt1.length, salt2.length);
        byte[] key;
        try {
            key = MessageDigest.getInstance("SHA-256").digest(input);
        } catch (Exception e) {
            // Fallback folding XORs byte i into key[i % 32]; with 40 input bytes, bytes 32 to 39
            // fold into key[0] to key[7]. Both paths give a 32-byte key, a valid AES-256 length.
            key = new byte[32];
            for (int i = 0; i < input.length; i++) {
                key[i % 32] ^= input[i];
            }
        }
        packageKey = key;
    }

    /**
     * One routine serves both directions with a 128-bit tag; on decryption a wrong key, wrong IV
     * or altered bytes fail the tag check with a BadPaddingException subclass.
     */
    public static byte[] aesGcmCrypt(boolean encrypt, byte[] key, byte[] iv, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return cipher.doFinal(data);
    }

    public static String createExportFileName() {
        // Minute precision in the default locale, so two exports within the same minute get the
        // same name.
        String timestamp = new SimpleDateFormat("yyyyMMdd-HHmm", Locale.getDefault()).format(new Date());
        return "xeq-presets-" + timestamp + ".zip";
    }

    /**
     * Strips at most one of each suffix in this order, then any folder part;
     * "a\\Jazz_legacy.xeq.cjson" becomes "a\\Jazz_legacy", then "a\\Jazz", then "Jazz". Matching
     * is case-sensitive and ".xeqpeq" is not stripped, so "Bass.xeqpeq" stays as it is.
     */
    public static String baseFileName(String entryName) {
        String fileName = entryName == null ? "" : entryName;
        if (fileName.endsWith(".xeq.cjson")) {
            fileName = fileName.substring(0, fileName.length() - ".xeq.cjson".length());
        }
        if (fileName.endsWith(".xeq.json")) {
            fileName = fileName.substring(0, fileName.length() - ".xeq.json".length());
        }
        if (fileName.endsWith("_legacy")) {
            fileName = fileName.substring(0, fileName.length() - "_legacy".length());
        }
        int separator = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return separator >= 0 ? fileName.substring(separator + 1) : fileName;
    }

    public static String encryptPayload(byte[] plaintext, byte[] key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // A fresh random 12-byte IV per call keeps GCM nonces from repeating under the fixed key;
        // it is stored beside the ciphertext so decryptPayload can read it back, while "v" is not
        // read there.
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        byte[] cipherText = aesGcmCrypt(true, key, iv, plaintext);
        JsonObject container = new JsonObject();
        container.add("v", new JsonPrimitive(1));
        container.addProperty("iv", Base64.encodeToString(iv, Base64.NO_WRAP));
        container.addProperty("ct", Base64.encodeToString(cipherText, Base64.NO_WRAP));
        return container.toString();
    }

    /**
     * Any failure, including a preset not found by name, leaves no entry and nothing is reported
     * to the caller.
     */
    public final void writePresetEntry(ZipOutputStream zipOut, String presetName) {
        try {
            EffectsParametersEntity entity = repository.loadByName(presetName);
            if (entity == null) {
                return;
            }
            JsonObject container = new JsonObject();
            container.addProperty("name", presetName);
            // The tree writer turns the entity into a JsonElement so it nests under "data" as an
            // object, not as a quoted string.
            JsonTreeWriter treeWriter = new JsonTreeWriter();
            gson.toJson(entity, entity.getClass(), treeWriter);
            container.add("data", treeWriter.get());
            String json = gson.toJson(container);
            String encrypted = encryptPayload(json.getBytes(StandardCharsets.UTF_8), packageKey);
            // Characters not allowed in file names become underscores and a blank name becomes
            // "preset", so "A/B" is written as "A_B.xeq.cjson"; PEQ presets use ".xeqpeq", which
            // parseZipStream also decrypts.
            String fileName = (presetName == null || presetName.trim().isEmpty() ? "preset" : presetName.replaceAll("[\\\\/:*?\"<>|]", "_")) + (PresetEqHelper.isPeqPreset(entity) ? ".xeqpeq" : ".xeq.cjson");
            zipOut.putNextEntry(new ZipEntry(fileName));
            zipOut.write(encrypted.getBytes(StandardCharsets.UTF_8));
            zipOut.closeEntry();
        } catch (Throwable ignored) {
        }
    }

    public final byte[] decryptPayload(String encryptedContainer, byte[] key) throws GeneralSecurityException {
        JsonObject container = new Gson().fromJson(encryptedContainer, JsonObject.class);
        // A missing field throws here; bad Base64 throws IllegalArgumentException instead, and
        // parseZipStream counts either as a failed entry.
        if (container == null || !container.has("iv") || !container.has("ct")) {
            throw new GeneralSecurityException(activity.getString(R.string.error_encrypted_format));
        }
        byte[] iv = Base64.decode(container.get("iv").getAsString(), Base64.DEFAULT);
        byte[] ct = Base64.decode(container.get("ct").getAsString(), Base64.DEFAULT);
        return aesGcmCrypt(false, key, iv, ct);
    }

    /**
     * Stops at the first entry with a preset extension; names are lowercased so ".XEQ.JSON" also
     * counts. Closing the zip stream closes the given stream too, which is why importFromAssets
     * opens the asset a second time.
     */
    public final boolean hasPresetEntries(InputStream zipStream) {
        try (ZipInputStream zis = new ZipInputStream(zipStream)) {
            while (true) {
                ZipEntry entry = zis.getNextEntry();
                if (entry == null) {
                    Toast.makeText(activity, R.string.import_error_invalid_presets, Toast.LENGTH_LONG).show();
                    return false;
                }
                String name = entry.getName() == null ? "" : entry.getName().toLowerCase(Locale.US);
                if (name.endsWith(".xeq.json") || name.endsWith(".xeq.cjson") || name.endsWith(".json") || name.endsWith(".cjson") || name.endsWith(".xeqpeq")) {
                    return true;
                }
            }
        } catch (Throwable e) {
            Toast.makeText(activity, R.string.import_error_invalid_zip, Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public final void showPreviewOrImport(InputStream zipStream) throws IOException {
        parseZipStream(zipStream);
        // With nothing importable the summary is shown at once and no dialog is created.
        if (pendingImports.isEmpty()) {
            reportSummary();
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        // A finishing activity, saved state, or a preview already on screen makes this return
        // without a message, leaving the parsed list in pendingImports.
        if (fm.isStateSaved() || fm.findFragmentByTag("preset_import_preview") != null) {
            return;
        }
        PresetImportDialogFragment fragment = new PresetImportDialogFragment();
        Bundle args = new Bundle();
        // The list goes through a cache file, not the Bundle, and the fragment receives only its
        // path; the fragment deletes the file when dismissed.
        File tempFile = File.createTempFile("preset-import-", ".json", activity.getCacheDir());
        Files.write(tempFile.toPath(), new Gson().toJson(pendingImports).getBytes(StandardCharsets.UTF_8));
        args.putString("payload", tempFile.getAbsolutePath());
        args.putInt("skipped", skippedCount);
        args.putInt("failed", failedCount);
        fragment.setArguments(args);
        fragment.show(fm, "preset_import_preview");
    }

    public final void parseZipStream(InputStream zipStream) {
        pendingImports.clear();
        // Every parse starts from zero, so results from an earlier zip are not mixed in.
        importedCount = skippedCount = failedCount = 0;
        existingNames.clear();
        // Names added to existingNames during the loop mark later entries with the same name, in
        // the same zip, as duplicates.
        try {
            existingNames.addAll(repository.getPresetNames());
        } catch (Throwable ignored) {
        }
        try (ZipInputStream zipIn = new ZipInputStream(zipStream)) {
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                String entryName = entry.getName() == null ? "" : entry.getName().toLowerCase(Locale.US);
                if (!(entryName.endsWith(".xeq.json") || entryName.endsWith(".xeq.cjson") || entryName.endsWith(".json") || entryName.endsWith(".cjson") || entryName.endsWith(".xeqpeq"))) {
                    // Entries without a preset extension, folders included, count as skipped.
                    ++skippedCount;
                    continue;
                }
                try {
                    String content;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
                    byte[] buffer = new byte[8192];
                    int length;
                    // read returns -1 at the end of the current entry, so only this entry's bytes
                    // are collected.
                    while ((length = zipIn.read(buffer)) != -1) {
                        baos.write(buffer, 0, length);
                    }
                    content = baos.toString(StandardCharsets.UTF_8.name());

                    // The encrypted kinds are chosen by extension; plain ".json" content is parsed
                    // as it is.
                    if (entryName.endsWith(".xeq.cjson") || entryName.endsWith(".cjson") || entryName.endsWith(".xeqpeq")) {
                        content = new String(decryptPayload(content, packageKey), StandardCharsets.UTF_8);
                    }

                    JsonObject container = gson.fromJson(content, JsonObject.class);
                    // Accepts a {"name","data"} container or a bare entity object; content that is
                    // not a JSON object throws and counts as failed.
                    String presetName = container != null && container.has("name")
                            ? (container.get("name").getAsString() == null ? "" : container.get("name").getAsString().trim())
                            : null;
                    EffectsParametersEntity entity = container != null && container.has("data")
                            ? gson.fromJson(container.get("data"), EffectsParametersEntity.class)
                            : gson.fromJson(content, EffectsParametersEntity.class);
                    if (entity == null) {
                        ++skippedCount;
                    } else {
                        entity.sanitizeAndFillMissingDefaults();
                        // The first non-blank name wins: container name, then the entity's own
                        // name, then the file base name; a blank container name with entity name
                        // "Rock" keeps "Rock". If all are blank the name is "".
                        final String[] candidates = new String[]{presetName, entity.presetName == null ? "" : entity.presetName.trim(), baseFileName(entry.getName())};
                        String presetNameToKeep = "";
                        for (final String candidate : candidates) {
                            if (candidate != null && !candidate.trim().isEmpty()) {
                                presetNameToKeep = candidate.trim();
                                break;
                            }
                        }
                        entity.presetName = presetNameToKeep;
                        // HashSet.add returns false when the name is present, so a name already
                        // stored or met earlier in this zip is a duplicate, which starts as SKIP.
                        pendingImports.add(new PendingImport(entity, !existingNames.add(presetNameToKeep)));
                    }
                } catch (Throwable ignored) {
                    // A failing entry is counted and the loop moves on to the next entry.
                    ++failedCount;
                }
            }
        } catch (Throwable e) {
            // A failure of the zip stream itself counts once; entries parsed before it stay
            // pending.
            ++failedCount;
        }
    }

    /**
     * Tries the plain suffix first, then the numbered form from 2 upward, returning the first
     * candidate not in names.
     */
    public final String uniqueName(String base, HashSet names) {
        String candidate = base + activity.getString(R.string.import_rename_suffix);
        int i = 2;
        while (names.contains(candidate)) {
            candidate = base + activity.getString(R.string.import_rename_suffix_numbered, i);
            ++i;
        }
        return candidate;
    }

    public final void importPendingEntries(int skipped, int failed, List<PendingImport> entries) {
        importedCount = 0;
        // The passed counts carry over what the parse already skipped or failed.
        skippedCount = skipped;
        failedCount = failed;
        existingNames.clear();
        try {
            existingNames.addAll(repository.getPresetNames());
        } catch (Exception e) {
            CrashLogger.getInstance().log(e);
            Toast.makeText(activity, R.string.import_error_read, Toast.LENGTH_LONG).show();
            return;
        }
        HashSet<String> nameCheckSet = new HashSet<>(existingNames);
        // Every batch name is reserved before saving, so a renamed preset cannot take a name that
        // a later entry still brings.
        for (PendingImport pending : entries) {
            nameCheckSet.add(pending.entity.presetName);
        }
        for (PendingImport pending : entries) {
            if (pending.action == PendingImport.SKIP) {
                ++skippedCount;
                continue;
            }
            try {
                // The copy is saved so the pending list keeps its original names.
                EffectsParametersEntity entity = pending.entity.copy();
                // Only colliding entries not set to OVERWRITE are renamed; two IMPORT entries with
                // one name save as the name and a renamed copy.
                if (pending.action != PendingImport.OVERWRITE && existingNames.contains(entity.presetName)) {
                    entity.presetName = uniqueName(entity.presetName, nameCheckSet);
                }
                if (repository.savePreset(entity)) {
                    ++importedCount;
                    existingNames.add(entity.presetName);
                    nameCheckSet.add(entity.presetName);
                } else {
                    // A false result from savePreset counts as failed, not skipped.
                    ++failedCount;
                }
            } catch (Throwable e) {
                ++failedCount;
                CrashLogger.getInstance().log(e);
            }
        }
        reportSummary();
    }

    public final void reportSummary() {
        Toast.makeText(activity, activity.getString(R.string.import_summary, importedCount, skippedCount, 0, failedCount), Toast.LENGTH_LONG).show();
        // Cache clearing and refreshes happen only when something was saved; the runnable runs one
        // second later on the content view, and a failing notifyChanged is ignored.
        if (importedCount > 0) {
            presetCache.clear();
            activity.findViewById(android.R.id.content).postDelayed(new ReportRunnable(this, (byte) 1), 1000);
            try {
                viewModel.notifyChanged();
            } catch (Throwable ignored) {
            }
        }
    }

    public final void importFromAssets(boolean showPreview) {
        String zipToLoad = null;
        try {
            // Takes the first ".zip" in the root asset listing, in the order the listing returns.
            String[] candidates = activity.getAssets().list("");
            if (candidates != null) {
                for (String candidate : candidates) {
                    if (candidate != null && candidate.toLowerCase(Locale.US).endsWith(".zip")) {
                        zipToLoad = candidate;
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            zipToLoad = null;
        }
        try {
            if (zipToLoad == null) {
                Toast.makeText(activity, R.string.import_no_zip_assets, Toast.LENGTH_LONG).show();
                return;
            }
            try (InputStream peek = activity.getAssets().open(zipToLoad)) {
                // The check consumes and closes this stream, so the asset is opened again below.
                if (!hasPresetEntries(peek)) {
                    return;
                }
            }
            try (InputStream zipStream = activity.getAssets().open(zipToLoad)) {
                if (showPreview) {
                    showPreviewOrImport(zipStream);
                } else {
                    parseZipStream(zipStream);
                    // Without a preview every entry keeps its default action, so new names import
                    // and duplicates are skipped.
                    importPendingEntries(skippedCount, failedCount, pendingImports);
                }
            }
        } catch (Throwable e) {
            Toast.makeText(activity, R.string.import_error_assets, Toast.LENGTH_LONG).show();
            CrashLogger.getInstance().log(e);
        }
    }

    /**
     * Action codes: SKIP leaves an entry out, IMPORT saves it and renames it on a clash, OVERWRITE
     * saves it under its own name.
     */
    static class PendingImport {
        static final int SKIP = 0;
        static final int IMPORT = 1;
        static final int OVERWRITE = 2;
        EffectsParametersEntity entity;
        boolean duplicate;
        int action;

        public PendingImport(EffectsParametersEntity entity, boolean duplicate) {
            this.entity = entity;
            this.duplicate = duplicate;
            action = duplicate ? SKIP : IMPORT;
        }
    }
}
