/*
 * Caps a text field's numeric value by checking what the text would become after each edit.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

public final class MaxValueInputFilter implements InputFilter {

    public final int maxValue;

    public MaxValueInputFilter(int maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            StringBuilder sb = new StringBuilder(dest);
            sb.replace(dstart, dend, source.subSequence(start, end).toString());
            int num = Integer.parseInt(sb.toString());
            if (num <= maxValue) {
                return null;
            }
        } catch (NumberFormatException ignore) {
        }
        return "";
    }
}
