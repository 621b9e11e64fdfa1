package unnamed;

import android.widget.RadioGroup;

import com.talviro.chessdojo.R;
import com.talviro.chessdojo.ui.positioneditor.PositionEditorFragment;

public final class ColorRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final PositionEditorFragment fragment;

    public ColorRadioListener(PositionEditorFragment positionEditorFragment) {
        this.fragment = positionEditorFragment;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        PositionEditorFragment positionEditorFragment = this.fragment;
        boolean isWhite = true;
        if (checkedId != R.id.position_color_white) {
            isWhite = false;
        }
        positionEditorFragment.whiteToMove = isWhite;
        positionEditorFragment.buildPositionFromSetup(positionEditorFragment.fullMoveNumber);
    }
}
