/*
 * Turns a finished click on the board into a square color, an arrow, a swipe or a tap. It reads
 * the press and release points and the swipe action that the board's swipe listener recorded, so
 * that listener must already have seen the gesture when onClick runs. With a color mode other than
 * OFF, press and release on one square add a colored square to the current move, while a completed
 * swipe between two squares adds an arrow. With coloring off, the gesture goes to Board.swipe or
 * Board.onTap.
 */
package com.talviro.chess.view;

import android.util.Log;
import android.view.View;

import com.talviro.chess.pgn.BoardColor;

import unnamed.ArrowAnnotation;
import unnamed.SquareLed;

/**
 * Click handler for the chess board.
 * Handles square and arrow coloring, swipes and taps.
 */
public final class BoardClickListener implements View.OnClickListener {

	public final Board board;

	public BoardClickListener(final Board board) {
		this.board = board;
	}

	@Override
	public final void onClick(final View v) {
		if (board.colorMode != Board.ColorMode.OFF) {
			final float downX = board.swipeListener.downX;
			final float downY = board.swipeListener.downY;
			final float upX = board.swipeListener.upX;
			final float upY = board.swipeListener.upY;

			// With no position there is no current move to annotate, so the click is dropped.
			if (!board.walker.hasPosition()) {
				return;
			}

			final int downSquare = board.touchToSquare(Float.valueOf(downX).intValue(), Float.valueOf(downY).intValue());
			final int upSquare = board.touchToSquare(Float.valueOf(upX).intValue(), Float.valueOf(upY).intValue());
			// touchToSquare gives -1 for a point off the board, so a gesture that starts or ends
			// outside adds nothing.
			if (downSquare == -1 || upSquare == -1) {
				return;
			}
			if (downSquare == upSquare) {
				Log.d("Board", "color square " + downSquare + " in " + board.colorMode);
				BoardColor color;
				// color modes following OFF map to red, blue, green, then yellow
				switch (board.colorMode.ordinal()) {
					case 1:
						color = BoardColor.R;
						break;
					case 2:
						color = BoardColor.B;
						break;
					case 3:
						color = BoardColor.G;
						break;
					default:
						color = BoardColor.Y;
						break;
				}
				// The colored square is attached to the current move, so it belongs to that move
				// rather than to the board.
				board.walker.getCurrentMove().addSquareColor(
						new SquareLed(color, upSquare));
				board.invalidate();
			} else if (board.swipeListener.swipeAction == SwipeDetector.Action.NONE || board.swipeListener.swipeAction == SwipeDetector.Action.INCOMPLETE) {
				// The squares differ but no complete swipe was detected, so nothing is added and
				// the board is only redrawn.
				board.invalidate();
			} else {
				Log.d("Board", "color arrow from " + downSquare + " to " + upSquare + " in " + board.colorMode);
				BoardColor color;
				// Same mapping as for squares: ordinal 1 gives R, 2 gives B, 3 gives G, and any
				// other ordinal gives Y.
				switch (board.colorMode.ordinal()) {
					case 1:
						color = BoardColor.R;
						break;
					case 2:
						color = BoardColor.B;
						break;
					case 3:
						color = BoardColor.G;
						break;
					default:
						color = BoardColor.Y;
						break;
				}
				// The arrow runs from the press square to the release square.
				board.walker.getCurrentMove().addArrow(
						new ArrowAnnotation(color, downSquare, upSquare)
				);
				board.invalidate();
			}
		} else if (board.swipeListener.swipeAction != SwipeDetector.Action.NONE) {
			Log.d("Board", "swipe detected");
			Board.swipe(board, board.swipeListener.swipeAction);
		} else {
			// Coloring is off and there was no swipe, so the press point is handled as a tap.
			Board.onTap(board, board.swipeListener.downX, board.swipeListener.downY);
		}
	}
}
