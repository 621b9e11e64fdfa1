/*
 * Dialog button listener that only dismisses the dialog; its constructor argument has no effect.
 */
package unnamed;

import android.content.DialogInterface;

/** Closes the dialog (the player plays on). */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public DialogButtonListener(int kind) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
