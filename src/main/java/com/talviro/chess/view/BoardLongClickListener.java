/*
 * Handles a long press using the gesture state that the board's swipe listener recorded. A
 * detected swipe goes to Board.swipe; otherwise the press becomes a long tap, depending on the
 * operation mode.
 */
package com.talviro.chess.view;

import android.view.View;

/**
 * Long press handler for the chess board.
 * Handles swipes and long taps in view and edit mode.
 */
public final class BoardLongClickListener implements View.OnLongClickListener {

	public final Board board;

	public BoardLongClickListener(final Board board) {
		this.board = board;
	}

	@Override
	public final boolean onLongClick(final View view) {
		if (board.colorMode != Board.ColorMode.OFF) {
			// Returning false leaves the long press unconsumed, so it does nothing while a color
			// mode is active.
			return false;
		}
		if (board.swipeListener.swipeAction != SwipeDetector.Action.NONE) {
			Board.swipe(board, board.swipeListener.swipeAction);
		} else {
			final float x = board.swipeListener.downX;
			final float y = board.swipeListener.downY;

			if (board.opMode == OpMode.VIEW) {
				board.onLongTap(x);
			} else if (board.opMode == OpMode.EDIT) {
				final int position = board.touchToSquare(Float.valueOf(x).intValue(), Float.valueOf(y).intValue());
				// In edit mode a long tap fires only off the board, or when no square is selected
				// and the touched square is empty or there is no position.
				if (position == -1) {
					board.onLongTap(x);
				} else if (board.selectedSquare == -1
						&& (!board.walker.hasPosition() || board.walker.getPosition().getPiece(position) == 0)) {
					board.onLongTap(x);
				}
			}
		}
		// Returning true consumes the long press.
		return true;
	}
}
