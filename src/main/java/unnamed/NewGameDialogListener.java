/*
 * Two callbacks: one carries the chosen settings, the other reports that the dialog is gone.
 */
package unnamed;

/** Receives the new game dialog's outcome: the request on OK, and every dismissal. */
public interface NewGameDialogListener {
    void onNewGame(NewGameRequest request);

    void onNewGameDialogDismissed();
}
