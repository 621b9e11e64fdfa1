package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Read-only reversed view that reads through to source, so later changes to source show here. For
 * [a, b, c], get(0) is c and get(2) is a.
 */
public final class ReversedListView extends ReadOnlyList {
    public final List source;

    public ReversedListView(List list) {
        super(0);
        this.source = list;
    }

    @Override
    public final int backingSize() {
        return this.source.size();
    }

    @Override
    public final Object get(int i) {
        // Only 0 to size-1 is valid. On an empty source every index throws.
        if (i >= 0 && i <= size() - 1) {
            return this.source.get((size() - 1) - i);
        }
        throw new IndexOutOfBoundsException("Element index " + i + " must be in range [" + new cy(0, size() - 1, 1) + "].");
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
    public final ListIterator listIterator(int i) {
        return new ReverseListIterator(this, i);
    }
}
