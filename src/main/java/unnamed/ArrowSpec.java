/*
 * Describes an arrow by colour and from/to square numbers, with final fields so it can serve as a
 * hash key.
 */
package unnamed;

import com.talviro.chess.pgn.BoardColor;

import java.io.Serializable;
import java.util.Objects;

/**
 * A coloured arrow between two squares, as in PGN [%cal].
 */
public class ArrowSpec implements Serializable {
    public final BoardColor color;
    public final int from;
    public final int to;

    public ArrowSpec(BoardColor color, int from, int to) {
        this.color = color;
        this.from = from;
        this.to = to;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ArrowSpec)) return false;
        ArrowSpec a = (ArrowSpec) o;
        // Colour is compared with ==, so equal arrows need the same BoardColor instance; swapping
        // from and to gives a different arrow.
        return a.color == color && a.from == from && a.to == to;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so equal arrows land in the same bucket.
        return Objects.hash(color, from, to);
    }
}
