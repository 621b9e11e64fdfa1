/*
 * Lets the user set up a chess position on a board view in setup mode and checks whether it is
 * legal before it can be returned. The board, the six piece-palette views and the side-to-move,
 * castling and en passant fields all feed one shared ChessPosition, which buildPositionFromSetup
 * and restorePosition write and the board redraws. Each edit goes through updateLegalityIndicator,
 * which may clear an en passant square that makes an otherwise legal position illegal. A hardware
 * board controller runs alongside the view only when the settings report that device, and it
 * follows the fragment's pause and resume.
 */
package com.talviro.chessdojo.ui.positioneditor;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessData;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.pgn.wrapper.LedColors;
import com.talviro.chess.view.Board;
import com.talviro.chess.view.ImageSurfaceView;
import com.talviro.chess.view.OpMode;
import com.talviro.chess.view.PieceSurfaceView;
import com.talviro.chessdojo.R;

import unnamed.UriUtils;
import unnamed.PositionChangeListener;
import unnamed.PreferencesHolder;
import unnamed.EBoardController;
import unnamed.PositionEditorClickListener;
import unnamed.GameSession;

public class PositionEditorFragment extends Fragment implements PositionChangeListener, GameSession {

    private static final String TAG = "PositionEditorFragment";
    /**
     * Bundle key for the position's FEN, written in onSaveInstanceState and read back in
     * onViewCreated.
     */
    private static final String KEY_FEN = "com.talviro.chessdojo.fen";

    /**
     * Created in onCreate, so onViewCreated and onResume, which read it, depend on onCreate having
     * run first.
     */
    public PreferencesHolder settings;

    /**
     * Stays null unless the settings' device check passes in onViewCreated; onPause and onResume
     * test for null before using it.
     */
    public EBoardController boardController;

    /**
     * Side to move, castling flags and enPassantSquare are read only by buildPositionFromSetup,
     * which copies them into the position.
     */
    public boolean whiteToMove = true;
    /**
     * Chooses the colour of the palette pieces and of the piece the board places: true gives
     * colour code 0, false gives 1.
     */
    public boolean showWhitePieces = true;
    public boolean whiteCanCastleKingside;
    public boolean whiteCanCastleQueenside;
    public boolean blackCanCastleKingside;
    public boolean blackCanCastleQueenside;
    public int fullMoveNumber = 1;
    public int enPassantSquare;

    public PieceSurfaceView queenView;
    public PieceSurfaceView bishopView;
    public PieceSurfaceView rookView;
    public View setPositionButton;
    public View errorText;
    public PieceSurfaceView kingView;
    public Board board;
    public PieceSurfaceView knightView;
    public PieceSurfaceView pawnView;
    public ImageSurfaceView initialClearButton;
    public ImageSurfaceView whiteBlackButton;

    /**
     * Replaced wholesale by restorePosition and changed in place by buildPositionFromSetup;
     * onSaveInstanceState saves its FEN.
     */
    public ChessPosition position;
    /**
     * NONE means no palette piece is chosen; selectPiece toggles between NONE and a piece.
     */
    public ChessData.Piece selectedPiece = ChessData.Piece.NONE;
    /** Whether the edited position is legal, so that the set-position button may return it. */
    public boolean canSetPosition;

    public PositionEditorFragment() {
        position = new ChessPosition();
    }

    /**
     * Gives all six palette views the same colour, so it must run again after showWhitePieces
     * changes; it needs the views bound, which onCreateView does before calling it.
     */
    public final void refreshPieceViews() {
        // piece type codes: 6 king, 5 queen, 2 rook, 4 bishop, 3 knight, 1 pawn
        int blackPieces = !showWhitePieces ? 1 : 0;
        kingView.setPiece(LedColors.pieceOf(6, blackPieces));
        queenView.setPiece(LedColors.pieceOf(5, blackPieces));
        rookView.setPiece(LedColors.pieceOf(2, blackPieces));
        bishopView.setPiece(LedColors.pieceOf(4, blackPieces));
        knightView.setPiece(LedColors.pieceOf(3, blackPieces));
        pawnView.setPiece(LedColors.pieceOf(1, blackPieces));
    }

    /**
     * At most one palette view ends up highlighted, the one matching selectedPiece; with NONE
     * every view is cleared.
     */
    public final void updatePieceSelection() {
        kingView.setSelected(selectedPiece == ChessData.Piece.KING);
        queenView.setSelected(selectedPiece == ChessData.Piece.QUEEN);
        rookView.setSelected(selectedPiece == ChessData.Piece.ROOK);
        bishopView.setSelected(selectedPiece == ChessData.Piece.BISHOP);
        knightView.setSelected(selectedPiece == ChessData.Piece.KNIGHT);
        pawnView.setSelected(selectedPiece == ChessData.Piece.PAWN);
    }

    /**
     * Tapping the selected piece again clears it, so the board is then given the NONE piece code
     * to place.
     */
    public final void selectPiece(ChessData.Piece piece) {
        if (selectedPiece == piece) {
            selectedPiece = ChessData.Piece.NONE;
        } else {
            selectedPiece = piece;
        }
        boolean useWhitePieces = false;
        if (showWhitePieces) {
            useWhitePieces = true;
        }
        // The piece code passed is the enum ordinal of selectedPiece, and the colour is 0 for
        // white and 1 for black.
        board.setSetupPiece(LedColors.pieceOf(selectedPiece.ordinal(), !useWhitePieces ? 1 : 0));
    }

    /**
     * Move, flip, move-list, position and sync events are ignored; the editor reacts to board
     * edits only through updatePosition.
     */
    @Override
    public final void onMoveMade(ChessMove move) {

    }

    @Override
    public final void onReversedChanged(boolean reversed) {

    }

    @Override
    public final void onMoveListUpdated() {

    }

    @Override
    public final void onPositionChanged() {

    }

    @Override
    public final void onBoardSynchronized() {

    }

    /**
     * The options menu is enabled here so that onPrepareOptionsMenu runs and can set the flip
     * icon.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = requireContext();
        settings = new PreferencesHolder(context);
        setHasOptionsMenu(true);
    }

    /**
     * Each button gets a PositionEditorClickListener holding this fragment and an integer action
     * code. The board is put in SETUP mode and reports edits to this fragment.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.position_editor_fragment, container, false);
        board = view.findViewById(R.id.board);
        kingView = view.findViewById(R.id.king);
        kingView.setOnClickListener(new PositionEditorClickListener(this, 6));
        queenView = view.findViewById(R.id.queen);
        queenView.setOnClickListener(new PositionEditorClickListener(this, 7));
        rookView = view.findViewById(R.id.rook);
        rookView.setOnClickListener(new PositionEditorClickListener(this, 8));
        bishopView = view.findViewById(R.id.bishop);
        bishopView.setOnClickListener(new PositionEditorClickListener(this, 0));
        knightView = view.findViewById(R.id.knight);
        knightView.setOnClickListener(new PositionEditorClickListener(this, 1));
        pawnView = view.findViewById(R.id.pawn);
        pawnView.setOnClickListener(new PositionEditorClickListener(this, 2));
        errorText = view.findViewById(R.id.error_text);
        setPositionButton = view.findViewById(R.id.button_set_position);
        setPositionButton.setOnClickListener(new PositionEditorClickListener(this, 3));
        whiteBlackButton = view.findViewById(R.id.white_black);
        whiteBlackButton.setOnClickListener(new PositionEditorClickListener(this, 4));
        initialClearButton = view.findViewById(R.id.initial_clear);
        initialClearButton.setOnClickListener(new PositionEditorClickListener(this, 5));
        board.setOpMode(OpMode.SETUP);
        board.setPositionChangeListener(this);
        board.setShowCoordinates(1);
        refreshPieceViews();
        whiteBlackButton.setImageId(R.drawable.ic_white_black);
        initialClearButton.setImageId(R.drawable.ic_initial_clear);
        return view;
    }

    /**
     * The controller is paused before the superclass call, mirroring onResume, which resumes it
     * after the superclass call.
     */
    @Override
    public final void onPause() {
        if (boardController != null) {
            boardController.pause();
        }
        super.onPause();
    }

    /**
     * The icon follows the board's flipped flag; if the board is not yet created, the white-bottom
     * icon is used.
     */
    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.item_flip_board);
        if (board != null && !board.flipped) {
            item.setIcon(R.drawable.ic_menu_rotate_black_bottom);
            return;
        }
        item.setIcon(R.drawable.ic_menu_rotate_white_bottom);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (boardController != null) {
            boardController.resume();
        }
        // Only on releases older than VANILLA_ICE_CREAM are the system bars updated, with the
        // negated device flag passed through.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            AppCompatActivity baseActivity = (AppCompatActivity) getActivity();
            if (baseActivity != null) {
                UriUtils.updateSystemBars(baseActivity, !this.settings.isChessnutDevice());
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        // The current position's FEN is stored so that a recreated view can show the same edit.
        state.putString(KEY_FEN, this.position.getFen());
    }

    /**
     * The controller starts before the position is loaded. A saved FEN wins over the stored
     * preference, and a saved state lacking the key returns early, leaving the position from
     * construction.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        if (this.settings.isChessnutDevice()) {
            this.boardController = new EBoardController(this, this.board);
            this.boardController.setupMode = true;
            this.boardController.start();
        }
        if (savedInstanceState != null) {
            CharSequence fenString = savedInstanceState.getCharSequence(KEY_FEN);
            if (fenString != null) {
                restorePosition(fenString.toString());
                return;
            } else {
                return;
            }
        }
        // Falls back to the FEN of a freshly constructed ChessPosition when the preference is
        // missing.
        restorePosition(this.settings.state.getString("initialPosition", new ChessPosition().getFen()));
    }

    /**
     * If the FEN does not parse, the error is logged and both the position and the board stay as
     * they were.
     */
    public final void restorePosition(String fenString) {
        try {
            this.position = new ChessPosition(fenString);
            this.board.setSetupPosition(this.position);
            this.board.invalidate();
            updateLegalityIndicator(this.position);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "bad fen in saved instance state: " + fenString);
        }
    }

    /**
     * Changes the given position when it drops its en passant square, so callers see that change
     * on their own object.
     */
    public final void updateLegalityIndicator(ChessPosition position) {
        if (!position.isLegal()) {
            // an illegal position may become legal once the en passant square is cleared
            try {
                // The test runs on a copy, so the original is changed only when clearing the
                // square (-1) makes it legal.
                ChessPosition withoutEnPassant = new ChessPosition(position);
                withoutEnPassant.setEnPassantSquare(-1);
                if (withoutEnPassant.isLegal()) {
                    position.setEnPassantSquare(-1);
                }
            } catch (IllegalArgumentException e) {
                // the position is left unchanged
            }
        }
        Log.d(TAG, "Position is ".concat(position.isLegal() ? "legal" : "not legal"));
        canSetPosition = position.isLegal();
        // INVISIBLE rather than GONE keeps both views' space in the layout, so toggling them does
        // not shift the screen.
        setPositionButton.setVisibility(position.isLegal() ? View.VISIBLE : View.INVISIBLE);
        errorText.setVisibility(!position.isLegal() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public final void onPieceMoved(ChessMove move, Integer cursorIndex) {

    }

    @Override
    public final void refreshNavigation() {

    }

    /** The board's touch listener reports a piece lifted or dropped in setup mode. */
    public final void updatePosition(ChessPosition position) {
        updateLegalityIndicator(position);
    }

    /** The menu acts only while the editor is attached to its activity. */
    public final boolean validateInput() {
        return isAdded();
    }

    /**
     * Castling letters are appended in K, Q, k, q order, so all four flags give "KQkq" and none
     * gives "-".
     */
    public final void buildPositionFromSetup(int moveNumber) {
        String castling = "";
        if (this.whiteCanCastleKingside) {
            castling = castling + "K";
        }
        if (this.whiteCanCastleQueenside) {
            castling = castling + "Q";
        }
        if (this.blackCanCastleKingside) {
            castling = castling + "k";
        }
        if (this.blackCanCastleQueenside) {
            castling = castling + "q";
        }
        if (castling.isEmpty()) {
            castling = "-";
        }
        this.position.setCastling(castling);
        this.position.updateCastlingRights();
        if (this.whiteToMove) {
            this.position.setSideToMove(0);
        } else {
            this.position.setSideToMove(1);
        }
        // A move number outside 1 to 999 keeps the existing ply. For move 5, white to move gives
        // ply 5*2-2 = 8, and black to move gives 9.
        if (moveNumber > 0 && moveNumber < 1000) {
            this.position.setPly((moveNumber * 2) - (this.whiteToMove ? 2 : 1));
        }
        // The field's value is passed as is; -1 is the value updateLegalityIndicator uses to clear
        // the square.
        this.position.setEnPassantSquare(this.enPassantSquare);
        Log.d(TAG, "Set en passant to square " + this.enPassantSquare);
        // The legality check runs before the board is redrawn, so a cleared en passant square is
        // already shown.
        updateLegalityIndicator(this.position);
        this.board.setSetupPosition(this.position);
        this.board.invalidate();
    }
}
