/*
 * Handles a choice from a promotion piece list shown in a dialog. The two stored ints go into the
 * board's selectedSquare and dragTargetSquare, and the clicked position picks the piece.
 * Board.findLegalMove then looks up the matching move in the current position. A move that is
 * found is sent to the board's change listener if one is set, and the dialog is dismissed in every
 * case.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessData;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.view.Board;
import com.talviro.util.Optional;

public final class PromotionPicker implements AdapterView.OnItemClickListener {
    public final Board board;
    public final AlertDialog dialog;
    public final int fromFile;
    public final int fromRank;

    public PromotionPicker(Board board, int file, int rank, AlertDialog dialog) {
        this.board = board;
        this.fromFile = file;
        this.fromRank = rank;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        ChessData.Piece piece;
        int file = this.fromFile;
        // These are set before the legal-move check, so they change even when the position has no
        // legal moves.
        board.selectedSquare = file;
        int rank = this.fromRank;
        board.dragTargetSquare = rank;
        ChessData.Piece noPiece = ChessData.Piece.NONE;
        ChessPosition chessPosition = board.walker.getPosition();
        if (chessPosition.getLegalMoves().size() > 0) {
            // List order: queen, rook, bishop, knight
            if (position == 0) {
                piece = ChessData.Piece.QUEEN;
            } else if (position == 1) {
                piece = ChessData.Piece.ROOK;
            } else if (position == 2) {
                piece = ChessData.Piece.BISHOP;
            } else if (position != 3) {
                piece = noPiece;
            } else {
                piece = ChessData.Piece.KNIGHT;
            }
            Optional legalMove = Board.findLegalMove(chessPosition, file, rank, piece);
            if (legalMove.isPresent() && board.boardChangeListener.isPresent()) {
                board.boardChangeListener.get().onMoveMade((ChessMove) legalMove.get());
            }
            board.clearSelection();
        }
        this.dialog.dismiss();
    }
}
