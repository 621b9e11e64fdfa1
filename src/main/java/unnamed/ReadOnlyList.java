/*
 * Base for read-only lists built on size and iteration: every mutator throws
 * UnsupportedOperationException, and equals, hashCode, indexOf and lastIndexOf follow the
 * java.util.List contracts using the iterators.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class ReadOnlyList extends kotlin.collections.AbstractCollection implements List
{
    public final void add(final int index, final Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public final boolean addAll(int index, final Collection collection) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public final boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        // Any List of the same size with equal elements in order counts as equal, whatever its
        // class; elements are compared through BitUtils.areEqual.
        if (!(other instanceof List)) {
            return false;
        }
        final Collection collection = (Collection)other;
        if (this.size() == collection.size()) {
            final Iterator iterator = collection.iterator();
            final Iterator iterator2 = this.iterator();
            while (iterator2.hasNext()) {
                if (!BitUtils.areEqual(iterator2.next(), iterator.next())) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final int hashCode() {
        final Iterator iterator = this.iterator();
        int hash = 1;
        while (iterator.hasNext()) {
            final Object next = iterator.next();
            int hashCode;
            if (next != null) {
                hashCode = next.hashCode();
            }
            else {
                hashCode = 0;
            }
            // Example: for [1, 2] the hash is (31 * 1 + 1) * 31 + 2 = 994, matching List.hashCode.
            hash = hash * 31 + hashCode;
        }
        return hash;
    }

    public int indexOf(final Object element) {
        final Iterator iterator = this.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            if (BitUtils.areEqual(iterator.next(), element)) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    public Iterator iterator() {
        return new ListItemIterator(0, this);
    }

    public int lastIndexOf(final Object element) {
        final ListIterator listIterator = this.listIterator(this.size());
        while (listIterator.hasPrevious()) {
            if (BitUtils.areEqual(listIterator.previous(), element)) {
                // After previous returns the match, nextIndex equals that element's index, so the
                // last match wins; for [a, b, a] searching a, the result is 2.
                return listIterator.nextIndex();
            }
        }
        return -1;
    }

    public ListIterator listIterator() {
        return new ReadOnlyListIterator(this, 0);
    }

    public ListIterator listIterator(final int index) {
        return new ReadOnlyListIterator(this, index);
    }

    public final Object remove(final int index) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public final Object set(final int index, final Object element) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public final List subList(final int fromIndex, final int toIndex) {
        // Returns a view over this list, not a copy.
        return new SubListView(this, fromIndex, toIndex);
    }

    public ReadOnlyList() {
    }

    public ReadOnlyList(final int n) {
    }
}
