/*
 * Navigation argument type for classes implementing Serializable, storing and reading values in a
 * Bundle under a key. Both constructors reject classes that are not Serializable; the first also
 * rejects enums. Equality and hash come from the wrapped class alone, so two instances for the
 * same class are interchangeable.
 */
package unnamed;

import android.os.Bundle;

import java.io.Serializable;

public class SerializableNavType extends OptionType {
    public final Class type;

    public SerializableNavType(Class type) {
        super(true);
        if (!Serializable.class.isAssignableFrom(type)) {
            AppLogger.fail(type, " does not implement Serializable.");
            throw null;
        }
        if (type.isEnum()) {
            AppLogger.fail(type, " is an Enum. You should use EnumType instead.");
            throw null;
        }
        this.type = type;
    }

    @Override
    public final Object getValue(String key, Bundle bundle) {
        // The getClass calls make a null bundle or key fail at once.
        bundle.getClass();
        key.getClass();
        // Whatever is stored under the key is returned after a cast to Serializable.
        return (Serializable) bundle.get(key);
    }

    @Override
    public String getTypeName() {
        return this.type.getName();
    }

    @Override
    public final void putValue(Bundle bundle, String key, Object value) {
        Serializable serializable = (Serializable) value;
        key.getClass();
        serializable.getClass();
        // cast throws ClassCastException when the value is not an instance of the wrapped class,
        // so nothing foreign is stored.
        this.type.cast(serializable);
        bundle.putSerializable(key, serializable);
    }

    /**
     * Always throws, so no value of this type can come from a string default.
     */
    @Override
    public Serializable parseValue(String value) {
        value.getClass();
        throw new UnsupportedOperationException("Serializables don't support default values.");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SerializableNavType)) {
            return false;
        }
        Class otherType = ((SerializableNavType) obj).type;
        // Equal only to another SerializableNavType whose class BitUtils.areEqual accepts.
        return BitUtils.areEqual(this.type, otherType);
    }

    @Override
    public final int hashCode() {
        // Uses the same field as equals, so equal instances hash alike.
        return this.type.hashCode();
    }

    public SerializableNavType(int marker, Class type) {
        super(false);
        if (!Serializable.class.isAssignableFrom(type)) {
            AppLogger.fail(type, " does not implement Serializable.");
            throw null;
        }
        this.type = type;
    }
}
