/*
 * Set as an OnShowListener because an AlertDialog's buttons exist only once it is shown. It
 * resolves the theme's colorAccent and applies it as button text colour.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

/**
 * Colours a play screen dialog's buttons with the theme's accent once it shows: kind 0 the OK
 * button of a message, kind 1 both buttons of the resignation offer.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final Context context;
    public final int kind;

    public DialogShowListener(AlertDialog dialog, Context context, int kind) {
        this.dialog = dialog;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        TypedValue accent = new TypedValue();
        // With resolveRefs true, references are followed to the final value. When that value is
        // not a colour int, for example a colour state list or a missing attribute, the buttons
        // keep their colours.
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        tint(dialog.getButton(DialogInterface.BUTTON_POSITIVE), accent);
        if (kind == 1) {
            tint(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), accent);
        }
    }

    private static void tint(Button button, TypedValue accent) {
        // getButton returns null for a button the dialog does not have, so a missing button is
        // skipped.
        if (button != null && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && accent.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            button.setTextColor(accent.data);
        }
    }
}
