package unnamed;

public final class Strings {

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    public static String append(String a, String b) {
        return a + b;
    }

    public static StringBuilder builder(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    /** The prefix followed by the value, as in a summary of "" and a number. */
    public static String format(String prefix, Object value) {
        return prefix + value;
    }
}
