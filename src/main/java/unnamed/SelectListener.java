/*
 * Implemented by whatever reacts to a pick; the chart passes the chosen move.
 */
package unnamed;

import com.talviro.chess.pgn.ChessMove;

/**
 * Told when a move is picked in the evaluation chart.
 */
public interface SelectListener {
    void onMoveSelected(ChessMove move);
}
