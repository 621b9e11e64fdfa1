package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.view.Board;
import com.talviro.chessdojo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Virtual accessibility nodes for a Board (ids 0 to 63) or a Chip (0 for the body, 1 for the close
 * icon). hostView must be of the type its kind expects.
 */
public final class AccessibilityHelper extends VirtualViewHelper {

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
            case 0:
                Board board = (Board) view;
                Map map = Board.pieceResIds;
                iIntValue = board.pixelToSquare(Float.valueOf(f).intValue(), Float.valueOf(f2).intValue());
                break;
            default:
                Chip chip = (Chip) view;
                Rect rect = Chip.x;
                // The body, id 0, covers every point outside Chip.a(chip), or every point when
                // chip.d() is false.
                iIntValue = (chip.d() && Chip.a(chip).contains(f, f2)) ? 1 : 0;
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
            case 0:
                Board board = (Board) view;
                // 16 is AccessibilityNodeInfo.ACTION_CLICK. The click becomes a tap at the
                // square's centre, e.g. size 80 at origin (160,240) taps (200,280).
                if (i2 == 16) {
                    Map map = Board.pieceResIds;
                    Point pointSquareOrigin = board.squareOrigin(i);
                    float half = board.squareSize / 2.0f;
                    Board.handleTap(board, pointSquareOrigin.x + half, half + pointSquareOrigin.y);
                    return true;
                }
                return false;
            default:
                Chip chip = (Chip) view;
                if (i2 == 16) {
                    if (i == 0) {
                        zPerformClick = chip.performClick();
                    } else if (i == 1) {
                        // Returns true only if a click listener actually ran.
                        chip.playSoundEffect(0);
                        View.OnClickListener onClickListener = chip.i;
                        if (onClickListener != null) {
                            onClickListener.onClick(chip);
                            zPerformClick = true;
                        }
                        if (chip.t) {
                            VirtualViewHelper virtualViewHelper = chip.s;
                            virtualViewHelper.sendEventForVirtualView(1, 1);
                        }
                    }
                }
                return zPerformClick;
        }
    }

    @Override
    public void onPopulateNodeForHost(AccessibilityNodeInfoCompat accessibilityNodeInfoCompat) {
        // Only kind 1 fills in the host node. Text is set from API 23 on, and a content
        // description before that.
        switch (this.kind) {
            case 1:
                AccessibilityNodeInfo info = accessibilityNodeInfoCompat.mInfo;
                Chip chip = (Chip) this.hostView;
                ChipSettings chipSettings = chip.f;
                info.setCheckable(chipSettings != null && chipSettings.checkable);
                info.setClickable(chip.isClickable());
                accessibilityNodeInfoCompat.setClassName(chip.getAccessibilityClassName());
                CharSequence text = chip.getText();
                if (Build.VERSION.SDK_INT >= 23) {
                    accessibilityNodeInfoCompat.setText(text);
                    break;
                } else {
                    accessibilityNodeInfoCompat.setContentDescription(text);
                    break;
                }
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
            default:
                Chip chip = (Chip) view;
                if (i == 1) {
                    CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
                    if (closeIconContentDescription != null) {
                        accessibilityNodeInfoCompat.setContentDescription(closeIconContentDescription);
                    } else {
                        CharSequence text = chip.getText();
                        Context context = chip.getContext();
                        int resId = R.string.mtrl_chip_close_icon_content_description;
                        // Empty chip text formats as "", and trim drops the leftover space.
                        if (!TextUtils.isEmpty(text)) {
                            str = text;
                        }
                        accessibilityNodeInfoCompat.setContentDescription(context.getString(resId, str).trim());
                    }
                    accessibilityNodeInfoCompat.setBoundsInParent(Chip.b(chip));
                    accessibilityNodeInfoCompat.addAction(AccessibilityActionCompat.ACTION_CLICK);
                    accessibilityNodeInfoCompat.mInfo.setEnabled(chip.isEnabled());
                } else {
                    accessibilityNodeInfoCompat.setContentDescription("");
                    accessibilityNodeInfoCompat.setBoundsInParent(Chip.x);
                }
                break;
        }
    }

    @Override
    public void onVirtualViewKeyboardFocusChanged(int i, boolean z) {
        switch (this.kind) {
            case 1:
                if (i == 1) {
                    Chip chip = (Chip) this.hostView;
                    // Only the close icon's focus is tracked. Refreshing the drawable state
                    // redraws it.
                    chip.n = z;
                    chip.refreshDrawableState();
                    break;
                }
                break;
        }
    }

    @Override
    public final void getVisibleVirtualViews(ArrayList arrayList) {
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
            default:
                arrayList.add(0);
                Chip chip = (Chip) view;
                Rect rect = Chip.x;
                if (chip.d()) {
                    ChipSettings chipSettings = chip.f;
                    // The close icon, id 1, is listed only when chip.d() holds, its settings show
                    // it and chip.i is set.
                    i = (chipSettings == null || !chipSettings.closeIconVisible || chip.i == null) ? 0 : 1;
                }
                if (i != 0) {
                    arrayList.add(1);
                }
                break;
        }
    }
}
