/*
 * Works out board orientation by counting White's pieces (codes 1-127) in the first and last 16
 * squares. resolveFlip tells the owner when the orientation changes, while resolveReversed only
 * returns it. Both turn a reversed layout round in place.
 */
package unnamed;

/**
 * Tells from a full layout whether the board stands reversed (White's pieces on ranks 7-8).
 */
public final class BoardOrientation {
    /** 1 reversed, 0 normal, -1 when the layout does not tell. */
    public static int detect(int[] squares) {
        int low = 0;
        int high = 0;
        for (int i = 0; i < 16; i++) {
            // App codes below 128 are White's, and black codes start at 129.
            if (squares[i] > 0 && squares[i] < 128) {
                low++;
            }
            if (squares[63 - i] > 0 && squares[63 - i] < 128) {
                high++;
            }
        }
        // At least eight White pieces on one side and none on the other are needed. For example, a
        // reversed start layout has 16 White pieces high and none low, which gives 1; a single
        // White piece on the other side gives -1.
        if (high >= 8 && low == 0) {
            return 1;
        }
        if (low >= 8 && high == 0) {
            return 0;
        }
        return -1;
    }

    /**
     * The orientation after this layout; a change is reported to owner, and a reversed layout is
     * turned round in place.
     */
    public static boolean resolveFlip(int[] squares, boolean flipped, ChessBoardView owner) {
        int detected = detect(squares);
        // An undecided layout keeps the orientation already known.
        boolean reversed = detected < 0 ? flipped : detected == 1;
        if (reversed != flipped) {
            // The owner is told only when the orientation changes.
            owner.setBoardReversed(reversed);
        }
        if (reversed) {
            BoardHelper.reverse(squares);
        }
        return reversed;
    }

    /**
     * The orientation of a layout from the Evo service, the known one when it does not tell; a
     * reversed layout is turned round in place.
     */
    public static boolean resolveReversed(int[] squares, boolean reversed, ChessnutEvoDriver handler) {
        int detected = detect(squares);
        boolean result = detected < 0 ? reversed : detected == 1;
        if (result) {
            BoardHelper.reverse(squares);
        }
        return result;
    }
}
