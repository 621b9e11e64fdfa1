/*
 * Value object identified only by its square number: equal squares collapse in sets, and the hash
 * is the square itself.
 */
package unnamed;

/**
 * A square where the physical board differs from the game.
 */
public final class SquareDiff {
    public final int square;

    public SquareDiff(int square) {
        this.square = square;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SquareDiff && ((SquareDiff) o).square == square;
    }

    @Override
    public int hashCode() {
        return square;
    }
}
