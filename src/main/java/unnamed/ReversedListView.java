/*
 * Read-only list that presents source in reverse order without copying it, mapping each index onto
 * the source from its end.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class ReversedListView extends ReadOnlyList {
    public final List source;

    public ReversedListView(List source) {
        super(0);
        this.source = source;
    }

    @Override
    public final int backingSize() {
        return this.source.size();
    }

    @Override
    public final Object get(int index) {
        // Index i maps to size()-1-i. With size 4, index 0 reads source element 3 and index 3
        // reads element 0. Out-of-range indexes, including any index on an empty list, throw
        // IndexOutOfBoundsException.
        if (index >= 0 && index <= size() - 1) {
            return this.source.get((size() - 1) - index);
        }
        throw new IndexOutOfBoundsException("Element index " + index + " must be in range [" + new cy(0, size() - 1, 1) + "].");
    }

    @Override
    public final Iterator iterator() {
        return new ReverseListIterator(this, 0);
    }

    @Override
    public final ListIterator listIterator() {
        return new ReverseListIterator(this, 0);
    }

    @Override
    public final ListIterator listIterator(int index) {
        return new ReverseListIterator(this, index);
    }
}
