/*
 * Layout helpers for the board drivers. reverse swaps squares i and 63-i for the first 32 squares.
 * matches compares only occupancy and hands any difference to MoveDetection.detect.
 */
package unnamed;

/**
 * Layout helpers of the board drivers.
 */
public final class BoardHelper {
    /** Turns a layout round (a1 <-> h8) in place. */
    public static void reverse(int[] squares) {
        for (int i = 0; i < 32; i++) {
            int piece = squares[i];
            squares[i] = squares[63 - i];
            squares[63 - i] = piece;
        }
    }

    /**
     * True when the reported occupancy equals the known board, or when it shows one plain move,
     * which is then reported to owner.
     */
    public static boolean matches(ChessBoardView owner, int[] reported, int[] known) {
        boolean same = true;
        for (int i = 0; i < 64; i++) {
            // Only empty versus occupied is compared, so two pieces that swapped places still
            // count as the same board.
            if ((reported[i] != 0) != (known[i] != 0)) {
                same = false;
                break;
            }
        }
        return same || MoveDetection.detect(owner, reported, known);
    }
}
