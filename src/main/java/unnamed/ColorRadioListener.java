/*
 * Sets the position editor's side to move from the colour radio group, then rebuilds the position
 * with the current move number.
 */
package unnamed;

import android.widget.RadioGroup;

import com.talviro.chessdojo.R;
import com.talviro.chessdojo.ui.positioneditor.PositionEditorFragment;

public final class ColorRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final PositionEditorFragment fragment;

    public ColorRadioListener(PositionEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        boolean isWhite = true;
        // Any id other than the white button makes black to move, including the -1 that RadioGroup
        // reports when it is cleared.
        if (checkedId != R.id.position_color_white) {
            isWhite = false;
        }
        fragment.whiteToMove = isWhite;
        fragment.buildPositionFromSetup(fragment.fullMoveNumber);
    }
}
