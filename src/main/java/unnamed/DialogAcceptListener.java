/*
 * Button listener that ends the current game as a win for the player, whichever button it is
 * attached to; the kind argument is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.talviro.chess.gameplay.Result;
import com.talviro.chessdojo.ui.home.HomeFragment;

/** The player accepts the engine's offer to resign (its position is hopeless): the player wins. */
public final class DialogAcceptListener implements DialogInterface.OnClickListener {
    public final HomeFragment fragment;

    public DialogAcceptListener(HomeFragment fragment, int kind) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.endGame(Result.WIN);
    }
}
