/*
 * Callbacks for a depth-first walk of a game tree; an implementation can track nesting by pairing
 * startVariation with endVariation.
 */
package unnamed;

import com.talviro.chess.pgn.ChessMove;

/**
 * Receives the moves of a game tree, depth-first; each variation is wrapped in startVariation
 * and endVariation. ply is the ply the move is played from, depth 0 the main line.
 */
public interface MoveVisitor {
    void startVariation(int depth);

    void visitMove(ChessMove move, int ply, int depth, boolean isLast);

    void endVariation();
}
