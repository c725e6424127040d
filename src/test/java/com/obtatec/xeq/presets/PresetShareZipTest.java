/*
 * Robolectric tests of share codes and the zip importer, run against a repository over an
 * in-memory database. A share code here is an optional type header followed by key-shortened Gson
 * JSON, which is compressed and then Base64 encoded in URL-safe form without line wrapping. The
 * zip tests write entries, parse them into pending imports that each carry a duplicate flag and an
 * action, and then import them with the counts kept by the importer. The importer gets a real
 * AppCompatActivity so its preview dialog can be shown and found by tag.
 */
package com.obtatec.xeq.presets;

import static com.obtatec.xeq.presets.TestPresets.context;
import static com.obtatec.xeq.presets.TestPresets.geq;
import static com.obtatec.xeq.presets.TestPresets.peq;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.obtatec.xeq.R;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import unnamed.EqualizerViewModel;
import unnamed.PresetCache;

@RunWith(RobolectricTestRunner.class)
public class PresetShareZipTest {
    private PresetRepository repo;
    private PresetZipImporter importer;
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // Each test gets a new in-memory database, so presets saved by one test are absent in the
        // next.
        repo = new PresetRepository(context(), TestPresets.memoryDb());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        importer = new PresetZipImporter(activity, repo, new EqualizerViewModel(repo, null), new PresetCache());
    }

    /** A share code as the share action makes it. */
    private static String shareCode(EffectsParametersEntity preset, String header) {
        // The header goes in front of the JSON before compression, so it travels inside the
        // compressed payload.
        String json = header + PresetShareManager.shortenKeys(new Gson().toJson(preset));
        return Base64.encodeToString(PresetShareManager.compress(json), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    @Test
    public void parsesShareCodesAndRefusesDamagedOnes() {
        EffectsParametersEntity geq = PresetShareManager.parseShared(shareCode(geq("Rock", 1.5f, -2f), ""));
        assertEquals("Rock", geq.presetName);
        assertEquals(-2f, geq.params.eqEffect.bands.get(1).value, 0f);
        assertEquals(3, geq.params.mbcEffect.mbcBandParams.size());

        // A PEQ preset needs the "XEQ-PEQ:2" header line; the same preset without it parses to
        // null.
        EffectsParametersEntity peq = PresetShareManager.parseShared(shareCode(peq("Warm", 4f), "XEQ-PEQ:2\n"));
        assertEquals(4f, peq.params.eqEffect.peqBands.get(0).gainDb, 0f);

        // The header must match the preset's type, and a damaged code parses to nothing.
        assertNull(PresetShareManager.parseShared(shareCode(peq("Warm", 4f), "")));
        String code = shareCode(geq("Rock", 1f), "");
        // Cutting the code in half leaves a damaged payload that parses to null.
        assertNull(PresetShareManager.parseShared(code.substring(0, code.length() / 2)));
        // Plain JSON that the raw inflater reads to its end without an error.
        String plain = Base64.encodeToString("{\"pn\":\"Home\",\"p\":{}}".getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        assertEquals("Home", PresetShareManager.parseShared(plain).presetName);
    }

    @Test
    public void exportsAndImportsZipsWithDuplicatesAndRenaming() throws Exception {
        repo.savePreset(geq("Rock", 6f));
        repo.savePreset(peq("Warm", 2f));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Rock is written as .xeq.cjson and Warm as .xeqpeq; the zip also gets plain JSON for
            // Pop, an empty notes.txt, and a .xeq.cjson entry whose content cannot be read as a
            // preset.
            importer.writePresetEntry(zip, "Rock");
            importer.writePresetEntry(zip, "Warm");
            zip.putNextEntry(new ZipEntry("Pop.xeq.json"));
            zip.write(new Gson().toJson(geq("Pop", 1f)).getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("notes.txt"));
            zip.putNextEntry(new ZipEntry("Bad.xeq.cjson"));
            zip.write("{\"iv\":\"AAAA\",\"ct\":\"AAAA\"}".getBytes(StandardCharsets.UTF_8));
        }
        // ISO-8859-1 maps each byte to one character, so entry names kept in the zip headers can
        // be found with contains.
        String zipText = bytes.toString(StandardCharsets.ISO_8859_1.name());
        assertTrue(zipText.contains("Warm.xeqpeq") && zipText.contains("Rock.xeq.cjson"));

        // Saving Rock again with 0 after the export makes the zip's Rock a duplicate with a
        // different band 0 value of 6.
        repo.savePreset(geq("Rock", 0f));
        importer.parseZipStream(new ByteArrayInputStream(bytes.toByteArray()));
        List<PresetZipImporter.PendingImport> pending = importer.pendingImports;
        // Rock, Warm and Pop become pending imports, notes.txt is skipped and the unreadable entry
        // fails; Rock starts as a duplicate set to SKIP and Pop as new set to IMPORT.
        assertEquals(3, pending.size());
        assertEquals(1, importer.skippedCount);
        assertEquals(1, importer.failedCount);
        assertTrue(pending.get(0).duplicate && pending.get(0).action == PresetZipImporter.PendingImport.SKIP);
        assertEquals(PresetZipImporter.PendingImport.IMPORT, pending.get(2).action);

        // OVERWRITE brings Rock's 6 back, and IMPORT on the duplicate Warm saves it as "Warm
        // (imported)", so three presets are imported.
        pending.get(0).action = PresetZipImporter.PendingImport.OVERWRITE;
        pending.get(1).action = PresetZipImporter.PendingImport.IMPORT;
        importer.importPendingEntries(importer.skippedCount, importer.failedCount, pending);
        assertEquals(3, importer.importedCount);
        assertEquals(6f, repo.loadByName("Rock").params.eqEffect.bands.get(0).value, 0f);
        assertTrue(repo.existsByName("Warm (imported)"));
        assertTrue(repo.existsByName("Pop"));

        // Importing the same zip again with the default actions skips every duplicate.
        importer.parseZipStream(new ByteArrayInputStream(bytes.toByteArray()));
        importer.importPendingEntries(importer.skippedCount, importer.failedCount, importer.pendingImports);
        assertEquals(0, importer.importedCount);
        assertEquals(4, importer.skippedCount);
    }

    @Test
    public void importsTheBundledPresets() {
        // Without a preview, all six bundled presets are stored at once, PEQ presets included.
        importer.importFromAssets(false);
        assertEquals(6, importer.importedCount);
        assertTrue(repo.getPresetNames().contains("Vpower"));
        assertTrue(PresetEqHelper.isPeqPreset(repo.loadByName("Warm PEQ")));
    }

    @Test
    public void previewsTheBundledPresetsBeforeImporting() {
        repo.savePreset(geq("Dre"));
        // With a preview, nothing is stored until it is confirmed; the saved Dre makes one of the
        // six a duplicate, so the store still holds one preset.
        importer.importFromAssets(true);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment preview = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("preset_import_preview");
        TextView summary = preview.getDialog().findViewById(R.id.import_preview_summary);
        assertEquals("5 new, 1 duplicates", summary.getText().toString());
        assertEquals(1, repo.getPresetNames().size());
    }
}
