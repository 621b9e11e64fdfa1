/*
 * Groups the import progress views as plain mutable fields, all null until the dialog assigns
 * them.
 */
package unnamed;

import android.app.Dialog;
import android.widget.Button;
import android.widget.ProgressBar;

/** The e-board game import's progress views, filled by the dialog that shows them. */
public final class ProgressPanel {
    public ProgressBar progressBar;
    public Button cancelButton;
    public Dialog dialog;
}
