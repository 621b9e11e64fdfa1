/*
 * Static helpers that join their arguments with Java string concatenation, so a null argument
 * appears as "null". The three-argument concat and concatThree behave identically.
 */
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

    /** The arguments joined in order, as in a summary of "" and a number. */
    public static String format(String first, Object... rest) {
        // No placeholders are formatted; each argument is appended in order, so format("a", 1,
        // "b") gives "a1b".
        StringBuilder sb = new StringBuilder(first);
        for (Object o : rest)
            sb.append(o);
        return sb.toString();
    }
}
