/*
 * Carries three strings across a Parcel. The shared CREATOR reads it back, and writeToParcel
 * writes the strings as numbered fields inside a header section.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
public final class PendingSessionData extends SafeParcelBase {
    public static final Parcelable.Creator<PendingSessionData> CREATOR = new PendingSessionDataCreator();
    public final String first;
    public final String second;
    public final String third;

    public PendingSessionData(String str, String str2, String str3) {
        this.first = str;
        this.second = str2;
        this.third = str3;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        // The header position returned here is passed to finishHeader after all fields are
        // written.
        int header = ParcelWriter.beginHeader(parcel, 20293);
        // Field ids do not follow declaration order: second goes out as 1, third as 2 and first as
        // 5, and the reader must use the same ids.
        ParcelWriter.writeString(parcel, 1, this.second);
        ParcelWriter.writeString(parcel, 2, this.third);
        ParcelWriter.writeString(parcel, 5, this.first);
        ParcelWriter.finishHeader(parcel, header);
    }
}
