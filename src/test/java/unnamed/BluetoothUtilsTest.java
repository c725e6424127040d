/*
 * Checks that a codec-change broadcast is read by populateCodecData into a CodecInfo once
 * BluetoothUtils has registered and holds an A2DP proxy with a connected device. The order
 * matters: the connect permission is granted, the shadow adapter is given an A2DP proxy, and
 * register runs. The main looper is then idled so the proxy and receiver are live before the
 * device is added and the broadcast is sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothCodecConfig;
import android.bluetooth.BluetoothCodecStatus;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class BluetoothUtilsTest {
    @Test
    public void codecBroadcastIsReadIntoTheConnectedDevicesCodecInfo() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Before registration there is no proxy or codec data, so a CodecInfo with a null name
        // yields null.
        assertNull(BluetoothUtils.populateCodecData(new CodecInfo(null), app));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP,
                Shadow.newInstanceOf(BluetoothA2dp.class));
        new BluetoothUtils().register(app);
        // Delivers the profile proxy callback; BluetoothUtils.a2dp is read only after this.
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(BluetoothUtils.a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);

        BluetoothCodecConfig config = new BluetoothCodecConfig.Builder()
                .setCodecType(BluetoothCodecConfig.SOURCE_CODEC_TYPE_AAC)
                .setSampleRate(BluetoothCodecConfig.SAMPLE_RATE_48000)
                .setBitsPerSample(BluetoothCodecConfig.BITS_PER_SAMPLE_16)
                .setCodecSpecific1(1000L).build();
        app.sendBroadcast(new Intent("android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED")
                .putExtra("android.bluetooth.extra.CODEC_STATUS", new BluetoothCodecStatus.Builder().setCodecConfig(config).build()));
        // Lets the registered receiver handle the broadcast before populateCodecData reads the
        // stored status.
        shadowOf(Looper.getMainLooper()).idle();

        // The framework constants come back as plain values: codec type as the name AAC, the
        // sample-rate and bit-depth constants as 48000 and 16, and codecSpecific1 unchanged.
        CodecInfo info = BluetoothUtils.populateCodecData(new CodecInfo("Buds"), app);
        assertEquals("AAC", info.codecName);
        assertEquals(Integer.valueOf(48000), info.sampleRate);
        assertEquals(Integer.valueOf(16), info.bitsPerSample);
        assertEquals(Long.valueOf(1000L), info.codecSpecific1);
    }
}
