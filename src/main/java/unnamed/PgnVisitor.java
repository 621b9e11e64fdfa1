/*
 * Bridges MoveVisitor to appendMove: each visitMove call goes to appendMove unchanged, so
 * implementers only write appendMove.
 */
package unnamed;

import com.talviro.chess.pgn.ChessMove;

/**
 * The MoveVisitor protocol under the name PgnWriter uses.
 */
public interface PgnVisitor extends MoveVisitor {
    void appendMove(ChessMove move, int ply, int depth, boolean isLast);

    @Override
    default void visitMove(ChessMove move, int ply, int depth, boolean isLast) {
        appendMove(move, ply, depth, isLast);
    }
}
