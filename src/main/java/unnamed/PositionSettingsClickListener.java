/*
 * On the dialog's OK, reads the move number from the dialog layout into the fragment and rebuilds
 * the position from the setup with it. The kind argument is not kept.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.talviro.chessdojo.R;
import com.talviro.chessdojo.ui.positioneditor.PositionEditorFragment;

/**
 * OK of the position settings dialog: applies the move number. The other settings were applied
 * as they changed.
 */
public final class PositionSettingsClickListener implements DialogInterface.OnClickListener {
    public final PositionEditorFragment fragment;
    public final View layout;

    public PositionSettingsClickListener(PositionEditorFragment fragment, int kind, View layout) {
        this.fragment = fragment;
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EditText moveNumber = layout.findViewById(R.id.position_move_number);
        try {
            // Spaces are trimmed first, so " 12 " gives 12.
            fragment.fullMoveNumber = Integer.parseInt(moveNumber.getText().toString().trim());
        } catch (NumberFormatException e) {
            // An empty or unreadable number keeps the previous one.
        }
        // The rebuild runs even when parsing failed, using the move number already held.
        fragment.buildPositionFromSetup(fragment.fullMoveNumber);
    }
}
