/*
 * An immutable pair of an int index and an untyped value, both set once in the constructor.
 */
package unnamed;

/**
 * Merged class; the chess kind pairs a move with its index in a list (-1 and null when none).
 */
public class IndexedMove {
    public final int index;
    public final Object value;

    public IndexedMove(int index, Object value) {
        this.index = index;
        this.value = value;
    }
}
