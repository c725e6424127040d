/*
 * Keeps the static A2DP state in BluetoothUtils current from the two A2DP broadcasts, so that
 * populateCodecData can pick a device and parse a codec without querying the stack first. When the
 * active device changes, it stores the device extra. If the database holds a preset saved under
 * that device's name, it starts ForegroundService with an apply-preset action carrying the preset
 * name. When the codec changes, it stores the text form of the codec config read from the status
 * extra. Exceptions thrown inside the try block are swallowed.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

import androidx.core.content.IntentCompat;

import com.obtatec.xeq.ForegroundService;
import com.obtatec.xeq.MainActivity;
import com.obtatec.xeq.presets.EffectsParametersEntity;

// Tracks the active A2DP device and the last reported codec configuration.
public final class A2dpStateReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        Log.d("BluetoothUtils", "OnReceive");
        String action = intent.getAction();
        // A broadcast with no action is dropped before any state is touched.
        if (action == null) {
            return;
        }
        try {
            if ("android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED".equals(action)) {
                // From API 33 the untyped getParcelableExtra is deprecated, so the device goes
                // through IntentCompat.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    BluetoothUtils.activeDevice = IntentCompat.getParcelableExtra(intent, BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
                } else {
                    // A missing extra stores null here, which also skips the preset lookup below.
                    BluetoothUtils.activeDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                }
                // A preset saved for this device becomes the current one, through the engine
                // service; a device with none changes nothing.
                EffectsParametersEntity preset = BluetoothUtils.activeDevice == null ? null : EqDatabaseHelper.getInstance(context)
                        .getPresetForDevice(MainActivity.SavePresetHandler.DEVICE_TYPE, BluetoothUtils.activeDevice.getName());
                if (preset != null) {
                    context.startService(new Intent("com.obtatec.xeq.action.APPLY_PRESET")
                            .setClass(context, ForegroundService.class)
                            .putExtra("com.obtatec.xeq.extra.PRESET_NAME", preset.presetName));
                }
            } else if ("android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED".equals(action)) {
                Log.d("BluetoothUtils", "ACTION_A2DP_CODEC_CHANGED");
                // On every API level this uses the untyped getter, unlike the device extra above.
                Parcelable codecStatus = intent.getParcelableExtra("android.bluetooth.extra.CODEC_STATUS");
                if (codecStatus != null) {
                    try {
                        // The method is looked up by name on the runtime class. Its toString
                        // output is what populateCodecData later parses with regular expressions.
                        Object codecConfig = codecStatus.getClass().getMethod("getCodecConfig").invoke(codecStatus);
                        // A null config clears the cached text, so populateCodecData falls back to
                        // querying the proxy.
                        BluetoothUtils.codecConfig = codecConfig != null ? String.valueOf(codecConfig) : null;
                        if (BluetoothUtils.codecConfig != null) {
                            Log.d("BluetoothUtils", BluetoothUtils.codecConfig);
                        }
                    } catch (Throwable ignored) {
                        // If the lookup or call fails, the whole status object's text is cached
                        // instead, and later parsing runs against that.
                        BluetoothUtils.codecConfig = String.valueOf(codecStatus);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
