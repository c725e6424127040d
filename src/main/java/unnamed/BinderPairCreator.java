/*
 * Rebuilds a gz1 from a parcel by reading field headers until the end position that w62.t returns.
 * Field 1 becomes a boolean, and fields 2 and 3 become binders. Any other id goes to w62.s.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public final class BinderPairCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = w62.t(parcel);
        boolean flag = false;
        IBinder binder = null;
        IBinder binder2 = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // the field id is the low 16 bits of the header
            char c = (char) header;
            if (c == '\001') {
                flag = w62.m(parcel, header);
            } else if (c == '\002') {
                binder = w62.o(parcel, header);
            } else if (c == '\003') {
                binder2 = w62.o(parcel, header);
            } else {
                w62.s(parcel, header);
            }
        }
        w62.l(parcel, end);
        // A field absent from the parcel keeps its default of false or null.
        return new gz1(flag, binder, binder2);
    }

    @Override
    public final Object[] newArray(int n) {
        return new gz1[n];
    }
}
