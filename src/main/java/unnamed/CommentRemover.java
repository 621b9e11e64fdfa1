/*
 * Visitor that blanks the comments of each move it is handed; the variation hooks do nothing.
 */
package unnamed;

import com.talviro.chess.pgn.ChessMove;

/**
 * Clears the comments and pre-move comments of every move it visits.
 */
public class CommentRemover implements MoveVisitor {

    @Override
    public void startVariation(int depth) {
    }

    @Override
    public void visitMove(ChessMove move, int ply, int depth, boolean isLast) {
        // Both comment fields become empty strings, not null.
        move.setComment("");
        move.setPreMoveComment("");
    }

    @Override
    public void endVariation() {
    }
}
