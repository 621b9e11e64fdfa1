/*
 * Turns one UCI option line into a preference description. The option's name becomes its title
 * and, with a prefix, its preference key. Its type, default, range and list of choices are read
 * from the keyword sections of the line.
 */
package unnamed;

import com.talviro.chess.uci.UciOptionType;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One option an engine announces ("option name N type T default D min m max M var V ..."). key is
 * the preference that holds the user's value, title the option's UCI name.
 */
public final class UciOption {
    public String key;
    public String title;
    public UciOptionType type;
    public String defaultValue = "";
    public int min;
    public int max;
    public CharSequence[] choices = new CharSequence[0];

    /** Parses an "option" line; words after a keyword up to the next keyword form its value. */
    public static UciOption parse(String line) {
        UciOption option = new UciOption();
        ArrayList<CharSequence> vars = new ArrayList<>();
        String keyword = "";
        StringBuilder value = new StringBuilder();
        String[] words = line.trim().split(" +");
        // The loop runs one step past the last word and treats that empty word as a keyword, so
        // the final value is still stored. Words before the first keyword, such as option itself,
        // gather under the empty starting keyword and are dropped.
        for (int i = 0; i <= words.length; i++) {
            String word = i < words.length ? words[i] : "";
            boolean isKeyword = word.equals("name") || word.equals("type") || word.equals("default")
                    || word.equals("min") || word.equals("max") || word.equals("var") || i == words.length;
            if (!isKeyword) {
                value.append(value.length() > 0 ? " " : "").append(word);
                continue;
            }
            String v = value.toString();
            switch (keyword) {
                case "name": option.title = v; break;
                // An unknown type name makes valueOf throw, and a non-numeric min or max makes
                // parseInt throw.
                case "type": option.type = UciOptionType.valueOf(v.toUpperCase(Locale.US)); break;
                case "default": option.defaultValue = v; break;
                case "min": option.min = Integer.parseInt(v); break;
                case "max": option.max = Integer.parseInt(v); break;
                case "var": vars.add(v); break;
            }
            // For option name Debug Log File type string, the words Debug Log File gather until
            // type ends them, so the title is Debug Log File and the type is STRING.
            keyword = word;
            value.setLength(0);
        }
        option.key = "uciOption_" + option.title;
        option.choices = vars.toArray(new CharSequence[0]);
        return option;
    }
}
