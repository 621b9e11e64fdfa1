/*
 * Drags pieces across the board, both in play (when canInteract allows it) and in SETUP mode.
 * ACTION_DOWN lifts a piece and records the drag state on the board. The first ACTION_MOVE turns
 * dragPending into dragging and moves the drag point. ACTION_UP drops the piece as a move or a
 * setup placement, and ACTION_CANCEL undoes the lift. Any event not consumed is passed on to the
 * swipe listener, which records the points and swipe action that the click listeners read later.
 */
package com.talviro.chess.view;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chessdojo.ui.positioneditor.PositionEditorFragment;

import java.util.ArrayList;

/**
 * Touch handler for the chess board.
 * Handles dragging pieces during play and in setup mode; all other
 * touch events go to the board's gesture detector.
 */
public final class BoardTouchListener implements View.OnTouchListener {

	public final Board board;

	public BoardTouchListener(final Board board) {
		this.board = board;
	}

	@Override
	public final boolean onTouch(final View view, final MotionEvent e) {
		boolean isPlayerTurn = board.canInteract();
		if (isPlayerTurn || board.opMode == OpMode.SETUP) {
			final int x = Float.valueOf(e.getX()).intValue();
			final int y = Float.valueOf(e.getY()).intValue();
			switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// A press is ignored while coloring or while a drag is already running.
					if (board.colorMode != Board.ColorMode.OFF || board.dragging) {
						break;
					}
					final int square = board.touchToSquare(x, y);
					if (board.isMovablePiece(square) && !board.isCastlingMove(square)) {
						board.dragPiece = board.walker.getPosition().getPiece(square);
						board.updateLegalTargets(square);
						startDrag(x, y, square);
						// Pressing the selected square again clears the selection; pressing any
						// other square selects it.
						if (board.selectedSquare == square) {
							board.selectedSquare = -1;
						} else {
							board.selectedSquare = square;
						}
						// The walker's position is left untouched. dragPosition is a copy with the
						// lifted square emptied, so the board can be drawn without the dragged
						// piece.
						board.dragPosition = new ChessPosition(board.walker.getPosition());
						board.dragPosition.setPiece(square, 0);
						board.dragPending = true;
						// Returning true skips the swipe listener for this press.
						return true;
					} else if (board.opMode == OpMode.SETUP && board.setupPosition != null && square != -1) {
						final int piece = board.setupPosition.getPiece(square);
						if (piece != 0) {
							board.dragPiece = piece;
							startDrag(x, y, square);
							// In setup mode the piece really leaves setupPosition, so it must be
							// put back on drop or cancel.
							board.setupPosition.setPiece(square, 0);
							if (board.positionChangeListener != null) {
								final ChessPosition position = board.setupPosition;
								// The listener is cast to PositionEditorFragment, which gets a new
								// legality check and the position.
								final PositionEditorFragment fragment = (PositionEditorFragment) board.positionChangeListener;
								fragment.updateLegalityIndicator(position);
								fragment.position = position;
							}
							board.dragPending = true;
							return true;
						}
					}
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					// The first move after a press turns dragPending into dragging, which marks an
					// actual drag in progress and ends any selection.
					if (board.dragPending || board.dragging) {
						board.dragging = true;
						board.dragPending = false;
						board.selectedSquare = -1;
						board.dragPoint.x = x;
						board.dragPoint.y = y;
						board.invalidate();
						return true;
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL: {
					// A cancelled drag in the editor puts the lifted piece back on its square.
					if ((board.dragging || board.dragPending) && board.opMode == OpMode.SETUP && board.setupPosition != null) {
						// lastSetupSquare, set in startDrag, is the square the piece was lifted
						// from.
						board.setupPosition.setPiece(board.lastSetupSquare, board.dragPiece);
						board.dragPending = false;
						if (board.positionChangeListener != null) ((PositionEditorFragment) board.positionChangeListener).updateLegalityIndicator(board.setupPosition);
					}
					// In play mode nothing was removed from the position, so clearing the flags
					// and legal targets undoes the drag.
					if (board.dragging) {
						board.dragging = false;
						board.dragPending = false;
						board.legalMovesFromSelected = new ArrayList();
						board.invalidate();
						return true;
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					if (board.dragging) {
						// Subtracting dragOrigin gives the dragged piece's left edge, and half a
						// square finds its centre. For example, with squareSize 100, a press at x
						// 130 in a square starting at 100 gives dragOrigin.x 30; a release at 455
						// tests 455 - 30 + 50 = 475.
						final int moveToSquare = board.touchToSquare(
								(x - board.dragOrigin.x) + (board.squareSize / 2),
								(y - board.dragOrigin.y) + (board.squareSize / 2)
						);
						final int moveFromSquare = board.lastSetupSquare;

						// A drop on the source square is no move: setup puts the piece back, and
						// play mode keeps the square selected.
						if (moveFromSquare == moveToSquare) {
							if (board.opMode == OpMode.SETUP) {
								board.placeSetupPiece(moveFromSquare);
							} else {
								board.selectedSquare = moveFromSquare;
							}
							board.dragTargetSquare = -1;
							board.dragging = false;
							board.dragPending = false;
							board.invalidate();
							return true;
						}

						if (board.opMode == OpMode.SETUP && moveToSquare >= 0
								&& board.setupPosition != null) {
							// A setup drop replaces whatever piece stood on the target square.
							board.setupPosition.setPiece(moveToSquare, board.dragPiece);
							if (board.positionChangeListener != null) {
								final ChessPosition position = board.setupPosition;
								final PositionEditorFragment fragment = (PositionEditorFragment) board.positionChangeListener;
								fragment.updateLegalityIndicator(position);
								fragment.position = position;
							}
						} else {
							// Otherwise the drag is handed to the board as a move from the source
							// to the target square.
							board.makeMove(moveFromSquare, moveToSquare);
						}

						board.dragging = false;
						board.dragPending = false;
						board.legalMovesFromSelected = new ArrayList();
						board.invalidate();
						return true;
					} else if (board.dragPending) {
						// The press was released without a move event. In setup mode the lifted
						// piece goes to the square under the release point.
						board.dragPending = false;
						if (board.opMode == OpMode.SETUP && board.setupPosition != null) {
							board.setupPosition.setPiece(board.touchToSquare(
									Float.valueOf(e.getX()).intValue(),
									Float.valueOf(e.getY()).intValue()), board.dragPiece);
							board.placeSetupPiece(board.touchToSquare(
									Float.valueOf(e.getX()).intValue(),
									Float.valueOf(e.getY()).intValue()));
						}
						board.invalidate();
					}
					break;
				}
			}
		}
		// The swipe listener sees every event not consumed above, which keeps its press, release
		// and swipe data current.
		board.swipeListener.onTouch(view, e);
		return false;
	}

	/**
	 * Stores the pointer, the pointer's offset inside its square (dragOrigin) and the source
	 * square. ACTION_UP and ACTION_CANCEL use these values for both play and setup.
	 */
	public final void startDrag(final int x, final int y, final int sq) {
		board.dragPoint.x = x;
		board.dragPoint.y = y;
		final Point orig = board.squareOrigin(board.pixelToSquare(x, y));
		board.dragOrigin.x = x - orig.x;
		board.dragOrigin.y = y - orig.y;
		board.lastSetupSquare = sq;
	}
}
