/*
 * Runs once the dialog is shown and replaces the OK button's click handler, passing the layout and
 * the two index holders into it.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.talviro.chessdojo.ui.home.NewGameDialogFragment;

import java.util.concurrent.atomic.AtomicLong;

/** Joins the new game dialog's OK button to NewGameClickListener, so a refused request keeps it open. */
public final class NewGameDialogShowListener implements DialogInterface.OnShowListener {
    public final NewGameDialogFragment fragment;
    public final AlertDialog dialog;
    public final View layout;
    /**
     * These are shared holders, so the click listener reads the indices as they are at click time,
     * not at construction.
     */
    public final AtomicLong personalityIndex;
    public final AtomicLong timeControlIndex;

    public NewGameDialogShowListener(NewGameDialogFragment fragment, AlertDialog dialog, View layout,
            AtomicLong personalityIndex, AtomicLong timeControlIndex, Activity activity) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.layout = layout;
        this.personalityIndex = personalityIndex;
        this.timeControlIndex = timeControlIndex;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The button exists only after show, and a View click listener replaces the dialog's
        // default handler, which would close the dialog on every press.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new NewGameClickListener(fragment, layout, personalityIndex, timeControlIndex, dialog));
    }
}
