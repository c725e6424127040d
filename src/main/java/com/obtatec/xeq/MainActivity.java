/*
 * Runs the equalizer screen. onCreate wires the repository, the engine and the static
 * EqualizerViewModel, starts and binds ForegroundService, and observes the view model so that
 * every published entity is drawn by showEntity. Input flows the other way: band seek bars, PEQ
 * knobs and the dry mix and gain knobs call the view model's setters. The syncingKnobs and
 * syncingToggle flags are raised while showEntity writes into those controls, so the writes are
 * not sent back as edits. Saving goes through the save sheet and SavePresetHandler, which stores
 * the current entity and publishes it again.
 */
package com.obtatec.xeq;

import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obtatec.xeq.CustomComponents.CircleGraphDryMix;
import com.obtatec.xeq.CustomComponents.CircleGraphGain;
import com.obtatec.xeq.CustomComponents.CustomVerticalSeekBar;
import com.obtatec.xeq.CustomComponents.IncrementalSlider;
import com.obtatec.xeq.CustomComponents.ModernKnobView;
import com.obtatec.xeq.CustomComponents.PeqKnobView;
import com.obtatec.xeq.presets.EffectsParametersEntity;
import com.obtatec.xeq.presets.PresetEqHelper;
import com.obtatec.xeq.presets.PresetRepository;
import com.obtatec.xeq.presets.PresetShareManager;
import com.obtatec.xeq.presets.PresetZipImporter;
import com.obtatec.xeq.presets.ReorderPresetsDialogFragment;
import com.obtatec.xeq.presets.SavePresetBottomSheetFragment;
import com.obtatec.xeq.presets.WorkingPresetState;
import com.obtatec.xeq.ui.EqMinimapView;
import com.obtatec.xeq.ui.PeqCurveView;

import it.beppi.knoblibrary.Knob;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.BluetoothUtils;
import unnamed.CurveModel;
import unnamed.DeferredAction;
import unnamed.EqDatabaseHelper;
import unnamed.EqModeToggleListener;
import unnamed.EqualizerEngine;
import unnamed.EqualizerViewModel;
import unnamed.ImportConfirmListener;
import unnamed.MainActivityResultListener;
import unnamed.MappedValueDispatcher;
import unnamed.MinimapScrollHandler;
import unnamed.NameInputValidator;
import unnamed.PeqSettings;
import unnamed.PresetCache;
import unnamed.RenameCloseClickListener;
import unnamed.RenameDialogShowListener;
import unnamed.ResetDialogClickListener;
import unnamed.VolumeController;

/** The equalizer screen: GEQ bands or PEQ knobs and curve, dry mix, gain and volume. */
public class MainActivity extends AppCompatActivity implements CustomVerticalSeekBar.OnStepRequestListener,
        ImportConfirmListener.Host {
    /**
     * Set in onCreate; static, so it can be reached without a reference to this activity.
     */
    public static FirebaseAnalytics analytics;
    public static EqualizerViewModel equalizerViewModel;
    /**
     * Static, so the static updateBandAlpha and other classes can reach the band views. The empty
     * arrays let loops over them run harmlessly before buildBands first fills them.
     */
    public static CustomVerticalSeekBar[] bandSeekBars = new CustomVerticalSeekBar[0];
    public static TextView[] bandFixLabels = new TextView[0];
    /** PEQ knob order as PeqSettings takes its values, each with its band column and kind. */
    static final int[] PEQ_KNOB_BAND = {0, 0, 1, 1, 1, 2, 2, 2, 3, 3};
    /**
     * Kinds are 0 frequency, 1 gain and 2 Q, and each indexes a row of PEQ_KNOB_RANGE. LF and HF
     * have no Q knob, so ten knobs cover four band columns.
     */
    static final int[] PEQ_KNOB_KIND = {0, 1, 0, 2, 1, 0, 2, 1, 0, 1};
    /** Per kind (frequency, gain, Q): minimum, maximum, number of states, log scale (1). */
    static final float[][] PEQ_KNOB_RANGE = {{20f, 20000f, 61, 1}, {-15f, 15f, 61, 0}, {0.3f, 10f, 41, 1}};

    public EqualizerEngine equalizerEngine;
    public PresetRepository presetRepository;
    /**
     * Final and handed to PresetZipImporter in onCreate, so the importer and this activity share
     * one cache.
     */
    public final PresetCache presetCache = new PresetCache();
    public PresetZipImporter presetZipImporter;
    /**
     * True only while showEntity checks a mode button itself, so a tap can be told apart from a
     * programmatic check.
     */
    public boolean syncingToggle;
    /**
     * True while showEntity sets knob states; the knob listeners skip the view model then, so
     * showing an entity never feeds back into an edit.
     */
    public boolean syncingKnobs;
    public HorizontalScrollView eqScrollView;
    public LinearLayout eqContainer;
    public PeqCurveView peqCurveView;
    public EqMinimapView minimapView;
    public MaterialButtonToggleGroup eqModeToggle;
    public VolumeController volumeController;
    /**
     * Filled by buildPeqKnobs in PEQ_KNOB_BAND order; showEntity and peqSettings index it with the
     * same positions.
     */
    public final PeqKnobView[] peqKnobs = new PeqKnobView[10];
    public ModernKnobView dryMixKnob;
    public ModernKnobView gainKnob;
    public CircleGraphDryMix dryMixGraph;
    public CircleGraphGain gainGraph;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        analytics = FirebaseAnalytics.getInstance(this);
        // The order matters: the view model takes the repository and the engine, and the importer
        // takes the view model.
        presetRepository = new PresetRepository(this, EqDatabaseHelper.getInstance(this));
        equalizerEngine = new EqualizerEngine(this);
        equalizerViewModel = new EqualizerViewModel(presetRepository, equalizerEngine);
        presetZipImporter = new PresetZipImporter(this, presetRepository, equalizerViewModel, presetCache);

        eqScrollView = findViewById(R.id.eqScrollView);
        eqContainer = findViewById(R.id.eqContainer);
        peqCurveView = findViewById(R.id.peqCurveView);
        minimapView = findViewById(R.id.eqMinimap);
        eqModeToggle = findViewById(R.id.eqModeToggle);
        dryMixKnob = findViewById(R.id.dryMixKnob);
        gainKnob = findViewById(R.id.gainKnob);
        dryMixGraph = findViewById(R.id.dryMixGraph);
        gainGraph = findViewById(R.id.gainGraph);
        // The minimap viewport is refreshed on scroll and on layout change, because rebuilding the
        // bands changes the content width without any scroll.
        minimapView.setOnViewportScrollListener(new MinimapScrollHandler(this));
        eqScrollView.setOnScrollChangeListener((v, x, y, oldX, oldY) -> updateMinimapViewport());
        eqContainer.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> updateMinimapViewport());
        eqModeToggle.addOnButtonCheckedListener(new EqModeToggleListener(this));
        volumeController = new VolumeController(this, findViewById(R.id.volumeSlider), findViewById(R.id.volumeText));
        findViewById(R.id.btnPresets).setOnClickListener(v ->
                new ReorderPresetsDialogFragment().show(getSupportFragmentManager(), "presets"));
        findViewById(R.id.btnSave).setOnClickListener(v -> openSaveSheet());
        findViewById(R.id.btnSettings).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
        findViewById(R.id.btnReset).setOnClickListener(v -> new AlertDialog.Builder(this)
                .setTitle(R.string.main_reset_title)
                .setMessage(R.string.main_reset_message)
                .setPositiveButton(R.string.main_reset, new ResetDialogClickListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .show());
        // Must run before the entity observer fires, because showEntity calls setState on every
        // entry of peqKnobs.
        buildPeqKnobs();
        // 21 states times 5 give a dry mix of 0 to 100 in steps of 5; for example, state 7 sends
        // 35.
        dryMixKnob.setNumberOfStates(21);
        dryMixKnob.setSwipeDirection(Knob.SWIPEDIRECTION_CIRCULAR);
        dryMixKnob.setOnStateChanged(state -> {
            if (!syncingKnobs) {
                equalizerViewModel.setDryMix(state * 5f);
            }
        });
        // 31 states minus 15 give a gain of -15 to +15 in steps of 1; for example, state 18 sends
        // 3.
        gainKnob.setNumberOfStates(31);
        gainKnob.setSwipeDirection(Knob.SWIPEDIRECTION_CIRCULAR);
        gainKnob.setOnStateChanged(state -> {
            if (!syncingKnobs) {
                equalizerViewModel.setGain(state - 15f);
            }
        });

        // The service is started before it is bound, so it keeps running when onDestroy unbinds;
        // equalizerEngine serves as the connection object for both calls.
        Intent service = new Intent(this, ForegroundService.class);
        startService(service);
        bindService(service, equalizerEngine, BIND_AUTO_CREATE);
        // A launch that carries this extra also sends the service the retry action, with the same
        // flag.
        if (getIntent().getBooleanExtra("session_retry_on_launch", false)) {
            startService(new Intent(this, ForegroundService.class)
                    .setAction("ACTION_RETRY_AUDIO_SESSION")
                    .putExtra("session_retry_on_launch", true));
        }

        // showEntity redraws on each entity; the selected band and the curve go to their own
        // observers.
        equalizerViewModel.entity.observe(this, this::showEntity);
        equalizerViewModel.selectedBand.observe(this, new MappedValueDispatcher(this, (byte) 0));
        equalizerViewModel.curve.observe(this, new MainActivityResultListener(this));
        equalizerViewModel.hasUnsavedChanges.observe(this, unsaved ->
                findViewById(R.id.unsavedText).setVisibility(unsaved ? View.VISIBLE : View.GONE));

        // A fresh install has no presets yet: the bundled ones are imported first.
        if (presetRepository.getPresetNames().isEmpty()) {
            presetZipImporter.importFromAssets(false);
        }
        // On a first run there is no working state, and the view model keeps what it started with.
        WorkingPresetState state = presetRepository.loadWorkingState();
        if (state != null) {
            equalizerViewModel.load(state);
        }
        // The launching intent may carry a share code; later intents are handled by the same
        // method.
        showSharedPreset(getIntent());
    }

    @Override
    public PresetZipImporter getPresetZipImporter() {
        return presetZipImporter;
    }

    /** A share code handed on as text (a share) or as the last part of the intent's data. */
    public void showSharedPreset(Intent intent) {
        // The shared text wins; the data's last path segment is the fallback.
        String code = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (code == null && intent.getData() != null) {
            code = intent.getData().getLastPathSegment();
        }
        // The code is trimmed before parsing. No import dialog appears when there is no code or
        // when parseShared returns null.
        EffectsParametersEntity preset = code == null ? null : PresetShareManager.parseShared(code.trim());
        if (preset != null) {
            PresetShareManager.showImportDialog(this, preset, presetRepository, equalizerViewModel);
        }
    }

    /** The save sheet for the current preset and the connected Bluetooth audio device. */
    public void openSaveSheet() {
        EffectsParametersEntity current = equalizerViewModel.currentEntity;
        String device = "";
        // getName can throw SecurityException when the Bluetooth permission is missing; the name
        // then stays empty, as it does with no active device.
        try {
            if (BluetoothUtils.activeDevice != null && BluetoothUtils.activeDevice.getName() != null) {
                device = BluetoothUtils.activeDevice.getName();
            }
        } catch (SecurityException ignored) {
        }
        // The device is looked up under the A2DP type as a string, the same key that
        // onAssignToDevice stores.
        EqDatabaseHelper.DeviceInfo info = presetRepository.database.getDevice(device, String.valueOf(SavePresetHandler.DEVICE_TYPE));
        SavePresetBottomSheetFragment sheet = new SavePresetBottomSheetFragment();
        sheet.defaultPresetName = current.presetName;
        sheet.defaultDeviceName = device;
        // A stored rename is shown only when it is not blank; otherwise the raw device name is
        // shown.
        sheet.deviceRenameLabel = info != null && info.deviceRename != null && !info.deviceRename.trim().isEmpty() ? info.deviceRename : device;
        // Overwrite is offered only when a preset with the current name is already stored.
        sheet.overwriteAvailable = presetRepository.existsByName(current.presetName);
        sheet.presetEntity = current;
        sheet.saveCallback = new SavePresetHandler(this, device);
        sheet.show(getSupportFragmentManager(), "save_preset");
    }

    @Override
    protected void onDestroy() {
        // Matches the bindService in onCreate.
        unbindService(equalizerEngine);
        super.onDestroy();
    }

    /**
     * Draws one entity into every control: the mode toggle, the PEQ or GEQ panel, the dry mix and
     * gain knobs, their graphs, and the icon.
     */
    public void showEntity(EffectsParametersEntity entity) {
        ((TextView) findViewById(R.id.presetNameText)).setText(entity.presetName);
        boolean peq = PresetEqHelper.isPeqPreset(entity);
        syncingToggle = true;
        // Off wins when the EQ is inactive, whatever type the preset is; otherwise the preset type
        // picks PEQ or GEQ.
        eqModeToggle.check(!entity.params.eqEffect.active ? R.id.eqModeOff : peq ? R.id.eqModePeq : R.id.eqModeGeq);
        syncingToggle = false;
        findViewById(R.id.peqPanel).setVisibility(peq ? View.VISIBLE : View.GONE);
        findViewById(R.id.geqPanel).setVisibility(peq ? View.GONE : View.VISIBLE);
        // Stays raised until both knobs below are set, so none of the setState calls reach the
        // view model.
        syncingKnobs = true;
        if (peq) {
            PeqSettings s = PresetEqHelper.toPeqSettings(entity.params.eqEffect);
            // The PEQ curve is computed here from the settings and clamped to the view model's
            // band range.
            equalizerViewModel.curve.setValue(CurveModel.compute(s, equalizerViewModel.minValue, equalizerViewModel.maxValue));
            // The order must match PEQ_KNOB_BAND and PEQ_KNOB_KIND, because each value is
            // converted with the range of its knob's kind.
            float[] values = {s.lfFrequency, s.lfGain, s.lmfFrequency, s.lmfQ, s.lmfGain,
                    s.hmfFrequency, s.hmfQ, s.hmfGain, s.hfFrequency, s.hfGain};
            for (int i = 0; i < peqKnobs.length; i++) {
                // For example, a frequency of 1000 gives ln(50)/ln(1000) ≈ 0.566, times 60, which
                // is state 34.
                peqKnobs[i].setState(knobState(PEQ_KNOB_RANGE[PEQ_KNOB_KIND[i]], values[i]), false);
            }
        } else {
            // The band views are rebuilt only when the band count differs, so switching between
            // presets with the same layout keeps the existing views.
            if (eqContainer.getChildCount() != entity.params.eqEffect.bands.size()) {
                buildBands(entity.params.eqEffect.bands);
            }
            // Posted, so it runs after the container has handled the views just added.
            eqContainer.post(new DeferredAction(this, entity, (byte) 1));
            minimapView.setEqValues(clampedBandValues(entity, equalizerViewModel));
        }
        // The knob rounds to steps of 5: a dry mix of 37 sets state 7, which shows 35, while the
        // graph text below still shows 37.
        dryMixKnob.setState(Math.round(entity.params.dryEffect.value / 5f), false);
        // A gain of 2.6 sets state round(17.6) = 18, which shows +3 on the knob.
        gainKnob.setState(Math.round(entity.params.gainEffect.value + 15f), false);
        syncingKnobs = false;
        dryMixGraph.text = String.valueOf(Math.round(entity.params.dryEffect.value));
        dryMixGraph.setValue(entity.params.dryEffect.value);
        // The gain graph is scaled to 15, the top of the gain knob's range.
        gainGraph.maxProgress = 15f;
        gainGraph.progress = entity.params.gainEffect.value;
        gainGraph.invalidate();
        ((TextView) findViewById(R.id.gainText)).setText(getString(R.string.main_gain_value, entity.params.gainEffect.value));
        updateTopIcon(findViewById(R.id.TopAppIcon));
    }

    /** The app icon is dimmed while the EQ is off. */
    public void updateTopIcon(ImageView icon) {
        // Reads the view model's current entity, not the entity being shown.
        icon.setAlpha(equalizerViewModel.currentEntity.params.eqEffect.active ? 1f : 0.4f);
    }

    /** The entity's GEQ band values held within the view model's range. */
    public static float[] clampedBandValues(EffectsParametersEntity entity, EqualizerViewModel viewModel) {
        ArrayList<EffectsParametersEntity.EqBand> bands = entity.params.eqEffect.bands;
        float[] values = new float[bands.size()];
        for (int i = 0; i < values.length; i++) {
            // For example, with a range of -12 to 12, a stored 14.5 is drawn as 12.
            values[i] = Math.max(viewModel.minValue, Math.min(viewModel.maxValue, bands.get(i).value));
        }
        return values;
    }

    /** The selected band's label is shown in full, the others dimmed; -1 shows all in full. */
    public static void updateBandAlpha(int band) {
        for (int i = 0; i < bandFixLabels.length; i++) {
            // A band of -1 matches no index, so every label stays at full alpha.
            bandFixLabels[i].setAlpha(band == -1 || band == i ? 1f : 0.6f);
        }
    }

    public void buildBands(ArrayList<EffectsParametersEntity.EqBand> bands) {
        // Both static arrays are replaced at the same size as the bands, so their indexes match
        // the band index the listeners capture.
        eqContainer.removeAllViews();
        bandSeekBars = new CustomVerticalSeekBar[bands.size()];
        bandFixLabels = new TextView[bands.size()];
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < bands.size(); i++) {
            View item = inflater.inflate(R.layout.item_eq_band, eqContainer, false);
            // Labels under 1000 Hz are shown as-is, whole kilohertz without a decimal, and the
            // rest with one decimal in English format: 250, 2k, 12.5k.
            int endFreq = bands.get(i).endFreq;
            ((TextView) item.findViewById(R.id.bandFrequency)).setText(endFreq < 1000 ? String.valueOf(endFreq)
                    : endFreq % 1000 == 0 ? endFreq / 1000 + "k" : String.format(Locale.ENGLISH, "%.1fk", endFreq / 1000f));
            bandFixLabels[i] = item.findViewById(R.id.bandValue);
            CustomVerticalSeekBar seekBar = item.findViewById(R.id.bandSeekBar);
            seekBar.setOnStepRequestListener(this);
            final int band = i;
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // Only drags by the user are sent on; progress set by code does not call back
                    // into the view model.
                    if (fromUser) {
                        // Progress counts tenths above minValue: with a minValue of -12, progress
                        // 150 gives 3.0, labeled "+3.0".
                        float value = equalizerViewModel.minValue + progress / 10f;
                        equalizerViewModel.setBand(band, value);
                        bandFixLabels[band].setText(String.format(Locale.ENGLISH, "%+.1f", value));
                        // Read back from currentEntity after setBand, so the minimap shows the
                        // band just changed.
                        minimapView.setEqValues(clampedBandValues(equalizerViewModel.currentEntity, equalizerViewModel));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            bandSeekBars[i] = seekBar;
            eqContainer.addView(item);
        }
    }

    public void updateMinimapViewport() {
        View content = eqScrollView.getChildAt(0);
        // Before the first layout the width is 0, and the divisions below would be by zero.
        if (content != null && content.getWidth() > 0) {
            // A view 400 px wide over content 1600 px wide gives a viewport of 0.25; a scrollX of
            // 600 gives an offset of 0.375.
            minimapView.viewportFraction = Math.min(1f, eqScrollView.getWidth() / (float) content.getWidth());
            minimapView.scrollOffset = eqScrollView.getScrollX() / (float) content.getWidth();
            minimapView.invalidate();
        }
    }

    public void buildPeqKnobs() {
        LinearLayout row = findViewById(R.id.peqKnobs);
        int[] titles = {R.string.main_peq_lf, R.string.main_peq_lmf, R.string.main_peq_hmf, R.string.main_peq_hf};
        // 56 dp converted to pixels for the current screen density.
        int size = Math.round(56 * getResources().getDisplayMetrics().density);
        LinearLayout[] columns = new LinearLayout[titles.length];
        for (int b = 0; b < titles.length; b++) {
            columns[b] = new LinearLayout(this);
            columns[b].setOrientation(LinearLayout.VERTICAL);
            columns[b].setGravity(android.view.Gravity.CENTER_HORIZONTAL);
            TextView title = new TextView(this);
            title.setText(titles[b]);
            title.setTextColor(getColor(R.color.white));
            columns[b].addView(title);
            // A width of 0 with weight 1 gives the four columns equal widths.
            row.addView(columns[b], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        for (int i = 0; i < peqKnobs.length; i++) {
            PeqKnobView knob = new PeqKnobView(this, null);
            // The state count comes from the knob's kind: 61 for frequency and gain, 41 for Q.
            knob.setNumberOfStates((int) PEQ_KNOB_RANGE[PEQ_KNOB_KIND[i]][2]);
            knob.setOnStateChanged(state -> {
                if (!syncingKnobs) {
                    // Any single knob change rebuilds all ten values from the current knob states.
                    equalizerViewModel.setPeqSettings(peqSettings());
                }
            });
            peqKnobs[i] = knob;
            columns[PEQ_KNOB_BAND[i]].addView(knob, new LinearLayout.LayoutParams(size, size));
        }
    }

    /** The PEQ settings the knobs show. */
    public PeqSettings peqSettings() {
        float[] v = new float[peqKnobs.length];
        for (int i = 0; i < v.length; i++) {
            float[] range = PEQ_KNOB_RANGE[PEQ_KNOB_KIND[i]];
            // For example, state 30 of 61 gives a fraction of 0.5.
            float fraction = peqKnobs[i].getState() / (range[2] - 1f);
            // On a log scale, frequency state 30 gives 20 × 1000^0.5 ≈ 632; on the linear gain
            // scale, state 30 gives 0.
            v[i] = range[3] == 1 ? (float) (range[0] * Math.pow(range[1] / range[0], fraction))
                    : range[0] + (range[1] - range[0]) * fraction;
        }
        return new PeqSettings(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9]);
    }

    static int knobState(float[] range, float value) {
        // The inverse of peqSettings: a Q of 1 gives ln(3.33)/ln(33.3) ≈ 0.343, times 40, which
        // rounds to state 14.
        float fraction = range[3] == 1 ? (float) (Math.log(value / range[0]) / Math.log(range[1] / range[0]))
                : (value - range[0]) / (range[1] - range[0]);
        // Rounding to the nearest state means a value read back through peqSettings can differ
        // slightly from the value stored.
        return Math.round(fraction * (range[2] - 1f));
    }

    /** The save sheet's three actions on the current preset. */
    public static final class SavePresetHandler implements SavePresetBottomSheetFragment.SavePresetCallback {
        /** Presets are assigned to the active Bluetooth (A2DP) audio device. */
        public static final int DEVICE_TYPE = AudioDeviceInfo.TYPE_BLUETOOTH_A2DP;
        public final MainActivity activity;
        /** The connected device's name; empty when none is known. */
        public final String deviceName;

        public SavePresetHandler(MainActivity activity, String deviceName) {
            this.activity = activity;
            this.deviceName = deviceName;
        }

        @Override
        public void onOverwrite() {
            // Stores the current entity under its existing name and keeps its device fields.
            store(equalizerViewModel.currentEntity);
        }

        /** Asks for a name no other preset has, then stores the current preset under it. */
        @Override
        public void onSaveNew() {
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_save_presetname, null);
            ((TextView) view.findViewById(R.id.dialogTitle)).setText(R.string.save_as_new);
            TextInputEditText input = view.findViewById(R.id.editTextDialogUserInput);
            MaterialButton save = view.findViewById(R.id.btnSaveAsNew);
            AlertDialog dialog = new AlertDialog.Builder(activity, R.style.ThemeOverlay_Material3_Dialog_Xeq)
                    .setView(view).setCancelable(true).create();
            // The validator checks the typed name against the preset names as they were when the
            // dialog opened.
            Runnable validator = new NameInputValidator(null, input, null, activity.presetRepository.getPresetNames(),
                    view.findViewById(R.id.presetInputLayout), save);
            input.addTextChangedListener(new ReorderPresetsDialogFragment.SimpleTextWatcher(null, validator));
            // Run once before any typing, so the save button starts in the state that matches the
            // empty field.
            validator.run();
            save.setOnClickListener(v -> {
                EffectsParametersEntity current = equalizerViewModel.currentEntity;
                // The name is trimmed, and the device fields are cleared, so a preset saved as new
                // is not assigned to any device.
                current.presetName = input.getText().toString().trim();
                current.deviceName = null;
                current.deviceType = null;
                store(current);
                // The keyboard is hidden before the dialog is dismissed.
                RenameCloseClickListener.hideKeyboard(input);
                dialog.dismiss();
            });
            view.findViewById(R.id.btnDialogClose).setOnClickListener(new RenameCloseClickListener(null, input, dialog));
            dialog.setOnShowListener(new RenameDialogShowListener(null, input));
            dialog.show();
        }

        @Override
        public void onAssignToDevice() {
            // An empty name means no device was found in openSaveSheet, so there is nothing to
            // assign to.
            if (deviceName.isEmpty()) {
                Toast.makeText(activity, R.string.save_no_device, Toast.LENGTH_LONG).show();
                return;
            }
            // The device record is added before the preset that names it is saved.
            activity.presetRepository.database.addDevice(deviceName, String.valueOf(DEVICE_TYPE));
            EffectsParametersEntity current = equalizerViewModel.currentEntity;
            current.deviceName = deviceName;
            current.deviceType = DEVICE_TYPE;
            store(current);
        }

        /**
         * The preset is saved first, then the working state; notifyChanged and publish follow, so
         * observers redraw from the saved entity.
         */
        private void store(EffectsParametersEntity current) {
            activity.presetRepository.savePreset(current);
            equalizerViewModel.saveWorkingState();
            equalizerViewModel.notifyChanged();
            equalizerViewModel.publish();
        }
    }
}
