/*
 * Parcelable record of two ints, a label and a timestamp. They are written as numbered fields,
 * each preceded by a header carrying its id and byte size, all bracketed between beginObject and
 * finishObject. CREATOR must read the same ids back.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SafeParcelEntry extends ParcelableBase {
    public static final Parcelable.Creator<SafeParcelEntry> CREATOR = new SafeParcelEntryCreator();

    public final int kind;
    public final int code;
    public final String label;
    public final long timestamp;

    /**
     * The constructor takes the timestamp before the label, unlike the order of the fields.
     */
    public SafeParcelEntry(int kind, int code, long timestamp, String label) {
        this.kind = kind;
        this.code = code;
        this.label = label;
        this.timestamp = timestamp;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int fp = ParcelWriter.beginObject(dest, 20293);
        ParcelWriter.writeHeader(dest, 1, 4);
        dest.writeInt(kind);
        ParcelWriter.writeHeader(dest, 2, 4);
        dest.writeInt(code);
        ParcelWriter.writeString(dest, 3, label);
        ParcelWriter.writeHeader(dest, 4, 8);
        dest.writeLong(timestamp);
        ParcelWriter.finishObject(dest, fp);
    }
}
