/*
 * Only visitMove does work, because clearing NAGs needs no knowledge of nesting, so the variation
 * callbacks stay empty.
 */
package unnamed;

import com.talviro.chess.pgn.ChessMove;

/**
 * Merged class. As a MoveVisitor it clears the NAGs of every move it visits (ChessGame.stripNags);
 * as a VariationColors it gives the move list its colours.
 */
public class NagRemover extends VariationColors implements MoveVisitor {

    @Override
    public void startVariation(int depth) {
    }

    @Override
    public void visitMove(ChessMove move, int ply, int depth, boolean isLast) {
        // Runs for every move visited, main line and variations alike.
        move.clearNags();
    }

    @Override
    public void endVariation() {
    }
}
