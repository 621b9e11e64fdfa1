/*
 * Caps the move number field once the dialog is showing. The kind and activity arguments are not
 * kept.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.talviro.chessdojo.R;

/**
 * When the position settings dialog shows, its move number field takes at most 999.
 */
public final class PositionSettingsShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public PositionSettingsShowListener(AlertDialog dialog, Activity activity, int kind) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface d) {
        // Looked up in onShow because an AlertDialog's views exist only once the dialog has been
        // created. The null check covers a layout without this field.
        EditText moveNumber = dialog.findViewById(R.id.position_move_number);
        if (moveNumber != null) {
            // setFilters replaces any filters the field already had.
            moveNumber.setFilters(new InputFilter[]{new MaxValueInputFilter(999)});
        }
    }
}
