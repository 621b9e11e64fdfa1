/*
 * Dispatches the position editor's buttons by an action code fixed at construction. Piece codes
 * select a piece on the fragment. Other codes hand off to the activity, flip the piece colour, or
 * toggle the board. It reads and writes the fragment's fields (showWhitePieces, selectedPiece,
 * board, position) directly, so these must be set up before any click.
 */
package unnamed;

import android.view.View;

import com.talviro.chess.pgn.wrapper.ChessData;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.pgn.wrapper.LedColors;
import com.talviro.chessdojo.ui.positioneditor.PositionEditorActivity;
import com.talviro.chessdojo.ui.positioneditor.PositionEditorFragment;

/**
 * The editor's buttons: 6 king, 7 queen, 8 rook, 0 bishop, 1 knight, 2 pawn pick a piece;
 * 3 sets the position; 4 switches the piece colour; 5 switches between the start position and an
 * empty board.
 */
public final class PositionEditorClickListener implements View.OnClickListener {
    public static final String EMPTY_FEN = "8/8/8/8/8/8/8/8 w - - 0 1";

    public final PositionEditorFragment fragment;
    public final int action;

    public PositionEditorClickListener(PositionEditorFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 3:
                ((PositionEditorActivity) fragment.getActivity()).onSetPositionClick(v);
                return;
            case 4:
                // Order matters: flip the flag, redraw the piece palette in the new colour, then
                // give the board the same piece in that colour (0 white, 1 black), and finally
                // redraw the selection highlight.
                fragment.showWhitePieces = !fragment.showWhitePieces;
                fragment.refreshPieceViews();
                fragment.board.setSetupPiece(LedColors.pieceOf(fragment.selectedPiece.ordinal(), fragment.showWhitePieces ? 0 : 1));
                fragment.updatePieceSelection();
                return;
            case 5:
                // Any occupied square clears the board; an empty board gets a new ChessPosition's
                // start position. From a custom position the first press empties the board and the
                // second restores the start.
                fragment.restorePosition(hasPieces(fragment.position) ? EMPTY_FEN : new ChessPosition().getFen());
                return;
            default:
                // Every code other than 3, 4 and 5 is treated as a piece button.
                fragment.selectPiece(pieceOf(action));
                fragment.updatePieceSelection();
        }
    }

    public static ChessData.Piece pieceOf(int action) {
        switch (action) {
            case 6:
                return ChessData.Piece.KING;
            case 7:
                return ChessData.Piece.QUEEN;
            case 8:
                return ChessData.Piece.ROOK;
            case 0:
                return ChessData.Piece.BISHOP;
            case 1:
                return ChessData.Piece.KNIGHT;
            default:
                // Code 2 and any unknown code both select a pawn.
                return ChessData.Piece.PAWN;
        }
    }

    public static boolean hasPieces(ChessPosition position) {
        for (int square = 0; square < 64; square++) {
            // A square whose piece reads 0 counts as empty; one non-zero square is enough to
            // return true.
            if (position.getPiece(square) != 0) {
                return true;
            }
        }
        return false;
    }
}
