/*
 * Fixed band layouts: three are listed by hand and two are spread evenly on a log scale from 20 Hz
 * to 20 kHz. bandCount always equals the array length.
 */
package unnamed;

/**
 * The EQ band layouts: the 35-band parametric response and the graphic EQ band counts, each with
 * its centre frequencies in Hz.
 */
public enum EqBandTable {
    BANDS_5(new float[]{60f, 230f, 910f, 3600f, 14000f}),
    BANDS_10(new float[]{31f, 62f, 125f, 250f, 500f, 1000f, 2000f, 4000f, 8000f, 16000f}),
    BANDS_15(new float[]{25f, 40f, 63f, 100f, 160f, 250f, 400f, 630f, 1000f, 1600f, 2500f, 4000f,
            6300f, 10000f, 16000f}),
    BANDS_31(logSpaced(31, 20f, 20000f)),
    PEQ_35(logSpaced(35, 20f, 20000f));

    public final int bandCount;
    public final float[] frequencies;

    EqBandTable(float[] frequencies) {
        this.bandCount = frequencies.length;
        this.frequencies = frequencies;
    }

    /** The graphic layout with this many bands; any other count gets the 10-band layout. */
    public static EqBandTable fromBandCount(int bandCount) {
        for (EqBandTable table : values()) {
            // PEQ_35 is skipped, so a count of 35 also falls back to BANDS_10.
            if (table != PEQ_35 && table.bandCount == bandCount) {
                return table;
            }
        }
        return BANDS_10;
    }

    private static float[] logSpaced(int count, float from, float to) {
        float[] result = new float[count];
        for (int i = 0; i < count; i++) {
            // Each step multiplies by the same ratio. For 31 bands that ratio is 1000^(1/30), so
            // band 10 is 200 Hz and band 30 is 20 kHz.
            result[i] = (float) (from * Math.pow(to / from, i / (double) (count - 1)));
        }
        return result;
    }
}
