/*
 * Compares the board's new occupancy with the previously known piece codes, square by square, and
 * moves one piece code on the owner when exactly one square emptied and one filled.
 */
package unnamed;

/**
 * A plain move seen on an occupancy-only board: one square emptied and one filled.
 */
public final class MoveDetection {
    /**
     * Reports the move to owner and returns true; false when the change is anything else.
     */
    public static boolean detect(ChessBoardView owner, int[] occupancy, int[] squares) {
        int from = -1;
        int to = -1;
        for (int square = 0; square < 64; square++) {
            boolean occupied = occupancy[square] != 0;
            if (occupied == (squares[square] != 0)) {
                continue;
            }
            // A second emptied square, as castling gives, rejects the change here; a capture
            // leaves its target occupied, so no "to" is found and the change fails below.
            if (occupied) {
                if (to >= 0) {
                    return false;
                }
                to = square;
            } else {
                if (from >= 0) {
                    return false;
                }
                from = square;
            }
        }
        if (from < 0 || to < 0) {
            return false;
        }
        // For example, code 5 on square 12, now empty there and newly occupied on square 28,
        // clears square 12 and sets square 28 to 5.
        owner.onSquareChanged(from, 0);
        owner.onSquareChanged(to, squares[from]);
        return true;
    }
}
