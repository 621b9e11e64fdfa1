package unnamed;

public class UriUtils {

    private static final String PIECES = "KQRBN";
    private static final String FIGURINES = "\u2654\u2655\u2656\u2657\u2658";

    /**
     * The SAN as it is shown, with the piece letters KQRBN turned into figurines when asked.
     */
    public static StringBuilder formatSan(String san, boolean figurines) {
        StringBuilder sb = new StringBuilder(san);
        if (figurines)
            for (int i = 0; i < sb.length(); i++) {
                int p = PIECES.indexOf(sb.charAt(i));
                if (p >= 0)
                    sb.setCharAt(i, FIGURINES.charAt(p));
            }
        return sb;
    }
}
