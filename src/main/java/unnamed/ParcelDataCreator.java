/*
 * Rebuilds a ParcelRecord from a parcel by reading fields up to the end offset given by the object
 * header.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelDataCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      int end = ParcelReader.validateObjectHeader(parcel);
      Object payload = null;

      int value = 0;
      // Id 1 holds the int and id 2 the nested ParcelPayload; other ids are skipped, and absent
      // fields stay 0 and null.
      while (parcel.dataPosition() < end) {
         int header = parcel.readInt();
         // The char cast keeps the header's low 16 bits as the field id.
         char fieldId = (char)header;
         if (fieldId != 1) {
            if (fieldId != 2) {
               ParcelReader.skipUnknownField(parcel, header);
            } else {
               payload = (ParcelPayload)(ParcelReader.createParcelable(parcel, header, ParcelPayload.CREATOR));
            }
         } else {
            value = ParcelReader.readInt(parcel, header);
         }
      }

      ParcelReader.ensureAtEnd(parcel, end);
      return new ParcelRecord(value, (ParcelPayload)payload);
   }

   @Override
   public final Object[] newArray(int size) {
      return new ParcelRecord[size];
   }
}
