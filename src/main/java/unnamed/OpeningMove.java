/*
 * Holds one book move with its rating and sorts by rating from lowest to highest. When two ratings
 * are equal, the move's SAN text breaks the tie, so two distinct moves never compare as equal.
 */
package unnamed;

import com.talviro.chess.pgn.ChessMove;

/**
 * A book move with its rating; ordered by rating, then by SAN.
 */
public class OpeningMove implements Comparable<OpeningMove> {
    public final ChessMove move;
    public final float rating;

    public OpeningMove(ChessMove move, float rating) {
        this.move = move;
        this.rating = rating;
    }

    @Override
    public int compareTo(OpeningMove o) {
        int c = Float.compare(rating, o.rating);
        return c != 0 ? c : move.getNotation().compareTo(o.move.getNotation());
    }
}
