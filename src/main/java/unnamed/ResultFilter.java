/*
 * Callback that judges spans of text and then reports a collected result.
 */
package unnamed;

public interface ResultFilter {
    boolean handleSpan(CharSequence text, int start, int end, SpanInfo info);

    Object getResult();
}
