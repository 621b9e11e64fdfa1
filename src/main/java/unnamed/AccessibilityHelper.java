/*
 * Exposes a chess Board to accessibility services as virtual views through ExploreByTouchHelper.
 * For kind 0 it lists 64 square views with ids 0 to 63. Each square gets a description naming its
 * piece and its square, and its rectangle as bounds. Touches map to a square id through the
 * board's pixelToSquare. A click action becomes a tap at that square's centre, so square ids,
 * squareOrigin and the board's flipped flag must stay consistent with one another.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.google.android.material.chip.Chip;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.view.Board;
import com.talviro.chessdojo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

public final class AccessibilityHelper extends ExploreByTouchHelper {

    // 0: board squares, otherwise: chip body and close icon
    public final int kind;

    public final View hostView;

    /**
     * hostView is the view each callback casts to Board, while host is the view handed to
     * ExploreByTouchHelper.
     */
    public AccessibilityHelper(View hostView, View host, int kind) {
        super(host);
        this.kind = kind;
        this.hostView = hostView;
    }

    @Override
    public final int getVirtualViewAt(float x, float y) {
        int square;
        switch (kind) {
            default:
                Board board = (Board) hostView;
                Map map = Board.pieceResIds;
                // The float coordinates are truncated to ints before the square lookup, and this
                // branch runs for every kind.
                square = board.pixelToSquare(Float.valueOf(x).intValue(), Float.valueOf(y).intValue());
                break;
        }
        return square;
    }

    @Override
    public final boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        switch (kind) {
            default:
                Board board = (Board) hostView;
                if (action == AccessibilityNodeInfoCompat.ACTION_CLICK) {
                    Map map = Board.pieceResIds;
                    // A click is replayed as a tap at the square's centre: with origin (80, 160)
                    // and squareSize 40 the tap lands at (100, 180).
                    Point origin = board.squareOrigin(virtualViewId);
                    float half = board.squareSize / 2.0f;
                    Board.onTap(board, origin.x + half, half + origin.y);
                    return true;
                }
                return false;
        }
    }

    @Override
    public final void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
        switch (kind) {
            case 0:
                node.setClassName("Board");
                Board board = (Board) hostView;
                ChessPosition chessPosition = board.setupPosition;
                // Prefers the setup position, then the walker's current node, and falls back to a
                // new ChessPosition when the walker has none.
                if (chessPosition == null) {
                    chessPosition = !board.walker.hasCurrent() ? new ChessPosition() : board.walker.getCurrent().getPosition();
                }
                // Square ids follow screen order, so on a flipped board id 0 reads the position's
                // square 63.
                int piece = board.flipped ? chessPosition.getPiece(63 - virtualViewId) : chessPosition.getPiece(virtualViewId);
                Map map = Board.pieceResIds;
                StringBuilder description = new StringBuilder();
                // A piece with no entry in pieceResIds adds no name, so the description is just
                // the square name.
                if (((HashMap) map).containsKey(Integer.valueOf(piece))) {
                    description.append(board.context.getString(((Integer) ((HashMap) map).get(Integer.valueOf(piece))).intValue()));
                    description.append(" ");
                }
                // square name: file letter followed by rank digit
                int column = virtualViewId % 8;
                int row = virtualViewId / 8;
                // Example: id 0 gives column 0 and row 0, which reads a1 when not flipped (104 - 7
                // and 0 + 49) and h8 when flipped (104 - 0 and 56 - 0).
                if (board.flipped) {
                    description.append((char) (104 - column));
                    description.append((char) (56 - row));
                } else {
                    description.append((char) (104 - (7 - column)));
                    description.append((char) (row + 49));
                }
                node.setContentDescription(description.toString());
                node.addAction(AccessibilityActionCompat.ACTION_CLICK);
                // The bounds are the square's rectangle from its origin, squareSize wide and high.
                Rect rect = new Rect();
                Point origin = board.squareOrigin(virtualViewId);
                rect.left = origin.x;
                rect.top = origin.y;
                rect.right = rect.left + board.squareSize;
                rect.bottom = rect.top + board.squareSize;
                node.setBoundsInParent(rect);
                break;
        }
    }

    @Override
    public final void getVisibleVirtualViews(List<Integer> virtualViewIds) {
        int square = 0;
        switch (kind) {
            case 0:
                // Ids 0 to 63 are added in order, and other kinds add no virtual views.
                while (square < 64) {
                    virtualViewIds.add(Integer.valueOf(square));
                    square++;
                }
                break;
        }
    }
}
