/*
 * Base for typed option values stored in an Android Bundle. Each subclass names its type and
 * reads, writes and parses values, while nullable records whether that type admits null. The
 * constants are shared instances: every ObjectOptionType passes nullable true, and among
 * ScalarOptionTypes only SCALAR_5 does.
 */
package unnamed;

import android.os.Bundle;

public abstract class OptionType {
    public static final ScalarOptionType SCALAR_2 = new ScalarOptionType(2, false);
    public static final ScalarOptionType SCALAR_4 = new ScalarOptionType(4, false);
    public static final ObjectOptionType OBJECT_4 = new ObjectOptionType(4, true);
    public static final ObjectOptionType OBJECT_5 = new ObjectOptionType(5, true);
    public static final ScalarOptionType SCALAR_3 = new ScalarOptionType(3, false);
    public static final ObjectOptionType OBJECT_6 = new ObjectOptionType(6, true);
    public static final ObjectOptionType OBJECT_7 = new ObjectOptionType(7, true);
    public static final ScalarOptionType SCALAR_1 = new ScalarOptionType(1, false);
    public static final ObjectOptionType OBJECT_2 = new ObjectOptionType(2, true);
    public static final ObjectOptionType OBJECT_3 = new ObjectOptionType(3, true);
    public static final ScalarOptionType SCALAR_0 = new ScalarOptionType(0, false);
    public static final ObjectOptionType OBJECT_0 = new ObjectOptionType(0, true);
    public static final ObjectOptionType OBJECT_1 = new ObjectOptionType(1, true);
    /**
     * This is the only scalar constant built with nullable set to true.
     */
    public static final ScalarOptionType SCALAR_5 = new ScalarOptionType(5, true);
    public static final ObjectOptionType OBJECT_8 = new ObjectOptionType(8, true);
    public static final ObjectOptionType OBJECT_9 = new ObjectOptionType(9, true);
    public final boolean nullable;

    public OptionType(boolean nullable) {
        this.nullable = nullable;
    }

    public abstract Object getValue(String key, Bundle bundle);

    public abstract String getTypeName();

    public abstract Object parseValue(String str);

    public abstract void putValue(Bundle bundle, String str, Object obj);

    /**
     * The first argument is ignored here; the string is simply parsed, and subclasses may override
     * this.
     */
    public Object parseValueOrDefault(Object obj, String str) {
        return parseValue(str);
    }

    /**
     * String.valueOf turns a null value into the text "null".
     */
    public String formatValue(Object value) {
        return String.valueOf(value);
    }

    @Override
    public final String toString() {
        // Printing an option type shows its type name.
        return getTypeName();
    }
}
