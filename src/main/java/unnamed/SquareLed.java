/*
 * Value object equal by both colour and square, with a hash built from the same two fields so it
 * agrees with equals. Serializable lets it be written out with both fields.
 */
package unnamed;

import com.talviro.chess.pgn.BoardColor;

import java.io.Serializable;
import java.util.Objects;

/**
 * A coloured square, as in PGN [%csl].
 */
public class SquareLed implements Serializable {
    public final BoardColor color;
    public final int square;

    public SquareLed(BoardColor color, int square) {
        this.color = color;
        this.square = square;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SquareLed && ((SquareLed) o).color == color && ((SquareLed) o).square == square;
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, square);
    }
}
