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

/**
 * Virtual accessibility nodes for a Board (ids 0 to 63) or a Chip (0 for the body, 1 for the close
 * icon). hostView must be of the type its kind expects.
 */
public final class AccessibilityHelper extends ExploreByTouchHelper {

    // 0: board squares, otherwise: chip body and close icon
    public final int kind;

    public final View hostView;

    public AccessibilityHelper(View view, View view2, int i) {
        super(view2);
        this.kind = i;
        this.hostView = view;
    }

    @Override
    public final int getVirtualViewAt(float f, float f2) {
        int iIntValue;
        int i = this.kind;
        View view = this.hostView;
        switch (i) {
            default:
                Board board = (Board) view;
                Map map = Board.pieceResIds;
                iIntValue = board.pixelToSquare(Float.valueOf(f).intValue(), Float.valueOf(f2).intValue());
                break;
        }
        return iIntValue;
    }

    @Override
    public final boolean onPerformActionForVirtualView(int i, int i2, Bundle bundle) {
        int i3 = this.kind;
        View view = this.hostView;
        boolean zPerformClick = false;
        switch (i3) {
            default:
                Board board = (Board) view;
                // 16 is AccessibilityNodeInfo.ACTION_CLICK. The click becomes a tap at the
                // square's centre, e.g. size 80 at origin (160,240) taps (200,280).
                if (i2 == 16) {
                    Map map = Board.pieceResIds;
                    Point pointSquareOrigin = board.squareOrigin(i);
                    float half = board.squareSize / 2.0f;
                    Board.onTap(board, pointSquareOrigin.x + half, half + pointSquareOrigin.y);
                    return true;
                }
                return false;
        }
    }

    @Override
    public final void onPopulateNodeForVirtualView(int i, AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
        int i2 = this.kind;
        View view = this.hostView;
        CharSequence str = "";
        switch (i2) {
            case 0:
                accessibilityNodeInfoCompat.setClassName("Board");
                Board board = (Board) view;
                ChessPosition chessPosition = board.setupPosition;
                if (chessPosition == null) {
                    chessPosition = !board.walker.hasCurrent() ? new ChessPosition() : board.walker.getCurrent().getPosition();
                }
                // A flipped board maps virtual id i to square 63 - i.
                int piece = board.flipped ? chessPosition.getPiece(63 - i) : chessPosition.getPiece(i);
                Map map = Board.pieceResIds;
                StringBuilder description = new StringBuilder();
                if (((HashMap) map).containsKey(Integer.valueOf(piece))) {
                    description.append(board.context.getString(((Integer) ((HashMap) map).get(Integer.valueOf(piece))).intValue()));
                    description.append(" ");
                }
                // square name: file letter followed by rank digit
                int i3 = i % 8;
                int i4 = i / 8;
                if (board.flipped) {
                    // Flipped: id 0 reads "h8". Unflipped: id 0 reads "a1" and id 63 reads "h8".
                    description.append((char) (104 - i3));
                    description.append((char) (56 - i4));
                } else {
                    description.append((char) (104 - (7 - i3)));
                    description.append((char) (i4 + 49));
                }
                accessibilityNodeInfoCompat.setContentDescription(description.toString());
                accessibilityNodeInfoCompat.addAction(AccessibilityActionCompat.ACTION_CLICK);
                // The bounds are the square's origin extended by squareSize both ways.
                Rect rect = new Rect();
                Point pointSquareOrigin = board.squareOrigin(i);
                rect.left = pointSquareOrigin.x;
                rect.top = pointSquareOrigin.y;
                rect.right = rect.left + board.squareSize;
                rect.bottom = rect.top + board.squareSize;
                accessibilityNodeInfoCompat.setBoundsInParent(rect);
                break;
        }
    }

    @Override
    public final void getVisibleVirtualViews(List<Integer> arrayList) {
        int i = 0;
        int i2 = this.kind;
        View view = this.hostView;
        switch (i2) {
            case 0:
                // All 64 squares are always reported visible.
                while (i < 64) {
                    arrayList.add(Integer.valueOf(i));
                    i++;
                }
                break;
        }
    }
}
