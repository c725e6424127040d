/*
 * Robolectric tests that drive the preset screens through the real main activity and a started
 * ForegroundService. Each test clears the database helper singleton, starts the service and
 * launches the main screen. It then works the preset list dialog, the save sheet, share intents
 * and zip export or import. The helpers find list rows by preset name through the drag list's
 * recycler, read the service's pending band updates, and drain the main looper after clicks so
 * that posted fragment and dialog work has run before anything is asserted. Tear-down destroys the
 * service and clears the static active Bluetooth device, so one test's state cannot reach the
 * next.
 */
package com.obtatec.xeq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.obtatec.xeq.presets.EffectsParametersEntity;
import com.obtatec.xeq.presets.PresetEqHelper;
import com.obtatec.xeq.presets.PresetShareManager;
import com.obtatec.xeq.presets.ReorderPresetDragAdapter;
import com.obtatec.xeq.presets.ReorderPresetsDialogFragment;
import com.obtatec.xeq.presets.TestPresets;
import com.woxthebox.draglistview.DragListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import unnamed.BluetoothUtils;
import unnamed.EqBandUpdater;
import unnamed.EqClickListener;
import unnamed.EqDatabaseHelper;

/** The preset screens, reached from the main screen as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PresetScreensTest {
    /**
     * Application context whose shadow grants permissions, registers content streams and reports
     * started services and notifications.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started in setUp before any screen exists and destroyed in tearDown; the tests read its
     * notifications and pending engine updates.
     */
    private ForegroundService service;
    /**
     * Set by launch() or directly by the share-intent tests; openList and openSaveSheet read it,
     * so a screen must be launched before they are called.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        EqDatabaseHelper.instance = null; // a fresh store per test
        service = MainScreenTest.startService();
    }

    @After
    public void tearDown() {
        // The active device is a static field, so it outlives the test instance and has to be
        // reset here, or the device set by the Bluetooth test would still be connected in later
        // tests.
        service.onDestroy();
        BluetoothUtils.activeDevice = null;
    }

    private static void idle() {
        // Runs every message queued on the main looper, which is where clicks post fragment
        // transactions and dialog setup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity launch() {
        main = MainScreenTest.launch(MainScreenTest.launcherIntent());
        return main;
    }

    /**
     * Clicking the presets button shows the list as a dialog fragment tagged "presets"; the looper
     * must be drained first, or the transaction has not committed and the lookup returns null.
     */
    private ReorderPresetsDialogFragment openList() {
        main.findViewById(R.id.btnPresets).performClick();
        idle();
        return (ReorderPresetsDialogFragment) main.getSupportFragmentManager().findFragmentByTag("presets");
    }

    /**
     * Gives the names in adapter order, which is the order shown on screen, from each wrapper's
     * currentName.
     */
    private static List<String> names(ReorderPresetsDialogFragment list) {
        List<String> names = new ArrayList<>();
        for (ReorderPresetDragAdapter.PresetItemWrapper item : list.dragAdapter.getItemList()) {
            names.add(item.currentName);
        }
        return names;
    }

    /**
     * Maps a name to its adapter position through names(); a name that is not listed gives -1, the
     * recycler returns no holder, and reading itemView then throws, so callers pass only names
     * that are shown.
     */
    private static View row(ReorderPresetsDialogFragment list, String name) {
        RecyclerView recycler = ((DragListView) list.requireView().findViewById(R.id.preset_list)).getRecyclerView();
        return recycler.findViewHolderForAdapterPosition(names(list).indexOf(name)).itemView;
    }

    private static View in(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /**
     * Builds the key from the band index, for example band 0 gives "eq:BOTH:0", and casts the
     * queued value to EqBandUpdater; if no update was queued for that band, the lookup is null and
     * reading gain throws.
     */
    private static float engineBand(ForegroundService service, int band) {
        return ((EqBandUpdater) service.pendingUpdates.get("eq:BOTH:" + band)).gain;
    }

    @Test
    public void theListOpensInStoredOrderATapAppliesAPresetAndADragIsKept() {
        // The stored order names only three presets, so only the first three places of the list
        // are checked against it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("preset_order", "[\"Dre\",\"Classic\",\"Vpower\"]").commit();
        launch();
        ReorderPresetsDialogFragment list = openList();
        assertEquals(List.of("Dre", "Classic", "Vpower"), names(list).subList(0, 3));

        // A tap must reach every layer: the view model's current entity, the engine's band 0 gain
        // of 4, the first slider's progress of 190, and the adapter's selected name.
        row(list, "Metal").performClick();
        idle();
        assertEquals("Metal", main.equalizerViewModel.currentEntity.presetName);
        assertEquals(4f, engineBand(service, 0), 0f);
        assertEquals(190, MainActivity.bandSeekBars[0].getProgress());
        assertEquals("Metal", list.dragAdapter.selectedPresetName);

        // The drag list moves the row while it is dragged and reports the drop.
        list.dragAdapter.changeItemPosition(2, 0);
        // After the list is dismissed and opened again, the drop from place 2 to place 0 must
        // hold: [Dre, Classic, Vpower] becomes [Vpower, Dre, Classic].
        list.onItemDragEnded(2, 0);
        list.dismiss();
        idle();
        assertEquals(List.of("Vpower", "Dre", "Classic"), names(openList()).subList(0, 3));
    }

    private String notificationText() {
        // Reads the text of the service's last foreground notification; String.valueOf turns a
        // missing text into "null", so a failing assertion still prints a value.
        return String.valueOf(shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void theEnginesNotificationNamesThePresetInUseAfterStartAndEachListTap() {
        launch();
        // The service is given the intent that the main screen started, so the first notification
        // names the preset in use after launch.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1); // the main screen's start
        assertEquals("Preset: Vpower", notificationText());
        ReorderPresetsDialogFragment list = openList();
        row(list, "Metal").performClick();
        idle();
        assertEquals("Preset: Metal", notificationText());
        row(list, "Warm PEQ").performClick();
        // Here the test waits through ForegroundServiceTest.settle rather than only draining the
        // looper before it reads the notification.
        ForegroundServiceTest.settle(service);
        assertEquals("Preset: Warm PEQ", notificationText());

        // Written with commit so the switch is already off when the next tap runs; the
        // notification then reports the disabled state instead of a preset name.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("global_switch_on", false).commit();
        row(list, "Dre").performClick();
        idle();
        assertEquals("Equalizer disabled", notificationText());
    }

    @Test
    public void renameRefusesEmptyAndTakenNamesAlsoOfHiddenPeqPresetsAndSavesAGoodOne() {
        // With PEQ presets hidden, "Warm PEQ" is absent from the list, but the rename dialog must
        // still refuse it because the name is taken in the store.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("peq_enabled", false).commit();
        launch();
        String current = main.equalizerViewModel.currentEntity.presetName;
        ReorderPresetsDialogFragment list = openList();
        assertFalse(names(list).contains("Warm PEQ"));
        // The rename dialog opens from the edit icon on the current preset's row, and ShadowDialog
        // returns the dialog it shows.
        row(list, current).findViewById(R.id.edit_icon).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView input = (TextView) in(dialog, R.id.editTextDialogUserInput);
        View save = in(dialog, R.id.btnSaveAsNew);
        // A blank name, a shown name and a hidden PEQ name must each disable the save button and
        // set an error on the input layout.
        for (String refused : new String[]{" ", "Dre", "Warm PEQ"}) {
            input.setText(refused);
            assertFalse(refused, save.isEnabled());
            assertNotNull(((TextInputLayout) in(dialog, R.id.presetInputLayout)).getError());
        }
        // Leading and trailing spaces are trimmed, so the preset is stored and shown as "Mine".
        input.setText(" Mine ");
        assertTrue(save.isEnabled());
        save.performClick();
        idle();
        assertTrue(main.presetRepository.existsByName("Mine"));
        // A rename replaces the stored entry rather than copying it, and the main screen's title
        // follows the new name.
        assertFalse(main.presetRepository.existsByName(current));
        assertEquals("Mine", ((TextView) main.findViewById(R.id.presetNameText)).getText().toString());
        assertEquals("Mine", main.presetRepository.findByName("Mine").presetName);
        list.dismiss();
        idle();
        // The list opened again must match the list as it stood after the rename, so the renamed
        // entry keeps its place.
        assertEquals(names(list), names(openList()));
    }

    @Test
    public void shareSendsACodeThatReadsBackToTheSamePreset() {
        launch();
        ReorderPresetsDialogFragment list = openList();
        // The preset is applied first, and then its share icon is tapped; the icon starts a
        // chooser that wraps an ACTION_SEND intent carrying the code as text.
        row(list, "Warm PEQ").performClick();
        idle();
        row(list, "Warm PEQ").findViewById(R.id.share_icon).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        EffectsParametersEntity shared = PresetShareManager.parseShared(send.getStringExtra(Intent.EXTRA_TEXT));
        EffectsParametersEntity stored = main.presetRepository.findByName("Warm PEQ");
        assertTrue(PresetEqHelper.isPeqPreset(shared));
        assertEquals(stored.presetName, shared.presetName);
        // Comparing both parameter sets as JSON from the same Gson instance checks every
        // serialized field of the round trip.
        assertEquals(PresetShareManager.gson.toJson(stored.params), PresetShareManager.gson.toJson(shared.params));
    }

    /**
     * Every call clicks the save button again and returns the dialog of the fragment tagged
     * "save_preset", so each use gets a sheet that was just opened.
     */
    private Dialog openSaveSheet() {
        main.findViewById(R.id.btnSave).performClick();
        idle();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("save_preset")).getDialog();
    }

    @Test
    public void theSaveSheetOverwritesSavesAsNewAndAssignsToTheConnectedDevice() {
        // The permission is granted and a device named "Buds" is made the static active device
        // before launch, so the save sheet can offer assigning to it.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice buds = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(buds).setName("Buds");
        BluetoothUtils.activeDevice = buds;
        launch();
        String current = main.equalizerViewModel.currentEntity.presetName;
        // Changing band 0 to 3 is an unsaved edit; overwriting writes it into the current preset
        // and clears hasUnsavedChanges.
        main.equalizerViewModel.setBand(0, 3f);
        in(openSaveSheet(), R.id.optionOverwrite).performClick();
        idle();
        assertEquals(3f, main.presetRepository.findByName(current).params.eqEffect.bands.get(0).value, 0f);
        assertFalse(main.equalizerViewModel.hasUnsavedChanges.getValue());

        // Save as new opens a name dialog; the new preset becomes current and keeps the edited
        // band 0 value of 3.
        in(openSaveSheet(), R.id.optionSaveNew).performClick();
        idle();
        Dialog name = ShadowDialog.getLatestDialog();
        ((TextView) in(name, R.id.editTextDialogUserInput)).setText("For buds");
        in(name, R.id.btnSaveAsNew).performClick();
        idle();
        assertEquals("For buds", main.equalizerViewModel.currentEntity.presetName);
        assertEquals(3f, main.presetRepository.findByName("For buds").params.eqEffect.bands.get(0).value, 0f);

        // With a device active, the sheet shows its name, and assigning stores a preset mapping
        // for DEVICE_TYPE and a device record keyed by the name and the type as a string.
        Dialog sheet = openSaveSheet();
        assertEquals("Save for device \"Buds\"", ((TextView) in(sheet, R.id.deviceNameText)).getText().toString());
        in(sheet, R.id.optionAssignToDevice).performClick();
        idle();
        int type = MainActivity.SavePresetHandler.DEVICE_TYPE;
        assertEquals("For buds", main.presetRepository.database.getPresetForDevice(type, "Buds").presetName);
        assertNotNull(main.presetRepository.database.getDevice("Buds", String.valueOf(type)));
        // A preset of a device shows the device icon and offers no rename.
        View row = row(openList(), "For buds");
        assertEquals(View.VISIBLE, row.findViewById(R.id.preset_device_icon).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.edit_icon).getVisibility());
    }

    @Test
    public void withoutAConnectedDeviceAssigningStoresNothing() {
        // With no active device, assigning only shows the save_no_device toast, and the current
        // preset's deviceName stays null.
        launch();
        String current = main.equalizerViewModel.currentEntity.presetName;
        in(openSaveSheet(), R.id.optionAssignToDevice).performClick();
        idle();
        assertEquals(main.getString(R.string.save_no_device), ShadowToast.getTextOfLatestToast());
        assertNull(main.presetRepository.findByName(current).deviceName);
    }

    @Test
    public void anIncomingShareCodeShowsTheImportSheetAndImportSavesIt() {
        // The code is sent as plain text to SplashActivity with ACTION_SEND, and the main screen
        // it leads to opens the import sheet with the preset's name and band summary.
        String code = EqClickListener.shareCode(TestPresets.geq("Shared", 2f));
        main = MainScreenTest.launch(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, code).setClassName(app, SplashActivity.class.getName()));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Shared", ((TextView) in(sheet, R.id.preset_name_text)).getText().toString());
        assertEquals("GEQ · 10 bands", ((TextView) in(sheet, R.id.preset_bands_text)).getText().toString());
        // Import saves at once; the band 0 gain of 2 can be read back without draining the looper.
        in(sheet, R.id.btnImport).performClick();
        assertEquals(2f, main.presetRepository.findByName("Shared").params.eqEffect.bands.get(0).value, 0f);
    }

    @Test
    public void aShareCodeWithATakenNameKeepsTheStoredPresetAndTakesAFreeName() {
        // "Metal" is already stored, so importing a code of that name with band 0 at -6 must leave
        // the stored value alone and save the code under "Metal (imported)", which the toast then
        // names.
        String code = EqClickListener.shareCode(TestPresets.geq("Metal", -6f));
        main = MainScreenTest.launch(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, code).setClassName(app, SplashActivity.class.getName()));
        float stored = main.presetRepository.findByName("Metal").params.eqEffect.bands.get(0).value;
        in(ShadowDialog.getLatestDialog(), R.id.btnImport).performClick();
        assertEquals(stored, main.presetRepository.findByName("Metal").params.eqEffect.bands.get(0).value, 0f);
        assertEquals(-6f, main.presetRepository.findByName("Metal (imported)").params.eqEffect.bands.get(0).value, 0f);
        assertEquals("Preset \"Metal (imported)\" saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zipExportHoldsEveryPresetAndItsImportPreviewImportsTheSelection() throws Exception {
        launch();
        ReorderPresetsDialogFragment list = openList();
        // The content resolver's shadow sends writes to this URI into memory, and receiveResult
        // answers the document picker started by the export button with result code -1 (RESULT_OK)
        // and the URI.
        Uri zipUri = Uri.parse("content://docs/presets.zip");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(zipUri, zip);
        list.requireView().findViewById(R.id.btnExportPresets).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, -1, new Intent().setData(zipUri));
        idle();
        List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                entries.add(e.getName());
            }
        }
        // The zip holds one entry per stored preset, six here; a PEQ preset is written as .xeqpeq
        // and a GEQ preset as .xeq.cjson.
        assertEquals(6, entries.size());
        assertTrue(entries.contains("Warm PEQ.xeqpeq") && entries.contains("Dre.xeq.cjson"));

        // Two presets are deleted straight from the table, so the preview counts them as new and
        // the other four as duplicates.
        for (String gone : new String[]{"Dre", "Metal"}) {
            main.presetRepository.database.getWritableDatabase().delete("eqpreset_v2", "presetname = ?", new String[]{gone});
        }
        // The supplier hands out a fresh stream on every open, so the import can read the zip
        // bytes again.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(zipUri, () -> new ByteArrayInputStream(zip.toByteArray()));
        list.requireView().findViewById(R.id.btnImportPresets).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, -1, new Intent().setData(zipUri));
        idle();
        AlertDialog preview = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("preset_import_preview")).getDialog();
        assertEquals("2 new, 4 duplicates", ((TextView) in(preview, R.id.import_preview_summary)).getText().toString());
        View confirm = preview.getButton(AlertDialog.BUTTON_POSITIVE);
        // Selecting none disables the confirm button; selecting the new entries enables it and
        // sets its label to the count of 2.
        in(preview, R.id.import_select_none).performClick();
        assertFalse(confirm.isEnabled());
        in(preview, R.id.import_select_new).performClick();
        assertEquals("Import (2)", preview.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        confirm.performClick();
        idle();
        // After importing the two new entries, all six presets are stored again.
        assertEquals(6, main.presetRepository.getPresetNames().size());
        assertTrue(main.presetRepository.existsByName("Dre") && main.presetRepository.existsByName("Metal"));
    }
}
