/*
 * Walks a game's moves and strips clock annotations from each move's comment. Only visitMove acts,
 * and the constructor ignores its argument.
 */
package unnamed;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessGame;

/**
 * Merged class; the kind the app builds (7) removes the [%clk] clock times from the comments of
 * every move it visits (ChessGame.stripClockTimes).
 */
public class ClockTimeRemover implements MoveVisitor {

    public ClockTimeRemover(int kind) {
    }

    @Override
    public void startVariation(int depth) {
    }

    @Override
    public void visitMove(ChessMove move, int ply, int depth, boolean isLast) {
        // Every match of ChessGame.CLOCK_PATTERN is removed and the rest is trimmed, so a comment
        // that held only a clock time ends up empty.
        move.setComment(ChessGame.CLOCK_PATTERN.matcher(move.getComment()).replaceAll("").trim());
    }

    @Override
    public void endVariation() {
    }
}
