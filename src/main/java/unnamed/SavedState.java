/*
 * Parcelable record of five values, with index, manager and height as ints and result and op as
 * flags, each written as a numbered field.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedState extends AbstractParcelable {
    public static final Parcelable.Creator<SavedState> CREATOR = new ParcelCreator(17);
    public final int height;
    public final int index;
    public final boolean result;
    public final int manager;
    public final boolean op;

    public SavedState(int index, boolean result, boolean op, int manager, int height) {
        this.index = index;
        this.result = result;
        this.op = op;
        this.manager = manager;
        this.height = height;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // Fields 1 to 5 go out as index, result, op, manager and height, each with a 4-byte size
        // and booleans as 1 or 0. Any reader must map the same numbers, and finishObjectHeader
        // closes the object begun at start.
        int start = ParcelWriter.beginObjectHeader(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.index);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.result ? 1 : 0);
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.op ? 1 : 0);
        ParcelWriter.writeHeader(parcel, 4, 4);
        parcel.writeInt(this.manager);
        ParcelWriter.writeHeader(parcel, 5, 4);
        parcel.writeInt(this.height);
        ParcelWriter.finishObjectHeader(parcel, start);
    }
}
