package unnamed;

import android.os.Bundle;

import java.io.Serializable;

/**
 * A navigation argument type that stores values as Serializable in a Bundle. It cannot parse
 * default values from strings.
 */
public class SerializableNavType extends OptionType {
    public final Class type;

    public SerializableNavType(Class cls) {
        // This constructor also rejects enum classes. The marker constructor below skips that
        // check and passes false to super.
        super(true);
        if (!Serializable.class.isAssignableFrom(cls)) {
            AppLogger.fail(cls, " does not implement Serializable.");
            // If fail returns, throw null raises a NullPointerException.
            throw null;
        }
        if (cls.isEnum()) {
            AppLogger.fail(cls, " is an Enum. You should use EnumType instead.");
            throw null;
        }
        this.type = cls;
    }

    @Override
    public final Object getValue(String str, Bundle bundle) {
        // The getClass calls make null arguments fail immediately with NullPointerException.
        bundle.getClass();
        str.getClass();
        return (Serializable) bundle.get(str);
    }

    @Override
    public String getTypeName() {
        Class cls = this.type;
        String name = cls.getName();
        return name;
    }

    @Override
    public final void putValue(Bundle bundle, String str, Object obj) {
        Serializable serializable = (Serializable) obj;
        str.getClass();
        serializable.getClass();
        // A value of the wrong type throws ClassCastException before anything is written to the
        // bundle.
        this.type.cast(serializable);
        bundle.putSerializable(str, serializable);
    }

    @Override
    public Serializable parseValue(String str) {
        str.getClass();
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
        Class cls = ((SerializableNavType) obj).type;
        // Equality and hashCode depend only on the class.
        return BitUtils.areEqual(this.type, cls);
    }

    @Override
    public final int hashCode() {
        return this.type.hashCode();
    }

    public SerializableNavType(int marker, Class cls) {
        super(false);
        if (!Serializable.class.isAssignableFrom(cls)) {
            AppLogger.fail(cls, " does not implement Serializable.");
            throw null;
        }
        this.type = cls;
    }
}
