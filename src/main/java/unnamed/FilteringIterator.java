/*
 * Lazily iterates a sequence in one of two modes: mode 0 yields only elements for which the
 * FilteringSequence predicate returns false, and mode 1 yields elements while the
 * TakeWhileSequence predicate holds and stops for good at the first that fails. state is -1 while
 * the next element is not yet looked up, 1 when pending holds it and 0 when the source is done.
 * hasNext and next look ahead only from -1, and next resets to -1 after handing out pending.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class FilteringIterator implements Iterator, ReadOnlyMarker {
    public final int mode;
    public final ItemSequence source;
    public final Iterator iterator;
    public int state;
    public Object pending;

    public void advanceFiltered() {
        final FilteringSequence filtering = (FilteringSequence) source;
        while (iterator.hasNext()) {
            final Object next = iterator.next();
            // Keeps elements whose predicate is false; example: over 1, 2, 3 with an is-even
            // predicate, this yields 1 and 3.
            if (!(Boolean) ((SingleArgFunction) filtering.predicate).invoke(next)) {
                pending = next;
                state = 1;
                return;
            }
        }
        state = 0;
    }

    public void advanceWhile() {
        if (iterator.hasNext()) {
            final Object next = iterator.next();
            // The first failing element is consumed and dropped; with predicate x < 3 over 1, 2,
            // 5, 1 only 1 and 2 come out.
            if ((Boolean) ((TakeWhileSequence) source).predicate.invoke(next)) {
                state = 1;
                pending = next;
                return;
            }
        }
        // State 0 is final: lookahead happens only from -1, so nothing after the stop is read.
        state = 0;
    }

    public final boolean hasNext() {
        switch (this.mode) {
            default: {
                if (this.state == -1) {
                    this.advanceFiltered();
                }
                return this.state == 1;
            }
            case 1: {
                if (this.state == -1) {
                    this.advanceWhile();
                }
                return this.state == 1;
            }
        }
    }

    public final Object next() {
        switch (this.mode) {
            default: {
                if (this.state == -1) {
                    this.advanceFiltered();
                }
                if (this.state == 0) {
                    throw new NoSuchElementException();
                }
                final Object pending = this.pending;
                // pending is cleared so the iterator no longer holds the returned element, and
                // state -1 makes the next call look ahead again.
                this.pending = null;
                this.state = -1;
                return pending;
            }
            case 1: {
                if (this.state == -1) {
                    this.advanceWhile();
                }
                if (this.state == 0) {
                    throw new NoSuchElementException();
                }
                final Object pending2 = this.pending;
                this.pending = null;
                this.state = -1;
                return pending2;
            }
        }
    }

    public final void remove() {
        switch (this.mode) {
            default: {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
            case 1: {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        }
    }

    public FilteringIterator(final FilteringSequence source) {
        this.mode = 0;
        this.source = source;
        // The FilteringSequence's own source must be a TakeWhileSequence, or this cast throws
        // ClassCastException.
        this.iterator = new SequenceIterator((TakeWhileSequence) source.source);
        this.state = -1;
    }

    public FilteringIterator(final TakeWhileSequence source) {
        this.mode = 1;
        this.source = source;
        this.iterator = source.source.iterator();
        this.state = -1;
    }
}
