/*
 * Saved view state that carries two offsets, a list, a scale and a flipped flag through a Parcel
 * after the base state. The Parcel constructor must read the fields in the same order
 * writeToParcel writes them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;

public final class ViewSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<ViewSavedState> CREATOR = new CreatorFactory(6);
    public float offsetX;
    public float offsetY;
    public ArrayList items;
    public float scale;
    public boolean flipped;

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeFloat(this.offsetX);
        parcel.writeFloat(this.offsetY);
        parcel.writeList(this.items);
        parcel.writeFloat(this.scale);
        // The flag travels as a one-element boolean array and is read back with
        // createBooleanArray()[0].
        parcel.writeBooleanArray(new boolean[]{this.flipped});
    }

    public ViewSavedState(Parcel parcel) {
        super(parcel);
        this.offsetX = parcel.readFloat();
        this.offsetY = parcel.readFloat();
        this.items = parcel.readArrayList(ViewSavedState.class.getClassLoader());
        this.scale = parcel.readFloat();
        this.flipped = parcel.createBooleanArray()[0];
    }

    /**
     * Used when saving; the extra fields stay at 0, null and false until the caller sets them.
     */
    public ViewSavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
