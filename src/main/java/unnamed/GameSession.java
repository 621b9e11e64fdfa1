/*
 * Callbacks the e-board controller makes into its host screen, for orientation, moves played or
 * detected, list and position updates, synchronisation and navigation.
 */
package unnamed;

import com.talviro.chess.pgn.ChessMove;

/** What the e-board controller tells its host screen (the play screen or the position editor). */
public interface GameSession {
    void onReversedChanged(boolean reversed);

    void onMoveMade(ChessMove move);

    void onPieceMoved(ChessMove move, Integer pieceId);

    void onMoveListUpdated();

    void onPositionChanged();

    void onBoardSynchronized();

    void refreshNavigation();
}
