/*
 * The board changes that LedBoardSync's move detection reports: moves, square updates, a matched
 * position, takebacks and automatic moves.
 */
package unnamed;

import com.talviro.chess.pgn.ChessMove;

/**
 * Where LedBoardSync's move detection reports what the physical board did.
 */
public interface BoardOutput {
    void onMoveMade(ChessMove move);

    void onMoveMadeWithValue(ChessMove move, Integer index);

    void onSquareUpdated(int square, int piece, int[] boardState);

    void onPositionMatched();

    void onTakeback();

    void onAutoMove();
}
