/*
 * changedSquares gathers every square reported, while lifted works as a stack of piece codes taken
 * off the board. pieceAfterChange must be called for each change in the order the board reports
 * them.
 */
package unnamed;

import com.talviro.chess.pgn.wrapper.ChessPosition;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Follows pieces on a board that reports occupancy only: a lifted piece is remembered, so the
 * square it is put on gets that piece.
 */
public final class MoveTracker {
    public final HashSet changedSquares = new HashSet();
    public final ArrayList<Integer> lifted = new ArrayList<>();

    /**
     * The piece now on square: 0 when emptied, else the last lifted piece of the side to move
     * (any lifted piece, then the game's piece there, then a pawn of the side to move).
     */
    public int pieceAfterChange(ChessPosition position, int[] squares, int square, boolean emptied) {
        changedSquares.add(new SquareDiff(square));
        if (emptied) {
            if (squares[square] != 0) {
                lifted.add(squares[square]);
            }
            return 0;
        }
        int side = position.getSideToMove();
        for (int i = lifted.size() - 1; i >= 0; i--) {
            int piece = lifted.get(i);
            // Codes of 128 and up count as side 1. Choosing a piece also drops everything lifted
            // after it: lifted [5, 130] with side 0 skips 130, returns 5 and leaves the list
            // empty.
            if ((piece >= 128 ? 1 : 0) == side) {
                lifted.subList(i, lifted.size()).clear();
                return piece;
            }
        }
        if (!lifted.isEmpty()) {
            return lifted.remove(lifted.size() - 1);
        }
        if (position.getPiece(square) != 0) {
            return position.getPiece(square);
        }
        // With nothing lifted and nothing known on the square, the result is 1 for side 0 and 129
        // for side 1.
        return 1 + 128 * side;
    }
}
