/*
 * Holds process-wide A2DP state and reads codec details for the active headset. Three static
 * fields are shared with A2dpStateReceiver: the profile proxy set by serviceListener, the active
 * device, and the cached codec text. register must run first; without a proxy, populateCodecData
 * returns null. populateCodecData picks a device through findActiveDevice and reads its battery
 * level by reflection. It then fills codec fields by regex, first from the cached broadcast text
 * and otherwise from the proxy's codec status.
 */
package unnamed;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BluetoothUtils {
    /**
     * When false, a newly connected proxy is ignored, but a disconnect still clears it.
     */
    public static boolean enabled = true;

    public static final BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public final void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (!enabled) {
                return;
            }
            if (profile == BluetoothProfile.A2DP) {
                // The proxy is stored statically, so every caller shares the one connection.
                a2dp = (BluetoothA2dp) proxy;
            }
        }

        @Override
        public final void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP) {
                a2dp = null;
            }
        }
    };

    /**
     * This receiver is an instance field, but the state it updates is static, so any registered
     * instance feeds every caller.
     */
    public final A2dpStateReceiver receiver = new A2dpStateReceiver();

    /** Registers the receiver for the two A2DP broadcasts and asks for the A2DP profile proxy. */
    public void register(Context context) {
        IntentFilter filter = new IntentFilter("android.bluetooth.a2dp.profile.action.ACTIVE_DEVICE_CHANGED");
        filter.addAction("android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED");
        // The receiver is exported so that the system's Bluetooth broadcasts can reach it.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            // The proxy arrives asynchronously through serviceListener, so a2dp may still be null
            // right after this returns.
            adapter.getProfileProxy(context, serviceListener, BluetoothProfile.A2DP);
        }
    }

    /**
     * This returns capture group 1 of the first match, or null if nothing matches. The pattern
     * must contain a group, and it is compiled on every call.
     */
    public static String matchString(String source, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(source);
        String match;
        if (matcher.find()) {
            match = matcher.group(1);
        } else {
            match = null;
        }
        return match;
    }

    /**
     * Digits that overflow an int make parseInt throw, and populateCodecData does not catch that.
     */
    public static Integer matchInt(String source, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(source);
        Integer value;
        if (matcher.find()) {
            value = Integer.parseInt(matcher.group(1));
        } else {
            value = null;
        }
        return value;
    }

    public static Long matchLong(String source, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(source);
        Long value;
        if (matcher.find()) {
            value = Long.parseLong(matcher.group(1));
        } else {
            value = null;
        }
        return value;
    }

    /**
     * Returns null without the proxy, without BLUETOOTH_CONNECT on API 31 and up, or without a
     * connected device. Otherwise it fills and returns the same codec object it was given.
     */
    public static CodecInfo populateCodecData(CodecInfo codec, Context context) {
        int batteryLevel;
        Object codecObject;

        if (a2dp == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        // The caller's deviceName serves only as a hint for choosing among connected devices.
        String deviceNameHint = codec.deviceName;
        final BluetoothDevice device = findActiveDevice(deviceNameHint, context);
        if (device == null) {
            return null;
        }

        try {
            Method getBatteryLevel = BluetoothDevice.class.getMethod("getBatteryLevel");
            Object level = getBatteryLevel.invoke(device);
            if (level instanceof Integer) {
                batteryLevel = (Integer) level;
            } else {
                // Any non-Integer result, or any of the three caught reflection failures, stores
                // -1 as the battery level.
                batteryLevel = -1;
            }
        } catch (NoSuchMethodException unused) {
            batteryLevel = -1;
        } catch (IllegalAccessException unused) {
            batteryLevel = -1;
        } catch (InvocationTargetException unused) {
            batteryLevel = -1;
        }
        codec.batteryLevel = batteryLevel;

        // The cached text from the broadcast is tried first, so the proxy is queried only when
        // that yields no codec name.
        String config = codecConfig;
        if (config != null) {
            codec.codecName = matchString(config, "codecName:([^,]+)");
            codec.codecType = matchInt(config, "mCodecType:([0-9]+)");
            codec.codecPriority = matchInt(config, "mCodecPriority:([0-9]+)");
            // For example, "mSampleRate:0x80(48000)" yields 48000 from the digits inside the
            // parentheses.
            codec.sampleRate = matchInt(config, "mSampleRate:0x[0-9a-fA-F]+\\(([0-9]+)\\)");
            codec.bitsPerSample = matchInt(config, "mBitsPerSample:0x[0-9a-fA-F]+\\(([0-9]+)\\)");
            // Unlike the numeric fields, the channel mode keeps whatever text sits inside the
            // parentheses.
            codec.channelMode = matchString(config, "mChannelMode:0x[0-9a-fA-F]+\\(([^)]+)\\)");
            codec.codecSpecific1 = matchLong(config, "mCodecSpecific1:([0-9]+)");
            codec.codecSpecific2 = matchLong(config, "mCodecSpecific2:([0-9]+)");
            codec.codecSpecific3 = matchLong(config, "mCodecSpecific3:([0-9]+)");
            codec.codecSpecific4 = matchLong(config, "mCodecSpecific4:([0-9]+)");
            codec.encoderFormat = matchInt(config, "mEncoderFormat:([0-9]+)");
        }

        // This also runs when cached text exists but lacks "codecName:". If the incoming codec
        // already carried a name and there is no cached text, the proxy is never queried.
        if (codec.codecName == null) {
            Log.d("BluetoothUtils", "populateAudioCodecDataReflection");
            try {
                codecObject = BluetoothA2dp.class.getMethod("getCodecStatus", BluetoothDevice.class).invoke(a2dp, device);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                codecObject = null;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                codecObject = null;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                codecObject = null;
            }
            // A failed reflective step leaves codecObject null, so parsing is skipped and fields
            // keep their earlier values.
            if (codecObject != null) {
                try {
                    // The same two-step path applies: status, then config, then its toString,
                    // which is parsed with the same patterns as the cached text.
                    codecObject = codecObject.getClass().getMethod("getCodecConfig").invoke(codecObject);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    codecObject = null;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    codecObject = null;
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    codecObject = null;
                }
                if (codecObject != null) {
                    String codecConfigText = codecObject.toString();
                    codec.codecName = matchString(codecConfigText, "codecName:([^,]+)");
                    codec.codecType = matchInt(codecConfigText, "mCodecType:([0-9]+)");
                    codec.codecPriority = matchInt(codecConfigText, "mCodecPriority:([0-9]+)");
                    codec.sampleRate = matchInt(codecConfigText, "mSampleRate:0x[0-9a-fA-F]+\\(([0-9]+)\\)");
                    codec.bitsPerSample = matchInt(codecConfigText, "mBitsPerSample:0x[0-9a-fA-F]+\\(([0-9]+)\\)");
                    codec.channelMode = matchString(codecConfigText, "mChannelMode:0x[0-9a-fA-F]+\\(([^)]+)\\)");
                    codec.codecSpecific1 = matchLong(codecConfigText, "mCodecSpecific1:([0-9]+)");
                    codec.codecSpecific2 = matchLong(codecConfigText, "mCodecSpecific2:([0-9]+)");
                    codec.codecSpecific3 = matchLong(codecConfigText, "mCodecSpecific3:([0-9]+)");
                    codec.codecSpecific4 = matchLong(codecConfigText, "mCodecSpecific4:([0-9]+)");
                    codec.encoderFormat = matchInt(codecConfigText, "mEncoderFormat:([0-9]+)");
                }
            }
        }

        Log.d("BluetoothUtils", "CodecName: " + codec.codecName);
        Log.d("BluetoothUtils", "CodecType: " + codec.codecType);

        return codec;
    }

    // Prefers the tracked active device, then a device matching the name hint,
    // then the only connected device, then one that is playing, else the first.
    private static BluetoothDevice findActiveDevice(String deviceNameHint, Context context) {
        if (a2dp == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        BluetoothDevice activeDevice = BluetoothUtils.activeDevice;
        if (activeDevice != null) {
            try {
                // The tracked device is used only while the proxy still reports it as connected.
                int state = a2dp.getConnectionState(activeDevice);
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    return BluetoothUtils.activeDevice;
                }
            } catch (Throwable ignored) {
            }
        }

        List<BluetoothDevice> list;
        try {
            list = a2dp.getConnectedDevices();
        } catch (Throwable ignored) {
            list = null;
        }
        // If the connected list cannot be read or is empty, no device is chosen even when a name
        // hint was given.
        if (list == null || list.isEmpty()) {
            return null;
        }
        if (deviceNameHint != null) {
            for (BluetoothDevice device : list) {
                if (device != null && deviceNameHint.equals(device.getName())) {
                    return device;
                }
            }
        }
        if (list.size() == 1) {
            return list.get(0);
        }
        for (BluetoothDevice device : list) {
            try {
                if (a2dp.isA2dpPlaying(device)) {
                    return device;
                }
            } catch (Throwable ignored) {
            }
        }
        return list.get(0);
    }

    /**
     * This holds a codec config's toString text, written by A2dpStateReceiver and read by
     * populateCodecData.
     */
    public static String codecConfig = null;
    public static BluetoothDevice activeDevice = null;

    public static BluetoothA2dp a2dp = null;
}
