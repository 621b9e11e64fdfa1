/*
 * Holds the display settings of a badge so they can be saved in a Parcel and restored from it.
 * writeToParcel flattens every field in one fixed order, and CREATOR supplies the instances on the
 * way back. A Parcel carries no field names, so whatever reads it must read the same fields, with
 * matching methods, in exactly this order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public final class BadgeSavedState implements Parcelable {
    /**
     * Builds instances from a parcel, so it has to consume values in the same order that
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<BadgeSavedState> CREATOR = new CreatorFactory(5);
    /**
     * Boxed fields such as this one can be null, and writeSerializable carries that null through
     * the parcel; the plain int fields always hold a value.
     */
    public Integer accentColor;
    public Integer alpha;
    public Integer backgroundColor;
    public Integer badgeFontSize;
    public Integer badgeGravity;
    public int badgeGravityLandscape;
    public Integer badgeTextColor;
    public Integer borderColor;
    public CharSequence contentDescription;
    public CharSequence contentDescriptionQuantity;
    public int contentDescriptionNumberless;
    public int contentDescriptionResId;
    public Integer horizontalOffset;
    public int horizontalOffsetLandscape;
    public Boolean expanded;
    public Integer iconResId;
    public Locale locale;
    public int maxCharacterCount;
    public Integer minWidth;
    public int number;
    public Integer outlineColor;
    public Integer paddingBottom;
    public Integer paddingEnd;
    public Integer paddingStart;
    public Integer paddingTop;
    public Integer shadowColor;
    public String text;
    public Integer verticalOffset;
    public int verticalOffsetLandscape;
    public Boolean visible;

    @Override
    public final int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(number);
        parcel.writeSerializable(alpha);
        parcel.writeSerializable(backgroundColor);
        parcel.writeSerializable(badgeTextColor);
        parcel.writeSerializable(borderColor);
        parcel.writeSerializable(horizontalOffset);
        parcel.writeSerializable(verticalOffset);
        parcel.writeSerializable(badgeGravity);
        parcel.writeInt(maxCharacterCount);
        parcel.writeString(text);
        parcel.writeInt(horizontalOffsetLandscape);
        parcel.writeInt(verticalOffsetLandscape);
        parcel.writeInt(badgeGravityLandscape);
        CharSequence description = contentDescription;
        // Descriptions are flattened to String, so any styling spans on the CharSequence are lost;
        // a null description is written as null.
        parcel.writeString(description != null ? description.toString() : null);
        CharSequence quantityDescription = contentDescriptionQuantity;
        parcel.writeString(quantityDescription != null ? quantityDescription.toString() : null);
        parcel.writeInt(contentDescriptionNumberless);
        parcel.writeInt(contentDescriptionResId);
        parcel.writeSerializable(badgeFontSize);
        parcel.writeSerializable(paddingStart);
        parcel.writeSerializable(paddingEnd);
        parcel.writeSerializable(paddingTop);
        parcel.writeSerializable(paddingBottom);
        parcel.writeSerializable(minWidth);
        parcel.writeSerializable(accentColor);
        parcel.writeSerializable(iconResId);
        parcel.writeSerializable(outlineColor);
        parcel.writeSerializable(shadowColor);
        parcel.writeSerializable(expanded);
        // Locale is Serializable, so it goes through the same path as the boxed numbers.
        parcel.writeSerializable(locale);
        parcel.writeSerializable(visible);
    }
}
