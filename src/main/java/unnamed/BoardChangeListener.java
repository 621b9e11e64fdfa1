/*
 * The board's host receives legal moves made on the board and is told when the move list changes.
 */
package unnamed;

import com.talviro.chess.pgn.ChessMove;

/**
 * The host of a Board: it gets the legal moves entered on the board and is told when the board
 * shows another position.
 */
public interface BoardChangeListener {
    void onMoveMade(ChessMove move);

    void onMoveListUpdated();
}
