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

	/**
	 * In color mode the press and release points decide: the same square adds a square color, a
	 * completed swipe between squares adds an arrow, anything else only redraws. Outside color
	 * mode the click is a swipe or a tap.
	 */
	@Override
	public final void onClick(final View v) {
		if (board.colorMode != Board.ColorMode.OFF) {
			final float x1 = board.gestureConfig.downX;
			final float y1 = board.gestureConfig.downY;
			final float x2 = board.gestureConfig.upX;
			final float y2 = board.gestureConfig.upY;

			if (!board.walker.hasPosition()) {
				return;
			}

			final int sq1 = board.touchToSquare(Float.valueOf(x1).intValue(), Float.valueOf(y1).intValue());
			final int sq2 = board.touchToSquare(Float.valueOf(x2).intValue(), Float.valueOf(y2).intValue());
			// Either end off the board, reported as -1, ignores the gesture.
			if (sq1 == -1 || sq2 == -1) {
				return;
			}
			if (sq1 == sq2) {
				Log.d("Board", "color square " + sq1 + " in " + board.colorMode);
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
				board.walker.getCurrentMove().addSquareColor(
						new SquareLed(color, sq2));
				board.invalidate();
			} else if (board.gestureConfig.swipeAction == SwipeDetector.Action.NONE || board.gestureConfig.swipeAction == SwipeDetector.Action.INCOMPLETE) {
				board.invalidate();
			} else {
				Log.d("Board", "color arrow from " + sq1 + " to " + sq2 + " in " + board.colorMode);
				BoardColor color2;
				// Must keep the same ordinal-to-color mapping as the square colors above, with
				// ordinal 4 and higher giving yellow.
				switch (board.colorMode.ordinal()) {
					case 1:
						color2 = BoardColor.R;
						break;
					case 2:
						color2 = BoardColor.B;
						break;
					case 3:
						color2 = BoardColor.G;
						break;
					default:
						color2 = BoardColor.Y;
						break;
				}
				board.walker.getCurrentMove().addArrow(
						new ArrowAnnotation(color2, sq1, sq2)
				);
				board.invalidate();
			}
		} else if (board.gestureConfig.swipeAction != SwipeDetector.Action.NONE) {
			Log.d("Board", "swipe detected");
			Board.swipe(board, board.gestureConfig.swipeAction);
		} else {
			// A tap uses the press coordinates, not the release ones.
			Board.onTap(board, board.gestureConfig.downX, board.gestureConfig.downY);
		}
	}
}
