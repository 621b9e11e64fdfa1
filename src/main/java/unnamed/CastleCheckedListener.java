/*
 * Keeps the position editor's four castling flags in step with their checkboxes. Each checkbox
 * gets its own listener holding a right index. Every change writes one flag on the fragment, then
 * rebuilds the position with the fragment's current full move number.
 */
package unnamed;

import android.widget.CompoundButton;

import com.talviro.chessdojo.ui.positioneditor.PositionEditorFragment;

/**
 * A castling right in the position settings: 0 white short, 1 white long, 2 black short,
 * 3 black long.
 */
public final class CastleCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final PositionEditorFragment fragment;
    public final int right;

    public CastleCheckedListener(PositionEditorFragment fragment, int right) {
        this.fragment = fragment;
        this.right = right;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Index 3, and any other value outside 0..2, falls to the default branch and sets black's
        // queenside right.
        switch (right) {
            case 0:
                fragment.whiteCanCastleKingside = checked;
                break;
            case 1:
                fragment.whiteCanCastleQueenside = checked;
                break;
            case 2:
                fragment.blackCanCastleKingside = checked;
                break;
            default:
                fragment.blackCanCastleQueenside = checked;
        }
        fragment.buildPositionFromSetup(fragment.fullMoveNumber);
    }
}
