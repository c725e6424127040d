/*
 * A mutable holder that starts with only the device name. The other fields are filled in as they
 * are read, and the boxed ones stay null while a value is unknown.
 */
package unnamed;

import com.obtatec.xeq.R;

/** What BluetoothUtils.populateCodecData reads about the connected A2DP device and its codec. */
public final class CodecInfo {
    public String deviceName;
    /**
     * -1 stays here when no battery level is set.
     */
    public int batteryLevel = -1;
    public String codecName;
    public Integer codecType;
    public Integer codecPriority;
    public Integer sampleRate;
    public Integer bitsPerSample;
    public String channelMode;
    public Long codecSpecific1;
    public Long codecSpecific2;
    public Long codecSpecific3;
    public Long codecSpecific4;
    public Integer encoderFormat;

    public CodecInfo(String deviceName) {
        this.deviceName = deviceName;
    }

    /** The icon of a stored device icon code: 2 speaker, 3 car, anything else headphones. */
    public static int getDeviceIconRes(int iconCode) {
        // Code 1, and any unknown code including 0, falls through to the headphones icon.
        switch (iconCode) {
            case 2:
                return R.drawable.device_speaker;
            case 3:
                return R.drawable.device_car;
            default:
                return R.drawable.device_headphones;
        }
    }
}
