package unnamed;

import androidx.fragment.app.DialogFragment;

/**
 * A board dialog the controller keeps while a connection is being made; it is dismissed once the
 * board is connected.
 */
public class DialogTarget extends DialogFragment {
    public GameController controller;
}
